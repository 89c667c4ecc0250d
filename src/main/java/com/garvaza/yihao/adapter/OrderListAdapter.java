/*
 * Binds the goods lines of an order to item_order_list rows, showing name, unit price per package
 * unit, quantity and line amount. getCount can cap how many lines appear, so a short preview and a
 * full list can share this adapter.
 */
package com.garvaza.yihao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.model.OrderItemList;

import java.util.List;

/**
 * 确认订单的商品明细。setCnt(n)：n大于0时最多显示n条，0时全部显示
 */
public class OrderListAdapter extends BaseAdapter {

	private Context mContext;
	private List<OrderItemList> mList;
	private int cnt = 0;

	public OrderListAdapter(Context context, List<OrderItemList> list) {
		mContext = context;
		mList = list;
	}

	public void setCnt(int n) {
		// Only stores the cap; a list already on screen changes only after the caller calls
		// notifyDataSetChanged.
		cnt = n;
	}

	public int getCount() {
		// With 5 items, cnt 3 shows 3 rows, while cnt 0, a negative cnt or cnt 8 all show 5, since
		// the cap applies only when it is positive and smaller than the list.
		if (cnt > 0 && cnt < mList.size()) {
			return cnt;
		}
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_order_list, null);
			holder = new ViewHolder();
			holder.tvTheme = (TextView) view.findViewById(R.id.tvRowTheme);
			holder.tvPrice = (TextView) view.findViewById(R.id.tvRowPrice);
			holder.tvCount = (TextView) view.findViewById(R.id.tvRowCount);
			holder.tvAmount = (TextView) view.findViewById(R.id.tvRowAmount);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		OrderItemList item = mList.get(position);
		holder.tvTheme.setText(item.getTheme());
		holder.tvPrice.setText(item.getPrices() + "元/" + item.getGoodsPkgUnit());
		holder.tvCount.setText("x" + item.getCount());
		holder.tvAmount.setText("\u00a5" + item.getActualAmount());
		return view;
	}

	class ViewHolder {
		TextView tvTheme;
		TextView tvPrice;
		TextView tvCount;
		TextView tvAmount;
	}

}

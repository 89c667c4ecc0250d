/*
 * Shows the shopping cart as one ListView row per store, with the merchant name, the item count as
 * "共N件" and the total price. Rows are recycled through a ViewHolder in the view tag. All values
 * come straight from StoreListModel; the adapter only formats the price.
 */
package com.garvaza.yihao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.model.StoreListModel;

import java.math.BigDecimal;
import java.util.List;

/**
 * 购物车：每个店铺（供应商）一行，显示件数与折后合计。点击由ShopCartFragment处理
 */
public class ShopCartAdapter extends BaseAdapter {

	private Context mContext;
	private List<StoreListModel> mList;

	public ShopCartAdapter(Context context, List<StoreListModel> list) {
		mContext = context;
		mList = list;
	}

	public int getCount() {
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
			view = LayoutInflater.from(mContext).inflate(R.layout.item_shop_cart, null);
			holder = new ViewHolder();
			holder.tvMerchant = (TextView) view.findViewById(R.id.tvRowMerchant);
			holder.tvCount = (TextView) view.findViewById(R.id.tvRowCount);
			holder.tvPrice = (TextView) view.findViewById(R.id.tvRowPrice);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		StoreListModel model = mList.get(position);
		holder.tvMerchant.setText(model.getMerchant());
		holder.tvCount.setText("共" + model.getCount() + "件");
		// 合计由SQLite按count*price*discount/10求和，保留两位小数显示
		holder.tvPrice.setText("\u00a5" + new BigDecimal(model.getPrice()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
		return view;
	}

	class ViewHolder {
		TextView tvMerchant;
		TextView tvCount;
		TextView tvPrice;
	}

}

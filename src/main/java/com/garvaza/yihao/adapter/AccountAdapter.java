/*
 * Adapts a list of BalanceDetailModel entries for a ListView, one item_account row per entry.
 * getView inflates a row only when no recycled view is passed in. It caches the row's five
 * TextViews in a ViewHolder stored as the view's tag, and on every call rebinds them from the
 * entry at that position.
 */
package com.garvaza.yihao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.model.BalanceDetailModel;

import java.util.List;

/**
 * 月账单明细
 */
public class AccountAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference, not copied, so entries the caller adds appear after notifyDataSetChanged.
	 */
	private List<BalanceDetailModel> mList;

	public AccountAdapter(Context context, List<BalanceDetailModel> list) {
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
			view = LayoutInflater.from(mContext).inflate(R.layout.item_account, null);
			holder = new ViewHolder();
			holder.tvSource = (TextView) view.findViewById(R.id.tvRowSource);
			holder.tvBalance = (TextView) view.findViewById(R.id.tvRowBalance);
			holder.tvTime = (TextView) view.findViewById(R.id.tvRowTime);
			holder.tvAmount = (TextView) view.findViewById(R.id.tvRowAmount);
			holder.tvOverage = (TextView) view.findViewById(R.id.tvRowOverage);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		BalanceDetailModel model = mList.get(position);
		holder.tvSource.setText(model.getSource());
		holder.tvBalance.setText(model.getOverage());
		holder.tvTime.setText(model.getBillTime());
		holder.tvAmount.setText(model.getAmount());
		// This is the one field that gets a label prefix; the other four are shown exactly as the
		// model returns them.
		holder.tvOverage.setText("余额：" + model.getBalance());

		return view;
	}

	class ViewHolder {
		TextView tvSource;
		TextView tvBalance;
		TextView tvTime;
		TextView tvAmount;
		TextView tvOverage;
	}

}

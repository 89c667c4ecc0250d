/*
 * Binds the caller's list of SampleModel rows to a list view, one item_money row per entry.
 * getView builds a row once, keeps its four text views in a ViewHolder stored as the row's tag,
 * and reuses that holder whenever the list view hands back a recycled row.
 */
package com.garvaza.yihao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.model.SampleModel;

import java.util.List;

/**
 * 提现记录：Parm1时间、Parm2金额、Parm3状态、Parm4提现账户
 */
public class MoneyAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference, not copied, so the caller's later changes to this list are what the rows
	 * read; a null list fails at the first getCount.
	 */
	private List<SampleModel> mList;

	public MoneyAdapter(Context context, List<SampleModel> list) {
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
		// The position doubles as the id, so ids shift when rows are inserted or removed.
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_money, null);
			holder = new ViewHolder();
			holder.tvTime = (TextView) view.findViewById(R.id.tvRowTime);
			holder.tvAmount = (TextView) view.findViewById(R.id.tvRowAmount);
			holder.tvStatus = (TextView) view.findViewById(R.id.tvRowStatus);
			holder.tvAccount = (TextView) view.findViewById(R.id.tvRowAccount);
			view.setTag(holder);
		} else {
			// A recycled row always carries the ViewHolder set when it was inflated.
			holder = (ViewHolder) view.getTag();
		}

		SampleModel model = mList.get(position);
		holder.tvTime.setText(model.getParm1());
		// Parm2 gets a yuan sign prefix, so "50.00" shows as "¥50.00".
		holder.tvAmount.setText("\u00a5" + model.getParm2());
		holder.tvStatus.setText(model.getParm3());
		holder.tvAccount.setText(model.getParm4());
		return view;
	}

	class ViewHolder {
		TextView tvTime;
		TextView tvAmount;
		TextView tvStatus;
		TextView tvAccount;
	}

}

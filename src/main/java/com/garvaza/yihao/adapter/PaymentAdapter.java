/*
 * Lists payment method names from a string array in a ListView. The row whose position equals the
 * stored selection gets a checked image and every other row an unchecked one. The selection starts
 * at 0 and changes only through setSeclection. That method does not notify the list, so rows keep
 * their old image until they are drawn again.
 */
package com.garvaza.yihao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvaza.yihao.R;

/**
 * 支付方式，选中行打勾（默认第一行）
 */
public class PaymentAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mList;
	private int selection = 0;

	public PaymentAdapter(Context context, String[] list) {
		mContext = context;
		mList = list;
	}

	/**
	 * A position outside 0 to getCount()-1, such as -1, leaves every row unchecked.
	 */
	public void setSeclection(int position) {
		selection = position;
	}

	public int getCount() {
		return mList.length;
	}

	public Object getItem(int position) {
		return mList[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_payment, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) view.findViewById(R.id.tvRowName);
			holder.imgSel = (ImageView) view.findViewById(R.id.imgRowSel);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.tvName.setText(mList[position]);
		// The image is set on every bind, in both cases, so a recycled row never keeps the
		// previous row's check.
		holder.imgSel.setImageResource(position == selection ? R.drawable.adapter_check_on : R.drawable.adapter_check_off);
		return view;
	}

	class ViewHolder {
		TextView tvName;
		ImageView imgSel;
	}

}

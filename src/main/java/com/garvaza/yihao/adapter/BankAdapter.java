/*
 * Shows a fixed three-row list of withdrawal methods, each with its logo, its name and a check
 * mark on the row whose index equals selectedPos. names and logos are parallel arrays indexed by
 * position, so their order and length must stay matched. getCount follows names alone.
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
 * 提现方式：顺序与BankCard的类型一致（0银行卡、1支付宝、2微信），行id即类型
 */
public class BankAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Fixed at construction with no setter, so a new selection needs a new adapter; a value
	 * outside 0 to 2 leaves every row unchecked.
	 */
	private int selectedPos;
	private String[] names = { "银行卡", "支付宝", "微信" };
	private int[] logos = { R.drawable.ic_tx_bank, R.drawable.ic_tx_zhifubao, R.drawable.ic_tx_weixin };

	public BankAdapter(Context context, int selectedPos) {
		mContext = context;
		this.selectedPos = selectedPos;
	}

	public int getCount() {
		return names.length;
	}

	public Object getItem(int position) {
		return names[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_bank, null);
			holder = new ViewHolder();
			holder.imgLogo = (ImageView) view.findViewById(R.id.imgRowLogo);
			holder.tvName = (TextView) view.findViewById(R.id.tvRowName);
			holder.imgSel = (ImageView) view.findViewById(R.id.imgRowSel);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.imgLogo.setImageResource(logos[position]);
		holder.tvName.setText(names[position]);
		holder.imgSel.setImageResource(position == selectedPos ? R.drawable.adapter_check_on : R.drawable.adapter_check_off);
		return view;
	}

	class ViewHolder {
		ImageView imgLogo;
		TextView tvName;
		ImageView imgSel;
	}

}

/*
 * Lists vouchers in a ListView, one RanderModel per row. Each row shows the store image loaded by
 * Universal Image Loader, the amount after a yuan sign, the merchant, the goods title with an
 * optional spec name, the valid-until date, the remark and the readable code. The row id is the
 * list index, so code that looks a voucher up by item id gets the entry at that position. Views
 * are recycled through a ViewHolder stored in the tag.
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
import com.garvaza.yihao.model.RanderModel;
import com.garvaza.yihao.tool.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 抵用券。行id即列表下标（RanderList按id取券）
 */
public class RanderAdapter extends BaseAdapter {

	private Context mContext;
	private List<RanderModel> mList;

	public RanderAdapter(Context context, List<RanderModel> list) {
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
			view = LayoutInflater.from(mContext).inflate(R.layout.item_rander, null);
			holder = new ViewHolder();
			holder.img = (ImageView) view.findViewById(R.id.imgRow);
			holder.tvAmount = (TextView) view.findViewById(R.id.tvRowAmount);
			holder.tvMerchant = (TextView) view.findViewById(R.id.tvRowMerchant);
			holder.tvGoods = (TextView) view.findViewById(R.id.tvRowGoods);
			holder.tvValid = (TextView) view.findViewById(R.id.tvRowValid);
			holder.tvRemark = (TextView) view.findViewById(R.id.tvRowRemark);
			holder.tvCode = (TextView) view.findViewById(R.id.tvRowCode);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		RanderModel model = mList.get(position);
		// displayImage loads the store image asynchronously into the recycled image view, using
		// the display options in Constants.options3.
		ImageLoader.getInstance().displayImage(model.getStore_face(), holder.img, Constants.options3);
		holder.tvAmount.setText("\u00a5" + model.getExchange_amount());
		holder.tvMerchant.setText(model.getStore_merchant());
		// The spec name is added after a space only when it is non-null and non-empty. For
		// example, theme "Tea" with spec "500g" shows "Tea 500g", and with an empty spec it shows
		// just "Tea".
		if (model.getSpecs_name() != null && model.getSpecs_name().length() > 0) {
			holder.tvGoods.setText(model.getGoods_theme() + " " + model.getSpecs_name());
		} else {
			holder.tvGoods.setText(model.getGoods_theme());
		}
		holder.tvValid.setText("有效期至：" + model.getExchange_valid_until());
		holder.tvRemark.setText(model.getExchange_remark());
		// The readable code goes here. The raw value is not shown in this row.
		holder.tvCode.setText("券码：" + model.getExchange_qrcode_reader());
		return view;
	}

	class ViewHolder {
		ImageView img;
		TextView tvAmount;
		TextView tvMerchant;
		TextView tvGoods;
		TextView tvValid;
		TextView tvRemark;
		TextView tvCode;
	}

}

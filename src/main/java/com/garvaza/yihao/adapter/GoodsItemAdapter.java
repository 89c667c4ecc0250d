/*
 * Binds recommended goods to item_goods_item cells, with Parm1 as the image URL, Parm2 as the name
 * and Parm3 as the price. Rows are recycled through a ViewHolder, and the image is fetched
 * asynchronously with Constants.options3.
 */
package com.garvaza.yihao.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.model.SampleModel;
import com.garvaza.yihao.tool.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 商家条目内的推荐商品：图片、名称、价格。点击由StoreListAdapter处理
 */
public class GoodsItemAdapter extends BaseAdapter {

	private Activity mContext;
	private List<SampleModel> mList;

	public GoodsItemAdapter(Activity context, List<SampleModel> list) {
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

	/**
	 * No click listener is set on the cell here, so taps are left to whatever contains this list.
	 */
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_goods_item, null);
			holder = new ViewHolder();
			holder.img = (ImageView) view.findViewById(R.id.imgRow);
			holder.tvTheme = (TextView) view.findViewById(R.id.tvRowTheme);
			holder.tvPrice = (TextView) view.findViewById(R.id.tvRowPrice);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		SampleModel model = mList.get(position);
		ImageLoader.getInstance().displayImage(model.getParm1(), holder.img, Constants.options3);
		holder.tvTheme.setText(model.getParm2());
		holder.tvPrice.setText("\u00a5" + model.getParm3());
		return view;
	}

	class ViewHolder {
		ImageView img;
		TextView tvTheme;
		TextView tvPrice;
	}

}

/*
 * Binds favourite stores to item_collect_list rows showing the store image, merchant name, rating
 * and location. The image is loaded asynchronously by Universal Image Loader with
 * Constants.options3. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.garvaza.yihao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.model.StoreListModel;
import com.garvaza.yihao.tool.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的收藏：收藏的店铺。行id即列表下标（CollectList按id取店铺）
 */
public class CollectListAdapter extends BaseAdapter {

	private Context mContext;
	private List<StoreListModel> mList;
	private int type;

	public CollectListAdapter(Context context, List<StoreListModel> list, int type) {
		mContext = context;
		mList = list;
		this.type = type;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		// The id is just the list position, so it changes whenever the list is reordered or
		// filtered.
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_collect_list, null);
			holder = new ViewHolder();
			holder.img = (ImageView) view.findViewById(R.id.imgRow);
			holder.tvTitle = (TextView) view.findViewById(R.id.tvRowTitle);
			holder.rating = (RatingBar) view.findViewById(R.id.ratingRow);
			holder.tvLocate = (TextView) view.findViewById(R.id.tvRowLocate);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		StoreListModel slm = mList.get(position);
		// The loader is keyed to the ImageView, so reusing a row points it at this store's image.
		ImageLoader.getInstance().displayImage(slm.getImgUri(), holder.img, Constants.options3);
		holder.tvTitle.setText(slm.getMerchant());
		// A score of exactly 0 is treated as unrated and drawn as 5 stars; any other score, such
		// as 3.5, is passed to the bar unchanged.
		holder.rating.setRating(slm.getScore().floatValue() == 0.0F ? 5.0F : slm.getScore().floatValue());
		holder.tvLocate.setText(slm.getLocate());
		return view;
	}

	class ViewHolder {
		ImageView img;
		TextView tvTitle;
		RatingBar rating;
		TextView tvLocate;
	}

}

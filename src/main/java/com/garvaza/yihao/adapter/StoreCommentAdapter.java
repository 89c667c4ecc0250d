/*
 * Shows a store's reviews in a ListView: avatar, name, gender with age, star rating, time, message
 * and up to three attached photos. The photo field is a JSON array string. The
 * photo_thumbnail_path value of each object is loaded into one of three fixed image slots. The
 * number actually loaded decides which slots and whether the photo strip are visible. Row views
 * are recycled through a ViewHolder in the tag, so each slot's visibility is set again on every
 * bind.
 */
package com.garvaza.yihao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.model.StoreCommentModel;
import com.garvaza.yihao.tool.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 店铺评价：头像、姓名、性别年龄、星级、时间、内容、配图（ImgUris为[{photo_thumbnail_path,...}]，最多显示3张）
 */
public class StoreCommentAdapter extends BaseAdapter {

	private Context mContext;
	private List<StoreCommentModel> mList;

	public StoreCommentAdapter(Context context, List<StoreCommentModel> list) {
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
			view = LayoutInflater.from(mContext).inflate(R.layout.item_store_comment, null);
			holder = new ViewHolder();
			holder.imgHead = (ImageView) view.findViewById(R.id.imgRowHead);
			holder.tvName = (TextView) view.findViewById(R.id.tvRowName);
			holder.tvInfo = (TextView) view.findViewById(R.id.tvRowInfo);
			holder.rating = (RatingBar) view.findViewById(R.id.ratingRow);
			holder.tvTime = (TextView) view.findViewById(R.id.tvRowTime);
			holder.tvMessage = (TextView) view.findViewById(R.id.tvRowMessage);
			holder.lvImgs = (LinearLayout) view.findViewById(R.id.lvRowImgs);
			// These three slots set the most photos a row can show. The loops below use
			// imgs.length, so adding a slot here raises that limit.
			holder.imgs = new ImageView[] { (ImageView) view.findViewById(R.id.imgRow1),
					(ImageView) view.findViewById(R.id.imgRow2), (ImageView) view.findViewById(R.id.imgRow3) };
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		StoreCommentModel model = mList.get(position);
		// Avatars use Constants.options1, while the attached photos below use options3.
		ImageLoader.getInstance().displayImage(model.getAvatar(), holder.imgHead, Constants.options1);
		holder.tvName.setText(model.getName());
		holder.tvInfo.setText(model.getGender() + " " + model.getAge() + "岁");
		holder.rating.setRating((float) model.getStar());
		holder.tvTime.setText(model.getPostTime());
		holder.tvMessage.setText(model.getMessage());

		// cnt counts the photos passed to the image loader. It stays 0 when the photo field is
		// null or empty.
		int cnt = 0;
		if (model.getImgUris() != null && model.getImgUris().length() > 0) {
			try {
				JSONArray array = new JSONArray(model.getImgUris());
				// Stops at the smaller of the array length and the slot count. Five photos fill
				// all three slots; two photos fill the first two.
				for (; cnt < array.length() && cnt < holder.imgs.length; cnt++) {
					ImageLoader.getInstance().displayImage(array.getJSONObject(cnt).getString("photo_thumbnail_path"),
							holder.imgs[cnt], Constants.options3);
				}
			} catch (JSONException e) {
				// If parsing fails partway, cnt keeps the number already loaded, so those slots
				// still show and the rest are hidden.
				e.printStackTrace();
			}
		}
		for (int i = 0; i < holder.imgs.length; i++) {
			// Every slot is set, not just the used ones, so photos left from the row this view
			// showed before are hidden.
			holder.imgs[i].setVisibility(i < cnt ? View.VISIBLE : View.GONE);
		}
		// The strip is hidden when no photo was loaded, so text-only reviews take no photo space.
		holder.lvImgs.setVisibility(cnt > 0 ? View.VISIBLE : View.GONE);
		return view;
	}

	class ViewHolder {
		ImageView imgHead;
		TextView tvName;
		TextView tvInfo;
		RatingBar rating;
		TextView tvTime;
		TextView tvMessage;
		LinearLayout lvImgs;
		ImageView[] imgs;
	}

}

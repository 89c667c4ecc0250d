/*
 * Lists stores a distributor can order from and opens a store's goods list on tap. Each
 * SampleModel carries the image URL (Parm1), store name (Parm2), location (Parm3), a JSON array of
 * categories (Parm4) and how many of those to read (ParmInt1). getView joins the category names
 * for display. The click listener takes the first category's ident and starts GoodsListActivity
 * for a result with request code 10, so the hosting activity gets that result back.
 */
package com.garvaza.yihao.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.index.GoodsListActivity;
import com.garvaza.yihao.model.SampleModel;
import com.garvaza.yihao.tool.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 经销商可订货的店铺：点击进入该店铺的经销商进货（method 2）
 */
public class JXSIndexListAdapter extends BaseAdapter {

	private Activity mContext;
	private List<SampleModel> mList;

	public JXSIndexListAdapter(Activity context, List<SampleModel> list) {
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
			view = LayoutInflater.from(mContext).inflate(R.layout.item_jxs_index_list, null);
			holder = new ViewHolder();
			holder.lvRow = (LinearLayout) view.findViewById(R.id.lvRowStore);
			holder.img = (ImageView) view.findViewById(R.id.imgRow);
			holder.tvTitle = (TextView) view.findViewById(R.id.tvRowTitle);
			holder.tvLocate = (TextView) view.findViewById(R.id.tvRowLocate);
			holder.tvClasses = (TextView) view.findViewById(R.id.tvRowClasses);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		SampleModel model = mList.get(position);
		ImageLoader.getInstance().displayImage(model.getParm1(), holder.img, Constants.options3);
		holder.tvTitle.setText(model.getParm2());
		holder.tvLocate.setText(model.getParm3());

		// store_classes_details: [{ident, classes_name, ...}]，ident为店铺的类目
		String names = "";
		try {
			JSONArray array = new JSONArray(model.getParm4());
			// ParmInt1, not the array length, bounds the loop: with ParmInt1 = 2 and names "A" and
			// "B", names becomes "A  B  " and the trim below gives "A  B". If ParmInt1 exceeds the
			// array length, getJSONObject throws and the names read so far are still shown.
			for (int i = 0; i < model.getParmInt1(); i++) {
				names += array.getJSONObject(i).getString("classes_name") + "  ";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		holder.tvClasses.setText(names.trim());

		holder.lvRow.setTag(model);
		holder.lvRow.setOnClickListener(listener);
		return view;
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			SampleModel model = (SampleModel) view.getTag();
			int ident_category = 0;
			// With ParmInt1 of 0 or less the array is not parsed and ident_category stays 0; a
			// parse failure also leaves it at 0.
			if (model.getParmInt1() > 0) {
				try {
					ident_category = new JSONArray(model.getParm4()).getJSONObject(0).getInt("ident");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			Bundle extras = new Bundle();
			extras.putInt("ident_store", model.getID());
			// Apart from the store id, category and name, every extra here is the same for each
			// store in this list.
			extras.putInt("ident_kind", 4);
			extras.putInt("ident_category", ident_category);
			extras.putInt("ident_classes", 0);
			extras.putInt("method", 2);
			extras.putBoolean("jxs", true);
			extras.putBoolean("discount", false);
			extras.putBoolean("isStore", true);
			extras.putString("title", model.getParm2());
			extras.putString("merchant", model.getParm2());

			Intent intent = new Intent();
			intent.setClass(mContext, GoodsListActivity.class);
			intent.putExtras(extras);
			mContext.startActivityForResult(intent, 10);
		}
	};

	class ViewHolder {
		LinearLayout lvRow;
		ImageView img;
		TextView tvTitle;
		TextView tvLocate;
		TextView tvClasses;
	}

}

/*
 * Binds a plain list of strings to item_category_list rows, one text line per entry, reusing
 * recycled rows through a ViewHolder kept in the view tag.
 */
package com.garvaza.yihao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvaza.yihao.R;

import java.util.List;

/**
 * 下拉筛选（类目、区域、排序）的文字行
 */
public class CategoryListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Kept by reference; the caller edits it and then notifies the adapter.
	 */
	private List<String> mList;

	public CategoryListAdapter(Context context, List<String> list) {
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
	 * The position's string is written on every call, so a recycled row never keeps its previous
	 * text.
	 */
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_category_list, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) view.findViewById(R.id.tvRowName);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.tvName.setText(mList.get(position));
		return view;
	}

	class ViewHolder {
		TextView tvName;
	}

}

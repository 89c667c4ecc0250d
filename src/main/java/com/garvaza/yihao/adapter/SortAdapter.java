/*
 * Backs an alphabetical city list in a ListView, grouping rows by the first character of each
 * SortModel's sort letters. A row shows its letter header only when it is the first row in the
 * list with that character. getSectionForPosition and getPositionForSection find that first row.
 * The list must already be sorted by letter for each letter to get one header at the top of its
 * group. updateListView swaps in a new list and refreshes the view.
 */
package com.garvaza.yihao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.model.SortModel;

import java.util.List;

/**
 * 按拼音首字母排列的城市列表，每个字母的第一行显示字母标题
 */
public class SortAdapter extends BaseAdapter {

	private Context mContext;
	private List<SortModel> mList;

	public SortAdapter(Context context, List<SortModel> list) {
		mContext = context;
		mList = list;
	}

	/**
	 * 筛选后换上新列表并刷新
	 */
	public void updateListView(List<SortModel> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		// Out-of-range positions return null here instead of throwing. The other lookups in this
		// class do not check the range.
		if (position < 0 || position >= mList.size()) {
			return null;
		}
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_sort, null);
			holder = new ViewHolder();
			holder.tvLetter = (TextView) view.findViewById(R.id.tvRowLetter);
			holder.tvName = (TextView) view.findViewById(R.id.tvRowName);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		SortModel model = mList.get(position);
		// For rows A, A, B: position 1 maps to section 'A', whose first row is 0, so its header is
		// hidden. Position 2 is the first 'B' and shows its header.
		if (position == getPositionForSection(getSectionForPosition(position))) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(model.getSortLetters());
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}
		holder.tvName.setText(model.getName());
		return view;
	}

	/**
	 * 该行首字母的char值
	 */
	public int getSectionForPosition(int position) {
		// Returns the character code, for example 65 for "A". An empty sort string throws.
		return mList.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 首字母为section的第一行，没有则返回-1
	 */
	public int getPositionForSection(int section) {
		// Scans from the top on each call, so the cost grows with the list size, and getView does
		// this for every row it binds.
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	class ViewHolder {
		TextView tvLetter;
		TextView tvName;
	}

}

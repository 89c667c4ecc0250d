/*
 * Fills a ListView with name/value rows from a list of SampleModel, using Parm1 as the label and
 * Parm2 as the value. getView inflates a row only when no recycled view is passed in. It keeps the
 * row's two text views in a ViewHolder stored as the view's tag, so a recycled row skips the
 * lookups.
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
 * 商品参数：Parm1参数名，Parm2参数值
 */
public class ParameterAdapter extends BaseAdapter {

	private Context mContext;
	private List<SampleModel> mList;

	public ParameterAdapter(Context context, List<SampleModel> list) {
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
		// The row id is simply the position.
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			// Inflating with a null root means the layout_* attributes on the row layout's root
			// are not applied against the list.
			view = LayoutInflater.from(mContext).inflate(R.layout.item_parameter, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) view.findViewById(R.id.tvRowName);
			holder.tvValue = (TextView) view.findViewById(R.id.tvRowValue);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		SampleModel model = mList.get(position);
		holder.tvName.setText(model.getParm1());
		holder.tvValue.setText(model.getParm2());
		return view;
	}

	class ViewHolder {
		TextView tvName;
		TextView tvValue;
	}

}

/*
 * Shows filter options as chips in a RecyclerView, using each SampleModel's Parm1 as the label and
 * isSelected to pick the highlighted or plain background and text colour. onCreateViewHolder
 * attaches one click listener per holder. onBindViewHolder stores the current position in the item
 * view's tag, so that listener can report which item was tapped to the registered
 * OnItemClickLister, along with the whole data list.
 */
package com.garvaza.yihao.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.base.BaseInterface;
import com.garvaza.yihao.model.SampleModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选条件格子（分类或属性选项），Parm1为显示名称，选中项高亮
 */
public class ConditionListAdapter1 extends RecyclerView.Adapter<ConditionListAdapter1.Holder> {

	private List<SampleModel> datas = new ArrayList<>();
	private BaseInterface.OnItemClickLister<List<SampleModel>> onItemClickListener;

	public ConditionListAdapter1() {
	}

	/**
	 * Keeps the caller's list itself; the caller refreshes the view.
	 */
	public void setDatas(List<SampleModel> mDatas) {
		this.datas = mDatas;
	}

	/**
	 * Takes a raw OnItemClickLister, so its generic type is unchecked here; while no listener is
	 * set, clicks are ignored.
	 */
	public void setOnItemClickLister(BaseInterface.OnItemClickLister onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_condition_list1, parent, false);
		Holder holder = new Holder(view);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					// The position is read from the tag set in onBindViewHolder, so it is the
					// position at the last bind, not necessarily the current one if items moved
					// since.
					onItemClickListener.onItemClick(v, (int) v.getTag(), datas);
				}
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		holder.itemView.setTag(position);
		SampleModel model = datas.get(position);
		holder.tvName.setText(model.getParm1());
		if (model.isSelected()) {
			holder.tvName.setBackgroundResource(R.drawable.adapter_chip_on);
			holder.tvName.setTextColor(holder.itemView.getResources().getColor(R.color.adapter_white));
		} else {
			holder.tvName.setBackgroundResource(R.drawable.adapter_chip_off);
			holder.tvName.setTextColor(holder.itemView.getResources().getColor(R.color.adapter_text));
		}
	}

	@Override
	public int getItemCount() {
		return datas.size();
	}

	public class Holder extends RecyclerView.ViewHolder {
		private TextView tvName;

		public Holder(View itemView) {
			super(itemView);
			tvName = (TextView) itemView.findViewById(R.id.tvRowName);
		}
	}

}

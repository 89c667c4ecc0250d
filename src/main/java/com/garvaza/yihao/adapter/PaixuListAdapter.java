/*
 * Shows a RecyclerView list of sort options from a list of NameModel. The selected row gets the
 * accent text color and a visible check image. Each row's position is stored as its view tag when
 * the row is bound. The one click listener made for each holder reads that tag back and passes the
 * position and the whole list to the registered listener, which can then change the selected
 * flags.
 */
package com.garvaza.yihao.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.base.BaseInterface;
import com.garvaza.yihao.model.NameModel;

import java.util.List;

/**
 * 排序方式列表，选中项打勾
 */
public class PaixuListAdapter extends RecyclerView.Adapter<PaixuListAdapter.Holder> {

	private List<NameModel> datas;
	private BaseInterface.OnItemClickLister<List<NameModel>> onItemClickListener;

	public PaixuListAdapter(List<NameModel> datas) {
		this.datas = datas;
	}

	/**
	 * Takes the raw listener type, so any OnItemClickLister can be assigned to the typed field
	 * without a cast.
	 */
	public void setOnItemClickLister(BaseInterface.OnItemClickLister onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_paixu_list, parent, false);
		Holder holder = new Holder(view);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					// The tag holds the Integer set by onBindViewHolder, so the position reported
					// is the one from the row's most recent bind, not from when the holder was
					// created.
					onItemClickListener.onItemClick(v, (int) v.getTag(), datas);
				}
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		holder.itemView.setTag(position);
		NameModel model = datas.get(position);
		holder.tvName.setText(model.getName());
		if (model.getIsSelected()) {
			holder.tvName.setTextColor(holder.itemView.getResources().getColor(R.color.adapter_accent));
			holder.imgSel.setVisibility(View.VISIBLE);
		} else {
			holder.tvName.setTextColor(holder.itemView.getResources().getColor(R.color.adapter_text));
			// INVISIBLE, unlike GONE, keeps the check image's space in the layout.
			holder.imgSel.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public int getItemCount() {
		return datas.size();
	}

	public class Holder extends RecyclerView.ViewHolder {
		private TextView tvName;
		private ImageView imgSel;

		public Holder(View itemView) {
			super(itemView);
			tvName = (TextView) itemView.findViewById(R.id.tvRowName);
			imgSel = (ImageView) itemView.findViewById(R.id.imgRowSel);
		}
	}

}

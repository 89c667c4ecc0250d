/*
 * Binds a list of SettleModel records to list rows built from the settle_item layout, with the row
 * views cached in a ViewHolder. Each row shows the merchant, the cost amount with a leading "+",
 * and the status text. The bottom section of the row is hidden when the merchant text contains
 * "活动奖励".
 */
package com.garvaza.yihao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.model.SettleModel;

import java.util.List;

public class SettleModelAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<SettleModel> mList;
	
	public SettleModelAdapter(Context context,List<SettleModel> list){
		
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
		// The position is the id, so ids follow list order and change if items are inserted or
		// removed.
		return position;
	}
	
	public boolean isEnabled(int position) {
	     return true;
	}

	public View getView(int position, View view, ViewGroup parent) {
		
		ViewHolder holder;
		// A null view means no recycled row. The layout is inflated and its lookups are cached in
		// the tag, so reused rows skip findViewById.
		if(view==null){
			view = LayoutInflater.from(mContext).inflate(R.layout.settle_item, null);
			holder = new ViewHolder();
			holder.tvMerchat = (TextView) view.findViewById(R.id.tvMerchat);
			holder.tvAmount = (TextView) view.findViewById(R.id.tvAmount);
			holder.tvStatus = (TextView) view.findViewById(R.id.tvStatus);
			holder.lvBottom = (LinearLayout) view.findViewById(R.id.lvBottom);
			view.setTag(holder);
		}else {
			holder = (ViewHolder) view.getTag();
		}
		
		SettleModel model = mList.get(position);
		holder.tvMerchat.setText(model.getMerchant());
		holder.tvAmount.setText("+"+model.getCostAmount());
		holder.tvStatus.setText(model.getStatusInfo());
		// Both branches set visibility because a recycled row keeps whatever state its previous
		// item left.
		if(model.getMerchant().contains("活动奖励")){
			holder.lvBottom.setVisibility(View.GONE);
		}else{
			holder.lvBottom.setVisibility(View.VISIBLE);
		}
		
		return view;
	}
	
	class ViewHolder{
		
		TextView tvMerchat;
		TextView tvAmount;
		TextView tvStatus;
		LinearLayout lvBottom;

	}

}

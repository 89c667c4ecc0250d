/*
 * Lists saved delivery addresses and lets the user pick one. Each row shows name, phone and the
 * province, city, area and street joined without separators, plus a check mark on the row whose id
 * equals selectedId. Tapping a row stores that address through UserDao for ident_owner and sets it
 * as BaseApplication.address. It then moves the check mark and finishes the hosting activity.
 */
package com.garvaza.yihao.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.base.BaseApplication;
import com.garvaza.yihao.dao.UserDao;
import com.garvaza.yihao.model.AddressModel;

import java.util.List;

/**
 * 收货地址列表：点选一条即设为本单的收货地址并返回
 */
public class AddressAdapter extends BaseAdapter {

	private Context mContext;
	private List<AddressModel> mList;
	/**
	 * Id of the address currently marked; an id that matches no row leaves every row unchecked.
	 */
	private int selectedId;
	private int ident_owner;
	private Activity mActivity;

	public AddressAdapter(Context context, List<AddressModel> list, int selectedId, int ident_owner, Activity activity) {
		mContext = context;
		mList = list;
		this.selectedId = selectedId;
		this.ident_owner = ident_owner;
		mActivity = activity;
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
			view = LayoutInflater.from(mContext).inflate(R.layout.item_address, null);
			holder = new ViewHolder();
			holder.lvRow = (LinearLayout) view.findViewById(R.id.lvRowAddress);
			holder.tvName = (TextView) view.findViewById(R.id.tvRowName);
			holder.tvPhone = (TextView) view.findViewById(R.id.tvRowPhone);
			holder.tvAddress = (TextView) view.findViewById(R.id.tvRowAddress);
			holder.imgSel = (ImageView) view.findViewById(R.id.imgRowSel);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		AddressModel model = mList.get(position);
		holder.tvName.setText(model.getUserName());
		holder.tvPhone.setText(model.getUserPhone());
		holder.tvAddress.setText(model.getProviceName() + model.getCityName() + model.getAreaName()
				+ model.getAddress().replace("^", ""));
		holder.imgSel.setImageResource(model.getID() == selectedId ? R.drawable.adapter_check_on : R.drawable.adapter_check_off);

		// the row is the holder's own view: the address goes under its own key
		holder.lvRow.setTag(R.id.lvRowAddress, model);
		// The one shared listener is reattached on each bind; the tag set just above is what tells
		// it which address was tapped.
		holder.lvRow.setOnClickListener(listener);
		return view;
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AddressModel model = (AddressModel) v.getTag(R.id.lvRowAddress);
			// 选中的地址存为本机的收货地址，下单页返回时重新读取
			new UserDao(mContext).AddressAdd(model, ident_owner);
			BaseApplication.address = model;
			// selectedId is updated and the list refreshed before finish, so the check mark moves
			// even though the screen is closing.
			selectedId = model.getID();
			notifyDataSetChanged();
			mActivity.finish();
		}
	};

	class ViewHolder {
		LinearLayout lvRow;
		TextView tvName;
		TextView tvPhone;
		TextView tvAddress;
		ImageView imgSel;
	}

}

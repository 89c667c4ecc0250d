package com.garvaza.yihao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.index.OrderQrCode;
import com.garvaza.yihao.activity.person.BookComment;
import com.garvaza.yihao.activity.person.OrderCanncel;
import com.garvaza.yihao.activity.person.OrderDetail;
import com.garvaza.yihao.model.CommonModel;
import com.garvaza.yihao.model.StoreListModel;
import com.garvaza.yihao.tool.Constants;
import com.garvaza.yihao.tool.HostService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的订单。TradeStatus 0为待付款；TradeRefundStatus 非0为退款中或已退款。
 * 待付款可去付款；已付款未退款可看券码、可评价（未评价时），RefundAmount不小于0时可按该金额申请退款。
 */
public class MyOrderAdapter extends BaseAdapter {

	private Context mContext;
	private List<StoreListModel> mList;
	private Activity mActivity;
	private int ident_owner;
	private int kind;

	public MyOrderAdapter(Context context, List<StoreListModel> list, Activity activity, int ident_owner, int kind) {
		mContext = context;
		mList = list;
		mActivity = activity;
		this.ident_owner = ident_owner;
		this.kind = kind;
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
			view = LayoutInflater.from(mContext).inflate(R.layout.item_my_order, null);
			holder = new ViewHolder();
			holder.lvRow = (LinearLayout) view.findViewById(R.id.lvRowOrder);
			holder.img = (ImageView) view.findViewById(R.id.imgRow);
			holder.tvMerchant = (TextView) view.findViewById(R.id.tvRowMerchant);
			holder.tvStatus = (TextView) view.findViewById(R.id.tvRowStatus);
			holder.tvGoods = (TextView) view.findViewById(R.id.tvRowGoods);
			holder.tvCount = (TextView) view.findViewById(R.id.tvRowCount);
			holder.tvAmount = (TextView) view.findViewById(R.id.tvRowAmount);
			holder.tvDate = (TextView) view.findViewById(R.id.tvRowDate);
			holder.tvDisagree = (TextView) view.findViewById(R.id.tvRowDisagree);
			holder.btnPay = (Button) view.findViewById(R.id.btnRowPay);
			holder.btnQrCode = (Button) view.findViewById(R.id.btnRowQrCode);
			holder.btnRefund = (Button) view.findViewById(R.id.btnRowRefund);
			holder.btnRate = (Button) view.findViewById(R.id.btnRowRate);
			// the row itself (lvRowOrder) carries the order as its tag, so the holder goes under a key
			view.setTag(R.id.lvRowOrder, holder);
		} else {
			holder = (ViewHolder) view.getTag(R.id.lvRowOrder);
		}

		StoreListModel model = mList.get(position);
		ImageLoader.getInstance().displayImage(model.getImgUri(), holder.img, Constants.options3);
		holder.tvMerchant.setText(model.getMerchant());
		holder.tvStatus.setText(model.getTradeRefundStatus() != 0 ? model.getTradeRefundStatusInfo() : model.getTradeStatusInfo());
		holder.tvGoods.setText(model.getTheme());
		holder.tvCount.setText("共" + model.getCount() + "件");
		holder.tvAmount.setText("\u00a5" + model.getPrice());
		holder.tvDate.setText(model.getTradeDate());
		if (model.getRefundDisagree() != null && model.getRefundDisagree().length() > 0) {
			holder.tvDisagree.setText(model.getRefundDisagree());
			holder.tvDisagree.setVisibility(View.VISIBLE);
		} else {
			holder.tvDisagree.setVisibility(View.GONE);
		}

		boolean paid = model.getTradeStatus() != 0;
		boolean refunding = model.getTradeRefundStatus() != 0;
		holder.btnPay.setVisibility(paid ? View.GONE : View.VISIBLE);
		holder.btnQrCode.setVisibility(paid && !refunding ? View.VISIBLE : View.GONE);
		holder.btnRefund.setVisibility(paid && !refunding && refundMoney(model) >= 0 ? View.VISIBLE : View.GONE);
		holder.btnRate.setVisibility(paid && !refunding && !model.getTradeRating() ? View.VISIBLE : View.GONE);

		holder.lvRow.setTag(model);
		holder.btnPay.setTag(model);
		holder.btnQrCode.setTag(model);
		holder.btnRefund.setTag(model);
		holder.btnRate.setTag(model);
		holder.lvRow.setOnClickListener(listener);
		holder.btnPay.setOnClickListener(listener);
		holder.btnQrCode.setOnClickListener(listener);
		holder.btnRefund.setOnClickListener(listener);
		holder.btnRate.setOnClickListener(listener);
		return view;
	}

	/**
	 * RefundAmount为不小于0的数字时可退款，即退款金额；否则返回-1
	 */
	private double refundMoney(StoreListModel model) {
		if (model.getRefundAmount() == null) {
			return -1;
		}
		try {
			return Double.parseDouble(model.getRefundAmount());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			StoreListModel model = (StoreListModel) v.getTag();
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btnRowQrCode:
				new qrcodeAsyncTask(model).execute();
				return;
			case R.id.btnRowRefund:
				bundle.putDouble("money", refundMoney(model));
				bundle.putInt("ident_store", model.getStoreID());
				bundle.putInt("ident_trade", model.getID());
				intent.setClass(mActivity, OrderCanncel.class);
				break;
			case R.id.btnRowRate:
				bundle.putInt("ident_store", model.getStoreID());
				bundle.putInt("ident_trade", model.getID());
				intent.setClass(mActivity, BookComment.class);
				break;
			default:
				// 订单详情：待付款时在详情中用余额付款，已付款时可看券码、退款、评价
				bundle.putInt("ident_trade", model.getID());
				bundle.putBoolean("checkPay", true);
				bundle.putInt("payPosition", -1);
				bundle.putBoolean("ok", model.getTradeStatus() != 0);
				bundle.putBoolean("read", false);
				bundle.putInt("ident_owner", ident_owner);
				// 付款后清空该店铺该供应商的购物车
				bundle.putInt("ident_major", model.getSupporID());
				intent.setClass(mActivity, OrderDetail.class);
				break;
			}
			intent.putExtras(bundle);
			mActivity.startActivity(intent);
		}
	};

	/**
	 * 读取订单的券码后打开券码页
	 */
	private class qrcodeAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private StoreListModel model;
		private CommonModel common;

		public qrcodeAsyncTask(StoreListModel model) {
			this.model = model;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ident_owner", ident_owner);
			map.put("ident_trade", model.getID());
			common = HostService.CommonMethod(map, "storeTradeMaster_GetStoreTradeMaster", "QrcodeDetails");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (common.Success()) {
				Bundle bundle = new Bundle();
				bundle.putString("title", model.getMerchant());
				bundle.putString("QrcodeDetails", common.getRet());
				Intent intent = new Intent(mActivity, OrderQrCode.class);
				intent.putExtras(bundle);
				mActivity.startActivity(intent);
			} else {
				Toast.makeText(mContext, common.Error(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	class ViewHolder {
		LinearLayout lvRow;
		ImageView img;
		TextView tvMerchant;
		TextView tvStatus;
		TextView tvGoods;
		TextView tvCount;
		TextView tvAmount;
		TextView tvDate;
		TextView tvDisagree;
		Button btnPay;
		Button btnQrCode;
		Button btnRefund;
		Button btnRate;
	}

}

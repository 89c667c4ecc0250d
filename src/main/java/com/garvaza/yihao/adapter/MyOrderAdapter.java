/*
 * Binds the user's orders to item_my_order rows and sends every tap to OrderDetail. A row shows
 * the store image, merchant, goods, item count, total and date. Its status text is the refund
 * status when one is set and the trade status otherwise, and a refusal note appears only when it
 * is non-empty. The pay button shows only for unpaid orders, but it shares one listener with the
 * row, which opens the same detail screen with the order's id, paid flag, owner and supplier id.
 */
package com.garvaza.yihao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.person.OrderDetail;
import com.garvaza.yihao.model.StoreListModel;
import com.garvaza.yihao.tool.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的订单。TradeStatus 0为待付款；TradeRefundStatus 非0为退款中或已退款。
 * 点行或“去付款”打开订单详情：付款、券码、退款和评价都在详情里。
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
			// the row itself (lvRowOrder) carries the order as its tag, so the holder goes under a key
			view.setTag(R.id.lvRowOrder, holder);
		} else {
			holder = (ViewHolder) view.getTag(R.id.lvRowOrder);
		}

		StoreListModel model = mList.get(position);
		ImageLoader.getInstance().displayImage(model.getImgUri(), holder.img, Constants.options3);
		holder.tvMerchant.setText(model.getMerchant());
		// For example, TradeStatus 0 with TradeRefundStatus 1 shows the refund status text, not
		// the awaiting-payment text.
		holder.tvStatus.setText(model.getTradeRefundStatus() != 0 ? model.getTradeRefundStatusInfo() : model.getTradeStatusInfo());
		holder.tvGoods.setText(model.getTheme());
		holder.tvCount.setText("共" + model.getCount() + "件");
		holder.tvAmount.setText("\u00a5" + model.getPrice());
		holder.tvDate.setText(model.getTradeDate());
		// Text and visibility are both set on every bind because rows are recycled; otherwise a
		// reused row would keep another order's note.
		if (model.getRefundDisagree() != null && model.getRefundDisagree().length() > 0) {
			holder.tvDisagree.setText(model.getRefundDisagree());
			holder.tvDisagree.setVisibility(View.VISIBLE);
		} else {
			holder.tvDisagree.setVisibility(View.GONE);
		}

		boolean paid = model.getTradeStatus() != 0;
		holder.btnPay.setVisibility(paid ? View.GONE : View.VISIBLE);

		// Both views carry the same model, so the shared listener can read it from whichever one
		// was tapped.
		holder.lvRow.setTag(model);
		holder.btnPay.setTag(model);
		holder.lvRow.setOnClickListener(listener);
		holder.btnPay.setOnClickListener(listener);
		return view;
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			StoreListModel model = (StoreListModel) v.getTag();
			Bundle bundle = new Bundle();
			// 订单详情：待付款时在详情中用余额付款，已付款时可看券码、退款、评价
			bundle.putInt("ident_trade", model.getID());
			bundle.putBoolean("checkPay", true);
			// checkPay, payPosition -1, read false and the owner are the same for every row; only
			// the trade id, the paid flag and the supplier id depend on the order.
			bundle.putInt("payPosition", -1);
			bundle.putBoolean("ok", model.getTradeStatus() != 0);
			bundle.putBoolean("read", false);
			bundle.putInt("ident_owner", ident_owner);
			// 付款后清空该店铺该供应商的购物车
			bundle.putInt("ident_major", model.getSupporID());
			Intent intent = new Intent(mActivity, OrderDetail.class);
			intent.putExtras(bundle);
			// Started with startActivity rather than for a result, so this list is not told when
			// the detail screen changes the order.
			mActivity.startActivity(intent);
		}
	};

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
	}

}

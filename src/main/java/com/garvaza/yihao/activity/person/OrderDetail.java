/*
 * Loads one order for the given owner, renders it, and offers only the actions its state allows:
 * pay, show the QR code, request a refund or comment. The pay button runs one of three flows
 * chosen from the extras: balance and Alipay success go through paid(), while the WeChat flow
 * hands the same cleanup data to the WeChat result screen via extData. The order is reloaded
 * whenever the screen restarts, so returning from refund, comment or a payment screen refreshes
 * the buttons. model is null until the first load succeeds.
 */
package com.garvaza.yihao.activity.person;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.index.OrderQrCode;
import com.garvaza.yihao.activity.index.OrderSuccess;
import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.dao.UserDao;
import com.garvaza.yihao.model.CommonModel;
import com.garvaza.yihao.model.OrderDetailModel;
import com.garvaza.yihao.tool.HostService;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单详情与支付。extras：ident_trade；checkPay（余额支付）、payPosition（0 微信，1 支付宝）、
 * ok（已无需支付）；read（只看，FanLi）与 ident_owner（订单所属用户，FanLi）
 */
public class OrderDetail extends BaseActivity {

	/**
	 * 待付款的订单状态
	 */
	private static final int STATUS_UNPAID = 0;

	private ImageButton btnBack;
	private TextView tvTitle, tvMerchant, tvStatus, tvGoods, tvAmount, tvInfo;
	private Button btnPay, btnQrCode, btnRefund, btnComment;
	private Bundle bundle;
	private int ident_trade, ident_owner, payPosition;
	private boolean checkPay, ok, read;
	/**
	 * Replaced only on the main thread after a successful load; the click handlers and payment
	 * callbacks read it.
	 */
	private OrderDetailModel model;

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A fresh bundle is created per click; only the branches that open another screen fill
			// it.
			Bundle b = new Bundle();
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnPay:
				// checkPay takes precedence over payPosition, so balance payment ignores the
				// chosen channel; any payPosition other than 0 leads to Alipay.
				if (checkPay) {
					new payAsyncTask().execute();
				} else if (payPosition == 0) {
					new prepayAsyncTask().execute();
				} else {
					new alipayAsyncTask().execute();
				}
				break;
			case R.id.btnQrCode:
				b.putString("title", model.getMerchant());
				b.putString("QrcodeDetails", model.getQrcodeDetails());
				openActivity(OrderQrCode.class, b);
				break;
			case R.id.btnRefund:
				// The refund screen receives the cash amount actually paid, not the goods total.
				b.putDouble("money", model.getTradeCashAmount());
				b.putInt("ident_store", model.getStoreID());
				b.putInt("ident_trade", ident_trade);
				openActivity(OrderCanncel.class, b);
				break;
			case R.id.btnComment:
				b.putInt("ident_store", model.getStoreID());
				b.putInt("ident_trade", ident_trade);
				openActivity(BookComment.class, b);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvMerchant = (TextView) findViewById(R.id.tvMerchant);
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		tvGoods = (TextView) findViewById(R.id.tvGoods);
		tvAmount = (TextView) findViewById(R.id.tvAmount);
		tvInfo = (TextView) findViewById(R.id.tvInfo);
		btnPay = (Button) findViewById(R.id.btnPay);
		btnQrCode = (Button) findViewById(R.id.btnQrCode);
		btnRefund = (Button) findViewById(R.id.btnRefund);
		btnComment = (Button) findViewById(R.id.btnComment);
	}

	@Override
	protected void initView() {
		tvTitle.setText("订单详情");
		bundle = getIntent().getExtras();
		ident_trade = bundle.getInt("ident_trade");
		// containsKey is needed because getInt returns 0 for a missing key, and 0 would otherwise
		// be sent as the owner.
		ident_owner = bundle.containsKey("ident_owner") ? bundle.getInt("ident_owner") : app.USER.getID();
		checkPay = bundle.getBoolean("checkPay");
		payPosition = bundle.getInt("payPosition");
		ok = bundle.getBoolean("ok");
		// Missing boolean extras read as false, so by default the screen allows paying and all
		// other actions.
		read = bundle.getBoolean("read");
		btnBack.setOnClickListener(listener);
		btnPay.setOnClickListener(listener);
		btnQrCode.setOnClickListener(listener);
		btnRefund.setOnClickListener(listener);
		btnComment.setOnClickListener(listener);
		new loadAsyncTask().execute();
	}

	@Override
	protected void onRestart() {
		// Uses onRestart rather than onResume, so the first load started in initView is not
		// doubled.
		super.onRestart();
		// 从支付、退款、评价返回后重新读取订单状态
		new loadAsyncTask().execute();
	}

	/**
	 * 订单接口的参数：用户和订单
	 */
	private Map<String, Object> trade() {
		// Every server call here sends this same pair, so reloads and payments act on the owner
		// from the extras when one was given.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ident_owner", ident_owner);
		map.put("ident_trade", ident_trade);
		return map;
	}

	/**
	 * Guards optional server fields so that the concatenations below show an empty string instead
	 * of the word "null".
	 */
	private static String text(String s) {
		return s == null ? "" : s;
	}

	/**
	 * 按订单状态显示内容和可用的操作
	 */
	private void show() {
		tvMerchant.setText(text(model.getMerchant()));
		String status = text(model.getTradeStatusInfo());
		// A non-zero refund status appends its own description after a space, so both texts show
		// together.
		if (model.getTradeRefundStatus() != 0) {
			status += " " + text(model.getTradeRefundStatusInfo());
		}
		tvStatus.setText(status);
		String goods = "";
		try {
			// TradeGoodsDetails holds a JSON array as text, which the load task ensures. Each item
			// becomes one line "theme  xcount  ¥amount", and any exception stops the loop while
			// keeping the lines built so far.
			JSONArray array = new JSONArray(model.getTradeGoodsDetails());
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				goods += item.optString("goods_theme") + "  x" + item.optString("goods_count") + "  \u00a5"
						+ item.optString("goods_actual_amount") + "\n";
			}
		} catch (Exception e) {
		}
		// trim removes the newline after the last line.
		tvGoods.setText(goods.trim());
		tvAmount.setText("商品金额：\u00a5" + model.getTradeGoodsAmount() + "\n配送费：\u00a5" + model.getTradeFreightAmount()
				+ "\n实付金额：\u00a5" + model.getTradeCashAmount());
		tvInfo.setText("订单编号：" + model.getID() + "\n下单时间：" + text(model.getTradeDate()) + "\n联系人："
				+ text(model.getTradeLinkman()) + " " + text(model.getTradeLinkphone()) + "\n地址："
				+ text(model.getTrade_Loc1()) + text(model.getTrade_Loc2()) + text(model.getTrade_Loc3())
				+ text(model.getTrade_Locate()) + "\n备注：" + text(model.getTradeRemark()));

		// Any status other than 0 counts as paid for the button rules below.
		boolean paid = model.getTradeStatus() != STATUS_UNPAID;
		boolean refund = model.getTradeRefundStatus() != 0;
		if (!read && !ok && !paid) {
			// The label names the channel with the same precedence as the click handler: checkPay
			// first, then payPosition 1 for Alipay, otherwise WeChat.
			btnPay.setText((checkPay ? "余额支付" : payPosition == 1 ? "支付宝支付" : "微信支付") + " \u00a5"
					+ model.getTradeCashAmount());
			btnPay.setVisibility(View.VISIBLE);
		} else {
			btnPay.setVisibility(View.GONE);
		}
		// The QR button shows only when the QR text is longer than five characters.
		btnQrCode.setVisibility(!read && paid && text(model.getQrcodeDetails()).length() > 5 ? View.VISIBLE : View.GONE);
		// Refund and comment both need a paid order with no refund status; refund also needs a
		// positive cash amount, and comment needs the order not yet rated.
		btnRefund.setVisibility(!read && paid && !refund && model.getTradeCashAmount() > 0 ? View.VISIBLE : View.GONE);
		btnComment.setVisibility(!read && paid && !refund && !model.getTradeRating() ? View.VISIBLE : View.GONE);
	}

	/**
	 * 读取订单
	 */
	private class loadAsyncTask extends AsyncTask<Void, Void, Boolean> {

		private OrderDetailModel detail;

		@Override
		protected Boolean doInBackground(Void... params) {
			Map<String, Object> map = trade();
			String res = HostService.CommonMethodResult(map, "storeTradeMaster_GetStoreTradeMaster");
			try {
				// The server answers with an array; only the first element is used, and an empty
				// array counts as failure.
				JSONArray data = new JSONArray(res);
				if (data.length() > 0) {
					JSONObject object = data.getJSONObject(0);
					// 二维码和商品明细在模型里是文本
					String[] keys = { "QrcodeDetails", "TradeGoodsDetails" };
					for (String key : keys) {
						// Array values are turned back into their JSON text, so [{...}] becomes
						// the string "[{...}]" that Gson can bind to a text field; values that are
						// already strings are left alone.
						if (object.opt(key) instanceof JSONArray) {
							object.put(key, object.get(key).toString());
						}
					}
					detail = new Gson().fromJson(object.toString(), OrderDetailModel.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any exception leaves detail null, so the result is false and the failure toast
			// shows, while a previously loaded order stays on screen.
			return detail != null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				model = detail;
				show();
			} else {
				Toast.makeText(getApplication(), "读取订单失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 付款完成：清空该店铺该供应商的购物车，打开 OrderSuccess
	 */
	private void paid() {
		// ident_major comes from the launching extras and reads as 0 when absent; the cart is
		// cleared for the order's store and owner.
		new UserDao(mContext).GoodsClear(model.getStoreID(), ident_owner, bundle.getInt("ident_major"));
		Bundle b = new Bundle();
		b.putString("ident", "" + ident_trade);
		b.putString("title", model.getMerchant());
		openActivity(OrderSuccess.class, b);
		// Finishing here keeps the paid order off the back stack behind OrderSuccess.
		finish();
	}

	/**
	 * 余额支付
	 */
	private class payAsyncTask extends AsyncTask<Void, Void, Boolean> {

		private CommonModel common;

		@Override
		protected Boolean doInBackground(Void... params) {
			Map<String, Object> map = trade();
			common = HostService.CommonMethod(map, "storeTradeMaster_PayTradeByBalance", "trade_cash_amount");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On failure the server error is shown and the pay button stays, so the user can try
			// again.
			if (common.Success()) {
				paid();
			} else {
				Toast.makeText(getApplication(), common.Error(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 微信支付：取预支付单后交给微信，结果由 WXPayEntryActivity 处理
	 */
	private class prepayAsyncTask extends AsyncTask<Void, Void, Boolean> {

		private CommonModel common;

		@Override
		protected Boolean doInBackground(Void... params) {
			Map<String, Object> map = trade();
			// The first returned field is the prepay id and the second is the nonce, read back
			// through getRet and getRet2.
			common = HostService.CommonMethod2(map, "storeTradeMaster_GetTradePrepayByWeixin", "prepay_id", "nonce_str");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (common.Success()) {
				IWXAPI api = WXAPIFactory.createWXAPI(OrderDetail.this, "YOUR_WX_APP_ID", false);
				api.registerApp("YOUR_WX_APP_ID");
				PayReq req = new PayReq();
				req.appId = "YOUR_WX_APP_ID";
				req.partnerId = "YOUR_WX_PARTNER_ID";
				req.prepayId = common.getRet();
				req.packageValue = "Sign=WXPay";
				req.nonceStr = common.getRet2();
				// Current time in whole seconds.
				req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
				req.sign = "";
				// WXPayEntryActivity 按 "店铺,用户,供应商,订单,标题" 清购物车并打开 OrderSuccess
				req.extData = model.getStoreID() + "," + ident_owner + "," + bundle.getInt("ident_major") + ","
						+ ident_trade + "," + model.getMerchant();
				// sendReq hands off to the payment app and returns. This screen never calls paid()
				// for this channel, and the reload in onRestart refreshes the status when the user
				// comes back.
				api.sendReq(req);
			} else {
				Toast.makeText(getApplication(), common.Error(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 支付宝支付：服务器备好订单串后交给支付宝，resultStatus 9000 为已付款
	 */
	private class alipayAsyncTask extends AsyncTask<Void, Void, Boolean> {

		private CommonModel common;
		private Map<String, String> answer;

		@Override
		protected Boolean doInBackground(Void... params) {
			Map<String, Object> map = trade();
			common = HostService.CommonMethod(map, "storeTradeMaster_GetTradePrepayByAlipay", "order_info");
			// The payment call runs only after a successful order-string request, so answer stays
			// null otherwise.
			if (common.Success()) {
				// 支付宝要求在后台线程调用
				answer = new PayTask(OrderDetail.this).payV2(common.getRet(), true);
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The server error is checked first because answer is set only when that request
			// succeeded.
			if (!common.Success()) {
				Toast.makeText(getApplication(), common.Error(), Toast.LENGTH_SHORT).show();
			} else if ("9000".equals(answer.get("resultStatus"))) {
				paid();
			} else {
				// Any other status, including the user backing out, leaves the order unpaid and
				// keeps the pay button for another try.
				Toast.makeText(getApplication(), "支付未完成，订单仍为待付款", Toast.LENGTH_SHORT).show();
			}
		}
	}
}

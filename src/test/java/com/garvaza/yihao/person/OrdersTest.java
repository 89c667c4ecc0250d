/*
 * Checks what happens to orders after they are placed: the paged order list, paying by balance or
 * WeChat, the success page and its QR codes, refunds and ratings. order submits through
 * HostService.CommonMethod2, so each test starts from a real unpaid order. payByBalance and
 * balance call the host service directly, one to move an order on and the other to read the
 * result. detail launches OrderDetail with the extras a list row sends, and row renders one order
 * row through the adapter that the header adapter wraps. logIn signs a fresh user up before each
 * test, and unpaid sets WeChat payments back to unpaid after each.
 */
package com.garvaza.yihao.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garvaza.yihao.AppTestCase;
import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.index.OrderQrCode;
import com.garvaza.yihao.activity.index.OrderSuccess;
import com.garvaza.yihao.activity.index.StoreMoreComment;
import com.garvaza.yihao.activity.person.BookComment;
import com.garvaza.yihao.activity.person.OrderCanncel;
import com.garvaza.yihao.activity.person.OrderDetail;
import com.garvaza.yihao.activity.person.OrderList;
import com.garvaza.yihao.base.MainActivity;
import com.garvaza.yihao.dao.UserDao;
import com.garvaza.yihao.model.CommonModel;
import com.garvaza.yihao.model.StoreListModel;
import com.garvaza.yihao.model.UserModel;
import com.garvaza.yihao.tool.HostService;
import com.garvaza.yihao.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Orders after purchase (O1–O5): orders placed as OrderConfirm submits them, for goods 301 of store 3
 * (明亮电工五金店, 12.80 each, no freight), supplier 1.
 */
public class OrdersTest extends AppTestCase {
	/**
	 * Goods 301 is always ordered from this store and supplier, and the tests build their intents
	 * and the local cart with the same two ids.
	 */
	private static final int STORE = 3, SUPPLIER = 1;
	private UserModel user;

	@Before
	public void logIn() {
		user = signUpAndLogIn("13900001313", "123456");
	}

	@After
	public void unpaid() {
		// Without this reset, a test that switched payments to paid would leave them paid for the
		// tests that follow.
		WXAPIFactory.answerPaymentsAsPaid(false);
	}

	/** Submits an order of {@code count} pieces the way OrderConfirm does (points not used); returns its id. */
	private int order(int count) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ident_owner", user.getID());
		map.put("ident_store", STORE);
		map.put("ident_exchange", 0);
		map.put("trade_coupons", false);
		// strPostJsons is a JSON array with one supplier block whose tradeGoodsDetails is itself a
		// JSON string, which is why its quotes are escaped twice; only trade_count changes with
		// count.
		map.put("strPostJsons", "[{\"ident_major\":" + SUPPLIER + ",\"trade_linkman\":\"张三\",\"trade_linkrank\":\"\","
				+ "\"trade_linkphone\":\"13900001313\",\"trade_deliver\":true,\"trade_loc1\":\"江苏\",\"trade_loc2\":\"南京市\","
				+ "\"trade_loc3\":\"秦淮区\",\"trade_locate\":\"中山南路1号\",\"trade_locate_lat\":31.97,\"trade_locate_lng\":118.79,"
				+ "\"trade_remark\":\"\",\"tradeGoodsCount\":1,\"trade_agent_code\":\"\",\"trade_offline\":false,"
				+ "\"tradeGoodsDetails\":\"[{\\\"ident_goods\\\":301,\\\"ident_specs\\\":0,\\\"ident_stage\\\":0,"
				+ "\\\"trade_count\\\":" + count + "}]\"}]");
		CommonModel m = HostService.CommonMethod2(map, "storeTradeMaster_PushToStoreTradeMaster", "ident",
				"trade_cash_amount");
		// A failed submit fails the test at once, with the service's error as the message.
		assertTrue(m.Error(), m.Success());
		// getRet holds the new order's id.
		return Integer.parseInt(m.getRet());
	}

	private void payByBalance(int trade) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ident_owner", user.getID());
		map.put("ident_trade", trade);
		// The whole order is paid from the user's balance, and a failure fails the test at once.
		assertTrue(HostService.CommonMethod(map, "storeTradeMaster_PayTradeByBalance", "trade_cash_amount").Success());
	}

	private String balance() {
		return HostService.GetCustomerMasterByOwnerIdent(user.getID()).getAmount();
	}

	/** OrderDetail with the extras MyOrderAdapter sends for a row (OrderConfirm sends the same keys). */
	private OrderDetail detail(int trade, boolean checkPay, boolean paid) {
		Intent it = new Intent();
		it.putExtra("ident_trade", trade);
		it.putExtra("checkPay", checkPay);
		// payPosition is -1 with checkPay and 0 without it; in these tests checkPay true shows
		// 余额支付 and false shows 微信支付.
		it.putExtra("payPosition", checkPay ? -1 : 0);
		it.putExtra("ok", paid);
		it.putExtra("read", false);
		it.putExtra("ident_owner", user.getID());
		it.putExtra("ident_major", SUPPLIER);
		return launch(OrderDetail.class, it);
	}

	private static String row(ListView list, int position, int id) {
		// The list carries a header, so its adapter is a HeaderViewListAdapter; unwrapping it
		// makes position 0 the first order, not the header.
		ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		return ((TextView) a.getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void myOrdersListNewestFirstInPagesOf16() {
		MainActivity main = startApp();
		click(main, R.id.btn_classify);
		OrderList orders = null;
		// The fragment behind the btn_classify tab is found by type; if none matches, orders stays
		// null and the next line throws.
		for (Object f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof OrderList) {
				orders = (OrderList) f;
			}
		}
		View v = orders.getView();
		assertEquals(main.getString(R.string.Nodata), ((TextView) v.findViewById(R.id.tvNoData)).getText().toString());

		int first = order(1);
		orders.onRefresh();
		settle();
		ListView list = (ListView) v.findViewById(R.id.ListView);
		layOut(list);
		assertEquals("the header stays on top", 0, list.getChildAt(0).getTop());
		int last = 0;
		// Orders of 2 to 17 pieces follow the first, so the last one placed, with 17 pieces, is
		// the newest.
		for (int i = 2; i <= 17; i++) {
			last = order(i);
		}
		orders.onRefresh();
		settle();
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// A refresh shows 16 of the 17 orders, newest first; 17 pieces at 12.80 make 217.60.
		assertEquals(16, rows.getCount());
		assertEquals(last, ((StoreListModel) rows.getItem(0)).getID());
		assertEquals("明亮电工五金店", row(list, 0, R.id.tvRowMerchant));
		assertEquals("待付款", row(list, 0, R.id.tvRowStatus));
		assertEquals("共17件", row(list, 0, R.id.tvRowCount));
		assertEquals("\u00a5217.60", row(list, 0, R.id.tvRowAmount));

		// the user pulls up at the end: the second page holds the oldest order
		loadMore(orders, list);
		assertEquals(17, rows.getCount());
		// After the second page, position 16 holds the first order placed.
		assertEquals(first, ((StoreListModel) rows.getItem(16)).getID());

		// tapping the newest row opens its detail, to pay it from the balance
		click(rows.getView(0, null, list));
		OrderDetail detail = follow(main, OrderDetail.class);
		// The pay button shows 217.6 without the trailing zero that the list row shows.
		assertEquals("余额支付 \u00a5217.6", text(detail, R.id.btnPay));
		pullDownOvertakingPullUps(orders, list, 17);
	}

	@Test
	public void payAnOrderFromTheBalance() {
		int trade = order(2);
		// 2 pieces at 12.80 cost 25.6, paid from the balance because checkPay is true.
		OrderDetail detail = detail(trade, true, false);
		assertEquals("明亮电工五金店", text(detail, R.id.tvMerchant));
		assertEquals("余额支付 \u00a525.6", text(detail, R.id.btnPay));

		click(detail, R.id.btnPay);
		OrderSuccess success = follow(detail, OrderSuccess.class);
		assertTrue(detail.isFinishing());
		assertEquals("明亮电工五金店", text(success, R.id.tvShop));
		// 100.00 less 25.60 leaves 74.40.
		assertEquals("74.40", balance());
		// A fresh detail for the paid order hides the pay button.
		assertEquals(View.GONE, detail(trade, true, false).findViewById(R.id.btnPay).getVisibility());
	}

	@Test
	public void payAnOrderByWeChat() {
		int trade = order(1);
		StoreListModel cart = new StoreListModel();
		// One piece of goods 301 goes into the local cart, so the test can see the cart kept after
		// an unpaid answer and emptied after a paid one.
		cart.setStoreID(STORE);
		cart.setID(301);
		cart.setSupporID(SUPPLIER);
		cart.setCount(1);
		cart.setPrice("12.80");
		UserDao dao = new UserDao(RuntimeEnvironment.getApplication());
		dao.GoodsAdd(cart, new BigDecimal(10), user.getID());
		OrderDetail detail = detail(trade, false, false);
		assertEquals("微信支付 \u00a512.8", text(detail, R.id.btnPay));

		// the stand-in answers unpaid: back on the detail, the cart kept
		click(detail, R.id.btnPay);
		WXPayEntryActivity wx = follow(detail, WXPayEntryActivity.class);
		// On an unpaid answer the payment entry finishes at once, starts nothing, and the cart
		// keeps its 1 row.
		assertTrue(wx.isFinishing());
		assertNull(nextStarted(wx));
		assertEquals(1, dao.GoodsGetAll(STORE, user.getID(), SUPPLIER).size());

		// Now answered as paid, the entry goes on to OrderSuccess and the cart row is removed.
		WXAPIFactory.answerPaymentsAsPaid(true);
		click(detail, R.id.btnPay);
		wx = follow(detail, WXPayEntryActivity.class);
		OrderSuccess success = follow(wx, OrderSuccess.class);
		assertEquals("明亮电工五金店", text(success, R.id.tvShop));
		assertEquals(0, dao.GoodsGetAll(STORE, user.getID(), SUPPLIER).size());
	}

	@Test
	public void successPageShowsTheOrdersQrCodes() throws Exception {
		int trade = order(1);
		payByBalance(trade);
		Intent it = new Intent();
		it.putExtra("ident", "" + trade);
		it.putExtra("title", "明亮电工五金店");
		OrderSuccess success = launch(OrderSuccess.class, it);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ident_owner", user.getID());
		map.put("ident_trade", trade);
		// The first QR code number of the order is read from QrcodeDetails in the host's record,
		// to compare with the button text.
		String number = new JSONArray(HostService.CommonMethod(map, "storeTradeMaster_GetStoreTradeMaster",
				"QrcodeDetails").getRet()).getJSONObject(0).getString("qrcode_number");
		assertEquals(number, text(success, R.id.btnQrCode));

		click(success, R.id.btnQrCode);
		OrderQrCode qr = follow(success, OrderQrCode.class);
		ListView list = (ListView) qr.findViewById(R.id.ListView);
		assertEquals(1, list.getAdapter().getCount());
		View r = list.getAdapter().getView(0, null, list);
		assertEquals("未使用", ((TextView) r.findViewById(R.id.tvRowStatus)).getText().toString());
		// Spaces are removed before comparing, since the row may show the number with spaces in
		// it.
		assertEquals(number, ((TextView) r.findViewById(R.id.tvRowNumber)).getText().toString().replace(" ", ""));
		click(success, R.id.btnOk);
		assertTrue(success.isFinishing());
	}

	@Test
	public void successPageKeepsTheOrderWhenRecreated() {
		int trade = order(1);
		payByBalance(trade);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), OrderSuccess.class);
		it.putExtra("ident", "" + trade);
		it.putExtra("title", "明亮电工五金店");
		ActivityController<OrderSuccess> c = Robolectric.buildActivity(OrderSuccess.class, it).setup();
		settle();
		// recreate destroys and rebuilds the activity; the QR page afterwards still shows the
		// store and one code, so the order came through the rebuild.
		c.recreate();
		settle();
		click(c.get(), R.id.btnQrCode);
		OrderQrCode qr = follow(c.get(), OrderQrCode.class);
		assertEquals("明亮电工五金店", text(qr, R.id.tvShop));
		assertEquals(1, ((ListView) qr.findViewById(R.id.ListView)).getAdapter().getCount());
		// The controller built here is driven down to destroy by hand.
		c.pause().stop().destroy();
	}

	@Test
	public void askForARefundCreditsTheBalance() {
		int trade = order(2);
		payByBalance(trade);
		OrderDetail detail = detail(trade, true, true);
		click(detail, R.id.btnRefund);
		OrderCanncel cancel = follow(detail, OrderCanncel.class);
		// The refund screen shows the 25.6 paid for the two pieces.
		assertEquals("25.6元", text(cancel, R.id.tvMoney));

		click(cancel, R.id.radio2);
		click(cancel, R.id.btnOk);
		// Confirming the dialog files the refund, and the whole 25.60 returns, so the balance is
		// back at 100.00.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive));
		assertEquals("已提交退款申请，请留意账户余额", toast());
		assertTrue(cancel.isFinishing());
		assertEquals("100.00", balance());
		// the reason filed is the one the user read
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ident_owner", user.getID());
		map.put("ident_trade", trade);
		// The stored TradeRefundRemark must match the text of radio2 exactly.
		assertTrue(HostService.CommonMethodResult(map, "storeTradeMaster_GetStoreTradeMaster")
				.contains("\"TradeRefundRemark\":\"" + text(cancel, R.id.radio2) + "\""));
		// A fresh detail for the refunded order hides the refund button.
		assertEquals(View.GONE, detail(trade, true, true).findViewById(R.id.btnRefund).getVisibility());
	}

	@Test
	public void refundForAnOtherReasonNeedsItsText() {
		Intent it = new Intent();
		it.putExtra("money", 25.6);
		it.putExtra("ident_store", STORE);
		it.putExtra("ident_trade", order(2));
		OrderCanncel cancel = launch(OrderCanncel.class, it);
		click(cancel, R.id.radio4);
		// A reason of spaces alone counts as none: a toast appears, no confirm dialog opens and
		// the screen stays.
		type(cancel, R.id.txOther, "  ");
		click(cancel, R.id.btnOk);
		assertEquals("请说明退款理由", toast());
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(cancel.isFinishing());
	}

	@Test
	public void rateAnOrderAndTheStoreShowsIt() {
		int trade = order(1);
		payByBalance(trade);
		OrderDetail detail = detail(trade, true, true);
		click(detail, R.id.btnComment);
		BookComment comment = follow(detail, BookComment.class);
		((RatingBar) comment.findViewById(R.id.rating)).setRating(4);
		((RatingBar) comment.findViewById(R.id.rating1)).setRating(3);
		// Two ratings and a remark are set before sending, and the screen finishes once the rating
		// is accepted.
		type(comment, R.id.txRemark, "插座质量不错");
		click(comment, R.id.btnOk);
		assertTrue(comment.isFinishing());
		// the same rating sent again is refused, and the screen stays with what was typed
		BookComment again = launch(BookComment.class, comment.getIntent());
		click(again, R.id.btnOk);
		assertEquals("订单已评价", toast());
		assertFalse(again.isFinishing());

		Intent it = new Intent();
		it.putExtra("ident_store", STORE);
		it.putExtra("title", "评价");
		StoreMoreComment more = launch(StoreMoreComment.class, it);
		ListView list = (ListView) more.findViewById(R.id.ListView);
		// Position getHeaderViewsCount() skips the header rows and reaches the first comment.
		View r = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("插座质量不错", ((TextView) r.findViewById(R.id.tvRowMessage)).getText().toString());
		assertEquals("测试用户", ((TextView) r.findViewById(R.id.tvRowName)).getText().toString());
		// A fresh detail for the rated order hides the comment button.
		assertEquals(View.GONE, detail(trade, true, true).findViewById(R.id.btnComment).getVisibility());
	}
}

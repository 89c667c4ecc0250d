/*
 * Checks out store 1's cart through OrderConfirm and verifies the prices, the address choice,
 * vouchers, points, the payment choice and the order detail that follows. checkout adds one item,
 * opens the cart popup and gets past the reminder dialog; pickAddress goes through
 * OrderAddressList and back. The results are checked against the server through HostService reads
 * of the cart, points and vouchers. The @After step sets PayTask back to unpaid, so a test that
 * turns paid answers on leaves nothing for the next one. The third test holds the background queue
 * to show that the address screen does not open before the store is read.
 */
package com.garvaza.yihao.index;

import static com.garvaza.yihao.index.StorePage.cart;
import static com.garvaza.yihao.index.StorePage.popup;
import static com.garvaza.yihao.index.StorePage.row;
import static com.garvaza.yihao.index.StorePage.rowWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.garvaza.yihao.AppTestCase;
import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.index.GoodsListActivity;
import com.garvaza.yihao.activity.index.OrderConfirm;
import com.garvaza.yihao.activity.index.OrderSuccess;
import com.garvaza.yihao.activity.person.OrderAddressList;
import com.garvaza.yihao.activity.person.OrderAddressNew;
import com.garvaza.yihao.activity.person.OrderDetail;
import com.garvaza.yihao.activity.person.RanderList;
import com.garvaza.yihao.base.MainActivity;
import com.garvaza.yihao.model.UserModel;
import com.garvaza.yihao.tool.HostService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class OrderConfirmTest extends AppTestCase {

	/** One PPR直接 (1.20) in store 1's cart, checked out from the cart popup past the free-delivery reminder. */
	private OrderConfirm checkout(GoodsListActivity store) {
		// Goods 102 is added once through its row's plus button, which makes the 1.20 of goods the
		// confirm screen shows.
		click(row(store, 102).findViewById(R.id.plus));
		click(store, R.id.gouwuche_iv);
		click(popup().findViewById(R.id.myshopcar_price2));
		// The positive button declines buying more, so checkout goes straight on to OrderConfirm.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive)); // 不用了！
		return follow(store, OrderConfirm.class);
	}

	/** OrderConfirm → OrderAddressList → the row of that contact, and back. */
	private void pickAddress(OrderConfirm confirm, String name) {
		click(confirm, R.id.btnAddress);
		OrderAddressList list = follow(confirm, OrderAddressList.class);
		click(rowWith((ViewGroup) list.findViewById(R.id.ListView), name));
		assertTrue(list.isFinishing());
		// OrderConfirm must be resumed after the list finishes so that the picked address is
		// shown.
		comeBack(confirm);
	}

	@Test
	public void orderWithNewAddressVoucherAndPointsIsPlacedWithNothingDue() {
		MainActivity main = startApp();
		UserModel user = signUpAndLogIn("13900000002", "123456");
		// Signing up already drew a voucher; level 1 confirms it, and the voucher screen later
		// lists it.
		assertEquals(1, HostService.PushToRandomController(user.getID()).getLevel()); // a shake won a voucher
		click(rowWith((ViewGroup) main.findViewById(R.id.ListView), "恒通建材旗舰店").findViewById(R.id.lv1));
		OrderConfirm confirm = checkout(follow(main, GoodsListActivity.class));
		assertEquals("恒通建材旗舰店", text(confirm, R.id.tvTitleSub));
		assertEquals("1.20", text(confirm, R.id.tvTotalPrice));
		assertEquals("+5.0", text(confirm, R.id.tvFreights));
		// 500 points are worth 5.00 here, so they exactly cover the 5.0 freight.
		assertEquals("可用积分：500.0", text(confirm, R.id.btnCoup));
		assertEquals("1.20", text(confirm, R.id.tvCashAmount)); // 6.20 less 5.00 of points

		// Confirming before any address exists is refused with the delivery-info prompt.
		click(confirm, R.id.btnOk);
		assertEquals("请输入配送信息", toast());

		click(confirm, R.id.btnAddress);
		OrderAddressList list = follow(confirm, OrderAddressList.class);
		click(list, R.id.btnAdd);
		OrderAddressNew add = follow(list, OrderAddressNew.class);
		// An empty form is refused on its name first; the area is already filled in as btnArea
		// shows.
		click(add, R.id.btnOk);
		assertEquals("请输入收货人姓名", toast());
		type(add, R.id.etName, "王小明");
		type(add, R.id.etPhone, "13900000002");
		type(add, R.id.etAddress, "中山路1号");
		assertEquals("江苏 南京市 秦淮区", text(add, R.id.btnArea));
		click(add, R.id.btnOk);
		assertEquals("保存成功", toast());
		assertTrue(add.isFinishing());
		comeBack(list);
		click(rowWith((ViewGroup) list.findViewById(R.id.ListView), "王小明"));
		comeBack(confirm);
		assertEquals("王小明", text(confirm, R.id.tvLinkMan));
		assertEquals("秦淮区中山路1号", text(confirm, R.id.tvLinkAddress));

		click(confirm, R.id.btnExchange);
		RanderList vouchers = follow(confirm, RanderList.class);
		ListView rows = (ListView) vouchers.findViewById(R.id.ListView);
		// Tapping the second row picks the 10 voucher; receiveResult hands RanderList's result to
		// OrderConfirm by hand, since Robolectric does not deliver it by itself.
		rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
		shadowOf(confirm).receiveResult(vouchers.getIntent(), shadowOf(vouchers).getResultCode(),
				shadowOf(vouchers).getResultIntent());
		settle();
		assertEquals("10抵用券", text(confirm, R.id.btnExchange));
		assertEquals("-1.2", text(confirm, R.id.tvExchange));
		assertEquals("-5.0", text(confirm, R.id.tvCoupon));
		// The 10 voucher takes off only the 1.2 of goods and the points take off the 5.0 of
		// freight, so 6.2 - 1.2 - 5.0 = 0.00 is due.
		assertEquals("0.00", text(confirm, R.id.tvCashAmount));

		// btnRemark1 fills in a preset remark; its text is kept so the detail can be checked to
		// end with it.
		click(confirm, R.id.btnRemark1);
		String remark = text(confirm, R.id.txRemark);
		click(confirm, R.id.btnOk);
		assertEquals("下单成功！", toast());
		// With nothing due the order is paid at once: the server cart is empty, the detail shows
		// 已付款 with no pay button, every point is spent and the voucher is no longer offered for
		// goods 102.
		assertEquals("", cart(1, user.getID()));
		OrderDetail detail = follow(confirm, OrderDetail.class);
		assertEquals("已付款", text(detail, R.id.tvStatus));
		assertEquals(View.GONE, detail.findViewById(R.id.btnPay).getVisibility());
		assertTrue(text(detail, R.id.tvInfo), text(detail, R.id.tvInfo).contains("王小明 13900000002"));
		assertTrue(text(detail, R.id.tvInfo), text(detail, R.id.tvInfo).endsWith("备注：" + remark));
		assertEquals("0", HostService.GetCustomerMasterByOwnerIdent(user.getID()).getCoupons());
		assertEquals(0, HostService.GetStoreRandExchangeList(user.getID(), 1, "102", false, 1, 16).size());
	}

	/** A delivery address of the user on the stand-in, as OrderAddressNew posts it. */
	private static void delivery(UserModel user, String name, double lat, double lng) {
		// Posts one delivery row straight through HostService; only the name and coordinates
		// change, so tests pick addresses by name while the distance check uses latitude and
		// longitude.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ident_owner", user.getID());
		map.put("strPostJsons", "[{\"user_name\":\"" + name + "\",\"user_phone\":\"13900000003\",\"provice_index\":0,"
				+ "\"city_index\":0,\"area_index\":0,\"provice_name\":\"江苏\",\"city_name\":\"南京市\","
				+ "\"area_name\":\"玄武区\",\"address\":\"某路2号\",\"latitude\":" + lat + ",\"longitude\":" + lng + "}]");
		assertTrue(HostService.CommonMethod(map, "storeTradeMaster_PushToTradeDelivery", "ident").Success());
	}

	@Test
	public void aFarAddressIsRefusedAndAnOrderWithCashDueGoesToPayment() {
		UserModel user = signUpAndLogIn("13900000003", "123456");
		// Two addresses for one user; only 张三's coordinates pass the store's distance check below.
		delivery(user, "李四", 31.23, 121.47);
		delivery(user, "张三", 31.97, 118.80);
		OrderConfirm confirm = checkout(launch(GoodsListActivity.class, StorePage.intent(1, 249)));
		ActivityController<OrderConfirm> turned = controller(confirm);
		turned.recreate(); // what the screen was opened with is kept
		settle();
		// After recreate the controller holds a new activity, so confirm must be read from it
		// again.
		confirm = turned.get();
		// Turning points off leaves the full 1.20 + 5.0 = 6.20 due.
		click(confirm, R.id.btnCoup); // no points
		assertEquals("6.20", text(confirm, R.id.tvCashAmount));
		pickAddress(confirm, "李四");
		click(confirm, R.id.btnOk);
		assertEquals("不在店铺配送距离范围内，请重新选择配送地址", toast());
		pickAddress(confirm, "张三");
		click(confirm, R.id.btnCheckPay); // not from the balance
		ListView pay = (ListView) confirm.findViewById(R.id.listview2);
		// settle lets the adapter redraw the selection, so the check image of the 支付宝 row can be
		// read.
		pay.performItemClick(rowWith(pay, "支付宝"), 1, 1);
		settle();
		ImageView sel = (ImageView) rowWith(pay, "支付宝").findViewById(R.id.imgRowSel);
		assertEquals(R.drawable.adapter_check_on, shadowOf(sel.getDrawable()).getCreatedFromResId());
		// performClick alone, with no settle, so the hidden button can be seen while the order is
		// still posting.
		confirm.findViewById(R.id.btnOk).performClick();
		assertEquals("no second order while this one posts", View.GONE, confirm.findViewById(R.id.btnOk).getVisibility());
		settle();
		OrderDetail detail = follow(confirm, OrderDetail.class);
		assertEquals("待付款", text(detail, R.id.tvStatus));
		assertEquals("支付宝支付 ¥6.2", text(detail, R.id.btnPay));
		// An unpaid order keeps goods 102 in the server cart and leaves the 500 points untouched.
		assertEquals("102/0×1", cart(1, user.getID())); // kept until it is paid
		assertEquals("500", HostService.GetCustomerMasterByOwnerIdent(user.getID()).getCoupons());

		// O2 by Alipay: the stand-in gets this order; unpaid leaves it 待付款, paid goes on to the success page
		click(detail, R.id.btnPay);
		// The trade id from the detail's intent must open the order info PayTask got, with 6.20 as
		// the amount.
		int trade = detail.getIntent().getIntExtra("ident_trade", 0);
		assertTrue(PayTask.lastOrderInfo().startsWith("out_trade_no=" + trade + "&total_amount=6.20&"));
		// PayTask answers unpaid at this point, so the order stays 待付款 both on a freshly launched
		// OrderDetail and in the cart.
		assertEquals("支付未完成，订单仍为待付款", toast());
		assertEquals("待付款", text(launch(OrderDetail.class, detail.getIntent()), R.id.tvStatus));
		assertEquals("102/0×1", cart(1, user.getID()));
		// With paid answers turned on, the second tap opens OrderSuccess carrying the trade id as
		// a string, and the cart empties.
		PayTask.answerPaymentsAsPaid(true);
		click(detail, R.id.btnPay);
		assertEquals("" + trade, follow(detail, OrderSuccess.class).getIntent().getStringExtra("ident"));
		assertEquals("", cart(1, user.getID()));
	}

	@Test
	public void theAddressWaitsForTheStoreToBeRead() {
		signUpAndLogIn("13900000004", "123456");
		Intent opened = checkout(launch(GoodsListActivity.class, StorePage.intent(1, 249))).getIntent();
		// The latch keeps this task running on AsyncTask's serial executor, so the app's own tasks
		// queued behind it wait until the latch is released.
		final CountDownLatch gate = new CountDownLatch(1);
		AsyncTask.execute(new Runnable() { // holds the app's background queue: the store is not read yet
			@Override
			public void run() {
				try {
					gate.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		});
		// A new OrderConfirm is built from the same intent while the queue is held; tapping the
		// address button then starts nothing, because the store has not been read.
		ActivityController<OrderConfirm> c = Robolectric.buildActivity(OrderConfirm.class, opened).setup();
		try {
			c.get().findViewById(R.id.btnAddress).performClick();
			assertNull(nextStarted(c.get()));
		} finally {
			// Releasing the latch in finally, even when the assertion fails, lets the queued work
			// run and the activity be torn down, so later tests do not meet a blocked queue.
			gate.countDown();
			settle();
			c.pause().stop().destroy();
		}
	}

	@After
	public void unpaid() {
		// Runs after every test so the paid answers turned on in one test do not carry into the
		// next.
		PayTask.answerPaymentsAsPaid(false);
	}
}

/*
 * Exercises the balance screen MyMoney and the withdrawal flow behind it: the records list and its
 * paging, withdrawing to a bank card through BankCard, BankChose and BankConfirm to BankSuccess,
 * reusing a saved wallet, and the monthly bill in MyAccount. Each test creates a customer whose
 * balance starts at 100.00, records any withdrawals before the screens start, and then checks both
 * what the screens show and the balance read back afterwards. An activity that another would start
 * is launched by hand with the started Intent, and its result is fed back through
 * shadowOf(...).receiveResult. moveBillsToLastMonth uses reflection on the private state of the
 * server object to backdate bill lines.
 */
package com.garvaza.yihao.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.person.BankCard;
import com.garvaza.yihao.activity.person.BankChose;
import com.garvaza.yihao.activity.person.BankConfirm;
import com.garvaza.yihao.activity.person.BankSuccess;
import com.garvaza.yihao.activity.person.MyAccount;
import com.garvaza.yihao.activity.person.MyMoney;
import com.garvaza.yihao.base.MainActivity;
import com.garvaza.yihao.dao.UserDao;
import com.garvaza.yihao.model.SampleModel;
import com.garvaza.yihao.model.UserModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** P3 the balance and withdrawal records, P4 withdrawing, P5 the monthly bill. */
public class MoneyTest extends CentreSteps {

	@Test
	public void balanceAndWithdrawalRecordsShow() {
		UserModel user = customer("13900002001");
		withdraw(user, 20, "支付宝", "13900002222");
		MainActivity main = startApp();
		click(personalTab(main).findViewById(R.id.lvAccount));
		MyMoney money = follow(main, MyMoney.class);

		// 80.00 is the starting 100.00 less the 20 withdrawn.
		assertEquals("80.00", text(money, R.id.tvMoney));
		ListView list = (ListView) money.findViewById(R.id.ListView);
		// The account row joins the method, the last four digits of 13900002222 and the holder's
		// name.
		assertEquals(Arrays.asList("支付宝 尾号2222 张三"), rows(list, R.id.tvRowAccount));
		assertEquals(Arrays.asList("¥20.00"), rows(list, R.id.tvRowAmount));
		assertEquals(Arrays.asList("处理中"), rows(list, R.id.tvRowStatus));
		// Only the date prefix is compared, since the time of day of the record is not known in
		// advance.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
		assertTrue(rows(list, R.id.tvRowTime).get(0).startsWith(today));

		moreRows("drawcash", "id", 16); // 17 withdrawals: a second page of 1
		money.onRefresh();
		settle();
		loadMore(money, list);
		assertEquals(17, rows(list, R.id.tvRowAccount).size());
		pullDownOvertakingPullUps(money, list, 17);

		// back on the screen, the user can no longer be read: a tap while it is read again withdraws from the
		// balance shown; once it is read, no withdrawal starts without a balance
		serverRows("users").clear();
		// Pausing and resuming makes the screen read the user again, and the users rows were just
		// cleared, so that read finds no user.
		Instrumentation host = InstrumentationRegistry.getInstrumentation();
		host.callActivityOnPause(money);
		host.callActivityOnResume(money);
		finishInBackground();
		// The tap comes before settle, so the Intent it starts still carries the 80.00 on screen.
		money.findViewById(R.id.btnOk).performClick();
		assertEquals("80.00", nextStarted(money).getStringExtra("amount"));
		settle();
		// After settle the reload has finished with no user, and the same tap starts nothing.
		click(money, R.id.btnOk);
		assertNull(nextStarted(money));
	}

	@Test
	public void withdrawToABankCardPaysTheFeeAfterTheCode() {
		UserModel user = customer("13900002002");
		MyMoney money = launch(MyMoney.class);
		click(money, R.id.btnOk);
		BankCard card = follow(money, BankCard.class);
		assertEquals("100.00", text(card, R.id.txMoney));
		// With the account number empty, the submit is refused by a toast before anything else.
		click(card, R.id.btnOk);
		assertEquals("请输入您的账号或卡号", toast());

		click(card, R.id.btnCardType);
		Intent choose = nextStarted(card);
		// BankChose is launched with the very Intent BankCard started, so the result it sets can
		// be handed back to BankCard for that request.
		BankChose chooser = launch(BankChose.class, choose);
		layOut(chooser.findViewById(R.id.ListView));
		assertEquals("the header stays on top", 0, ((ListView) chooser.findViewById(R.id.ListView)).getChildAt(0).getTop());
		clickRow((ListView) chooser.findViewById(R.id.ListView), 1); // 银行卡, under the header
		shadowOf(card).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals("银行卡", text(card, R.id.btnCardType));
		// Choosing 银行卡 shows the fee notice tvFee.
		assertEquals(View.VISIBLE, card.findViewById(R.id.tvFee).getVisibility());
		type(card, R.id.txCard, "6222020000001234");
		type(card, R.id.txName, "张三");
		type(card, R.id.txMoney, "30");
		click(card, R.id.btnOk);
		Dialog fee = ShadowDialog.getLatestDialog();
		// For 30 withdrawn, the dialog states a 0.1 fee and 29.90 arriving, that is 30 − 0.1.
		assertEquals("本次提现手续费为0.1元，实际到账金额为29.90元",
				((TextView) fee.findViewById(R.id.custom_dialog_message)).getText().toString());
		click(fee.findViewById(R.id.custom_dialog_positive));
		BankConfirm confirm = follow(card, BankConfirm.class);
		// Confirming moves on to BankConfirm and finishes BankCard; the card is stored locally
		// with ParmInt1 0, which goes with 银行卡 here, while 2 goes with 微信 in the next test.
		assertTrue(card.isFinishing());
		SampleModel saved = new UserDao(RuntimeEnvironment.getApplication()).BankCardFind(user.getID());
		assertEquals("6222020000001234", saved.getParm2());
		assertEquals(0, saved.getParmInt1());

		assertEquals("6222020000001234(张三)", text(confirm, R.id.tvCard));
		assertEquals("¥0.1", text(confirm, R.id.tvFee));
		// A wrong code of 12 is refused; asking for a code then disables btnGetCode and leaves the
		// typed 12 in the field.
		type(confirm, R.id.txCode, "12");
		click(confirm, R.id.btnOk);
		assertEquals("验证码错误", toast());
		click(confirm, R.id.btnGetCode);
		assertEquals("验证码已发送至您的绑定手机，请耐心等待！", toast());
		assertFalse(confirm.findViewById(R.id.btnGetCode).isEnabled());
		assertEquals("the code is not handed to the app", "12", text(confirm, R.id.txCode));
		// The right code is read from the codes the server texted to the user's phone.
		type(confirm, R.id.txCode, server.textedCode(user.getPhoneNo()));
		click(confirm, R.id.btnOk);
		BankSuccess done = follow(confirm, BankSuccess.class);
		assertTrue(confirm.isFinishing());
		click(done, R.id.btnOk);
		assertTrue(done.isFinishing());

		money = launch(MyMoney.class);
		// 70.00 is 100.00 less 30, so the 0.1 fee comes out of the 30 and is not taken on top of
		// it.
		assertEquals("70.00", text(money, R.id.tvMoney));
		assertEquals(Arrays.asList("银行卡 尾号1234 张三"), rows((ListView) money.findViewById(R.id.ListView),
				R.id.tvRowAccount));
	}

	@Test
	public void savedWalletIsOfferedAgainAndNeedsNoFeeButNoMoreThanTheBalance() {
		UserModel user = customer("13900002004");
		SampleModel wallet = new SampleModel();
		wallet.setID(user.getID());
		wallet.setParm1("张三");
		wallet.setParm2("zhang_wx");
		wallet.setParmInt1(2);
		// The stored wallet has ParmInt1 2, so BankCard opens with 微信 selected and the account and
		// name already filled in.
		new UserDao(RuntimeEnvironment.getApplication()).BankCardAdd(wallet); // as an earlier withdrawal left it
		BankCard card = launch(BankCard.class, new Intent().putExtra("amount", "100.00"));
		assertEquals("微信", text(card, R.id.btnCardType));
		assertEquals("zhang_wx", text(card, R.id.txCard));
		assertEquals("张三", text(card, R.id.txName));

		// 100.01 is one cent above the 100.00 passed in as amount and is refused; 40 then goes
		// through.
		type(card, R.id.txMoney, "100.01");
		click(card, R.id.btnOk);
		assertEquals("余额不足", toast());
		type(card, R.id.txMoney, "40");
		click(card, R.id.btnOk);
		BankConfirm confirm = follow(card, BankConfirm.class);
		assertEquals("zhang_wx(张三)", text(confirm, R.id.tvCard));
		// A 微信 withdrawal shows no fee row.
		assertEquals(View.GONE, confirm.findViewById(R.id.lvFee).getVisibility());
	}

	@Test
	public void monthlyBillStepsBetweenMonths() throws Exception {
		UserModel user = customer("13900002003");
		moveBillsToLastMonth(); // the sign-up gift of 100.00
		withdraw(user, 20, "微信", "wx_zhang");
		Calendar now = Calendar.getInstance();
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		MyMoney money = launch(MyMoney.class);
		click(money, R.id.btnTop);
		MyAccount account = follow(money, MyAccount.class);

		ListView list = (ListView) account.findViewById(R.id.ListView);
		// The bill opens on the current month, and its only line is the 20.00 withdrawal; income
		// is 0.00 because the gift was moved back.
		assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", text(account, R.id.tvDate));
		assertEquals("80.00", text(account, R.id.tvCurrent));
		assertEquals("0.00", text(account, R.id.tvIncome));
		assertEquals("20.00", text(account, R.id.tvExpend));
		assertEquals(Arrays.asList("提现到微信"), rows(list, R.id.tvRowSource));
		assertEquals(Arrays.asList("-20.00"), rows(list, R.id.tvRowAmount));
		assertEquals(Arrays.asList("余额：80.00"), rows(list, R.id.tvRowOverage));
		// No later month exists, so btnNexts is hidden; btnBefores is labelled with the previous
		// month, plus 1 because Calendar months count from 0.
		assertEquals(View.GONE, account.findViewById(R.id.btnNexts).getVisibility());
		assertEquals((last.get(Calendar.MONTH) + 1) + "月", text(account, R.id.btnBefores));

		click(account, R.id.btnBefores);
		assertEquals(last.get(Calendar.YEAR) + "年" + (last.get(Calendar.MONTH) + 1) + "月", text(account, R.id.tvDate));
		// Last month holds only the 100.00 gift and, being the earliest month, hides btnBefores.
		assertEquals("100.00", text(account, R.id.tvIncome));
		assertEquals(Arrays.asList("新用户注册奖励"), rows(list, R.id.tvRowSource));
		assertEquals(Arrays.asList("余额：100.00"), rows(list, R.id.tvRowOverage));
		assertEquals(View.GONE, account.findViewById(R.id.btnBefores).getVisibility());

		click(account, R.id.btnNexts);
		assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", text(account, R.id.tvDate));
		assertEquals(Arrays.asList("提现到微信"), rows(list, R.id.tvRowSource));
	}

	/**
	 * The stand-in dates every bill line now, so an earlier month only exists once its lines are moved back, as
	 * if the account were a month old.
	 */
	@SuppressWarnings("unchecked")
	private void moveBillsToLastMonth() throws Exception {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);
		String month = new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(c.getTime());
		// state and its bills list are private to the server object, so they are read through
		// field.
		Object state = field(server, "state");
		for (Object bill : (List<Object>) field(state, "bills")) {
			Field time = bill.getClass().getDeclaredField("time");
			time.setAccessible(true);
			// The first ten characters of each time, the yyyy-MM-dd date, become the first day of
			// last month, and the rest is kept: a time of the form yyyy-MM-dd hh:mm:ss becomes
			// <month>-01 followed by the same hh:mm:ss.
			time.set(bill, month + "-01" + ((String) time.get(bill)).substring(10));
		}
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so a field inherited from a
		// superclass throws NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}

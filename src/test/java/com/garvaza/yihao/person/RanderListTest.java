/*
 * Tests the voucher list screen, driven through the CentreSteps helpers. The first test opens it
 * before any voucher exists and expects the empty message. It then grants a voucher with a
 * HostService draw, opens the list from the personal tab and checks the one row it shows. The
 * second test opens the list for an order and checks that the header row chooses nothing. It then
 * pages through 17 vouchers and checks that a tap made during a reload returns the voucher still
 * on screen.
 */
package com.garvaza.yihao.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.person.RanderList;
import com.garvaza.yihao.base.MainActivity;
import com.garvaza.yihao.login.JobSteps;
import com.garvaza.yihao.model.RanderModel;
import com.garvaza.yihao.model.UserModel;
import com.garvaza.yihao.tool.HostService;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** P7 my vouchers. */
public class RanderListTest extends CentreSteps {

	@Test
	public void vouchersAreListed() {
		UserModel user = customer("13900004001");
		// These extras carry type 0 with store 0 and goods "0"; the order test below sends type 1
		// with store 1 and goods "102" instead.
		Intent asTheTabSends = new Intent().putExtra("type", 0).putExtra("ident_store", 0).putExtra("ident_goods", "0");
		RanderList none = launch(RanderList.class, asTheTabSends);
		// No draw has run yet for this customer, so the list has no rows and the empty message
		// shows.
		assertEquals("没有可用抵用券！", text(none, R.id.tvNoData));

		HostService.PushToRandomController(user.getID()); // the day's first draw wins a 10 yuan voucher
		MainActivity main = startApp();
		click(personalTab(main).findViewById(R.id.lvQuan));
		RanderList vouchers = follow(main, RanderList.class);
		assertEquals("抵用券", text(vouchers, R.id.tvTitle));
		// Once the list has a row, the empty-message view is hidden rather than left blank.
		assertEquals(View.GONE, vouchers.findViewById(R.id.tvNoData).getVisibility());
		ListView list = (ListView) vouchers.findViewById(R.id.ListView);
		assertEquals(Arrays.asList("¥10"), rows(list, R.id.tvRowAmount));
		assertEquals(Arrays.asList("全部店铺通用"), rows(list, R.id.tvRowMerchant));
		assertEquals(Arrays.asList("摇一摇抵用券，下单时抵扣现金"), rows(list, R.id.tvRowRemark));
		// The code is shown in groups of four digits split by spaces, with a last group of one to
		// four digits, for example "券码：1234 5678 90".
		assertTrue(rows(list, R.id.tvRowCode).get(0).matches("券码：(\\d{4} )+\\d{1,4}"));
	}

	@Test
	public void vouchersForAnOrderPageAndOnlyAVoucherRowChoosesOne() {
		UserModel user = customer("13900004002");
		// The same draw as in the first test, so this customer owns one voucher before the list
		// opens.
		HostService.PushToRandomController(user.getID());
		Intent forAnOrder = new Intent().putExtra("type", 1).putExtra("ident_store", 1).putExtra("ident_goods", "102");
		RanderList vouchers = launch(RanderList.class, forAnOrder);
		ListView list = (ListView) vouchers.findViewById(R.id.ListView);
		// The list is laid out first so that getChildAt returns real child views instead of null.
		layOut(list);
		assertEquals("the header stays on top", 0, list.getChildAt(0).getTop());
		// Position 0 is the header row, so the click passes id -1, and the screen must stay open.
		list.performItemClick(list.getChildAt(0), 0, -1);
		assertFalse("the header row chooses nothing", vouchers.isFinishing());

		moreRows("vouchers", "ident", 16); // 17 vouchers: a second page of 1
		// The refresh reloads the first page so that the 16 added rows count; settle waits for
		// that load to finish.
		vouchers.onRefresh();
		settle();
		loadMore(vouchers, list);
		// 16 rows on the first page plus 1 on the second gives 17.
		assertEquals(17, rows(list, R.id.tvRowAmount).size());
		pullDownOvertakingPullUps(vouchers, list, 17);
		// one is used elsewhere while the list reloads: a tap chooses the voucher still shown
		RanderModel shown = (RanderModel) list.getAdapter().getItem(1);
		// The server-side row with the same ident as the row shown at position 1 is removed. The
		// loop walks backwards so that a removal does not shift the rows still to be checked.
		List<Object> onServer = serverRows("vouchers");
		for (int i = onServer.size() - 1; i >= 0; i--) {
			if (JobSteps.<Integer>field(onServer.get(i), "ident") == shown.getIdent()) {
				onServer.remove(i);
			}
		}
		vouchers.onRefresh();
		// The reload is left unfinished, so the list still shows the removed voucher when the tap
		// below lands.
		finishInBackground();
		list.performItemClick(row(list, 0), 1, 0);
		// The result carries the ident of the row that was on screen, not of whatever the reload
		// would bring.
		assertEquals(shown.getIdent(), shadowOf(vouchers).getResultIntent().getIntExtra("ident", 0));
		// This lets the pending reload finish before the test ends.
		settle();
	}
}

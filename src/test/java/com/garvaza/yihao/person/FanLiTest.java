/*
 * Drives the rebate screen FanLi with Robolectric. A customer earns a settled reward by doing task
 * ES111, and the first test reads the rebate totals and rows, moves the rebate into the balance
 * and opens the terms page. The second test shows the move refused for a customer with no worker
 * listing, then checks paging of the rebate rows. Both tests call the CentreSteps setup steps
 * (customer, listAsWorker, doTask) before startApp or launch, so the screen reads that state when
 * it loads.
 */
package com.garvaza.yihao.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.person.Agreement;
import com.garvaza.yihao.activity.person.FanLi;
import com.garvaza.yihao.base.MainActivity;
import com.garvaza.yihao.model.UserModel;

import org.junit.Test;

import java.util.Arrays;

/** P6 the worker rebate, moving it to the balance, and its terms page. */
public class FanLiTest extends CentreSteps {

	@Test
	public void rebateMovesToTheBalance() {
		UserModel user = customer("13900003001");
		listAsWorker(user);
		doTask(user, "ES111"); // a 5.00 reward, settled
		MainActivity main = startApp();
		click(personalTab(main).findViewById(R.id.lvTie));
		FanLi fanli = follow(main, FanLi.class);

		// The 5.0 rebate shows both as the amount available and as the running total, with nothing
		// waiting.
		assertEquals("5.0", text(fanli, R.id.tvAmount));
		assertEquals("5.0", text(fanli, R.id.tvTotal));
		assertEquals("0.0", text(fanli, R.id.tvWait));
		ListView list = (ListView) fanli.findViewById(R.id.ListView);
		assertEquals(Arrays.asList("活动奖励（ES111）"), rows(list, R.id.tvMerchat));
		assertEquals(Arrays.asList("+5.0"), rows(list, R.id.tvAmount));
		layOut(list);
		// A top of 0 for child 0 means the header view sits at the top after layout, not scrolled
		// away.
		assertEquals("the header stays on top", 0, list.getChildAt(0).getTop());
		// Position 1 is the reward row just below the header, and tapping it starts nothing.
		clickRow(list, 1);
		assertNull("a reward row opens no order", nextStarted(fanli));

		// Extracting adds the 5.00 rebate to the starting 100.00, giving 105.00, and raises the
		// lvPop popup.
		click(fanli, R.id.btnExtract);
		assertEquals("补贴已转出，请到账户余额查看！", toast());
		assertEquals(View.VISIBLE, fanli.findViewById(R.id.lvPop).getVisibility());
		assertEquals("0.0", text(fanli, R.id.tvAmount));
		assertEquals("105.00", balance(user));
		// Tapping the backdrop closes the popup, and the amount then reads 2.0 rather than 0.0.
		click(fanli, R.id.viewBg);
		assertEquals(View.GONE, fanli.findViewById(R.id.lvPop).getVisibility());
		assertEquals("2.0", text(fanli, R.id.tvAmount)); // the ES22 reward the extract earned

		click(fanli, R.id.btnTip);
		Agreement terms = follow(fanli, Agreement.class);
		assertEquals("《装修工返利》相关事宜", text(terms, R.id.tvTitle));
		assertTrue(text(terms, R.id.tvContent), text(terms, R.id.tvContent).contains("返利"));
	}

	@Test
	public void extractIsRefusedUntilTheWorkerListingMayBeUsed() {
		UserModel user = customer("13900003002");
		doTask(user, "ES111"); // a rebate, but no worker listing
		FanLi fanli = launch(FanLi.class);
		assertEquals("5.0", text(fanli, R.id.tvAmount));
		click(fanli, R.id.btnExtract);
		// The refusal leaves both the balance at 100.00 and the rebate at 5.0.
		assertEquals("《装修工人报名》处资料完善后方可转出", toast());
		assertEquals("100.00", balance(user));
		assertEquals("5.0", text(fanli, R.id.tvAmount));

		moreRows("settles", "id", 16); // 17 rebates: a second page of 1
		// onRefresh and settle load the first page, and loadMore then fetches the one remaining
		// row.
		fanli.onRefresh();
		settle();
		ListView list = (ListView) fanli.findViewById(R.id.ListView);
		loadMore(fanli, list);
		assertEquals(17, rows(list, R.id.tvMerchat).size());
		pullDownOvertakingPullUps(fanli, list, 17);
	}
}

/*
 * Opens the help centre without signing in and checks its three seeded entries. It then adds
 * server entries to test refresh and paging, and finally opens the first entry in CenterDetail.
 * The row view taken before the refresh is reused at the end to open that entry.
 */
package com.garvaza.yihao.person;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.person.CenterDetail;
import com.garvaza.yihao.activity.person.CenterList;
import com.garvaza.yihao.base.MainActivity;

import org.junit.Test;

/** P12: the help and news centre, from 我的 → 帮助中心 without signing in, and an entry read in full. */
public class CentreTest extends CentreSteps {

	@Test
	public void readAnEntryOfTheCentre() {
		MainActivity main = openPersonalTab(null);
		click(main, R.id.btnCenter);
		CenterList centre = follow(main, CenterList.class);
		ListView list = (ListView) centre.findViewById(R.id.ListView);
		assertEquals(3, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("装修前必看：水电改造注意事项", ((TextView) first.findViewById(R.id.text)).getText().toString());

		// 3 seeded plus 14 added gives 17, so a first page of 16 leaves 1 for the second.
		moreRows("centre", "id", 14); // 17 entries: a second page of 1
		centre.onRefresh();
		finishInBackground();
		// Only the refresh's background work has run so far. Until settle delivers its result, the
		// list keeps its old three entries.
		assertEquals("the entries shown stay until the list takes the new ones", 3, list.getAdapter().getCount());
		settle();
		loadMore(centre, list);
		assertEquals(17, list.getAdapter().getCount());
		pullDownOvertakingPullUps(centre, list, 17);

		// The row captured before the refresh is clicked at position 0, so the first entry opens.
		list.performItemClick(first, 0, 0);
		CenterDetail entry = follow(centre, CenterDetail.class);
		assertEquals("装修前必看：水电改造注意事项", text(entry, R.id.tvTitle));
		assertEquals("水电改造前先确认户型图，冷热水管分开走，电线穿管保护。", text(entry, R.id.tvContent).trim());
	}
}

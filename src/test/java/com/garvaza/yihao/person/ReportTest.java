/*
 * Opens the feedback form through the settings page and checks that an empty submission is refused
 * with a toast. It then sends a text and checks that the screen closes and that the server holds
 * exactly one feedback record with this user's ID and the text.
 */
package com.garvaza.yihao.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.person.Report;
import com.garvaza.yihao.activity.person.Setting;
import com.garvaza.yihao.base.MainActivity;

import org.junit.Test;

import java.util.List;

/** P15: feedback sent, from 我的 → 设置 → 意见反馈, kept by the server stand-in. */
public class ReportTest extends CentreSteps {

	@Test
	public void sendFeedbackFromTheSettings() throws Exception {
		MainActivity main = openPersonalTab("13911110015");
		click(main, R.id.btnSet);
		Setting setting = follow(main, Setting.class);
		click(setting, R.id.btnReport);
		Report report = follow(setting, Report.class);

		click(report, R.id.btnOk);
		assertEquals("请输入意见反馈", toast());
		type(report, R.id.txRemark, "希望增加夜间配送");
		click(report, R.id.btnOk);
		assertEquals("提交成功", toast());
		assertTrue(report.isFinishing());

		// Each stored record is a string array with the user ID at index 0 and the feedback text
		// at index 1.
		List<String[]> stored = storedOnServer("feedback");
		assertEquals(1, stored.size());
		assertEquals(String.valueOf(localUser().getID()), stored.get(0)[0]);
		assertEquals("希望增加夜间配送", stored.get(0)[1]);
	}
}

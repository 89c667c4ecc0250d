package com.garvaza.yihao.person;

import static org.junit.Assert.assertEquals;

import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.person.Report;
import com.garvaza.yihao.activity.person.Setting;
import com.garvaza.yihao.base.MainActivity;

import org.junit.Test;

/** P14: the settings page, from 我的 → 设置 (no sign-in needed), and where it leads. */
public class SettingTest extends CentreSteps {

	@Test
	public void settingsLeadToFeedback() {
		MainActivity main = openPersonalTab(null);
		click(main, R.id.btnSet);
		Setting setting = follow(main, Setting.class);
		assertEquals("设置", text(setting, R.id.tvTitle));

		click(setting, R.id.btnReport);
		assertEquals(Report.class.getName(), nextStarted(setting).getComponent().getClassName());
	}
}

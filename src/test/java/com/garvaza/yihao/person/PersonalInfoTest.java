/*
 * Logs a user in, opens PersonalInfo from the personal tab and logs out through the confirm
 * dialog. It then checks that the user is cleared both where localUser reads it and in
 * BaseApplication.USER, and that the tab offers login again once the main screen comes back.
 */
package com.garvaza.yihao.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.garvaza.yihao.AppTestCase;
import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.login.LoginIndex;
import com.garvaza.yihao.activity.person.PersonalInfo;
import com.garvaza.yihao.base.BaseApplication;
import com.garvaza.yihao.base.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** L7: log out from PersonalInfo. */
public class PersonalInfoTest extends AppTestCase {

	@Test
	public void theUserLogsOutAfterConfirming() {
		signUpAndLogIn("13911110006", "abc123");
		MainActivity main = startApp();
		click(main, R.id.btn_personal);
		assertEquals("测试用户", text(main, R.id.tvName));
		click(main, R.id.btnInfo);
		PersonalInfo info = follow(main, PersonalInfo.class);
		assertEquals("测试用户", text(info, R.id.btnUserName));

		click(info, R.id.btnExit);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出登录吗？", ((TextView) ask.findViewById(R.id.custom_dialog_message)).getText().toString());
		click(ask.findViewById(R.id.custom_dialog_positive));
		assertTrue(info.isFinishing());
		// An id of 0 means no user, both in the stored copy and in memory.
		assertEquals(0, localUser().getID());
		assertEquals(0, ((BaseApplication) info.getApplication()).USER.getID());

		// Returning to main makes the tab show the now empty user.
		comeBack(main);
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnLogin).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.lvName).getVisibility());
		click(main, R.id.btnLogin);
		follow(main, LoginIndex.class);
	}
}

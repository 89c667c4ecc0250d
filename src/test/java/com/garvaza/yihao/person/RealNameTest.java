/*
 * Follows a customer through the tradesman sign-up opened from the personal tab. An empty name is
 * refused, and a filled form is accepted and closes the screen. The test then looks for this user
 * in HostService's user list near a Nanjing location, and reopens the form to find the approved
 * status, whose button closes the screen.
 */
package com.garvaza.yihao.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.person.RealName;
import com.garvaza.yihao.base.MainActivity;
import com.garvaza.yihao.model.Together;
import com.garvaza.yihao.tool.HostService;

import org.junit.Test;

import java.util.List;

/** P10: the tradesman sign-up, from 我的 → 装修工人报名, and its review state when the screen is opened again. */
public class RealNameTest extends CentreSteps {

	@Test
	public void signUpAsTradesmanThenSeeItApproved() {
		MainActivity main = openPersonalTab("13911110010");
		click(main, R.id.btnShow);
		RealName form = follow(main, RealName.class);
		assertEquals("您未进行实名认证，请认证", text(form, R.id.tvStatus));
		click(form, R.id.btnStatus);
		// Pressing the status button hides the status panel so that the form can be filled in.
		assertEquals(View.GONE, form.findViewById(R.id.rlStatus).getVisibility());

		click(form, R.id.btnOk);
		assertEquals("姓名不能为空", toast());
		type(form, R.id.etName, "陈师傅");
		type(form, R.id.etCard, "320102199001011234");
		type(form, R.id.etRemark, "十年水电经验");
		click(form, R.id.btnOk);
		assertEquals("报名成功！", toast());
		assertTrue(form.isFinishing());

		// The search asks for page 1 with 16 rows near the given point. The loop keeps the last
		// entry whose user ID matches, and mine stays null if none does.
		List<Together> listed = HostService.GetUserListByLocateEx(31.968789, 118.798537, "南京市", "", "", "", "", "",
				"", localUser().getID(), 1, 16);
		Together mine = null;
		for (Together t : listed) {
			if (t.getUserID() == localUser().getID()) {
				mine = t;
			}
		}
		assertEquals("陈师傅", mine.getName());
		// The service and district were not typed into the form; they come back from the server's
		// record of this user.
		assertEquals("水电工", mine.getService());
		assertEquals("秦淮区", mine.getLoc2());

		click(main, R.id.btnShow);
		RealName again = follow(main, RealName.class);
		assertEquals("您的认证已审核通过", text(again, R.id.tvStatus));
		click(again, R.id.btnStatus);
		assertTrue(again.isFinishing());
	}
}

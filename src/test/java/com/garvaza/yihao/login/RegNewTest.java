/*
 * Registers a tradesman on RegNew, reached from LoginIndex's btnReg2, then finds the new listing
 * in ShowList, opened from the home page's lvAd2. Trade, years and area are chosen on wheels in
 * the popups that RegNew keeps in its popService and pop fields. JobSteps.inPopup reaches those
 * popups by reflection. The second test launches RegNew directly without startApp, so the app has
 * no position when the form is submitted.
 */
package com.garvaza.yihao.login;

import static com.garvaza.yihao.login.JobSteps.inPopup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvaza.yihao.AppTestCase;
import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.index.ShowList;
import com.garvaza.yihao.activity.login.LoginIndex;
import com.garvaza.yihao.activity.login.RegNew;
import com.garvaza.yihao.base.MainActivity;

import org.junit.Test;

import kankan.wheel.widget.WheelView;

/** L4: a tradesman registers in RegNew, is logged in and listed among the workers (ShowList). */
public class RegNewTest extends AppTestCase {

	/**
	 * Reads the text of one view in a list row; used for each field of the listing found.
	 */
	private static String in(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void aTradesmanRegistersIsLoggedInAndListed() {
		MainActivity main = startApp();
		click(main, R.id.btn_personal);
		click(main, R.id.btnLogin);
		LoginIndex login = follow(main, LoginIndex.class);
		click(login, R.id.btnReg2);
		RegNew reg = follow(login, RegNew.class);
		// Opening RegNew finishes LoginIndex behind it.
		assertTrue(login.isFinishing());

		// A seven-digit number is refused before any code is sent.
		type(reg, R.id.etPhone, "1391111");
		click(reg, R.id.btnGetCode);
		assertEquals("请输入正确的手机号码", toast());
		type(reg, R.id.etPhone, "13911110005");
		click(reg, R.id.btnGetCode);
		assertEquals("the code is not handed to the app", "", text(reg, R.id.etCode));
		type(reg, R.id.etCode, server.textedCode("13911110005"));
		type(reg, R.id.etPwd, "abcd");
		type(reg, R.id.etName, "钱师傅");
		type(reg, R.id.etCard, "320102198001010011");
		type(reg, R.id.etRemark, "瓷砖铺贴，十年经验");

		click(reg, R.id.btnService);
		((WheelView) inPopup(reg, "popService", R.id.wheelService)).setCurrentItem(2);
		((WheelView) inPopup(reg, "popService", R.id.wheelHobby)).setCurrentItem(4);
		// Wheel positions 2 and 4 show up on the buttons as "泥瓦工" and "5年" once confirmed.
		click(inPopup(reg, "popService", R.id.btnOk));
		assertEquals("泥瓦工", text(reg, R.id.btnService));
		assertEquals("5年", text(reg, R.id.btnHobby));
		click(reg, R.id.btnArea);
		((WheelView) inPopup(reg, "pop", R.id.wheel3)).setCurrentItem(2);
		click(inPopup(reg, "pop", R.id.btnOk));
		// Only the district wheel is moved, so province and city keep their first rows, and
		// position 2 gives "建邺区".
		assertEquals("江苏 南京市 建邺区", text(reg, R.id.btnArea));

		click(reg, R.id.btnOk);
		assertEquals("报名成功！", toast());
		assertTrue(reg.isFinishing());
		assertNotEquals(0, localUser().getID());

		click(main, R.id.btn_index);
		click(main, R.id.lvAd2);
		ShowList workers = follow(main, ShowList.class);
		ListView lv = (ListView) workers.findViewById(R.id.ListView);
		// ShowList's adapter is a HeaderViewListAdapter. Reading the wrapped adapter makes the
		// indexes count data rows only.
		ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		View mine = null;
		// Every row is scanned because the new listing has no fixed position; the last match wins.
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, lv);
			if (in(row, R.id.tvName).equals("钱师傅")) {
				mine = row;
			}
		}
		assertNotNull("the new listing is shown", mine);
		assertEquals("泥瓦工", in(mine, R.id.tvService));
		// The list joins city and district with a comma and leaves out the province.
		assertEquals("南京市,建邺区", in(mine, R.id.tvCity));
		assertEquals("5年工龄", in(mine, R.id.tvHobby));
	}

	@Test
	public void aTradesmanRegistersWhileTheAppKnowsNoPosition() {
		// the app's process came back straight into this screen: no position was found in it
		RegNew reg = launch(RegNew.class);
		// Only phone, code, password and name are filled; trade, years and area stay unchosen.
		type(reg, R.id.etPhone, "13911110006");
		click(reg, R.id.btnGetCode);
		type(reg, R.id.etCode, server.textedCode("13911110006"));
		type(reg, R.id.etPwd, "abcd");
		type(reg, R.id.etName, "孙师傅");
		click(reg, R.id.btnOk);
		assertEquals("报名成功！", toast());
		assertTrue(reg.isFinishing());
	}
}

/*
 * Drives ShowList, the tradesman listings opened from the home lvAd2 tile: paging, the filter tabs
 * and dropdowns, unlocking a phone number by SMS code, and editing one's own listing. Users and
 * listings are created on the server through HostService calls that post the same fields the app
 * does. The main field keeps the MainActivity from openShowList, so openShowListAgain can reopen
 * the list without restarting the app. row scrolls before reading because a ListView has views
 * only for visible rows, and rowCount leaves out header and footer views.
 */
package com.garvaza.yihao.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvaza.yihao.AppTestCase;
import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.index.ShowList;
import com.garvaza.yihao.base.MainActivity;
import com.garvaza.yihao.dao.UserDao;
import com.garvaza.yihao.model.CommonModel;
import com.garvaza.yihao.model.UserModel;
import com.garvaza.yihao.tool.HostService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** X3 (find a tradesman), X4 (unlock a tradesman's phone and call), X5 (edit my own introduction). */
public class ShowListTest extends AppTestCase {
	/**
	 * Set by openShowList; openShowListAgain reads it, so it must be called only after
	 * openShowList.
	 */
	private MainActivity main;

	@Test
	public void findsTradesmenByTradeYearsAndDistrictPageByPage() {
		// 13 new listings (newest first) and the 4 of the seed: 16 on the first page, 1 on the second
		for (int i = 0; i < 13; i++) {
			// Phones run from 13900000010 to 13900000022, as 10 + i for i from 0 to 12.
			String phone = "139000000" + (10 + i);
			listAsTradesman(newUser(phone), "杂工" + i, phone, "杂工", "1年", "鼓楼区", "零活");
		}
		ShowList list = openShowList();
		assertEquals(16, rowCount(list));
		ListView lv = (ListView) list.findViewById(R.id.ListView);
		// Selecting the last row scrolls to the bottom and loads page 2, giving 16 + 1 = 17 rows.
		lv.setSelection(lv.getCount() - 1);
		settle();
		assertEquals(17, rowCount(list));
		// The oldest listing from the seed is the lone row of page 2, at index 16.
		assertEquals("张师傅", rowText(list, 16, R.id.tvName));

		// radio2 narrows the list to a single tradesman from the seed.
		click(list, R.id.radio2);
		assertEquals(1, rowCount(list));
		View row = row(list, 0);
		assertEquals("水电工", ((TextView) row.findViewById(R.id.tvService)).getText().toString());
		assertEquals("南京市,玄武区", ((TextView) row.findViewById(R.id.tvCity)).getText().toString());
		assertEquals("5年以上工龄", ((TextView) row.findViewById(R.id.tvHobby)).getText().toString());
		// tvMore opens the remark and switches its own text to the collapse label.
		click(row.findViewById(R.id.tvMore));
		assertEquals(View.VISIBLE, row.findViewById(R.id.lvMore).getVisibility());
		assertEquals("收起", ((TextView) row.findViewById(R.id.tvMore)).getText().toString());
		assertEquals("水电改造、线路排查，当天上门。", ((TextView) row.findViewById(R.id.tvRemark)).getText().toString());

		click(list, R.id.radioAll);
		// A 3年 filter leaves one row; adding 江宁区 leaves none, so the no-data text shows and
		// swipe_container is hidden.
		pick(list, R.id.btnClass2, "3年");
		assertEquals(1, rowCount(list));
		assertEquals("李师傅", rowText(list, 0, R.id.tvName));
		pick(list, R.id.btnClass3, "江宁区");
		assertEquals(list.getString(R.string.Nodata), text(list, R.id.tvNoData));
		assertEquals(View.GONE, list.findViewById(R.id.swipe_container).getVisibility());
	}

	@Test
	public void unlocksAPhoneBySmsCodeKeepsItAndCalls() {
		UserModel me = signUpAndLogIn("13911110002", "123456");
		// The phone number stored in the User preferences is what the popup fills into etPhone.
		RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE).edit()
				.putString("phone", me.getPhoneNo()).commit();
		ShowList list = openShowList();
		assertEquals("赵师傅", rowText(list, 0, R.id.tvName));
		View pop = tapPhone(list, 0);
		assertEquals(View.VISIBLE, pop.findViewById(R.id.lv1).getVisibility());
		assertEquals(me.getPhoneNo(), ((TextView) pop.findViewById(R.id.etPhone)).getText().toString());

		// Confirming without a code is refused.
		click(pop.findViewById(R.id.btnOk));
		assertEquals("请输入验证码", toast());
		click(pop.findViewById(R.id.btnGetCode));
		assertEquals("已经发送短信，请耐心等待！", toast());
		assertEquals("the code is not handed to the app", 0, ((TextView) pop.findViewById(R.id.etCode)).length());
		((TextView) pop.findViewById(R.id.etCode)).setText(server.textedCode(me.getPhoneNo()));
		// btnGetCode stays disabled after a code has been sent.
		assertFalse(pop.findViewById(R.id.btnGetCode).isEnabled());
		click(pop.findViewById(R.id.btnOk));
		assertEquals(View.VISIBLE, pop.findViewById(R.id.lv2).getVisibility());
		assertEquals(View.GONE, pop.findViewById(R.id.lv1).getVisibility());
		assertEquals("赵师傅", ((TextView) pop.findViewById(R.id.tvName)).getText().toString());
		assertEquals("13912340004", ((TextView) pop.findViewById(R.id.tvPhone)).getText().toString());
		// The unlock is recorded in the local UserDao, which is what lets the second opening show
		// the number at once.
		assertTrue(new UserDao(RuntimeEnvironment.getApplication()).PhoneFind(9004));

		click(pop.findViewById(R.id.btnCall));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("拨打电话：13912340004",
				((TextView) dialog.findViewById(R.id.custom_dialog_message)).getText().toString());
		// Confirming the dialog starts ACTION_CALL with a tel: URI for that number.
		click(dialog.findViewById(R.id.custom_dialog_positive));
		Intent call = nextStarted(list);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13912340004", call.getDataString());

		// next time the number shows at once
		list.finish();
		// The list is reopened from the same main screen without restarting the app.
		View again = tapPhone(openShowListAgain(), 0);
		assertEquals(View.VISIBLE, again.findViewById(R.id.lv2).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.lv1).getVisibility());
	}

	@Test
	public void editsMyOwnIntroduction() {
		UserModel me = signUpAndLogIn("13911110003", "123456");
		listAsTradesman(me.getID(), "孙师傅", me.getPhoneNo(), "木工", "2年", "秦淮区", "做柜子");
		ShowList list = openShowList();
		assertEquals("孙师傅", rowText(list, 0, R.id.tvName));
		View pop = tapPhone(list, 0);
		// On the user's own listing the popup shows the edit section, lv3, in place of the unlock
		// section, lv1.
		assertEquals(View.VISIBLE, pop.findViewById(R.id.lv3).getVisibility());
		assertEquals(View.GONE, pop.findViewById(R.id.lv1).getVisibility());

		((TextView) pop.findViewById(R.id.etRemark)).setText("十年木工，<b>包工包料</b>");
		// The row shows the remark with its tags removed, while the server keeps it exactly as
		// typed.
		click(pop.findViewById(R.id.btnSave));
		assertEquals("修改成功！", toast());
		assertEquals("十年木工，包工包料", rowText(list, 0, R.id.tvRemark));
		assertEquals("十年木工，<b>包工包料</b>", HostService.GetUserListByLocateEx(0, 0, "南京市", "秦淮区", "", "", "",
				"木工", "", me.getID(), 1, 16).get(0).getRemark());
	}

	@Test
	public void theListTakesNewRowsOnItsOwnThreadAndKeepsItsHeaderOnTop() {
		moreRows("shows", "owner", 13); // 17 listings: a second page of 1
		// Gives the app its home location so ShowList loads the Nanjing listings on launch.
		locatedAtHome();
		ShowList list = launch(ShowList.class);
		ListView lv = (ListView) list.findViewById(R.id.ListView);
		loadMore(list, lv);
		assertEquals(17, rowCount(list));
		pullDownOvertakingPullUps(list, lv, 17);
		int shown = lv.getAdapter().getCount();
		// After onRefresh and the background work, the 17 old rows stay until settle delivers page
		// 1, and only then does the count drop to 16.
		list.onRefresh();
		finishInBackground();
		assertEquals("the rows shown stay until the list takes page 1 again", shown, lv.getAdapter().getCount());
		settle();
		assertEquals(16, rowCount(list));

		click(list, R.id.radio2); // one tradesman: the header and the footer show together
		// The list is laid out so that the child tops are real before the header's top is checked.
		layOut(lv);
		assertEquals("the header stays on top", 0, lv.getChildAt(0).getTop());
	}

	private ShowList openShowList() {
		main = startApp();
		return openShowListAgain();
	}

	private ShowList openShowListAgain() {
		click(main, R.id.lvAd2);
		return follow(main, ShowList.class);
	}

	private int rowCount(ShowList list) {
		ListView lv = (ListView) list.findViewById(R.id.ListView);
		// Positions count header and footer views, so e.g. 16 rows with one header and one footer
		// give getCount 18 and a result of 16.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The shown view of row i (scrolled into sight). */
	private View row(ShowList list, int i) {
		ListView lv = (ListView) list.findViewById(R.id.ListView);
		// Row 0 sits after the headers, and the child index is taken from the first visible
		// position because children exist only for rows on screen.
		int pos = i + lv.getHeaderViewsCount();
		lv.setSelection(pos);
		settle();
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	private String rowText(ShowList list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}

	/** Taps the phone (or edit) icon of row i; answers the content of the popup it shows. */
	private View tapPhone(ShowList list, int i) {
		click(row(list, i).findViewById(R.id.imgPhone));
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return pop.getContentView();
	}

	/** Opens a dropdown and taps the entry with that text. */
	private void pick(ShowList list, int button, String entry) {
		click(list, button);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView choices = (ListView) pop.getContentView().findViewById(R.id.rootcategory);
		// Entries are matched by String.valueOf of each item; the tap passes a null view, and a
		// missing entry fails with an AssertionError.
		for (int i = 0; i < choices.getAdapter().getCount(); i++) {
			if (entry.equals(String.valueOf(choices.getAdapter().getItem(i)))) {
				choices.performItemClick(null, i, i);
				settle();
				return;
			}
		}
		throw new AssertionError("no entry " + entry);
	}

	/** A new customer on the stand-in, signed up through the app's client; answers its id. */
	private int newUser(String phone) {
		// Signs up in three posts on one map: send a code, match the code the server texted, then
		// finish with a password and profile JSON. Only the first post's result goes unchecked,
		// and the final ident is parsed as the new user's id.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("strPhoneNo", phone);
		HostService.CommonMethod(map, "customers_SignupBySentPhoneCode");
		map.put("nPhoneCode", server.textedCode(phone));
		assertTrue(HostService.CommonMethod(map, "customers_SignupByMatchPhoneCode").Success());
		map.put("strSignupPwd", "123456");
		map.put("strPostJsons", "[{\"user_name\":\"工人\",\"user_city\":\"江苏,南京市\",\"user_face\":\"0\"}]");
		return Integer.parseInt(HostService.CommonMethod(map, "customers_SignupByFinishMethod", "ident").getRet());
	}

	/** The user's tradesman listing, sent as RealName sends it. */
	private void listAsTradesman(int id, String name, String phone, String jobs, String hobby, String area,
			String remark) {
		// Two posts: the user's profile first, then the listing in 南京市 and the given area; the map
		// is cleared between them because it is reused.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("nIdent", id);
		map.put("strPostJsons", "[{\"user_name\":\"" + name + "\",\"user_service\":\"" + jobs + "\",\"user_hobby\":\""
				+ hobby + "\",\"user_remark\":\"" + remark + "\",\"user_city\":\"江苏,南京市\"}]");
		assertTrue(HostService.CommonMethod(map, "customers_SetUserInfoByIdent").Success());
		map.clear();
		map.put("ident_owner", id);
		map.put("strShowLoc1", "南京市");
		map.put("strShowLoc2", area);
		map.put("strPostJsons", "[{\"name\":\"" + name + "\",\"phone\":\"" + phone + "\",\"jobs\":\"" + jobs
				+ "\",\"idcard\":\"\",\"remark\":\"" + remark + "\"}]");
		CommonModel pushed = HostService.CommonMethod(map, "showMaster_PushToShowMaster");
		// The server's error text is the assertion message, so a refused listing shows why it was
		// refused.
		assertTrue(pushed.Error(), pushed.Success());
	}
}

package com.garvaza.yihao.person;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvaza.yihao.AppTestCase;
import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.person.PersonalFragement;
import com.garvaza.yihao.base.MainActivity;
import com.garvaza.yihao.model.UserModel;
import com.garvaza.yihao.tool.HostService;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Steps the personal-centre tests share: a logged-in customer, the 我的 tab, list rows, server-side set-up. */
public abstract class CentreSteps extends AppTestCase {

	/** A new customer (100.00 balance, 500 points), logged in as LoginIndex leaves it, the phone kept in "User". */
	protected UserModel customer(String phone) {
		UserModel user = signUpAndLogIn(phone, "123456");
		RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE).edit()
				.putString("phone", phone).commit();
		return user;
	}

	/** Taps the 我的 tab and answers the personal fragment's own view. */
	protected View personalTab(MainActivity main) {
		click(main, R.id.btn_personal);
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof PersonalFragement) {
				return f.getView();
			}
		}
		throw new AssertionError("no personal tab");
	}

	/** Starts the app (signed in with {@code phone} when it is not null) and taps the personal tab. */
	protected MainActivity openPersonalTab(String phone) {
		if (phone != null) {
			signUpAndLogIn(phone, "123456");
		}
		MainActivity main = startApp();
		personalTab(main);
		return main;
	}

	/** The row the user sees at {@code index} of a list's data (after its header rows). */
	protected static View row(ListView list, int index) {
		int at = index + list.getHeaderViewsCount();
		return list.getAdapter().getView(at, null, list);
	}

	/** Records the server stand-in keeps in one of its lists (e.g. "feedback"), which no app call reads back. */
	@SuppressWarnings("unchecked")
	protected List<String[]> storedOnServer(String name) {
		return (List<String[]>) (List<?>) serverRows(name);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps a list row as a finger does (position counts the header). */
	protected void clickRow(ListView list, int position) {
		ListAdapter a = list.getAdapter();
		list.performItemClick(a.getView(position, null, list), position, a.getItemId(position));
		settle();
	}

	/** The text of view {@code id} in each data row of the list (header and footer rows have none). */
	protected static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View tv = a.getView(i, null, list).findViewById(id);
			if (tv != null) {
				texts.add(((TextView) tv).getText().toString());
			}
		}
		return texts;
	}

	protected String balance(UserModel user) {
		return HostService.GetCustomerMasterByOwnerIdent(user.getID()).getAmount();
	}

	/** The user's worker listing, as RealName sends it (the stand-in approves it at once). */
	protected void listAsWorker(UserModel user) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ident_owner", user.getID());
		map.put("strShowLoc1", "南京市");
		map.put("strShowLoc2", "玄武区");
		map.put("strPostJsons", "[{\"name\":\"测试用户\",\"phone\":\"" + user.getPhoneNo()
				+ "\",\"jobs\":\"水电工\",\"idcard\":\"320102199001011234\",\"remark\":\"\"}]");
		if (!HostService.CommonMethod(map, "showMaster_PushToShowMaster").Success()) {
			throw new AssertionError("listing refused");
		}
	}

	/** Does a task, whose reward the stand-in books as a settled 活动奖励 rebate. */
	protected void doTask(UserModel user, String code) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ident_owner", user.getID());
		map.put("task_code", code);
		if (!HostService.CommonMethod(map, "taskMaster_LookupAndExecTaskMission").Success()) {
			throw new AssertionError("task refused");
		}
	}

	/** A withdrawal as BankConfirm sends it, with the code the stand-in texted to the user's phone. */
	protected void withdraw(UserModel user, double amount, String styles, String account) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ident_owner", user.getID());
		HostService.CommonMethod(map, "storeBillMaster_StoreBillDrawcashBySentPhoneCode");
		map.put("phone_code", server.textedCode(user.getPhoneNo()));
		map.put("strPostJsons", "[{\"cash_amount\":" + amount + ",\"cash_poundage\":\"\",\"bill_bank_styles\":\""
				+ styles + "\",\"bill_bank_cardno\":\"" + account + "\",\"bill_bank_user\":\"张三\"}]");
		if (!HostService.CommonMethod(map, "storeBillMaster_PushToStoreBillDrawcashEx").Success()) {
			throw new AssertionError("withdrawal refused");
		}
	}
}

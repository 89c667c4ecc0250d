/*
 * Logs a dealer in by SMS code from the home page's lvAd1 entry, then checks the dealer panel that
 * login reveals on MainActivity. The "jxs_login" flag in the "User" preferences ties the steps
 * together. Login sets it, and while it is set lvAd1 finishes JXSLoginIn at once. The panel's back
 * button clears it. Store rows in the panel open GoodsListActivity with the dealer flag and method
 * 2.
 */
package com.garvaza.yihao.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvaza.yihao.AppTestCase;
import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.index.GoodsListActivity;
import com.garvaza.yihao.activity.login.JXSLoginIn;
import com.garvaza.yihao.base.MainActivity;

import org.junit.Test;

/** L5 the dealer logs in by SMS code (JXSLoginIn); L6 the dealer panel on the home page, its stores, closing it. */
public class JXSLoginInTest extends AppTestCase {

	/**
	 * The one phone number used to ask for the code, read the texted code and check the prefilled
	 * field at the end.
	 */
	private static final String DEALER = "13800000000";

	@Test
	public void aDealerLogsInBySmsCodeOpensItsStoresAndClosesThePanel() {
		MainActivity main = startApp();
		click(main, R.id.lvAd1);
		JXSLoginIn jxs = follow(main, JXSLoginIn.class);
		click(jxs, R.id.btnLogin);
		assertEquals("请输入手机号", toast());
		type(jxs, R.id.username, DEALER);
		click(jxs, R.id.btnGetCode);
		assertEquals(jxs.getString(R.string.sendcode), toast());
		// Sending the code leaves the code field empty, so the test reads the texted code from the
		// server.
		assertEquals("the code is not handed to the app", "", text(jxs, R.id.txCode));
		type(jxs, R.id.txCode, server.textedCode(DEALER));
		click(jxs, R.id.btnLogin);
		// A correct code finishes the login screen and sets the flag in "User".
		assertTrue(jxs.isFinishing());
		SharedPreferences user = main.getSharedPreferences("User", 0);
		assertTrue(user.getBoolean("jxs_login", false));

		// MainActivity has to come back to the front before the dealer panel is shown.
		comeBack(main);
		assertEquals(View.VISIBLE, main.findViewById(R.id.lvJxs).getVisibility());
		ListView panel = (ListView) main.findViewById(R.id.listview);
		ListAdapter stores = panel.getAdapter();
		// The dealer has two stores, listed in this order.
		assertEquals(2, stores.getCount());
		View first = stores.getView(0, null, panel);
		assertEquals("恒通建材旗舰店", ((TextView) first.findViewById(R.id.tvRowTitle)).getText().toString());
		assertEquals("森源装饰材料",
				((TextView) stores.getView(1, null, panel).findViewById(R.id.tvRowTitle)).getText().toString());

		click(first.findViewById(R.id.lvRowStore));
		Intent open = nextStarted(main);
		assertTrue(open.getBooleanExtra("jxs", false));
		assertEquals(2, open.getIntExtra("method", 0));
		GoodsListActivity store = launch(GoodsListActivity.class, open);
		assertEquals("恒通建材旗舰店", text(store, R.id.tvTitle));
		// The bg view is hidden once the store has goods to list.
		assertEquals("its goods are listed", View.GONE, store.findViewById(R.id.bg).getVisibility());

		click(main, R.id.lvAd1);
		assertTrue("a logged-in dealer is not asked again", follow(main, JXSLoginIn.class).isFinishing());

		click(main, R.id.btnBack);
		assertEquals(View.GONE, main.findViewById(R.id.lvJxs).getVisibility());
		// Closing the panel clears the flag. The next tap on lvAd1 therefore shows the login
		// screen again, with the phone still filled in.
		assertFalse(user.getBoolean("jxs_login", true));
		click(main, R.id.lvAd1);
		JXSLoginIn again = follow(main, JXSLoginIn.class);
		assertFalse(again.isFinishing());
		assertEquals("the phone is kept", DEALER, text(again, R.id.username));
	}
}

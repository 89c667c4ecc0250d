/*
 * Drives MainActivity through its bottom tabs, the Back key, the update offer and a recreation.
 * The shown helper finds the one visible fragment. The back helper sends a Back key-down and lets
 * queued work run. downloadFinished delivers a download-complete broadcast to the receiver the
 * manifest registers. The update test has the test server offer 2.0 before startApp, so the popup
 * is up at launch, then follows the download id the app saved to its preferences.
 */
package com.garvaza.yihao.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvaza.yihao.AppTestCase;
import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.index.HuiStoreListFragement;
import com.garvaza.yihao.activity.index.IndexFragment;
import com.garvaza.yihao.activity.index.ShopCartFragment;
import com.garvaza.yihao.activity.login.JXSLoginIn;
import com.garvaza.yihao.activity.person.OrderList;
import com.garvaza.yihao.activity.person.PersonalFragement;
import com.garvaza.yihao.login.JobSteps;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** S2 the five tabs and the double Back; S3 an offered update and its download. */
public class MainActivityTest extends AppTestCase {

	/**
	 * Walks every fragment the support manager holds and returns the visible one, or null when
	 * none is. A second visible fragment fails the test, so callers can count on a single tab
	 * showing.
	 */
	private static Fragment shown(MainActivity main) {
		Fragment seen = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.isVisible()) {
				assertTrue("one tab at a time", seen == null);
				seen = f;
			}
		}
		return seen;
	}

	/** DownloadManager's broadcast, handed by the system to the receiver the manifest declares for it. */
	private void downloadFinished(Context ctx, long id) throws ReflectiveOperationException {
		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(ctx.getPackageName())
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
		// setPackage limits the query to this app's receivers, and exactly one must match. The
		// receiver class named there is built through its no-argument constructor and called
		// directly, and settle then runs whatever it posted.
		List<ResolveInfo> found = ctx.getPackageManager().queryBroadcastReceivers(done, 0);
		assertEquals(1, found.size());
		((BroadcastReceiver) Class.forName(found.get(0).activityInfo.name).newInstance()).onReceive(ctx, done);
		settle();
	}

	private void back(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
	}

	@Test
	public void theTabsShowTheirScreensAndTwoBacksLeave() throws InterruptedException {
		MainActivity main = startApp();
		Fragment home = shown(main);
		assertTrue(home instanceof IndexFragment);
		// Parallel arrays: tabs[i] must bring up screens[i], so btn_classify leads to OrderList
		// and btn_product to HuiStoreListFragement. Reordering one array without the other breaks
		// the loop.
		int[] tabs = { R.id.btn_classify, R.id.btn_product, R.id.btn_cart, R.id.btn_personal };
		Class<?>[] screens = { OrderList.class, HuiStoreListFragement.class, ShopCartFragment.class,
				PersonalFragement.class };
		for (int i = 0; i < tabs.length; i++) {
			click(main, tabs[i]);
			assertEquals(screens[i], shown(main).getClass());
			// Only the tapped tab is selected, and the home button loses its selection each time.
			assertTrue(main.findViewById(tabs[i]).isSelected());
			assertFalse(main.findViewById(R.id.btn_index).isSelected());
		}
		// The loop ends on the personal tab, where a user who has not logged in sees the login
		// button.
		assertEquals("a visitor is asked to log in", View.VISIBLE, main.findViewById(R.id.btnLogin).getVisibility());
		click(main, R.id.btn_index);
		// assertSame: going home again reuses the first IndexFragment instead of building a new
		// one.
		assertSame(home, shown(main));
		assertFalse(main.findViewById(R.id.btn_personal).isSelected());

		// The first Back only shows the exit toast and leaves the activity running.
		back(main);
		assertEquals(main.getString(R.string.exit_system), toast());
		assertFalse(main.isFinishing());
		Thread.sleep(2100); // the app times the two Backs by the wall clock
		back(main);
		assertFalse("more than 2 s later the first Back only warns again", main.isFinishing());
		// This Back comes within 2 s of the previous one, so the activity finishes.
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void aNewerVersionIsOfferedAndItsDownloadStarted() throws ReflectiveOperationException {
		// Set before startApp, so the version check made at launch sees 2.0 and shows popUpdate.
		server.offerVersion("2.0");
		MainActivity main = startApp();
		PopupWindow pop = JobSteps.field(main, "popUpdate");
		assertTrue(pop.isShowing());
		View v = pop.getContentView();
		assertEquals(main.getString(R.string.new_ver) + "2.0", ((TextView) v.findViewById(R.id.tvVer)).getText().toString());
		assertEquals(main.getString(R.string.new_app_size) + "12.6M", ((TextView) v.findViewById(R.id.tvSize)).getText().toString());
		assertEquals("修复已知问题，提升稳定性。", ((TextView) v.findViewById(R.id.tvContent)).getText().toString());

		// Confirming closes the popup, toasts 开始下载 and enqueues the download with DownloadManager.
		click(v.findViewById(R.id.btnOk));
		assertFalse(pop.isShowing());
		assertEquals("开始下载", toast());
		// The app keeps the enqueued id in the downloadcomplete preferences under the key
		// refernece. The shadow DownloadManager's request for that id must carry the server's base
		// URL plus download/app.apk.
		long id = main.getSharedPreferences("downloadcomplete", 0).getLong("refernece", -1);
		DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(server.baseUrl() + "download/app.apk", shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());

		// DownloadManager tells the app of each finished download; only this one is the update
		downloadFinished(main, id + 1);
		assertEquals("开始下载", toast());
		downloadFinished(main, id);
		assertEquals("下载完成", toast());
	}

	@Test
	public void turnedWithTheCartTabOpenTheMainScreenComesBackOnTheCart() {
		MainActivity main = startApp();
		click(main, R.id.btn_cart);
		ActivityController<MainActivity> c = controller(main);
		// recreate destroys the activity and builds a new one, as a rotation would. c.get() now
		// returns that new instance, which must come back on the cart tab.
		c.recreate();
		settle();
		assertTrue(shown(c.get()) instanceof ShopCartFragment);

		// a dealer logs in from the home tab of the turned screen: back there, the home tab shows the dealer panel
		MainActivity turned = c.get();
		click(turned, R.id.btn_index);
		// lvAd1 on the home tab leads to the dealer login, JXSLoginIn.
		click(turned, R.id.lvAd1);
		JXSLoginIn jxs = follow(turned, JXSLoginIn.class);
		type(jxs, R.id.username, "13800000000");
		click(jxs, R.id.btnGetCode);
		// The code the test server recorded as texted to that number is typed back in.
		type(jxs, R.id.txCode, server.textedCode("13800000000"));
		click(jxs, R.id.btnLogin);
		// Once the login screen closes, control is back on the recreated main screen, whose home
		// tab must now show lvJxs.
		comeBack(turned);
		assertEquals(View.VISIBLE, turned.findViewById(R.id.lvJxs).getVisibility());
	}
}

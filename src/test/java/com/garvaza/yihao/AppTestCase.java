package com.garvaza.yihao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.amap.api.location.AMapLocationClient;
import com.garvaza.yihao.activity.login.AppointGuide;

import com.garvaza.yihao.base.BaseApplication;
import com.garvaza.yihao.base.MainActivity;
import com.garvaza.yihao.base.SplashActivity;
import com.garvaza.yihao.dao.UserDao;
import com.garvaza.yihao.login.JobSteps;
import com.garvaza.yihao.model.CommonModel;
import com.garvaza.yihao.model.LocationModel;
import com.garvaza.yihao.model.StoreListModel;
import com.garvaza.yihao.model.UserModel;
import com.garvaza.yihao.server.StubServer;
import com.garvaza.yihao.tool.Constants;
import com.garvaza.yihao.tool.HostService;
import com.garvaza.yihao.widget.MyListView;
import com.garvaza.yihao.widget.SwipeRefreshLayout;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Base of the job tests: a fresh server stand-in for each test, the app's address setting pointed at it, and the
 * host's part of running screens (launching them as the app does, letting their background work and posted
 * messages finish, following the screens they open).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected StubServer server;
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	@Before
	public void startServer() {
		// the app's statics outlive one test in the host's class loader, as they outlive one screen on a phone
		BaseApplication.loc = null;
		BaseApplication.mSortList = null;
		BaseApplication.address = null;
		BaseApplication.DoingProvince = null;
		BaseApplication.DoingCity = null;
		server = StubServer.start(0);
		Constants.SERVER_URL = server.baseUrl();
	}

	@After
	public void stopServer() {
		for (ActivityController<?> c : controllers) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// already finished or destroyed by the app itself
			}
		}
		server.stop();
	}

	/** Starts a screen with the intent the app would send, and lets it settle. */
	protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
		if (intent == null) {
			intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		} else {
			intent.setClass(RuntimeEnvironment.getApplication(), cls);
		}
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		controllers.add(c);
		c.setup();
		settle();
		return c.get();
	}

	protected <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, null);
	}

	/** Follows the next screen that {@code from} started: asserts its class, launches it with that intent. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError("no screen was started from " + from.getClass().getSimpleName());
		}
		String name = next.getComponent() == null ? null : next.getComponent().getClassName();
		if (!expected.getName().equals(name)) {
			throw new AssertionError("expected " + expected.getName() + " but " + name + " was started");
		}
		return launch(expected, next);
	}

	/** The next screen {@code from} started, or null. */
	protected Intent nextStarted(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Runs the main looper and waits for the app's background tasks until everything is quiet. */
	protected void settle() {
		long end = System.currentTimeMillis() + 15000;
		int quiet = 0;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!backgroundBusy() && shadowOf(Looper.getMainLooper()).isIdle()) {
				if (++quiet >= 3) {
					return;
				}
			} else {
				quiet = 0;
			}
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Lets the app's background tasks finish but runs nothing on the main looper: what they hand to the screen
	 * waits there, as it does on a phone while the screen lays out or the user taps.
	 */
	protected void finishInBackground() {
		long end = System.currentTimeMillis() + 15000;
		while (backgroundBusy() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static boolean backgroundBusy() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
				|| pool.getTaskCount() > pool.getCompletedTaskCount() || serialTaskPending();
	}

	/** True while AsyncTask's serial queue holds a task, even one whose thread has not started yet. */
	private static boolean serialTaskPending() {
		try {
			Field active = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mActive");
			active.setAccessible(true);
			synchronized (AsyncTask.SERIAL_EXECUTOR) {
				return active.get(AsyncTask.SERIAL_EXECUTOR) != null;
			}
		} catch (ReflectiveOperationException e) {
			return false;
		}
	}

	/** The host's handle on a screen launched here (to stop, restart, recreate or destroy it). */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> ActivityController<T> controller(T a) {
		for (ActivityController<?> c : controllers) {
			if (c.get() == a) {
				return (ActivityController<T>) c;
			}
		}
		throw new AssertionError(a.getClass().getSimpleName() + " was not launched here");
	}

	/** One of the server stand-in's lists (its field name in State), to read or to add rows to. */
	protected List<Object> serverRows(String list) {
		Object state = JobSteps.field(server, "state");
		return JobSteps.field(state, list);
	}

	/** Adds copies of the last row of a server list, each under a new number in idField (null: none). */
	protected void moreRows(String list, String idField, int copies) {
		List<Object> rows = serverRows(list);
		Object last = rows.get(rows.size() - 1);
		Gson gson = new Gson();
		for (int i = 0; i < copies; i++) {
			Object copy = gson.fromJson(gson.toJson(last), last.getClass());
			if (idField != null) {
				setField(copy, idField, 90000 + rows.size());
			}
			rows.add(copy);
		}
	}

	protected static void setField(Object owner, String name, Object value) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(owner, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * A pull-up on a list screen: the next page is fetched, and the rows shown stay as they are until the screen
	 * takes the page on the main thread (the list reads its rows at any layout in between).
	 */
	protected void loadMore(SwipeRefreshLayout.OnLoadListener screen, ListView list) {
		int shown = list.getAdapter().getCount();
		screen.onLoad();
		finishInBackground();
		assertEquals("the rows change only when the screen takes the page", shown, list.getAdapter().getCount());
		settle();
	}

	/**
	 * On a list whose pages are all shown, the last one short: a pull-down started while a pull-up's page is still
	 * on its way to the screen, then one more pull-up. Asserts the list shows {@code rows} rows after, once when the
	 * first pull-up finds no further page and once when, after a pull-down, it brings the last page.
	 */
	protected void pullDownOvertakingPullUps(Object screen, ListView list, int rows) {
		assertEquals("an empty page steps back no pull-down", rows, pullDownOvertakingAPullUp(screen, list));
		((SwipeRefreshLayout.OnRefreshListener) screen).onRefresh();
		settle();
		assertEquals("a page joins the list it was asked for", rows, pullDownOvertakingAPullUp(screen, list));
	}

	private int pullDownOvertakingAPullUp(Object screen, ListView list) {
		((SwipeRefreshLayout.OnLoadListener) screen).onLoad();
		finishInBackground();
		((SwipeRefreshLayout.OnRefreshListener) screen).onRefresh();
		finishInBackground();
		settle();
		((SwipeRefreshLayout.OnLoadListener) screen).onLoad();
		settle();
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The position, city and districts the splash hands on for the default city, for a screen opened directly. */
	protected static void locatedAtHome() {
		((BaseApplication) RuntimeEnvironment.getApplication()).mAreaDatasMap = Collections.singletonMap("南京市",
				new String[] { "玄武区", "秦淮区", "建邺区", "鼓楼区", "江宁区" });
		LocationModel here = new LocationModel();
		here.setLatitude(31.968789);
		here.setLongitude(118.798537);
		here.setProviceName("江苏");
		here.setCityName("南京市");
		BaseApplication.loc = here;
		BaseApplication.DoingProvince = "江苏";
		BaseApplication.DoingCity = "南京市";
	}

	/** Lays the view out on a phone-sized screen, as its window does when it is shown. */
	protected static void layOut(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}

	/** Lets time pass on the main looper (posted delays), settling background work in between. */
	protected void advance(long millis) {
		long step = 100;
		for (long t = 0; t < millis; t += step) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			settle();
		}
	}

	/** The screen under a closed one comes to the front again, as on the phone (onPause, onResume). */
	protected void comeBack(Activity a) {
		Instrumentation i = InstrumentationRegistry.getInstrumentation();
		i.callActivityOnPause(a);
		i.callActivityOnResume(a);
		settle();
	}

	protected void click(Activity a, int id) {
		View v = a.findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + id);
		}
		v.performClick();
		settle();
	}

	protected void click(View v) {
		v.performClick();
		settle();
	}

	protected void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The logged-in user as UserDao holds it (ID 0 when nobody is). */
	protected UserModel localUser() {
		return new UserDao(RuntimeEnvironment.getApplication()).UserFind();
	}

	/**
	 * Signs a new customer up and in on the server stand-in through the app's own client, and keeps the user
	 * locally as LoginIndex does (UserDao holds the id, the phone and the authorize token). Returns the user.
	 */
	protected UserModel signUpAndLogIn(String phone, String password) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("strPhoneNo", phone);
		HostService.CommonMethod(map, "customers_SignupBySentPhoneCode");
		map.put("nPhoneCode", server.textedCode(phone));
		if (!HostService.CommonMethod(map, "customers_SignupByMatchPhoneCode").Success()) {
			throw new AssertionError("code not matched");
		}
		map.clear();
		map.put("strPhoneNo", phone);
		map.put("strSignupPwd", password);
		map.put("strPostJsons", "[{\"user_name\":\"测试用户\",\"user_brithday\":\"2026-01-01 00:00:00\","
				+ "\"user_city\":\"江苏,南京市\",\"user_gender\":\"男\",\"user_face\":\"0\"}]");
		if (!HostService.CommonMethod(map, "customers_SignupByFinishMethod", "ident").Success()) {
			throw new AssertionError("signup refused");
		}
		CommonModel signin = HostService.SigninByPhoneNo(phone, password);
		map.clear();
		map.put("authAccount", phone);
		map.put("authCoded", password);
		map.put("authLocalized", false);
		CommonModel token = HostService.CommonMethod(map, "customers_GetAuthorizeCoded", "authorizeCoded");
		UserModel user = new UserModel();
		user.setID(Integer.parseInt(signin.getRet()));
		user.setPhoneNo(phone);
		user.setPassword(token.getRet());
		user.setLoginOut(1);
		new UserDao(RuntimeEnvironment.getApplication()).UserAdd(user);
		((BaseApplication) RuntimeEnvironment.getApplication()).USER = user;
		return user;
	}

	/** Launches SplashActivity as the launcher does and follows it (through the first-run guide) to MainActivity. */
	protected MainActivity startApp() {
		AMapLocationClient.setStandInPosition(31.968789, 118.798537, "江苏", "南京市", "秦淮区");
		Activity splash = launch(SplashActivity.class);
		if (splash.isFinishing()) {
			AppointGuide guide = follow(splash, AppointGuide.class);
			click(guide, R.id.btnGuide);
			splash = follow(guide, SplashActivity.class);
		}
		// the splash counts to 100 before it leads on
		for (int i = 0; i < 60 && !splash.isFinishing(); i++) {
			advance(100);
		}
		MainActivity main = follow(splash, MainActivity.class);
		advance(3500);
		return main;
	}

	protected static String describe(MainActivity main) {
		StringBuilder sb = new StringBuilder();
		sb.append("城市: ").append(((TextView) main.findViewById(R.id.tvCity)).getText()).append('\n');
		sb.append("标签:");
		int[] tabs = { R.id.btn_index, R.id.btn_classify, R.id.btn_product, R.id.btn_cart, R.id.btn_personal };
		for (int id : tabs) {
			sb.append(' ').append(((TextView) main.findViewById(id)).getText());
		}
		sb.append('\n');
		ListAdapter stores = ((MyListView) main.findViewById(R.id.ListView)).getAdapter();
		int n = stores == null ? 0 : stores.getCount();
		sb.append("附近商家 (").append(n).append("):\n");
		for (int i = 0; i < n; i++) {
			StoreListModel s = (StoreListModel) stores.getItem(i);
			sb.append("  ").append(s.getMerchant()).append("  ").append(s.getDistance()).append("  ")
					.append(s.getLocate()).append('\n');
		}
		return sb.toString();
	}
}

/*
 * Launches SplashActivity with a location set on AMapLocationClient, or with none, and follows it
 * to MainActivity. Each test first puts ver 1 in the User preferences so the guide is skipped. It
 * then checks what the location leaves behind: the city saved in the locate preferences and reused
 * when no fix comes, the province on the main screen and on the area wheels, and a countdown that
 * holds while the splash is stopped.
 */
package com.garvaza.yihao.base;

import static com.garvaza.yihao.index.Browse.texts;
import static com.garvaza.yihao.index.Browse.topWindow;
import static com.garvaza.yihao.login.JobSteps.inPopup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.garvaza.yihao.AppTestCase;
import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.login.RegNew;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import kankan.wheel.widget.WheelView;

/** S1: the start when the location stand-in reports an error (StartTest covers the located first start). */
public class SplashActivityTest extends AppTestCase {

	/** From the launcher to the main screen (the guide was seen before); the splash waits up to 5 s for a fix. */
	private MainActivity open() {
		return open(launch(SplashActivity.class));
	}

	private MainActivity open(Activity splash) {
		// Steps the clock 100 ms at a time until the splash finishes, giving up after 100 steps.
		// That is 10 s, twice the 5 s the splash waits for a fix.
		for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
			advance(100);
		}
		return follow(splash, MainActivity.class);
	}

	@Test
	public void withoutAFixTheSplashTellsAndOpensTheCityOfTheLastFix() {
		Context ctx = RuntimeEnvironment.getApplication();
		ctx.getSharedPreferences("User", Context.MODE_PRIVATE).edit().putInt("ver", 1).commit();
		AMapLocationClient.setStandInPosition(31.298886, 120.585316, "江苏省", "苏州市", "姑苏区");
		open();
		// A fix stores its city as cName in the locate preferences.
		assertEquals("苏州市", ctx.getSharedPreferences("locate", Context.MODE_PRIVATE).getString("cName", ""));

		// opened again while the app's process lives, and this time there is no fix
		AMapLocationClient.clearStandInPosition();
		MainActivity main = open();
		assertTrue(ShadowToast.showedToast("请求定位失败，请检查相关权限设置！"));
		// The city from the earlier fix fills both tvCity and BaseApplication.DoingCity.
		assertEquals("苏州市", text(main, R.id.tvCity));
		assertEquals("苏州市", BaseApplication.DoingCity);
		// mAreaDatasMap maps a city name to its districts, so 苏州市 must list 姑苏区.
		String[] areas = ((BaseApplication) main.getApplication()).mAreaDatasMap.get("苏州市");
		assertNotNull("the districts of the cities are kept", areas);
		assertTrue(Arrays.asList(areas).contains("姑苏区"));
	}

	@Test
	public void locatedInGuangzhouTheHomeThePickerAndTheAreaWheelsKnowGuangdong() {
		Context ctx = RuntimeEnvironment.getApplication();
		ctx.getSharedPreferences("User", Context.MODE_PRIVATE).edit().putInt("ver", 1).commit();
		AMapLocationClient.setStandInPosition(23.1291, 113.2644, "广东省", "广州市", "天河区");
		MainActivity main = open();
		assertEquals("广州市", text(main, R.id.tvCity));
		// The location reported 广东省, but the province is kept as 广东.
		assertEquals("广东", BaseApplication.DoingProvince);

		click(main, R.id.tvCity);
		((TextView) topWindow().findViewById(R.id.filter_edit)).setText("gz");
		// Typing gz into the picker's filter must leave 广州市 among the listed city rows.
		assertTrue(texts((ListView) topWindow().findViewById(R.id.country_lvcountry), R.id.tvRowName).contains("广州市"));

		// the located district, and the whole province on the wheels: its 21st city, 云浮市
		RegNew reg = launch(RegNew.class);
		// RegNew starts from the located province, city and district, with the province again
		// without 省.
		assertEquals("广东 广州市 天河区", text(reg, R.id.btnArea));
		click(reg, R.id.btnArea);
		((WheelView) inPopup(reg, "pop", R.id.wheel2)).setCurrentItem(20);
		((WheelView) inPopup(reg, "pop", R.id.wheel3)).setCurrentItem(3);
		// OK applies both wheels: city index 20 gives 云浮市 and district index 3 gives 郁南县.
		click(inPopup(reg, "pop", R.id.btnOk));
		assertEquals("广东 云浮市 郁南县", text(reg, R.id.btnArea));
	}

	@Test
	public void leftWhileCountingTheSplashWaitsAndGoesOnWhenBack() {
		RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE).edit()
				.putInt("ver", 1).commit();
		AMapLocationClient.setStandInPosition(31.968789, 118.798537, "江苏", "南京市", "秦淮区");
		SplashActivity splash = launch(SplashActivity.class);
		advance(1000);
		// Stopped 1 s into the wait. Then 6 s pass, more than the 5 s wait, and no next activity
		// may start.
		controller(splash).pause().stop();
		advance(6000);
		assertNull("nothing opens while the app is away", nextStarted(splash));
		// Brought back, the splash resumes its wait, and open(splash) must still see it finish and
		// reach MainActivity.
		controller(splash).restart().resume();
		open(splash);
	}
}

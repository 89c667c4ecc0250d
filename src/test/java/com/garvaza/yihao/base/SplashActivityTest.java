package com.garvaza.yihao.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.garvaza.yihao.AppTestCase;
import com.garvaza.yihao.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** S1: the start when the location stand-in reports an error (StartTest covers the located first start). */
public class SplashActivityTest extends AppTestCase {

	/** From the launcher to the main screen (the guide was seen before); the splash waits up to 5 s for a fix. */
	private MainActivity open() {
		Activity splash = launch(SplashActivity.class);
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
		assertEquals("苏州市", ctx.getSharedPreferences("locate", Context.MODE_PRIVATE).getString("cName", ""));

		// opened again while the app's process lives, and this time there is no fix
		AMapLocationClient.clearStandInPosition();
		MainActivity main = open();
		assertTrue(ShadowToast.showedToast("请求定位失败，请检查相关权限设置！"));
		assertEquals("苏州市", text(main, R.id.tvCity));
		assertEquals("苏州市", BaseApplication.DoingCity);
		String[] areas = ((BaseApplication) main.getApplication()).mAreaDatasMap.get("苏州市");
		assertNotNull("the districts of the cities are kept", areas);
		assertTrue(Arrays.asList(areas).contains("姑苏区"));
	}
}

/*
 * Runs a first start through startApp, then checks three things. The main screen names 南京市 and
 * does not show the store heading with a count of 0. The User preferences now hold ver 1. A second
 * launch of SplashActivity then stays open rather than finishing, which the test reads as the
 * guide being skipped.
 */
package com.garvaza.yihao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.garvaza.yihao.base.MainActivity;
import com.garvaza.yihao.base.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestCase {

	@Test
	public void firstStartGoesThroughTheGuideThenStraightToTheStores() {
		MainActivity main = startApp();
		String shown = describe(main);
		assertTrue(shown, shown.contains("城市: 南京市"));
		assertFalse(shown, shown.contains("附近商家 (0)"));
		assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE)
				.getInt("ver", -1));

		Activity splash = launch(SplashActivity.class);
		assertFalse("no guide on the second start", splash.isFinishing());
	}
}

package com.garvaza.yihao;

import com.garvaza.yihao.base.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: Robolectric hosts the app as a phone would. The server stand-in starts, the address setting points at
 * it, the location device reports the default city, and the launcher screen runs and leads on; what the main screen
 * shows is printed. Run with {@code mvn -B -q test-compile exec:exec@start} (see the README).
 */
public class AppStart extends AppTestCase {

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(AppStart.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() {
		MainActivity main = startApp();
		System.out.println(describe(main));
		main = startApp();
		System.out.println("second start, without the guide:");
		System.out.println(describe(main));
	}
}

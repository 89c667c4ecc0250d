/*
 * Drives ShakeActivity with a shadow accelerometer. @Before registers the sensor on the shadow
 * SensorManager; swing sends a resting reading and then a hard one, and settles so the draw's
 * result comes back. The first test follows a winning draw from the personal tab into RanderList.
 * The second destroys the screen right after a shake and checks that its listener is no longer
 * registered. The personal-tab helpers come from CentreSteps.
 */
package com.garvaza.yihao.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.index.ShakeActivity;
import com.garvaza.yihao.activity.person.RanderList;
import com.garvaza.yihao.base.MainActivity;
import com.garvaza.yihao.login.JobSteps;
import com.garvaza.yihao.person.CentreSteps;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;

/** P11: shake for a draw, from 我的 → 摇一摇; the first draw of the day wins a voucher, listed among the vouchers. */
public class ShakeTest extends CentreSteps {

	private SensorManager sensors;
	private Sensor accelerometer;

	@Before
	public void phoneWithAnAccelerometer() {
		// The sensor must exist before ShakeActivity asks for an accelerometer, which is why this
		// runs in @Before.
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
	}

	/** The phone at rest, then swung hard a moment later; the draw it starts comes back. */
	private void swing() throws InterruptedException {
		ShadowSensorManager device = shadowOf(sensors);
		// A resting reading with 9.8 on z gives the listener a baseline; the next reading jumps x
		// and y by 200 each.
		device.sendSensorEventToListeners(reading(accelerometer, 0f, 0f, 9.8f));
		// The 100 ms gap is passed both in real time and on the main looper's clock, so the two
		// readings are 100 ms apart whichever clock the listener uses.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		device.sendSensorEventToListeners(reading(accelerometer, 200f, 200f, 9.8f));
		settle();
	}

	@Test
	public void aShakeWinsAVoucherThatIsListed() throws InterruptedException {
		MainActivity main = openPersonalTab("13911110011");
		click(main, R.id.btnShake);
		ShakeActivity shake = follow(main, ShakeActivity.class);
		click(shake, R.id.btnStart);
		assertEquals(View.VISIBLE, shake.findViewById(R.id.lvShake).getVisibility());

		swing();
		// Moving time on by 1600 ms lets the screen reach the step that shows btnGo.
		advance(1600);
		assertEquals(View.VISIBLE, shake.findViewById(R.id.btnGo).getVisibility());

		click(shake, R.id.btnGo);
		assertTrue(shake.isFinishing());
		RanderList vouchers = follow(shake, RanderList.class);
		View row = row((ListView) vouchers.findViewById(R.id.ListView), 0);
		assertEquals("\u00a510", ((TextView) row.findViewById(R.id.tvRowAmount)).getText().toString());
		assertEquals("全部店铺通用", ((TextView) row.findViewById(R.id.tvRowMerchant)).getText().toString());
	}

	@Test
	public void leftRightAfterADrawTheScreenListensNoMore() throws InterruptedException {
		signUpAndLogIn("13911110012", "123456");
		// Launched directly with doing_exchange 0, without going through the personal tab.
		ShakeActivity shake = launch(ShakeActivity.class, new Intent().putExtra("doing_exchange", 0));
		click(shake, R.id.btnStart);
		swing();
		// The screen is destroyed after the shake but before time moves on, so any delayed step
		// runs on a destroyed screen; mShakeListener, read by reflection, must then be
		// unregistered.
		controller(shake).pause().stop().destroy();
		advance(1600);
		assertFalse(shadowOf(sensors).hasListener((SensorEventListener) JobSteps.field(shake, "mShakeListener")));
	}

	/**
	 * Each reading is stamped with the current SystemClock time, so successive readings carry the
	 * times the test clock has moved through.
	 */
	private static android.hardware.SensorEvent reading(Sensor sensor, float x, float y, float z) {
		return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { x, y, z })
				.setTimestamp(SystemClock.elapsedRealtimeNanos()).build();
	}
}

/*
 * Turns accelerometer readings into shake events. Each reading is throttled to at most one sample
 * per 70 ms and compared with the previous sample. The length of the change, scaled by the elapsed
 * time, is tested against a threshold, and a hit fires the callback at most once per second. The
 * owner must call stop() to unregister; start() registers again and discards the old baseline.
 */
package com.garvaza.yihao.activity.index;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇监听：监听加速度传感器，加速度变化超过阈值时回调 onShake
 */
public class ShakeListener implements SensorEventListener {
	// 速度阈值，摇晃速度达到该值后触发
	private static final int SPEED_THRESHOLD = 3000;
	// 两次检测的最短间隔
	private static final int UPDATE_INTERVAL_TIME = 70;
	// 两次触发的最短间隔
	private static final int SHAKE_INTERVAL_TIME = 1000;

	private Context mContext;
	private SensorManager sensorManager;
	private Sensor sensor;
	private OnShakeListener onShakeListener;
	private float lastX, lastY, lastZ;
	private long lastUpdateTime, lastShakeTime;
	/**
	 * False until a first sample is stored, so the first reading after start only sets the
	 * baseline and never fires.
	 */
	private boolean hasLast;

	public ShakeListener(Context c) {
		mContext = c;
		// Registration happens in the constructor, so shakes detected before setOnShakeListener is
		// called are dropped.
		start();
	}

	/**
	 * 开始监听
	 */
	public void start() {
		sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if (sensor != null) {
			hasLast = false;
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * 停止监听
	 */
	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime = System.currentTimeMillis();
		long timeInterval = currentUpdateTime - lastUpdateTime;
		// The throttle is skipped while there is no baseline, since lastUpdateTime may still be
		// zero or stale from an earlier start.
		if (hasLast && timeInterval < UPDATE_INTERVAL_TIME) {
			return;
		}
		lastUpdateTime = currentUpdateTime;

		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		if (!hasLast) {
			hasLast = true;
			return;
		}
		// At the minimum gap of 70 ms, a change vector of length 21 reaches the threshold (21 / 70
		// * 10000 = 3000); at 100 ms it takes a length of 30. timeInterval is at least 70 here, so
		// there is no division by zero.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
		if (speed >= SPEED_THRESHOLD && currentUpdateTime - lastShakeTime > SHAKE_INTERVAL_TIME) {
			lastShakeTime = currentUpdateTime;
			if (onShakeListener != null) {
				onShakeListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}

/*
 * Stand-in for the AMap location SDK (the phone's positioning device). There is no device here:
 * startLocation reports, on the main looper, the position that a test or the start set with
 * setStandInPosition, or an error report when none is set (clearStandInPosition).
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

	private static boolean hasPosition;
	private static double standInLatitude, standInLongitude;
	private static String standInProvince, standInCity, standInDistrict;

	private AMapLocationListener listener;
	private AMapLocationClientOption option;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			AMapLocation location;
			synchronized (AMapLocationClient.class) {
				if (hasPosition) {
					location = new AMapLocation(standInLatitude, standInLongitude,
							standInProvince, standInCity, standInDistrict);
				} else {
					location = new AMapLocation(1, "没有可用的位置");
				}
			}
			if (listener != null) {
				listener.onLocationChanged(location);
			}
		}
	};

	public AMapLocationClient(Context context) {
	}

	public static synchronized void setStandInPosition(double lat, double lng, String province,
			String city, String district) {
		standInLatitude = lat;
		standInLongitude = lng;
		standInProvince = province;
		standInCity = city;
		standInDistrict = district;
		hasPosition = true;
	}

	public static synchronized void clearStandInPosition() {
		hasPosition = false;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		handler.removeCallbacks(report);
		handler.post(report);
	}

	public void stopLocation() {
		handler.removeCallbacks(report);
	}
}

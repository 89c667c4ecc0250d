/*
 * Stand-in for the AMap location SDK (the phone's positioning device): the listener that the
 * stand-in AMapLocationClient reports to.
 */
package com.amap.api.location;

public interface AMapLocationListener {

	void onLocationChanged(AMapLocation location);
}

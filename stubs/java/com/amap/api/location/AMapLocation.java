/*
 * Stand-in for the AMap location SDK (the phone's positioning device): one position report, or
 * an error report (error code not 0) when the device has no position.
 */
package com.amap.api.location;

public class AMapLocation {

	private int errorCode;
	private String errorInfo;
	private double latitude;
	private double longitude;
	private String city;
	private String district;
	private String address;

	AMapLocation(double latitude, double longitude, String province, String city, String district) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.district = district;
		this.address = (province != null ? province : "") + (city != null ? city : "")
				+ (district != null ? district : "");
		this.errorInfo = "success";
	}

	AMapLocation(int errorCode, String errorInfo) {
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddress() {
		return address;
	}
}

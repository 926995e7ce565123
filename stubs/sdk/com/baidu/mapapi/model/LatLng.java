// Stand-in for the Baidu Map SDK (BaiduLBS, com.baidu.mapapi); not the real SDK.
package com.baidu.mapapi.model;

/** A point in latitude/longitude. */
public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}

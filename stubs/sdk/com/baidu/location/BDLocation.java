// Stand-in for the Baidu Location SDK (BaiduLBS, com.baidu.location); not the real SDK.
package com.baidu.location;

/** A location report. This host has no positioning, so every report is without a fix. */
public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	public String getTime() {
		return null;
	}

	/** 0 (TypeNone): no fix. */
	public int getLocType() {
		return 0;
	}

	public double getLatitude() {
		return 0;
	}

	public double getLongitude() {
		return 0;
	}

	public float getRadius() {
		return 0;
	}

	public String getCity() {
		return null;
	}

	public String getAddrStr() {
		return null;
	}

	public int getOperators() {
		return 0;
	}
}

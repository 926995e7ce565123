// Stand-in for the Baidu Location SDK (BaiduLBS, com.baidu.location); not the real SDK.
package com.baidu.location;

/** Settings of a LocationClient; with no positioning here they change nothing. */
public class LocationClientOption {
	public enum LocationMode {
		/**
		 * Only this mode exists here; the SDK also has Battery_Saving and Device_Sensors.
		 */
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean isNeed) {
	}
}

// Stand-in for the Baidu Location SDK (BaiduLBS, com.baidu.location); not the real SDK.
package com.baidu.location;

/** Receives location fixes. */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}

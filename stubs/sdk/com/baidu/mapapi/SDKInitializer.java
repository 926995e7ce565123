// Stand-in for the Baidu Map SDK (BaiduLBS, com.baidu.mapapi); not the real SDK.
package com.baidu.mapapi;

import android.content.Context;

/** Starts the map SDK; there is no map service here, so nothing to start. */
public class SDKInitializer {
	public static void initialize(Context context) {
	}
}

// Stand-in for the WeChat Open SDK's com.tencent.mm.sdk.platformtools.Log; not the real SDK.
package com.tencent.mm.sdk.platformtools;

/** Logging; passes on to android.util.Log. */
public final class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}

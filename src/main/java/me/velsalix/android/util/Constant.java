/*
 * Shared values read as static fields. None of them is final, so any code can change them at run
 * time and every reader then sees the new value.
 */
package me.velsalix.android.util;

/**
 * App-wide constants: the WeChat app id and secret (placeholders the sign-in stand-in accepts)
 * and the app's own version, compared by Versition with the server's app_version.
 */
public class Constant {
	public static String APP_ID = "wx_app_id";
	public static String AppSecret = "wx_app_secret";
	public static String version = "1.0.0";
}

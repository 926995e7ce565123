// Stand-in for the Tencent QQ Open SDK (open_sdk, com.tencent.tauth.Tencent); not the real SDK.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.common.Constants;
import com.tencent.connect.share.QQShare;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Collections;

/**
 * Entry to QQ. The QQ app is not on this device, so a share answers as the app would: the caller's
 * onActivityResult(REQUEST_QQ_SHARE, RESULT_OK, data) is called on the main looper, with the shared
 * target URL in data.
 */
public class Tencent {
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(final Activity activity, Bundle params, IUiListener listener) {
		final Intent data = new Intent().putExtra(QQShare.SHARE_TO_QQ_TARGET_URL,
				params.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					for (Class<?> c = activity.getClass(); ; c = c.getSuperclass()) {
						try {
							Method m = c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
							m.setAccessible(true);
							m.invoke(activity, Constants.REQUEST_QQ_SHARE, Activity.RESULT_OK, data);
							return;
						} catch (NoSuchMethodException e) {
							// declared higher up
						}
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/** Hands a QQ result to the listener; true when the request code was QQ's. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (requestCode != Constants.REQUEST_QQ_SHARE) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK) {
			listener.onComplete(new JSONObject(Collections.singletonMap("ret", 0)));
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel();
		}
		return true;
	}
}

/*
 * Process-wide Application. onCreate stores the instance in a static field, initialises the Baidu
 * map SDK, and caches the screen size and saved login name in static fields. toastMsg posts to a
 * static Handler, so callers on any thread, such as network callbacks, can show a toast; it needs
 * onCreate to have set context first.
 */
package me.velsalix.android;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;

/**
 * 标准Application
 */
public class MyApplication extends Application {

	public TextView trigger = null;
	public TextView exit = null;
	public static String userName;

	// 定位结果文本
	public TextView mLocationResult, logMsg;
	public Vibrator mVibrator;

	private WindowManager wm;
	public static int Width;
	public static int Height;

	private static MyApplication context;
	/**
	 * Built when the class loads on the main thread, so posted toasts run on the main looper.
	 */
	private static Handler handler = new Handler();

	public static MyApplication getContext() {
		return context;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Set before getWH, which uses it for getSystemService; toastMsg and getContext also read
		// it.
		context = this;

		SDKInitializer.initialize(this);
		getWH();
	}

	// 获取屏幕宽度和高度
	private void getWH() {
		DisplayMetrics dm = new DisplayMetrics();
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		// Pixel size of the default display, measured once at startup.
		Width = dm.widthPixels;
		Height = dm.heightPixels;
		// Falls back to "" when no login name has been saved under "LoginType".
		userName = getSharedPreferences("LoginType", MODE_PRIVATE).getString(
				"loginName", "");
	}

	// 主线程弹出文字
	public static void toastMsg(final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void toastMsg(final int stringId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
			}
		});
	}
}

// Stand-in for the Baidu Location SDK (BaiduLBS, com.baidu.location); not the real SDK.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the device for its location. This host has no positioning: start() and requestLocation()
 * report one BDLocation without a fix to the registered listeners on the main looper.
 */
public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** Proximity notices; the device never nears a point here, so they never come. */
	public void registerNotifyLocationListener(BDLocationListener listener) {
	}

	/**
	 * The option is ignored here; the SDK's client applies its mode, coordinate type and address
	 * setting.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public int requestLocation() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(new BDLocation());
				}
			}
		});
		return 0;
	}
}

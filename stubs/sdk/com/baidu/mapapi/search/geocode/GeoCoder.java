// Stand-in for the Baidu Map SDK (BaiduLBS, com.baidu.mapapi); not the real SDK.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Turns addresses into points. This host has no map service, so every lookup answers the listener,
 * on the main looper, with RESULT_NOT_FOUND.
 */
public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				GeoCodeResult result = new GeoCodeResult();
				result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
				listener.onGetGeoCodeResult(result);
			}
		});
		return true;
	}
}

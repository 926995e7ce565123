// Stand-in for the Baidu Map SDK (BaiduLBS, com.baidu.mapapi); not the real SDK.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/** Result of an address lookup. */
public class GeoCodeResult extends SearchResult {
	/** The found point; none here, as there is no map data. */
	public LatLng getLocation() {
		return null;
	}
}

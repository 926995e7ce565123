// Stand-in for the Baidu Map SDK (BaiduLBS, com.baidu.mapapi); not the real SDK.
package com.baidu.mapapi.search.geocode;

/** What to look up: a city and an address in it. */
public class GeoCodeOption {
	/**
	 * Ignored here; the SDK's option keeps the city for the lookup.
	 */
	public GeoCodeOption city(String city) {
		return this;
	}

	public GeoCodeOption address(String address) {
		return this;
	}
}

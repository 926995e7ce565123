// Stand-in for the Baidu Map SDK (BaiduLBS, com.baidu.mapapi); not the real SDK.
package com.baidu.mapapi.search.core;

/** Result of a map search, with its error state. */
public class SearchResult {
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error;
}

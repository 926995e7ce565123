// Stand-in for the Tencent QQ Open SDK (open_sdk, com.tencent.connect.common); not the real SDK.
package com.tencent.connect.common;

/** Request codes of the QQ app. */
public final class Constants {
	public static final int REQUEST_QQ_SHARE = 10103;
}

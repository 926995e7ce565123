// Stand-in for the Tencent QQ Open SDK (open_sdk, com.tencent.tauth); not the real SDK.
package com.tencent.tauth;

/** A failed QQ call. */
public class UiError {
	public String errorMessage;
}

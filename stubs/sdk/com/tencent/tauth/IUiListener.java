// Stand-in for the Tencent QQ Open SDK (open_sdk, com.tencent.tauth); not the real SDK.
package com.tencent.tauth;

/** Receives the outcome of a QQ share. */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}

// Stand-in for the WeChat Open SDK (libammsdk, package com.tencent.mm.sdk.openapi); not the real SDK.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/** Link to the WeChat app: sends requests to it and reads its replies. */
public interface IWXAPI {
	/**
	 * Only three methods exist here; the SDK's IWXAPI also has isWXAppInstalled, unregisterApp and
	 * others.
	 */
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}

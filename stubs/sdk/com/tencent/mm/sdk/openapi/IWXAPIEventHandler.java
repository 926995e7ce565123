// Stand-in for the WeChat Open SDK (libammsdk, package com.tencent.mm.sdk.openapi); not the real SDK.
package com.tencent.mm.sdk.openapi;

/** Receives what the WeChat app sends back. */
public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}

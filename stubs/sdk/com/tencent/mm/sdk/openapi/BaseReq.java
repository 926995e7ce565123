// Stand-in for the WeChat Open SDK (libammsdk, package com.tencent.mm.sdk.openapi); not the real SDK.
package com.tencent.mm.sdk.openapi;

/** A request to or from the WeChat app. */
public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}

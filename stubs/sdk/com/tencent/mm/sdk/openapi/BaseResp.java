// Stand-in for the WeChat Open SDK (libammsdk, package com.tencent.mm.sdk.openapi); not the real SDK.
package com.tencent.mm.sdk.openapi;

/** A reply of the WeChat app; a share reply is a plain BaseResp. */
public class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	/**
	 * Only errCode exists here; the SDK's BaseResp also carries errStr and transaction.
	 */
	public int errCode;
}

// Stand-in for the WeChat Open SDK (libammsdk, package com.tencent.mm.sdk.openapi); not the real SDK.
package com.tencent.mm.sdk.openapi;

/** WeChat login: the request and the reply carrying the auth code. */
public final class SendAuth {
	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public int getType() {
			return 1; // COMMAND_SENDAUTH
		}
	}

	public static class Resp extends BaseResp {
		/** The auth code. */
		public String token;
	}
}

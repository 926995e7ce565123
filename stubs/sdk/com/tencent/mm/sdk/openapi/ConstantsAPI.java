// Stand-in for the WeChat Open SDK (libammsdk, package com.tencent.mm.sdk.openapi); not the real SDK.
package com.tencent.mm.sdk.openapi;

/** Request types the WeChat app sends to the app. */
public interface ConstantsAPI {
	int COMMAND_GETMESSAGE_FROM_WX = 3;
	int COMMAND_SHOWMESSAGE_FROM_WX = 4;
}

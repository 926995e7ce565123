// Stand-in for the WeChat Open SDK (libammsdk, package com.tencent.mm.sdk.openapi); not the real SDK.
package com.tencent.mm.sdk.openapi;

/** Plain text in a shared message. */
public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}

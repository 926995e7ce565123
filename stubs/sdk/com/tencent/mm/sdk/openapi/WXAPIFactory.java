// Stand-in for the WeChat Open SDK (libammsdk, package com.tencent.mm.sdk.openapi); not the real SDK.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Makes the IWXAPI. The WeChat app is not on this device, so the IWXAPI answers as the app would:
 * sendReq starts {@code <package>.wxapi.WXEntryActivity} with the reply in extras, and handleIntent
 * turns those extras back into a BaseResp. The signed-in WeChat user is the system property
 * "wechat.account" (default "wx_guest"); the auth code is {@code <account>.<random hex>}.
 */
public final class WXAPIFactory {
	static final String EXTRA_ERR_CODE = "_wxapi_errCode";
	static final String EXTRA_AUTH_CODE = "_wxapi_authCode";

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Intent reply = new Intent()
						.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
				if (req instanceof SendAuth.Req) {
					reply.putExtra(EXTRA_AUTH_CODE, System.getProperty("wechat.account", "wx_guest")
							+ "." + UUID.randomUUID().toString().replace("-", ""));
				} else if (req instanceof SendMessageToWX.Req) {
					SendMessageToWX.Req share = (SendMessageToWX.Req) req;
					reply.putExtra("scene", share.scene);
					if (share.message != null && share.message.mediaObject instanceof WXWebpageObject) {
						reply.putExtra("webpageUrl", ((WXWebpageObject) share.message.mediaObject).webpageUrl);
					}
				}
				context.startActivity(reply);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResp resp;
				if (intent.hasExtra(EXTRA_AUTH_CODE)) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.token = intent.getStringExtra(EXTRA_AUTH_CODE);
					resp = auth;
				} else {
					resp = new BaseResp();
				}
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
				handler.onResp(resp);
				return true;
			}
		};
	}
}

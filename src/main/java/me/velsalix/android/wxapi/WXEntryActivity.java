/*
 * A start screen with two animated buttons: phone login opens LoginActivity, and the WeChat button
 * sends an auth request through the IWXAPI. The SDK delivers results to onResp through
 * handleIntent in onCreate and onNewIntent. On success, the auth code is exchanged for an access
 * token (showInfo), then for the user profile (getWXInfo), then for an app login (getResult). Each
 * HTTP callback posts message 1, 2 or 3 to the handler to start the next step; message 3 saves
 * preferences and opens MainActivity. The static info, shareActivity and findActivity fields let
 * other screens have a successful response forwarded to their own handlers.
 */
package me.velsalix.android.wxapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.mivivio.util.log.CLog;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import java.util.HashMap;
import java.util.Map;

import me.velsalix.android.BaseActivity;
import me.velsalix.android.MainActivity;
import me.velsalix.android.MyApplication;
import me.velsalix.android.R;
import me.velsalix.android.entity.Login;
import me.velsalix.android.entity.WXInfo;
import me.velsalix.android.entity.WXUserInfo;
import me.velsalix.android.find.FindActivity;
import me.velsalix.android.json.Gsons;
import me.velsalix.android.json.Http;
import me.velsalix.android.json.Interfaces;
import me.velsalix.android.json.Methods;
import me.velsalix.android.login.LoginActivity;
import me.velsalix.android.template.ShareActivity;
import me.velsalix.android.util.Constant;
import me.velsalix.android.util.Help;

public class WXEntryActivity extends BaseActivity implements
		IWXAPIEventHandler {

	/**
	 * Used only in onResp, and only while info holds the matching class name.
	 */
	public static FindActivity findActivity;
	public static ShareActivity shareActivity;
	/**
	 * Reset to "info" after every response, so a routing choice applies to one response only.
	 */
	public static String info = "info";

	private IWXAPI api;

	private ImageView iv_weixin;
	private ImageView iv_phone;
	/**
	 * Filled from the SendAuth response token and sent as the code in showInfo.
	 */
	private String code = null;
	/**
	 * Raw body of the most recent HTTP callback; each step overwrites it.
	 */
	private String result;
	private WXInfo wxInfo;
	public WXUserInfo wxUserInfo;

	private Login login;

	public SharedPreferences preferences;
	public SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Translucent status and navigation bars are requested only on API 19 and up.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		}
		setTheme(R.style.Transparent);
		setContentView(R.layout.activity_start);
		// The API is created before init wires the buttons, so api exists when the WeChat button
		// is clicked; it also processes the launching intent.
		WXApi();
		init();

	}

	private void init() {
		iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
		iv_phone = (ImageView) findViewById(R.id.iv_phone);

		iv_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(WXEntryActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			}

		});

		iv_weixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				final SendAuth.Req req = new SendAuth.Req();
				// Asks for the user-info scope; the state string is sent with the request.
				req.scope = "snsapi_userinfo";
				req.state = "carjob_wx_login";
				api.sendReq(req);

			}
		});

		startWeixin();
		startPhone();

	}

	/**
	 * Writes the login content fields to the "UserInfo" preferences; commit writes synchronously.
	 */
	public static void setUserInfor(Context context, Login userInfor) {
		SharedPreferences preferences = context.getSharedPreferences(
				"UserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("uname", userInfor.getContent().getUname());
		editor.putString("headimg", userInfor.getContent().getHeadimg());
		editor.putString("token", userInfor.getContent().getToken());
		editor.putString("uid", userInfor.getContent().getUser_id());
		editor.putString("img", userInfor.getContent().getImg());

		editor.commit();
	}

	/**
	 * Also sets isWX to true, marking the saved profile as a WeChat one.
	 */
	public static void setWXUserInfor(Context context, WXUserInfo userInfor) {
		SharedPreferences preferences = context.getSharedPreferences(
				"WXUserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("nickname", userInfor.getNickname());
		editor.putString("headimgurl", userInfor.getHeadimgurl());
		editor.putBoolean("isWX", true);
		CLog.e("nickname:", userInfor.getNickname());
		CLog.e("headimgurl:", userInfor.getHeadimgurl());

		editor.commit();

	}

	/**
	 * Created with the activity on the main thread, so HTTP callbacks post here to run the next
	 * step or UI work: 1 after the token, 2 after the profile, 3 after the app login.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {

			switch (msg.what) {
			case 1:
				getWXInfo();

				break;

			case 2:
				// wxUserInfo was filled by getWXInfo just before message 2 was sent.
				getResult(wxUserInfo.getOpenid(), wxUserInfo.getNickname(),
						wxUserInfo.getHeadimgurl());

				break;
			case 3:
				String message_code = login.getMessage_code();
				String message = login.getMessage();

				// Only message_code "1" is treated as success; any other code shows the server
				// message as a toast.
				if (message_code.equals("1")) {
					Help.setLoginType(WXEntryActivity.this, "", "",
							wxUserInfo.getOpenid(), false, true,
							wxUserInfo.getNickname(), wxUserInfo.getHeadimgurl());
					// 保存用户信息
					setWXUserInfor(WXEntryActivity.this, wxUserInfo);
					setUserInfor(WXEntryActivity.this, login);

					Intent intent = new Intent(WXEntryActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
				} else {
					MyApplication.toastMsg(message);
				}

			}
		}
	};

	/**
	 * Sends empty username and password with the openid as key; the map keys, including
	 * "nikename", are sent exactly as written.
	 */
	private void getResult(String key, String nikename, String headimg) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", "");
		map.put("password", "");

		map.put("key", key);
		map.put("nikename", nikename);
		map.put("headimg", headimg);

		Log.e("nikename++++++++::", nikename);
		Log.e("headimg++++++++::", headimg);
		Interfaces.getInterfaceInfo(Http.http, Methods.LOGIN, map,
				new Interfaces.HttpCallBackListener() {
					@Override
					public void onFinish(String back) {

						result = back;
						login = Gsons.getLogin(result);
						// The body is parsed on the callback and the UI work is handed to the
						// handler.
						handler.sendEmptyMessage(3);

					}

					@Override
					public void onError(Exception e) {

					}

				});

	}

	/**
	 * handleIntent dispatches to onReq or onResp when the intent carries an SDK payload.
	 */
	private void WXApi() {
		api = WXAPIFactory.createWXAPI(this, Constant.APP_ID, true);
		api.registerApp(Constant.APP_ID);
		api.handleIntent(getIntent(), this);
	}

	public void sendWXMessage(boolean flag) {
		String text = "微信分享测试！！！！！";
		WXTextObject textObj = new WXTextObject();

		textObj.text = text;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = WXEntryActivity.buildTransaction("text");
		req.message = msg;

		// true posts to the timeline scene, false to a chat session; the text is fixed.
		req.scene = flag ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	private static String buildTransaction(final String type) {
		// Gives, for example, "text" followed by the current millisecond count; a null type gives
		// just the number.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private void startWeixin() {

		// Slides up from half the screen height while fading in over 4 s, slowing toward the end.
		Animation myAnimation_Translate = new TranslateAnimation(0, 0,
				MyApplication.Height / 2, 0);
		myAnimation_Translate.setDuration(4000);
		myAnimation_Translate.setInterpolator(new DecelerateInterpolator());

		Animation myAnimation_Alpha = new AlphaAnimation(0.0f, 1.0f);// 透明
		myAnimation_Alpha.setDuration(4000);
		myAnimation_Alpha.setInterpolator(new DecelerateInterpolator());

		AnimationSet set = new AnimationSet(false);

		set.addAnimation(myAnimation_Translate);
		set.addAnimation(myAnimation_Alpha);
		iv_weixin.startAnimation(set);

	}

	private void startPhone() {
		// Starts 50 px higher than the WeChat button; only the slide has the 1000 ms start offset,
		// so the fade begins immediately. With Height 1920 it starts 910 px down.
		Animation myAnimation_Translate = new TranslateAnimation(0, 0,
				MyApplication.Height / 2 - 50, 0);
		myAnimation_Translate.setDuration(3000);
		myAnimation_Translate.setInterpolator(new DecelerateInterpolator());
		myAnimation_Translate.setStartOffset(1000);
		Animation myAnimation_Alpha = new AlphaAnimation(0.0f, 1.0f);// 透明
		myAnimation_Alpha.setDuration(3000);
		myAnimation_Alpha.setInterpolator(new DecelerateInterpolator());
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(myAnimation_Alpha);
		set.addAnimation(myAnimation_Translate);

		iv_phone.startAnimation(set);
	}

	/**
	 * Needs wxInfo from showInfo; the parsed profile is also published to Help.wxUserInfo.
	 */
	private void getWXInfo() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", wxInfo.getAccess_token());
		map.put("openid", wxInfo.getOpenid());
		Interfaces.getInterfaceInfo(Http.WXHttp1, Methods.WXUSERINFO, map,
				new Interfaces.HttpCallBackListener() {
					@Override
					public void onFinish(String back) {

						result = back;
						wxUserInfo = Gsons.getWXUserInfo(result);
						Help.wxUserInfo = wxUserInfo;

						Log.e("wxUserInfo:", wxUserInfo.toString());

						handler.sendEmptyMessage(2);
					}

					@Override
					public void onError(Exception e) {

					}

				});
	}

	/**
	 * Exchanges the auth code for wxInfo using the app id, secret and the authorization_code grant
	 * type.
	 */
	private void showInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("appid", Constant.APP_ID);
		map.put("secret", Constant.AppSecret);
		map.put("code", code);
		map.put("grant_type", "authorization_code");

		Interfaces.getInterfaceInfo(Http.WXHttp, Methods.WXACCESS, map,
				new Interfaces.HttpCallBackListener() {
					@Override
					public void onFinish(String back) {

						result = back;
						wxInfo = Gsons.getWXInfo(result);
						handler.sendEmptyMessage(1);
					}

					@Override
					public void onError(Exception e) {

					}

				});

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent returning the latest intent before the SDK processes it.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		default:
			break;
		}

	}

	@Override
	public void onResp(BaseResp resp) {
		// This local int holds a string resource id for the toast and shadows the String field of
		// the same name.
		int result = 0;

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			Log.e("sucess!!!!!!!!!!", "sucuess!!!!!!!");
			try {
				// A response that is not a SendAuth.Resp, such as a share result, throws on the
				// cast and is caught, so it skips the token exchange.
				code = ((SendAuth.Resp) resp).token;
				showInfo();

			} catch (Exception e) {

			}

			// Forwards success to the screen that set info: message 0 to ShareActivity, 4 to
			// FindActivity.
			if (info.equals("ShareActivity")) {
				Message m = new Message();
				m.what = 0;
				Log.e("sucess2222", "sucuess222222222");

				shareActivity.handler.sendMessage(m);
			} else if (info.equals("FindActivity")) {
				Message m = new Message();
				m.what = 4;
				Log.e("sucess2222", "sucuess222222222");

				findActivity.handler.sendMessage(m);

			}

			MyApplication.toastMsg(result);
			// The token chain started by showInfo continues in its callbacks after this finish
			// call.
			finish();
			break;

		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			Log.e("11111111", result + "");
			MyApplication.toastMsg(result);
			finish();
			break;

		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			Log.e("2222222222", result + "");
			MyApplication.toastMsg(result);
			finish();
			break;

		default:
			result = R.string.errcode_unknown;
			Log.e("33333333333333", result + "");
			MyApplication.toastMsg(result);
			finish();
			break;
		}
		// Runs for every error code, after the branch has finished the activity.
		info = "info";

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the per-login state so a finished instance holds no tokens or profiles.
		code = null;
		result = null;
		api = null;
		wxInfo = null;
		wxUserInfo = null;
		login = null;
	}

}

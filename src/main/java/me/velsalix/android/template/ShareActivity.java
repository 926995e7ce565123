/*
 * Shows a locally saved template's preview page in a WebView and lets the user share its link to
 * WeChat chat or timeline or to QQ, or save it as a draft. onCreate reads the login token from the
 * "UserInfo" preferences and the url, path and share_url extras, loads the template JSON from the
 * SD folder named by path, sets up the WebView and inflates a bottom popup menu whose icons all
 * route to onClick. Two toggles, isOut and isOpen, hold menu state. isOpen decides whether a
 * finished QQ share or handler message 0 first posts the token and path to the server or goes
 * straight to the user space. A successful server reply marks the template's isDraft as "1" and
 * rewrites its JSON, while the draft button writes "0".
 */
package me.velsalix.android.template;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.mivivio.util.log.CLog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.velsalix.android.AppManager;
import me.velsalix.android.BaseActivity;
import me.velsalix.android.MyApplication;
import me.velsalix.android.R;
import me.velsalix.android.entity.Base;
import me.velsalix.android.json.Gsons;
import me.velsalix.android.json.Http;
import me.velsalix.android.json.Interfaces;
import me.velsalix.android.json.Methods;
import me.velsalix.android.model.template.Element;
import me.velsalix.android.model.template.Page;
import me.velsalix.android.model.template.Template;
import me.velsalix.android.user.UserActivity;
import me.velsalix.android.util.ChangeDialog;
import me.velsalix.android.util.Constant;
import me.velsalix.android.util.FileUtil;
import me.velsalix.android.util.Help;
import me.velsalix.android.util.ProgressDialogUtils;
import me.velsalix.android.util.Util;
import me.velsalix.android.wxapi.WXEntryActivity;

/**
 * 模板预览与分享
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {
	/** 预览 */
	private WebView webView = null;
	/** 下方弹窗 */
	private PopupWindow menu = null;
	/**
	 * Stays 1 because nothing here changes it, so share always puts the logo under the "imageUrl"
	 * key rather than "imageLocalUrl".
	 */
	private int shareType = 1;
	/** QQ */
	private Tencent mTencent;
	/** 微信客户端API实现类的引用 */
	private IWXAPI api;
	/** 缩略图的大小 */
	private final int THUMB_SIZE = 150;

	/**
	 * Created by onPageStarted and removed by onPageFinished. The utility is handed the current
	 * instance and its return value is stored back here.
	 */
	private AlertDialog mProgressDialog;

	/**
	 * Page loaded into the WebView for the preview.
	 */
	private String strUrl = "";
	/**
	 * Template folder and file name under the SD "Me/" directory, and also the id posted to the
	 * server.
	 */
	private String strPath = "";
	/**
	 * Link sent to both WeChat and QQ as the share target.
	 */
	private String strShareUrl = "";
	private ImageView iv_left;
	private ImageView ic_share;
	private String token;
	private ImageView iv_down;
	private ImageView iv_out;
	private ImageView iv_open;
	private ImageView ic_qq_wok;
	private ImageView ic_qq;
	private ImageView ic_weixin_friends;
	private ImageView ic_weixin;
	private ImageView ic_draft;
	/**
	 * Draft confirm dialog. Both of its callbacks dismiss it.
	 */
	private AlertDialog mDialog;
	/**
	 * Set together with result on the network callback before message 1 is sent, so the handler
	 * reads them after they are filled.
	 */
	private Base base;
	private String result;
	/**
	 * Parsed once in onCreate, then edited and serialized again by the handler and by the draft
	 * confirm.
	 */
	private Template template = null;
	/** 是否公开 */
	private boolean isOut;
	/** 发送回小助手 */
	private boolean isOpen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status bar flag exists only from API 19 onward.
		if (Build.VERSION.SDK_INT >= 19) 
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_share);
		// The token is an empty string when none is saved, and it is passed on to the server as it
		// is.
		SharedPreferences pref = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		token = pref.getString("token", "");
		strUrl = getIntent().getStringExtra("url");
		strPath = getIntent().getStringExtra("path");
		strShareUrl = getIntent().getStringExtra("share_url");
		CLog.e(this, strUrl);
		// Must follow the read of strPath, because the JSON file path is built from it.
		template = getTemplate();
		init();
		initMenu();
	}

	/**
	 * 跳转到空间页面
	 */
	private void jump() {
		AppManager.getAppManager().finishActivity(MusicSelectActivity.class);
		AppManager.getAppManager().finishActivity(TemplateActivity.class);
		AppManager.getAppManager().finishActivity(DownloadActivity.class);
		Intent intent = new Intent(this, UserActivity.class);
		startActivity(intent);
		this.finish();

	}

	/**
	 * 获取模板信息
	 * 
	 * @return
	 */
	private Template getTemplate() {
		Template template = null;
		// Example: strPath "42" gives SDPath + "Me/42/tp_42_json.txt".
		String filePath = Help.getSDPath() + "Me/" + strPath + "/" + "tp_" + strPath + "_json.txt";

		try {
			File file = new File(filePath);
			FileInputStream is = new FileInputStream(file);
			// The buffer is sized by available() and filled with one read, then decoded with the
			// platform default charset.
			byte[] b = new byte[is.available()];
			is.read(b);
			is.close();
			String result = new String(b);
			template = Gsons.getTemplate(result);
		} catch (Exception e) {
			// A missing or unreadable file is only printed, and null is returned.
			e.printStackTrace();
		}
		return template;

	}

	private void init() {
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);
		ic_share = (ImageView) findViewById(R.id.ic_share);
		ic_share.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.web_view);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Shown on every page start, including the reload done in onPause.
				mProgressDialog = ProgressDialogUtils.getInstance().showProgressDialog(mProgressDialog, ShareActivity.this);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (mProgressDialog != null) {
					ProgressDialogUtils.getInstance().removeProgressDialog(mProgressDialog);
				}
				super.onPageFinished(view, url);
			}
		});
		// 禁用硬件加速
		try {
			// setLayerType is called by reflection with a software layer, which turns off hardware
			// acceleration for this view. If it fails, the view keeps its default layer type.
			Method method = WebView.class.getMethod("setLayerType", new Class[] { int.class, Paint.class });
			method.setAccessible(true);
			method.invoke(webView, View.LAYER_TYPE_SOFTWARE, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 延迟加载网络图片
		Handler handle = new Handler();
		// Network images are blocked below and unblocked after 1000 ms, so the page's text and
		// layout can render before its remote images load.
		handle.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (webView != null) // the screen may have closed within the second
					webView.getSettings().setBlockNetworkImage(false);
			}
		}, 1000);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setBlockNetworkImage(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setSupportZoom(false);
		// Loading comes after every setting, so they all apply to the first page.
		webView.loadUrl(strUrl);
	}

	/**
	 * 发送给小助手
	 */
	private void getResult(String token, String id) {

		// The id sent is the template folder name strPath.
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("id", id);
		// onFinish stores the raw reply and its parsed Base, then hands off to the main thread
		// through message 1.
		Interfaces.getInterfaceInfo(Http.http, Methods.OPEN_VELSALIX, map, new Interfaces.HttpCallBackListener() {
			@Override
			public void onFinish(String back) {
				result = back;
				Log.e("fdfdfds", result);
				base = Gsons.getBase(result);
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onError(Exception e) {

			}
		});
	};

	/**
	 * Runs on the main thread. Message 0 follows the same isOpen branch as the QQ result in
	 * onActivityResult.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Log.e("sucess!!!!!!!!!!", "测试成功！！！！");
				if (isOpen) {
					getResult(token, strPath);
				} else {
					jump();
				}

			} else if (msg.what == 1) {
				String message_code = base.getMessage_code();
				String message = base.getMessage();
				// A code of "1" counts as success: the template is marked isDraft "1", written
				// back under strPath and the user is sent on. Any other code only shows the server
				// message and stays on this screen.
				if (message_code.equals("1")) {
					template.getObj().setIsDraft("1");
					Gson gson = new Gson();
					String json = gson.toJson(template);
					if (!FileUtil.writeFileToSD(strPath, json)) {
						CLog.e(this, "写出json文件失败！！！");
					}
					jump();
				} else {

					MyApplication.toastMsg(message);
				}
			}
		}
	};

	/** 初始化菜单 */
	private void initMenu() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.menu_share, null);
		menu = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// An empty background drawable lets outside touches and the back key dismiss the popup.
		menu.setBackgroundDrawable(new BitmapDrawable());
		menu.setOutsideTouchable(true);
		menu.setFocusable(true);
		menu.setAnimationStyle(R.style.client_menu_anim);
		// Every way of closing the popup restores full window opacity.
		menu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backNormal();
			}
		});
		iv_down = (ImageView) view.findViewById(R.id.iv_down);
		iv_down.setOnClickListener(this);
		iv_out = (ImageView) view.findViewById(R.id.iv_out);
		iv_out.setOnClickListener(this);
		iv_open = (ImageView) view.findViewById(R.id.iv_open);
		iv_open.setOnClickListener(this);
		ic_qq_wok = (ImageView) view.findViewById(R.id.ic_qq_wok);
		ic_qq_wok.setOnClickListener(this);
		ic_qq = (ImageView) view.findViewById(R.id.ic_qq);
		ic_qq.setOnClickListener(this);
		ic_weixin_friends = (ImageView) view.findViewById(R.id.ic_weixin_friends);
		ic_weixin_friends.setOnClickListener(this);
		ic_weixin = (ImageView) view.findViewById(R.id.ic_weixin);
		ic_weixin.setOnClickListener(this);
		ic_draft = (ImageView) view.findViewById(R.id.ic_draft);
		ic_draft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			ShareActivity.this.finish();
			break;
		case R.id.ic_share:
			// Toggles the menu. Calling onDismiss after dismiss restores opacity, which the
			// dismiss listener also does.
			if (menu.isShowing()) {
				menu.dismiss();
				onDismiss();
			} else {
				popMenu();
			}
			break;
		case R.id.ic_qq_wok:
			// A new QQ instance is created on each tap. share(true) adds cflag 1, and the QQ
			// button below passes false.
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
			share(true);
			break;
		case R.id.ic_weixin:
			// The API must be created and registered before sendWXMessage uses it. false targets a
			// chat session and true the timeline.
			WXApi();
			sendWXMessage(false);
			break;
		case R.id.ic_weixin_friends:
			WXApi();
			sendWXMessage(true);
			break;
		case R.id.ic_qq:
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
			share(false);
			break;
		case R.id.ic_draft:
			// Confirm marks the template isDraft "0", writes it, closes the dialog and jumps to
			// the user space. Cancel only closes the dialog.
			mDialog = ChangeDialog.getInstance(this, new ChangeDialog.MakeSureDeleteListener() {
				@Override
				public void confirm() {
					template.getObj().setIsDraft("0");
					Gson gson = new Gson();
					String json = gson.toJson(template);
					if (!FileUtil.writeFileToSD(strPath, json)) {
						CLog.e(this, "写出json文件失败！！！");
					}
					mDialog.dismiss();
					jump();
				}

				@Override
				public void cancel() {
					mDialog.dismiss();
				}
			}, "保存", "是否保存该模板！");
			break;
		case R.id.iv_out:
			// Only the flag and its icon change here.
			if (isOut) {
				isOut = false;
				iv_out.setImageResource(R.drawable.ic_preview_off);
			} else {
				isOut = true;
				iv_out.setImageResource(R.drawable.ic_preview_open);
			}
			break;
		case R.id.iv_open:
			// Read after a QQ share returns and on handler message 0, to decide whether to post to
			// the server first.
			if (isOpen) {
				isOpen = false;
				iv_open.setImageResource(R.drawable.ic_preview_off);
			} else {
				isOpen = true;
				iv_open.setImageResource(R.drawable.ic_preview_open);
			}
			break;
		case R.id.iv_down:
			menu.dismiss();
			onDismiss();
			break;
		default:
			break;
		}

	}

	/** 微信api */
	private void WXApi() {
		// Built again on each WeChat tap using Constant.APP_ID, with signature checking on.
		api = WXAPIFactory.createWXAPI(ShareActivity.this, Constant.APP_ID, true);
		api.registerApp(Constant.APP_ID);
	}

	/**
	 * 获取分享缩略图
	 * 
	 * @return
	 */
	private Bitmap getLoadBitmap() {
		Template template = null;
		// Reads the template from disk again and uses only its first page.
		template = getTemplate();
		Page pageInfo = template.getList().get(0);
		List<Element> eles = pageInfo.getElements();
		String path = "";
		for (Element ele : eles) {
			// Only elements whose css is_edit equals "1" count, and the last such element wins. If
			// none match, path stays empty.
			if (ele.getCss().getIs_edit() != null && ele.getCss().getIs_edit().equals("1")) {
				path = FileUtil.getSplitFileName(Help.getSDPath() + "Me/" + strPath + ele.getProperties().getSrc());
			}
		}
		Log.d("path::", path);
		Bitmap bit = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A sample size of 2 halves each side, so a 1200x800 image decodes as 600x400 before it is
		// cropped and scaled to a THUMB_SIZE square.
		opts.inSampleSize = 2;
		bit = BitmapFactory.decodeFile(path, opts);
		bit = Util.centerSquareScaleBitmap(bit, THUMB_SIZE);
		return bit;
	}

	/**
	 * 发送微信消息
	 */
	public void sendWXMessage(boolean circle_friends) {
		// Static fields tell the WeChat callback activity that the share came from here and give
		// it this activity.
		WXEntryActivity.info = "ShareActivity";
		WXEntryActivity.shareActivity = ShareActivity.this;
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = strShareUrl;
		SharedPreferences sp = getSharedPreferences("Wedding", Context.MODE_PRIVATE);
		final String groom_name = sp.getString("groom_name", "");
		final String bride_name = sp.getString("bride_name", "");
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;
		// Names come from the "Wedding" preferences. If they were never saved, both are empty and
		// only the joining text remains.
		msg.title = groom_name + "和" + bride_name + "的婚礼邀请";
		msg.description = "我们要结婚了！诚挚邀请您的光临。点击看看请柬吧~";
		Bitmap bmp = getLoadBitmap();
		// The bitmap is recycled once it is compressed, so it must not be used after this line.
		msg.thumbData = bmpToByteArray(bmp, true);
		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Example: "webpage" followed by the current millis, such as "webpage123".
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = circle_friends ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);

	}

	/**
	 * 转换图片
	 * 
	 * @param bmp
	 * @param needRecycle
	 * @return
	 */
	private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// JPEG at quality 100. The bytes are taken from the stream before it is closed, and a
		// close failure is only printed.
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@SuppressWarnings("static-access")
	private static String buildTransaction(final String type) {
		// A null type gives just the millisecond string.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * 发送qq,qq空间
	 * 
	 * @param isWorkplace
	 */
	private void share(boolean isWorkplace) {
		final ShareListener myListener = new ShareListener();
		SharedPreferences sp = getSharedPreferences("Wedding", Context.MODE_PRIVATE);
		String groom_name = sp.getString("groom_name", "");
		String bride_name = sp.getString("bride_name", "");

		final Bundle params = new Bundle();
		String imgUrl = "http://api.example/Uploads/apps/logo.png";
		// req_type 1 with a title, summary, target link and image makes a link-style share.
		params.putInt("req_type", 1);
		params.putString("title", groom_name + "和" + bride_name + "的婚礼邀请");
		params.putString("summary", "我们要结婚了！诚挚邀请您的光临。点击看看请柬吧~");
		params.putString("targetUrl", strShareUrl);
		params.putString(shareType == 5 ? "imageLocalUrl" : "imageUrl", imgUrl);
		params.putString("appName", "柬讯");
		if (isWorkplace) {
			// cflag is added only for the isWorkplace button. The other QQ button sends without
			// it.
			params.putInt("cflag", 1);
		}
		mTencent.shareToQQ(ShareActivity.this, params, myListener);

	}

	/**
	 * QQ回调
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 10103 is the request code whose result goes to the QQ SDK. Afterwards the isOpen branch
		// runs whatever the share outcome was.
		if (requestCode == 10103) {
			Tencent.onActivityResultData(requestCode, resultCode, data, new ShareListener());
			if (isOpen) {
				getResult(token, strPath);
			} else {
				jump();
			}
		} else if (requestCode == 0 && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// For request code 0 with picked data, the uri is resolved through Util.getPath.
			Uri uri = data.getData();
			Util.getPath(this, uri);
		}

	}

	/**
	 * Shows a toast for each outcome. Errors are passed to the toast helper with the extra "e"
	 * argument.
	 */
	private class ShareListener implements IUiListener {

		@Override
		public void onCancel() {
			Util.toastMessage(ShareActivity.this, "onCancel: ");
		}

		@Override
		public void onComplete(Object response) {
			Util.toastMessage(ShareActivity.this, "onComplete: " + response.toString());
		}

		@Override
		public void onError(UiError e) {
			Util.toastMessage(ShareActivity.this, "onError: " + e.errorMessage, "e");
		}

	}

	private void popMenu() {
		// Anchored at the bottom of the window through the ll_tracking_detail view, then the rest
		// of the window is dimmed.
		menu.showAtLocation((View) findViewById(R.id.ll_tracking_detail), Gravity.BOTTOM, 0, 0);
		backGrey();
	}

	private void backGrey() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// 0.4 dims the whole activity window while the menu is open.
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
	}

	private void backNormal() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1;
		getWindow().setAttributes(lp);
	}

	/**
	 * Public hook used after a manual dismiss. It does the same as backNormal.
	 */
	public void onDismiss() {
		backNormal();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.removeAllViews();
		webView.destroy();
		// Nulled so the delayed image runnable skips the view once it has been destroyed.
		webView = null;
		System.gc();
	}

	@Override
	protected void onPause() {
		if (webView != null)
			webView.reload();
		super.onPause();
	}

}

/*
 * A settings screen that opens the about and feedback screens, shows and clears the size of two
 * cache folders, checks for a new app version, logs the user out, and shares a web page to WeChat
 * or QQ from a bottom popup. The version check stores its parsed reply in the version field and
 * then posts message 1, and the handler reads that field on the activity's thread, so the parse
 * must come first. While the share popup is shown the window is dimmed, and every dismissal
 * restores it. The static WeChat api is created on a share tap and is also used by onNewIntent.
 */
package me.velsalix.android.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.mivivio.util.log.CLog;
import com.tencent.connect.common.Constants;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.ConstantsAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Log;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import me.velsalix.android.BaseActivity;
import me.velsalix.android.MyApplication;
import me.velsalix.android.R;
import me.velsalix.android.entity.Version;
import me.velsalix.android.json.Gsons;
import me.velsalix.android.json.Http;
import me.velsalix.android.json.Interfaces;
import me.velsalix.android.json.Interfaces.HttpCallBackListener;
import me.velsalix.android.json.Methods;
import me.velsalix.android.login.WelcomeActivity;
import me.velsalix.android.util.ChangeDialog;
import me.velsalix.android.util.ChangeDialog.MakeSureDeleteListener;
import me.velsalix.android.util.Constant;
import me.velsalix.android.util.FileUtil;
import me.velsalix.android.util.Help;
import me.velsalix.android.util.UpdateService;
import me.velsalix.android.util.Util;
import me.velsalix.android.util.Versition;
import me.velsalix.android.wxapi.WXEntryActivity;

public class SetActivity extends BaseActivity implements OnClickListener,
		IWXAPIEventHandler {
	private View rl_feedback, rl_about, rl_clean, rl_share, rl_version;
	private TextView tv_title, tv_size;
	private ImageView iv_left;
	private Button btn_exit;
	private AlertDialog mDialog;
	private PopupWindow menu = null;
	private ImageView ic_weixin, iv_down, ic_weixin_friends, ic_qq_wok, ic_qq;
	private Version version;
	private String result, token;
	/**
	 * Only read in share(), where the value 5 would pick the local-image key; while it stays 1 the
	 * remote image URL key is used.
	 */
	private int shareType = 1;
	/**
	 * Assigned only in WXApi(); onNewIntent dereferences it, so a WeChat share must have run
	 * before a new intent arrives.
	 */
	private static IWXAPI api;
	/**
	 * Edge length in pixels of the square thumbnail sent with WeChat shares.
	 */
	private final int THUMB_SIZE = 150;
	/**
	 * The two folders that init() measures and that the clean dialog deletes; both paths are fixed
	 * when the activity object is built.
	 */
	private File picFile = new File(Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/VelsaLix/Pic");
	private File downloadFile = new File(Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/VelsaLix/Download");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 透明状态栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// 透明导航栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		setContentView(R.layout.activity_set);
		initMenu();
		init();
	}

	private void init() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.set);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);
		btn_exit = (Button) findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(this);
		rl_feedback = findViewById(R.id.rl_feedback);
		rl_feedback.setOnClickListener(this);
		rl_about = findViewById(R.id.rl_about);
		rl_about.setOnClickListener(this);
		rl_clean = findViewById(R.id.rl_clean);
		rl_clean.setOnClickListener(this);
		rl_share = findViewById(R.id.rl_share);
		rl_share.setOnClickListener(this);
		rl_version = findViewById(R.id.rl_version);
		rl_version.setOnClickListener(this);
		tv_size = (TextView) findViewById(R.id.tv_size);
		try {
			// Byte totals are divided by 1024 twice to get MB, e.g. 3,145,728 and 1,572,864 bytes
			// give 3.0 and 1.5, which getTwoDecimal turns into "4.5", shown as "4.5 MB".
			tv_size.setText(getTwoDecimal(String.valueOf(getFileSize(picFile) / 1024.0 / 1024.0),
											String.valueOf(getFileSize(downloadFile) / 1024.0 / 1024.0)) + " MB");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取文件夹大小
	 * @param f 
	 * @throws Exception
	 */
	public double getFileSize(File f) throws Exception {
		// Only direct children are summed, with no recursion into subfolders; a missing or empty
		// folder makes listFiles return null or an empty array, so the result is 0.
		double size = 0;
		File flist[] = f.listFiles();
		if (flist != null && flist.length > 0) {
			for (int i = 0; i < flist.length; i++) {
				size += flist[i].length();
				CLog.i(this, flist[i].getName());
			}
			return size;
		}
		return size;
	}
	
	public String getTwoDecimal(String aa, String bb) {
		try{
			// Each input is rounded to two places, the sum is rounded again and converted back
			// through a double, so trailing zeros are dropped: 1.2 and 0.3 give "1.5", not "1.50";
			// on NumberFormatException the first argument comes back unchanged.
			DecimalFormat df = new DecimalFormat("0.00");// 格式化小数，不足的补0
			BigDecimal aaa = new BigDecimal(aa);
			BigDecimal bbb = new BigDecimal(bb);
			String db1 = df.format(aaa);// 返回的是String类型
			String db2 = df.format(bbb);// 返回的是String类型
			double a = Double.valueOf(db1);
			double b = Double.valueOf(db2);
			double c = Double.valueOf(df.format(a + b));
			aa = c + "";
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
	
		return aa;
	}
	

	private void initMenu() {
		LayoutInflater mLayoutInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.menu_share_apk, null);
		
		// The popup spans the full width and is as tall as the inflated share layout.
		menu = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// A background drawable is set so that outside touches and the back key can dismiss the
		// focusable popup.
		menu.setBackgroundDrawable(new BitmapDrawable());  
		
		menu.setOutsideTouchable(true);
		menu.setFocusable(true);
		menu.setAnimationStyle(R.style.client_menu_anim);

		// Any dismissal, including outside taps, restores full window opacity.
		menu.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backNormal();
			}
		});

		iv_down = (ImageView) view.findViewById(R.id.iv_down);
		iv_down.setOnClickListener(this);

		ic_qq_wok = (ImageView) view.findViewById(R.id.ic_qq_wok);
		ic_qq_wok.setOnClickListener(this);
		
		ic_qq = (ImageView) view.findViewById(R.id.ic_qq);
		ic_qq.setOnClickListener(this);
		
		ic_weixin_friends = (ImageView) view.findViewById(R.id.ic_weixin_friends);
		ic_weixin_friends.setOnClickListener(this);
		
		ic_weixin = (ImageView) view.findViewById(R.id.ic_weixin);
		ic_weixin.setOnClickListener(this);

		iv_down = (ImageView) view.findViewById(R.id.iv_down);
		iv_down.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.rl_about:
			Intent toAbout = new Intent(SetActivity.this, AboutActivity.class);
			startActivity(toAbout);
			break;
		case R.id.rl_feedback:
			Intent toFeedback = new Intent(SetActivity.this, FeedbackActivity.class);
			startActivity(toFeedback);
			break;
		case R.id.rl_share:
			// A second tap on the share row closes the open popup instead of showing it again.
			if(menu.isShowing()){
				menu.dismiss();
				this.onDismiss();
				return;
			}
			popMenu();
			break;
		case R.id.rl_version:
			getResult();//检查版本
			break;
		case R.id.rl_clean:
			// Confirm deletes both cache folders, but only builds their paths when external
			// storage is mounted, then refreshes the size label.
			mDialog = ChangeDialog.getInstance(SetActivity.this, new MakeSureDeleteListener() {
				@Override
				public void confirm() {
					String url = "";
					String url1 = "";
					boolean sdCardExist = Environment.getExternalStorageState()
							.equals(android.os.Environment.MEDIA_MOUNTED);
					if (sdCardExist) {
						File sdDir = null;
						sdDir = Environment.getExternalStorageDirectory();
						url = sdDir.toString() + "/VelsaLix/Pic";
						url1 = sdDir.toString() + "/VelsaLix/Download";
					}

					File file = new File(url);
					FileUtil.delete(file);

					File file1 = new File(url1);
					FileUtil.delete(file1);
					MyApplication.toastMsg("清除缓存成功!");
					mDialog.dismiss();
					// The size is measured again so the label matches what is left on disk.
					try {
						tv_size.setText(getTwoDecimal(String.valueOf(getFileSize(picFile) / 1024.0 / 1024.0),
										String.valueOf(getFileSize(downloadFile) / 1024.0 / 1024.0)) + " MB");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void cancel() {
					mDialog.dismiss();
				}
			}, "清除缓存", "清除下载的模板和缓存的图片");
			break;
		case R.id.btn_exit:
			mDialog = ChangeDialog.getInstance(SetActivity.this, new MakeSureDeleteListener() {
				@Override
				public void confirm() {

					// Stored login fields are cleared, and CLEAR_TASK with NEW_TASK drops the
					// whole back stack before the welcome screen opens.
					Help.setLoginType(SetActivity.this, "", "", "", false, false, "", "");
					Intent intent = new Intent(SetActivity.this,
							WelcomeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}

				@Override
				public void cancel() {
					mDialog.dismiss();

				}
			}, "注销", "确定注销当前帐号吗？");
			break;
			
		case R.id.ic_qq_wok://分享到QQ空间
			// A QQ instance is made on each tap; share(true) sends to Qzone.
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
			share(true);
			break;
			
		case R.id.ic_weixin://分享微信
			// WXApi() must run before sendWXMessage, which uses the api it registers.
			WXApi();
			sendWXMessage(false);
			break;

		case R.id.ic_weixin_friends://分享朋友圈
			WXApi();
			sendWXMessage(true);
			break;

		case R.id.ic_qq://分享到QQ
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
			share(false);
			break;
			
		case R.id.iv_down:
			menu.dismiss();
			this.onDismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * 弹出框
	 */
	private void showDialogVersion() {
		mDialog = ChangeDialog.getInstance(SetActivity.this, new MakeSureDeleteListener() {
			@Override
			public void confirm() {
				Intent intent = new Intent(SetActivity.this, UpdateService.class);
				// The download URL comes from the version field that getResult() filled in, so
				// this dialog is only shown after a successful check.
				intent.putExtra("url", version.getContent().getApp_url());
				startService(intent);
				mDialog.dismiss();
			
			}
			@Override
			public void cancel() {
				mDialog.dismiss();
			}
		}, "柬讯V2.1更新了", "新增红包,表达心意.\n新增清单,新人献礼.");
	}

	/**
	 * 检查版本接口
	 */
	private void getResult() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("ff", "Uffr");
		// onFinish parses the reply into version before posting message 1, because the handler
		// reads that field; onError is empty, so a failed request gives no feedback.
		Interfaces.getInterfaceInfo(Http.http, Methods.VERSION, map, new HttpCallBackListener() {
			@Override
			public void onFinish(String back) {
				result = back;
				Log.e("result::", result);
				version = Gsons.getVersion(result);
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onError(Exception e) {

			}
		});
	}

	/**
	 * Built without a Looper argument, so it handles messages on the thread that creates the
	 * activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String message_code = version.getMessage_code();
				String message = version.getMessage();
				// A message_code of "1" leads to a version comparison; any other code shows the
				// server's message text.
				if(message_code.equals("1")){
					if(Versition.newVersion(version.getContent().getApp_version())){
						showDialogVersion();
					}else{
						MyApplication.toastMsg("已经是最新版本");
					}
				}else{
					MyApplication.toastMsg(message);
				}
				break;
			}
		}
	};

	/**
	 * 弹出分享内容
	 */
	private void popMenu() {
		// The anchor view only supplies the window token; the popup sits at the bottom of the
		// screen.
		menu.showAtLocation((View) findViewById(R.id.ll_tracking_detail), Gravity.BOTTOM, 0, 0);
		backGrey();
	}
	
	/**
	 * Dims the activity window to 40% opacity while the share popup is open.
	 */
	private void backGrey(){
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
	}
	
	private void backNormal(){
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
	}
	
	/**
	 * Called after explicit dismissals; the dismiss listener also restores opacity, and setting
	 * alpha to 1 twice has the same effect as once.
	 */
	public void onDismiss() {
		backNormal();
	}
	
	/**
	 * 微信 
	 */
	private void WXApi(){
		api = WXAPIFactory.createWXAPI(SetActivity.this, Constant.APP_ID, true);
		api.registerApp(Constant.APP_ID);
		api.handleIntent(getIntent(), this);
	}
	
	/**
	 * 微信发送请求到微信，等待微信返回onResp
	 */
	public void sendWXMessage(boolean circle_friends) {
		CLog.e("微信分享：：：：", "ffff");
		// The static info field is set before the request goes out.
		WXEntryActivity.info = "SetActivity";
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://www.invite-app.example";
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;
		msg.title = "柬讯";
		msg.description = "柬讯，专业婚礼请柬";

		// The logo is scaled to a 150-pixel square and the full bitmap is recycled; the thumbnail
		// is recycled inside bmpToByteArray.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,THUMB_SIZE, true);
		bmp.recycle();
		msg.thumbData = bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// true posts to the WeChat timeline, false to a chat session.
		req.scene = circle_friends?SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/**
	 * 将图片压缩为JPEG字节数组
	 * @param bmp
	 * @param needRecycle
	 * @return
	 */
	private byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Compression at full JPEG quality has to happen before recycling, since a recycled bitmap
		// can no longer be read.
		bmp.compress(CompressFormat.JPEG, 100, output);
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

	/**
	 * 用类型加当前时间生成一个事务标识
	 */
	private static String buildTransaction(final String type) {
		// Gives the type followed by the current millisecond count, e.g. "webpage" plus that
		// number, or just the number when the type is null.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/****
	 * qq分享
	 */
	private Tencent mTencent;

	/**
	 * 分享
	 */
	@SuppressWarnings("deprecation")
	private void share(boolean toQzone) {
		IUiListener mIUiListener = new ShareListener();
		Bundle params = new Bundle();
		// 判断下分享的类型
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
				QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		// 要分享的标题
		params.putString(QQShare.SHARE_TO_QQ_TITLE, "柬讯");
		// 要分享的摘要
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "柬讯，专业婚礼请柬");
		// 点击后跳转的链接
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,
				"http://www.invite-app.example");
		// 要分享的图片链接
		params.putString(shareType == 5 ? QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL : QQShare.SHARE_TO_QQ_IMAGE_URL, "http://api.invite-app.example/Uploads/apps/logo.png");
		// 应用名称
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "柬讯");
		// The extra flag set to 1 sends the share to Qzone; without it the default QQ share is
		// used.
		if (toQzone) {
			params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 1);
		}
		mTencent.shareToQQ(SetActivity.this, params, mIUiListener);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// QQ share results come back through this callback and go to a new ShareListener, which
		// shows a toast.
		if (requestCode == Constants.REQUEST_QQ_SHARE) {
			Tencent.onActivityResultData(requestCode,resultCode,data,new ShareListener());
		}
		else if (requestCode == 0 && resultCode == RESULT_OK) {
			if (data != null && data.getData() != null) {
				Uri uri = data.getData();
				Util.getPath(this, uri);
			}
		}
		
	}
	
	/**
	 * Each QQ share outcome is shown as a toast, and errors include the SDK's message.
	 */
	private class ShareListener implements IUiListener {
		@Override
		public void onCancel() {
			Util.toastMessage(SetActivity.this, "onCancel: ");
		}

		@Override
		public void onComplete(Object response) {
			Util.toastMessage(SetActivity.this, "onComplete: " + response.toString());
		}

		@Override
		public void onError(UiError e) {
			Util.toastMessage(SetActivity.this, "onError: " + e.errorMessage, "e");
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is called so that later getIntent() calls, such as in WXApi, see the latest
		// intent.
		setIntent(intent);
		api.handleIntent(intent, this);
		
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			break;
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			// 该消息用于向第三方微信发送消息，当前微信会将处理结果返回给第三方
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResp(BaseResp resp) {
		// Maps WeChat's error code to a string resource; any code not listed gets the unknown
		// message.
		int result = 0;
		
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		
	}
}

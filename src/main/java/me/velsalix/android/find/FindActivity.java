/*
 * Shows a paged feed of published scenes under a focus banner and shares a chosen scene to QQ,
 * Qzone, WeChat friends or Moments. Loading is chained through handler: getFocus fetches the
 * banner, its reply starts getFind(1), and later pages load when the list comes to rest on its
 * last row. Callbacks only store the parsed reply in findFocus or find and post a code, so the
 * list changes on the UI thread. page, isLoading and noMore decide together whether a scroll may
 * fetch another page. The share menu is a PopupWindow that dims the window and remembers the card
 * in shareIndex.
 */
package me.velsalix.android.find;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.connect.common.Constants;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.velsalix.android.BaseActivity;
import me.velsalix.android.MyApplication;
import me.velsalix.android.R;
import me.velsalix.android.entity.Find;
import me.velsalix.android.entity.FindContent;
import me.velsalix.android.entity.FindFocus;
import me.velsalix.android.entity.FindFocusContent;
import me.velsalix.android.json.Gsons;
import me.velsalix.android.json.Http;
import me.velsalix.android.json.Interfaces;
import me.velsalix.android.json.Methods;
import me.velsalix.android.util.Constant;
import me.velsalix.android.util.ProgressDialogUtils;
import me.velsalix.android.util.Util;
import me.velsalix.android.wxapi.WXEntryActivity;

/**
 * 发现：顶部焦点图（Ad/get_ad）加已发布请柬的两列卡片（scene/find_scene，滑到底加载下一页）；
 * 卡片的分享按钮弹出分享菜单（QQ、QQ空间、微信、朋友圈），微信分享成功后刷新列表。
 */
public class FindActivity extends BaseActivity implements View.OnClickListener {

	private ListView lv_find;
	private FindGridAdapter adapter;
	private FindFocus findFocus;
	private Find find;
	private List<FindContent> findList = new ArrayList<FindContent>();
	private String token;
	/**
	 * The page most recently requested. getFind sets it before the reply arrives, so the handler
	 * knows whether to replace the list or append to it.
	 */
	private int page = 1;
	/**
	 * Blocks a second page request while one is in flight. getFind sets it, and it is cleared when
	 * a page or an error arrives.
	 */
	private boolean isLoading = false;
	/**
	 * Stops paging once a page comes back empty or refused. Only a reload from page 1 clears it.
	 */
	private boolean noMore = false;
	/** 正在分享的卡片 */
	private int shareIndex;
	private PopupWindow menu;
	private IWXAPI api;
	private Tencent mTencent;
	/**
	 * Side length, in pixels, of the logo thumbnail attached to WeChat shares.
	 */
	private final int THUMB_SIZE = 150;
	private AlertDialog mProgressDialog;

	/**
	 * 1 焦点图到了，2 一页列表到了，3 请求失败，4 微信分享完成（WXEntryActivity 发来）：重新加载列表
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A refused banner is replaced by an empty content list, so the adapter can still
				// be built and the feed still loads.
				if (!findFocus.getMessage_code().equals("1")) {
					MyApplication.toastMsg(findFocus.getMessage());
					findFocus.setContent(new ArrayList<FindFocusContent>());
				}
				// The feed is requested only after the banner reply, so the adapter is always
				// created with findFocus set.
				getFind(1);
				break;
			case 2:
				ProgressDialogUtils.getInstance().removeProgressDialog(mProgressDialog);
				isLoading = false;
				if (find.getMessage_code().equals("1")) {
					// An empty page marks the end. Example: pages 1 and 2 hold cards and page 3
					// comes back empty, so noMore becomes true and further scrolls send nothing.
					noMore = find.getContent().isEmpty();
					if (page == 1) {
						// Page 1 replaces the list reference. Later pages are appended into that
						// same list, which the adapter also holds.
						findList = find.getContent();
					} else {
						findList.addAll(find.getContent());
					}
					if (adapter == null) {
						adapter = new FindGridAdapter(FindActivity.this, findList, findFocus);
						lv_find.setAdapter(adapter);
					} else {
						adapter.setlist(findList);
						adapter.notifyDataSetChanged();
					}
				} else {
					// A refused page also stops paging, so the scroll listener does not ask for it
					// again.
					noMore = true;
					MyApplication.toastMsg(find.getMessage());
				}
				break;
			case 3:
				ProgressDialogUtils.getInstance().removeProgressDialog(mProgressDialog);
				isLoading = false;
				break;
			case 4:
				// A finished WeChat share reloads from page 1, which also resets noMore.
				getFind(1);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_find);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.scr_find);
		findViewById(R.id.iv_left).setOnClickListener(this);
		lv_find = (ListView) findViewById(R.id.lv_find);
		lv_find.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 用户滑到最后一行停下时加载下一页
				if (scrollState == SCROLL_STATE_IDLE && !isLoading && !noMore
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// Example: with pages 1 and 2 shown, page is 2, so resting on the last row
					// asks for page 3.
					getFind(page + 1);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		initMenu();
		token = getSharedPreferences("UserInfo", MODE_PRIVATE).getString("token", "");
		// Starts the chain; the first feed page follows from the banner reply.
		getFocus();
	}

	private void getFocus() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		mProgressDialog = ProgressDialogUtils.getInstance().showProgressDialog(mProgressDialog, this);
		Interfaces.getInterfaceInfo(Http.http, Methods.FIND_FOCUS, map, new Interfaces.HttpCallBackListener() {
			@Override
			public void onFinish(String back) {
				findFocus = Gsons.getFindFocus(back);
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onError(Exception e) {
				handler.sendEmptyMessage(3);
			}
		});
	}

	/** 取第 number 页；第 1 页替换列表，其后的页接在后面 */
	private void getFind(int number) {
		isLoading = true;
		// page is updated when the request is sent, so the handler's page == 1 check refers to
		// this request.
		page = number;
		if (number == 1) {
			// A reload from the first page reopens paging that an earlier empty page had closed.
			noMore = false;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("page", number + "");
		Interfaces.getInterfaceInfo(Http.http, Methods.FIND, map, new Interfaces.HttpCallBackListener() {
			@Override
			public void onFinish(String back) {
				find = Gsons.getFind(back);
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onError(Exception e) {
				handler.sendEmptyMessage(3);
			}
		});
	}

	private void initMenu() {
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.menu_share_apk, null);
		menu = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable together with outside-touchable lets a tap outside the popup
		// dismiss it, and focusable lets the back key close it.
		menu.setBackgroundDrawable(new BitmapDrawable());
		menu.setOutsideTouchable(true);
		menu.setFocusable(true);
		menu.setAnimationStyle(R.style.client_menu_anim);
		// Restoring alpha here covers every way the menu can close: the close icon, a share
		// button, back or an outside tap.
		menu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backNormal();
			}
		});
		view.findViewById(R.id.iv_down).setOnClickListener(this);
		view.findViewById(R.id.ic_qq_wok).setOnClickListener(this);
		view.findViewById(R.id.ic_qq).setOnClickListener(this);
		view.findViewById(R.id.ic_weixin_friends).setOnClickListener(this);
		view.findViewById(R.id.ic_weixin).setOnClickListener(this);
	}

	/** 卡片的分享按钮：为第 index 张卡片弹出分享菜单 */
	public void showMenu(int index) {
		// The index is kept because the share call comes later, from a click on a menu button.
		shareIndex = index;
		menu.showAtLocation((View) findViewById(R.id.ll_tracking_detail), Gravity.BOTTOM, 0, 0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the activity to 40% opacity while the menu is open; backNormal restores it.
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
	}

	private void backNormal() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.iv_down:
			menu.dismiss();
			break;
		case R.id.ic_qq_wok:
			menu.dismiss();
			share(true);
			break;
		case R.id.ic_qq:
			menu.dismiss();
			share(false);
			break;
		case R.id.ic_weixin:
			menu.dismiss();
			sendWXMessage(false);
			break;
		case R.id.ic_weixin_friends:
			menu.dismiss();
			sendWXMessage(true);
			break;
		}
	}

	/** 微信好友（false）或朋友圈（true）；结果由 WXEntryActivity 以消息 4 送回 */
	private void sendWXMessage(boolean circle_friends) {
		api = WXAPIFactory.createWXAPI(this, Constant.APP_ID, true);
		api.registerApp(Constant.APP_ID);
		// These static fields tell WXEntryActivity which screen sent the share and which instance
		// to post message 4 to, so they must be set before sendReq.
		WXEntryActivity.info = "FindActivity";
		WXEntryActivity.findActivity = this;
		FindContent content = findList.get(shareIndex);
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = content.getShare_url();
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;
		msg.title = content.getScenename();
		msg.description = getString(R.string.scr_share_description);
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
		// The logo is scaled down to a square of THUMB_SIZE pixels, because thumbData carries the
		// raw JPEG bytes and must stay small.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		msg.thumbData = bmpToByteArray(thumbBmp);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The timestamp makes each transaction string distinct.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// Timeline posts to Moments; Session sends to a chat.
		req.scene = circle_friends ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	private byte[] bmpToByteArray(Bitmap bmp) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// The JPEG is saved at quality 100, so only the bitmap's pixel size keeps the byte array
		// small.
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
		return output.toByteArray();
	}

	/** QQ 空间（true）或 QQ 好友（false）；结果回到 onActivityResult */
	private void share(boolean toQzone) {
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		FindContent content = findList.get(shareIndex);
		Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, content.getScenename());
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, getString(R.string.scr_share_description));
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, content.getShare_url());
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, content.getImg());
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getString(R.string.app_name));
		if (toQzone) {
			// The extra int flag is set only for the Qzone choice. Without it, the same parameters
			// share to a QQ chat.
			params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 1);
		}
		mTencent.shareToQQ(this, params, new ShareListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Constants.REQUEST_QQ_SHARE) {
			// The QQ SDK reports the share result only when the activity result is passed back to
			// it along with a listener.
			Tencent.onActivityResultData(requestCode, resultCode, data, new ShareListener());
		}
	}

	/**
	 * Reports the QQ outcome only as a toast; unlike a WeChat share, it does not reload the feed.
	 */
	private class ShareListener implements IUiListener {
		@Override
		public void onCancel() {
			Util.toastMessage(FindActivity.this, "onCancel: ");
		}

		@Override
		public void onComplete(Object response) {
			Util.toastMessage(FindActivity.this, "onComplete: " + response.toString());
		}

		@Override
		public void onError(UiError e) {
			Util.toastMessage(FindActivity.this, "onError: " + e.errorMessage, "e");
		}
	}
}

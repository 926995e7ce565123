/*
 * Shows the signed-in user's profile with two tabs: a paged list of works fetched from the server
 * and a list of local drafts. onCreate reads the stored token and requests page one. getResult
 * posts the reply to the handler, which builds the works adapter on page one and appends to it on
 * later pages. Pull-to-refresh and load-more each sleep two seconds on a worker thread, then post
 * codes 10 or 11, which reset to page one or advance the page before calling getResult again. The
 * draft tab builds its adapter once, on first selection, from Help.getFileList in reverse order.
 */
package me.velsalix.android.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivivio.util.log.CLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.velsalix.android.BaseActivity;
import me.velsalix.android.MyApplication;
import me.velsalix.android.R;
import me.velsalix.android.entity.User;
import me.velsalix.android.entity.UserContent;
import me.velsalix.android.json.Gsons;
import me.velsalix.android.json.Http;
import me.velsalix.android.json.Interfaces;
import me.velsalix.android.json.Methods;
import me.velsalix.android.template.DownloadActivity;
import me.velsalix.android.util.Help;
import me.velsalix.android.util.ProgressDialogUtils;
import me.velsalix.android.util.imageview.ImgLoader;
import me.velsalix.android.view.RefreshListView;

/**
 * @desc:个人资料
 */

public class UserActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_working;
	private Button btn_draft;
	private ImageView iv_left;
	private ImageView iv_set;
	private ImageView iv_portrait;
	private ImageView iv_make;
	private View rl_empty;
	/**
	 * Current page, starting at 1. The load-more code increments it and the refresh code resets it
	 * to 1.
	 */
	private int number = 1;
	private String token;
	/**
	 * Handler codes 10 and 11 must stay distinct from codes 1 and 2, which carry server results and
	 * failed requests on the same handler.
	 */
	private final int FLAG_REFRESH_COMPLETE = 10;
	private final int FLAG_LOADMORE_COMPLETE = 11;
	private RefreshListView lv_list;
	/**
	 * Latest parsed reply, written in the request callback and read by the handler under message
	 * 1.
	 */
	private User user;
	private String result;
	private ListView list;
	private TextView tv_nickname;
	private UserWorksAdapter adapter;
	private List<UserContent> userList = new ArrayList<UserContent>();
	private UserDraftAdapter draftAdapter;
	private AlertDialog mProgressDialog;
	/**
	 * True while the next reply is page one, so the handler replaces userList instead of
	 * appending; it is cleared after that reply.
	 */
	private boolean isFirst = true;
	/**
	 * Set by a pull refresh. Once true, a page-one reply keeps the existing adapter and only swaps
	 * its list through setUserList.
	 */
	private boolean isRefresh = false;
	/**
	 * Marks that the draft list has been built, so later taps on the draft tab reuse it.
	 */
	private boolean isDraft = false;
	/**
	 * Drafts in display order, filled by reversing fileList; the draft adapter holds this list.
	 */
	private List<UserContent> userContentList = new ArrayList<UserContent>();
	private List<UserContent> fileList = new ArrayList<UserContent>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_user);
		init();
		// The dialog stays up until the handler gets message 1 or 2.
		mProgressDialog = ProgressDialogUtils.getInstance().showProgressDialog(mProgressDialog, this);
		// With no stored token, an empty token is sent as is.
		token = getSharedPreferences("UserInfo", MODE_PRIVATE).getString("token", "");
		getResult(token, number);
	}

	private void init() {
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);
		iv_set = (ImageView) findViewById(R.id.iv_set);
		iv_set.setOnClickListener(this);
		iv_portrait = (ImageView) findViewById(R.id.iv_portrait);
		iv_make = (ImageView) findViewById(R.id.iv_make);
		iv_make.setOnClickListener(this);
		rl_empty = findViewById(R.id.rl_empty);

		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		String nickname = getSharedPreferences("WXUserInfo", MODE_PRIVATE).getString("nickname", "");
		String headimgurl = getSharedPreferences("WXUserInfo", MODE_PRIVATE).getString("headimgurl", "");
		CLog.e("nickname:", nickname + "f");
		CLog.e("headimgurl:", headimgurl + "f");
		// isWX defaults to true when never stored, so then the choice rests on whether an avatar
		// URL is stored.
		boolean isWX = getSharedPreferences("WXUserInfo", MODE_PRIVATE).getBoolean("isWX", true);
		CLog.e("isWX:", isWX + "f");
		// Uses the WXUserInfo nickname and avatar only when an avatar URL exists and isWX holds.
		// Otherwise it shows the LoginType username and leaves the portrait as the layout sets it.
		if (!TextUtils.isEmpty(headimgurl) && isWX) {
			tv_nickname.setText(nickname);
			ImgLoader imageLoader = new ImgLoader(this);
			imageLoader.DisplayImageFree(headimgurl, iv_portrait, R.drawable.ic_ring, 100.0F, 100.0F, false);
		} else {
			String name = getSharedPreferences("LoginType", MODE_PRIVATE).getString("username", "");
			CLog.e("name:", name + "f");
			tv_nickname.setText(name);
		}
		// list shows the drafts and starts hidden; the works tab uses lv_list.
		list = (ListView) findViewById(R.id.list);
		list.setVisibility(View.GONE);
		btn_working = (Button) findViewById(R.id.btn_working);
		btn_working.setOnClickListener(this);
		btn_draft = (Button) findViewById(R.id.btn_draft);
		btn_draft.setOnClickListener(this);
		list = (ListView) findViewById(R.id.list);
		list.setVisibility(View.GONE);
		lv_list = (RefreshListView) findViewById(R.id.lv_list);

		// Refresh does not fetch here. After a two-second sleep on a new thread it posts code 10,
		// and the handler reloads on the main thread.
		lv_list.setOnRefreshListener(new RefreshListView.IOnRefreshListener() {
			@Override
			public void OnRefresh() {
				System.out.println("OnRefresh");
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(2000);
							handler.sendEmptyMessage(FLAG_REFRESH_COMPLETE);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});

		// Same pattern as refresh, but posts code 11 so the handler requests the next page.
		lv_list.setOnLoadMoreListener(new RefreshListView.IOnLoadMoreListener() {

			@Override
			public void OnLoadMore() {
				System.out.println("OnLoadMore");
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(2000);
							handler.sendEmptyMessage(FLAG_LOADMORE_COMPLETE);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
	}

	public void showEmpty() {
		rl_empty.setVisibility(View.VISIBLE);
	}

	/**
	 * Pages are 1-based. A reply posts message 1; a failed request shows a toast and posts message 2,
	 * which removes the loading dialog.
	 */
	private void getResult(String token, int page) {
		// The page goes as a decimal string; for example, page 3 is sent as "3".
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("page", page + "");
		Interfaces.getInterfaceInfo(Http.http, Methods.USER, map, new Interfaces.HttpCallBackListener() {
			@Override
			public void onFinish(String back) {
				user = new User();
				result = back;
				Log.e("fdfdfds", result);
				// The parsed User replaces the placeholder; the handler reads its code, message
				// and content.
				user = Gsons.getUser(result);
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onError(Exception e) {
				handler.sendEmptyMessage(2);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ProgressDialogUtils.getInstance().removeProgressDialog(mProgressDialog);
				String message_code = user.getMessage_code();
				String message = user.getMessage();
				// Code "1" means the page holds content; any other code shows the server message
				// as a toast.
				if (message_code.equals("1")) {
					if (isFirst) {
						userList = user.getContent();
						// After a refresh the adapter already exists, so only its list is replaced
						// further down.
						if (!isRefresh) {
							adapter = new UserWorksAdapter(UserActivity.this, userList);
							// Row 0 is measured as a sample. For example, a 200 px row times 10
							// items gives 2000 px, which is more than a 1920 px screen, so
							// load-more is enabled.
							// An empty first page has no row to measure and cannot load more.
							View v = adapter.getCount() > 0 ? adapter.getView(0, null, lv_list) : new View(UserActivity.this);
							v.measure(0, 0);
							int screeHeight = getWindowManager().getDefaultDisplay().getHeight();
							int listViewHeight = v.getMeasuredHeight() * adapter.getCount();
							if (listViewHeight > screeHeight) {
								lv_list.setIfCanLoadMore(true);
								Log.i("11111111111", "111111111111");
							} else {
								lv_list.setIfCanLoadMore(false);
								Log.i("22222222222", "22222222222222");
							}
							lv_list.setAdapter(adapter);
						}
						isFirst = false;
					} else {
						// Later pages append their items in order to the list the adapter already
						// shows.
						for (int i = 0; i < user.getContent().size(); i++) {
							userList.add(user.getContent().get(i));
						}
					}
					adapter.setUserList(userList);
					adapter.notifyDataSetChanged();
				} else {
					MyApplication.toastMsg(message);
					ProgressDialogUtils.getInstance().removeProgressDialog(mProgressDialog);
					// The empty view is shown for any failure message except the one string
					// compared here.
					if (!message.equals("没有更多")) {
						rl_empty.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 2:
				ProgressDialogUtils.getInstance().removeProgressDialog(mProgressDialog);
				break;
			case FLAG_REFRESH_COMPLETE:
				// Resets to page one: isFirst makes the next reply replace the list, and isRefresh
				// keeps the current adapter. userList stays null until that reply arrives.
				isFirst = true;
				isRefresh = true;
				number = 1;
				userList = null;
				user = null;
				getResult(token, number);
				// The refresh indicator is cleared right away, before the reply arrives.
				lv_list.onRefreshComplete();
				break;
			case FLAG_LOADMORE_COMPLETE:
				// Advances the page before requesting it; for example, after pages 1 and 2 have
				// loaded, number becomes 3.
				number++;
				getResult(token, number);
				lv_list.onLoadMoreComplete();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.iv_set:
			Intent intent = new Intent(this, SetActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_working:
			// Works tab: highlights this button, dims the draft button and swaps which list is
			// visible.
			btn_working.setTextColor(Color.parseColor("#ff2d66"));
			btn_working.setBackgroundResource(R.drawable.ic_bless_background_yes);
			btn_draft.setBackgroundResource(R.drawable.ic_bless_background_no);
			btn_draft.setTextColor(Color.parseColor("#ffffff"));
			list.setVisibility(View.GONE);
			lv_list.setVisibility(View.VISIBLE);
			// userList is null while a pull refresh is waiting for, or has failed to get, page one.
			if (userList == null || userList.size() == 0) {
				rl_empty.setVisibility(View.VISIBLE);
			} else {
				rl_empty.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_draft:
			// Drafts are read only on the first tap. Later taps just switch views and do not pick
			// up files added since.
			if (!isDraft) {
				mProgressDialog = ProgressDialogUtils.getInstance().showProgressDialog(mProgressDialog, this);
				fileList = Help.getFileList();
				// Walks fileList from the end so the last entry shows first; files [a, b, c] show
				// as c, b, a.
				for (int i = fileList.size() - 1; i >= 0; i--) {
					userContentList.add(fileList.get(i));
				}
				draftAdapter = new UserDraftAdapter(this, userContentList);
				list.setAdapter(draftAdapter);
				// The dialog is shown and removed within the same synchronous pass on the main
				// thread.
				ProgressDialogUtils.getInstance().removeProgressDialog(mProgressDialog);
				isDraft = true;
				if (userContentList.size() == 0) {
					rl_empty.setVisibility(View.VISIBLE);
				} else {
					rl_empty.setVisibility(View.GONE);
				}
			}
			btn_draft.setTextColor(Color.parseColor("#ff2d66"));
			btn_draft.setBackgroundResource(R.drawable.ic_bless_background_yes);
			btn_working.setBackgroundResource(R.drawable.ic_bless_background_no);
			btn_working.setTextColor(Color.parseColor("#ffffff"));
			lv_list.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			if (userContentList.size() == 0) {
				rl_empty.setVisibility(View.VISIBLE);
			} else {
				rl_empty.setVisibility(View.GONE);
			}
			break;
		// Opens DownloadActivity and closes this screen.
		case R.id.iv_make:
			Intent intent2 = new Intent(this, DownloadActivity.class);
			startActivity(intent2);
			finish();
			break;
		}
	}
}

/*
 * Loads the user's blessings with the stored token, shows them through BlessingAdapter, and lets
 * the user tick rows and delete them. Network callbacks only store the parsed reply in bless or
 * base and post a code to handler, so every list and button change happens on the UI thread.
 * Deleting works as a queue: onClick copies the ticked rows into deleteList, and deleteNext sends
 * one request for the head of the queue. Each success removes the head and sends the next request,
 * and an empty queue triggers a reload. Row 0 is never counted or queued.
 */
package me.velsalix.android.bless;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.velsalix.android.BaseActivity;
import me.velsalix.android.MyApplication;
import me.velsalix.android.R;
import me.velsalix.android.entity.Base;
import me.velsalix.android.entity.Bless;
import me.velsalix.android.entity.BlessContent;
import me.velsalix.android.json.Gsons;
import me.velsalix.android.json.Http;
import me.velsalix.android.json.Interfaces;
import me.velsalix.android.json.Methods;
import me.velsalix.android.util.ProgressDialogUtils;

/**
 * 祝福：宾客留下的祝福列表（第 0 行是应用自己的一条）。"编辑"进入勾选模式，勾中的祝福逐条删除后重新加载。
 */
public class BlessingActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title, tv_right;
	private ListView lv_bless;
	private Button btn_delete;
	private BlessingAdapter adapter;
	private List<BlessContent> blessList = new ArrayList<BlessContent>();
	/** 等待删除的祝福 */
	private List<BlessContent> deleteList = new ArrayList<BlessContent>();
	private Bless bless;
	private Base base;
	private String token;
	private boolean isEdit = false;
	private AlertDialog mProgressDialog;

	/**
	 * Codes: 1 means a list reply was parsed into bless, 2 means a delete reply was parsed into
	 * base, and 3 means either request failed. The handler is created with the activity, so it
	 * runs these cases on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ProgressDialogUtils.getInstance().removeProgressDialog(mProgressDialog);
				if (bless.getMessage_code().equals("1")) {
					// The whole list is replaced, so any ticks and the edit flag on row 0 from
					// before the reload are gone.
					blessList = bless.getContent();
					if (adapter == null) {
						adapter = new BlessingAdapter(BlessingActivity.this, blessList);
						lv_bless.setAdapter(adapter);
					} else {
						adapter.setBlessList(blessList);
						adapter.notifyDataSetChanged();
					}
				} else {
					MyApplication.toastMsg(bless.getMessage());
				}
				break;
			case 2:
				if (base.getMessage_code().equals("1")) {
					// Index 0 is the item whose delete just succeeded, and dropping it before
					// deleteNext moves the queue on. Example: with ids a, b and c queued, three
					// successes empty the queue and deleteNext reloads the list.
					deleteList.remove(0);
					deleteNext();
				} else {
					MyApplication.toastMsg(base.getMessage());
					// When a delete is refused, the remaining ids are not tried, and the reload
					// shows which ones were removed.
					deleteList.clear();
					getBless();
				}
				break;
			case 3:
				ProgressDialogUtils.getInstance().removeProgressDialog(mProgressDialog);
				// A network error stops the delete chain without a reload. If the failed request
				// was a list load, the old list stays in place.
				deleteList.clear();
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
		setContentView(R.layout.activity_blessing);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.scr_blessing);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText(R.string.scr_edit);
		tv_right.setOnClickListener(this);
		findViewById(R.id.iv_left).setOnClickListener(this);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(this);
		lv_bless = (ListView) findViewById(R.id.lv_bless);
		// If no token is stored, an empty string is sent.
		token = getSharedPreferences("UserInfo", MODE_PRIVATE).getString("token", "");
		getBless();
	}

	/** 勾选模式开关：第 0 条的 selected 标志让每一行显示勾选框 */
	private void setEdit(boolean edit) {
		isEdit = edit;
		// Ticks are cleared on every toggle, so entering or leaving edit mode always starts with
		// nothing ticked and the delete button disabled.
		for (BlessContent content : blessList) {
			content.setChoice(false);
		}
		if (blessList.size() > 0) {
			blessList.get(0).setSelected(edit);
		}
		tv_right.setText(edit ? R.string.scr_cancel : R.string.scr_edit);
		btn_delete.setVisibility(edit ? View.VISIBLE : View.GONE);
		getChoice(blessList);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/** 适配器每次勾选变化后调用：统计勾中的祝福（第 0 条不算） */
	public void getChoice(List<BlessContent> list) {
		int number = 0;
		// The loop starts at 1, so row 0 can never be counted or enable the button. Example: rows
		// 1 and 3 ticked give number 2, so the label gets "(2)" and the button is enabled on the
		// red background. With none ticked, the label is bare and the button is disabled and gray.
		for (int i = 1; i < list.size(); i++) {
			if (list.get(i).isChoice()) {
				number++;
			}
		}
		btn_delete.setText(getString(R.string.scr_delete) + (number > 0 ? "(" + number + ")" : ""));
		btn_delete.setEnabled(number > 0);
		btn_delete.setBackgroundResource(number > 0 ? R.drawable.btn_red : R.drawable.btn_gray);
	}

	private void getBless() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		mProgressDialog = ProgressDialogUtils.getInstance().showProgressDialog(mProgressDialog, this);
		Interfaces.getInterfaceInfo(Http.http, Methods.BLESS, map, new Interfaces.HttpCallBackListener() {
			@Override
			public void onFinish(String back) {
				bless = Gsons.getBless(back);
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onError(Exception e) {
				handler.sendEmptyMessage(3);
			}
		});
	}

	/** 一次删一条（请求一个接一个发），删完重新加载 */
	private void deleteNext() {
		// An empty queue ends the chain. This happens after the last success and also when nothing
		// was ticked.
		if (deleteList.isEmpty()) {
			getBless();
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("id", deleteList.get(0).getId());
		Interfaces.getInterfaceInfo(Http.http, Methods.BLESS_DELETE, map, new Interfaces.HttpCallBackListener() {
			@Override
			public void onFinish(String back) {
				base = Gsons.getBase(back);
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onError(Exception e) {
				handler.sendEmptyMessage(3);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.tv_right:
			setEdit(!isEdit);
			break;
		case R.id.btn_delete:
			// The ticked rows must be collected before setEdit(false), because that call clears
			// every choice flag.
			for (int i = 1; i < blessList.size(); i++) {
				if (blessList.get(i).isChoice()) {
					deleteList.add(blessList.get(i));
				}
			}
			setEdit(false);
			deleteNext();
			break;
		}
	}
}

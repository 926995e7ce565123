/*
 * Fetches the downloadable template list for the stored token and fills the grid with it. The
 * request goes through Interfaces with a callback. The callback stores the parsed reply in a field
 * and posts message 1 or 2 to a Handler. Posting through the Handler means the dialog is closed
 * and views are touched on that Handler's thread, whichever thread the callback uses. Registering
 * with AppManager lets another screen close this one.
 */
package me.velsalix.android.template;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import me.velsalix.android.AppManager;
import me.velsalix.android.BaseActivity;
import me.velsalix.android.MyApplication;
import me.velsalix.android.R;
import me.velsalix.android.entity.TemplateDown;
import me.velsalix.android.json.Gsons;
import me.velsalix.android.json.Http;
import me.velsalix.android.json.Interfaces;
import me.velsalix.android.json.Methods;
import me.velsalix.android.util.ProgressDialogUtils;

/**
 * 制作请柬：模板列表（下载、预览）。ShareActivity 通过 AppManager 关闭它。
 */
public class DownloadActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_left;
	private TextView tv_title;
	private GridView grid_view;
	private TemplateDown templateDown;
	private AlertDialog mProgressDialog;

	/**
	 * Created during activity construction, so it is bound to that thread's looper. Message 1
	 * means a reply was parsed; message 2 means the request failed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ProgressDialogUtils.getInstance().removeProgressDialog(mProgressDialog);
				// Only message_code "1" fills the grid. Any other code shows the server's message
				// as a toast and leaves the grid empty.
				if (templateDown.getMessage_code().equals("1")) {
					grid_view.setAdapter(new GridAdapter(DownloadActivity.this, templateDown));
				} else {
					MyApplication.toastMsg(templateDown.getMessage());
				}
				break;
			case 2:
				// On failure only the dialog closes; the grid stays empty and no message is shown.
				ProgressDialogUtils.getInstance().removeProgressDialog(mProgressDialog);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_download);
		AppManager.getAppManager().addActivity(this);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.make_template);
		grid_view = (GridView) findViewById(R.id.grid_view);
		// The request starts as soon as the screen is built, and the grid fills only after the
		// reply arrives.
		getResult(getSharedPreferences("UserInfo", MODE_PRIVATE).getString("token", ""));
	}

	private void getResult(String token) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		// The returned dialog is kept in a field so that both handler branches can dismiss it.
		mProgressDialog = ProgressDialogUtils.getInstance().showProgressDialog(mProgressDialog, this);
		Interfaces.getInterfaceInfo(Http.http, Methods.TEMPLATE_DOWN, map, new Interfaces.HttpCallBackListener() {
			@Override
			public void onFinish(String back) {
				// The reply is stored before the message is posted, so the handler reads it only
				// after it is set.
				templateDown = Gsons.getTemplateDown(back);
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onError(Exception e) {
				handler.sendEmptyMessage(2);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_left) {
			finish();
		}
	}
}

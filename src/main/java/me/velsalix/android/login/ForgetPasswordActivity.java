/*
 * Second step of password recovery. It takes the phone number and verification code passed in the
 * launching Intent, collects a new password twice, and submits it. Two text watchers keep the
 * confirm button and each field's clear icon in step with whether the fields hold text. On
 * confirm, onClick checks that both entries are non-empty and equal, then getResult sends the
 * phone, the hashed password and the code to the forget-password interface. The callback parses
 * the reply into registered and signals handler, which shows the outcome on the main thread and
 * closes the screen on success.
 */
package me.velsalix.android.login;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import me.velsalix.android.BaseActivity;
import me.velsalix.android.MyApplication;
import me.velsalix.android.R;
import me.velsalix.android.entity.Base;
import me.velsalix.android.json.Gsons;
import me.velsalix.android.json.Http;
import me.velsalix.android.json.Interfaces;
import me.velsalix.android.json.Methods;
import me.velsalix.android.util.Help;

public class ForgetPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_sure;
	private EditText et_password;
	private EditText et_password_again;
	private ImageView iv_password_cancel;// 密码输入栏清除按钮
	private ImageView iv_password_again_cancel;// 再次输入密码输入栏清除按钮
	/**
	 * Both flags must be true for the confirm button to be enabled; each watcher sets its own flag
	 * and then checks the pair.
	 */
	private boolean bl_password = false;// 标记是否输入过密码
	private boolean bl_password_again = false;// 标记是否输入过再次输入的密码

	private String password;// 密码
	private String password_again;// 再次输入密码

	private ImageView iv_left;
	private TextView tv_title;
	/**
	 * Written in the network callback together with registered, and read by handler only after
	 * message 1 arrives.
	 */
	private String result;// 接口返回内容
	private Base registered;// 基础信息

	private String phone_number;// 手机号
	private String code;// 验证码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		// The layout is shared with registration; init replaces the title with the forget string.
		setContentView(R.layout.activity_registered);

		// Both extras come from ForgetPasswordCodeActivity; the code is not checked here, only
		// forwarded to the server in getResult.
		phone_number = getIntent().getStringExtra("phone_number");
		code = getIntent().getStringExtra("code");

		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.forget);
		et_password = (EditText) findViewById(R.id.et_password);
		et_password_again = (EditText) findViewById(R.id.et_password_again);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(this);
		iv_password_cancel = (ImageView) findViewById(R.id.iv_password_cancel);
		iv_password_cancel.setOnClickListener(this);
		iv_password_again_cancel = (ImageView) findViewById(R.id.iv_password_again_cancel);
		iv_password_again_cancel.setOnClickListener(this);

		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);

		et_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Confirm is enabled only once the other field also has text; typing here while
				// the repeat field is empty sets bl_password but leaves the button as it was.
				if (s.length() > 0) {
					bl_password = true;
					iv_password_cancel.setVisibility(View.VISIBLE);

					if (bl_password && bl_password_again) {
						btn_sure.setEnabled(true);
						btn_sure.setBackgroundResource(R.drawable.btn_red);
					}
				} else if (s.length() == 0) {
					// Emptying either field always disables and greys the button, whatever the
					// other field holds.
					bl_password = false;
					iv_password_cancel.setVisibility(View.INVISIBLE);
					btn_sure.setEnabled(false);
					btn_sure.setBackgroundResource(R.drawable.btn_gray);
				}

			}
		});

		et_password_again.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					bl_password_again = true;
					iv_password_again_cancel.setVisibility(View.VISIBLE);

					if (bl_password && bl_password_again) {
						btn_sure.setEnabled(true);
						btn_sure.setBackgroundResource(R.drawable.btn_red);
					}
				} else if (s.length() == 0) {
					bl_password_again = false;
					iv_password_again_cancel.setVisibility(View.INVISIBLE);
					btn_sure.setEnabled(false);
					btn_sure.setBackgroundResource(R.drawable.btn_gray);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.iv_password_cancel:
			et_password.setText("");
			break;
		case R.id.iv_password_again_cancel:
			et_password_again.setText("");
			break;
		case R.id.btn_sure:
			password = et_password.getText().toString();
			password_again = et_password_again.getText().toString();
			// The checks run in order, so only the first problem is toasted: empty password, then
			// empty repeat, then a mismatch.
			if (password.equals("")) {
				MyApplication.toastMsg(R.string.password_empty);
			} else if (password_again.equals("")) {
				MyApplication.toastMsg(R.string.password_again_empty);
			} else if (!password_again.equals(password)) {
				MyApplication.toastMsg(R.string.password_different);
			} else {
				// The two values are equal at this point, so passing the repeat is the same as
				// passing the password.
				getResult(password_again);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 忘记密码
	 * 
	 * @param password
	 */
	private void getResult(String password) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", phone_number);
		// Only the result of Help.md5 is sent, never the typed text.
		map.put("password", Help.md5(password));
		map.put("code", code);
		Interfaces.getInterfaceInfo(Http.http, Methods.FORGET_PASSWORD, map,
				new Interfaces.HttpCallBackListener() {
					@Override
					public void onFinish(String back) {
						result = back;
						Log.e("fdfdfds", result);
						// Parsing happens in the callback; message 1 then hands off to handler so
						// the toast and finish run on the thread that created handler.
						registered = Gsons.getBase(result);
						handler.sendEmptyMessage(1);
					}

					@Override
					public void onError(Exception e) {
					}
				});
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String message_code = registered.getMessage_code();
				String message = registered.getMessage();
				// A message_code of "1" counts as success; any other value shows the server's own
				// message and keeps the screen open for another try.
				if (message_code.equals("1")) {
					MyApplication.toastMsg(R.string.forget_success);
					finish();
				} else {
					MyApplication.toastMsg(message);
				}
				break;
			default:
				break;
			}
		}
	};
}

/*
 * First step of password recovery. The user enters a phone number, requests a verification code,
 * types it in, and moves on to ForgetPasswordActivity. Text watchers track whether each field has
 * text, which drives the clear icons and the next button. Pressing btn_code starts a background
 * countdown that relabels the button every second and calls getCode, whose reply is parsed in a
 * callback and routed through handler to set codeSent. Next checks only codeSent; the typed code
 * is forwarded with userName for the server to verify in the following step.
 */
package me.velsalix.android.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import me.velsalix.android.entity.CodeContent;
import me.velsalix.android.json.Gsons;
import me.velsalix.android.json.Http;
import me.velsalix.android.json.Interfaces;
import me.velsalix.android.json.Methods;

public class ForgetPasswordCodeActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView iv_username_cancel;// 用户名输入栏清除按钮
	private ImageView iv_code_cancel;// 验证码输入栏清除按钮
	private EditText et_username;
	private EditText et_code;

	private Button btn_code;
	private Button btn_next;

	private TextView tv_existing_account;

	/**
	 * Each flag is true while its field holds text; next is enabled only when both are.
	 */
	private boolean bl_username;
	private boolean bl_code;

	private ImageView iv_left;
	private TextView tv_title;
	private String result;// 接口返回内容
	private CodeContent codeContent;// 验证码信息
	private String phoneNumber;// 手机号码
	/**
	 * Captured from the field when btn_code is pressed with a valid number, and later forwarded as
	 * phone_number, so edits made after that press are not forwarded.
	 */
	private String userName;// 手机号码
	/**
	 * Shared by the countdown thread, the UI posts that read it, and onError; it counts down from
	 * 60 and is reset to 60 when the countdown ends.
	 */
	private int secondsLeft = 60;
	private Handler mHandler = new Handler();
	/**
	 * Set only when the code request returns message_code "1"; nothing here sets it back to false.
	 */
	private boolean codeSent;// 验证码已发出（验证码只在服务器上核对）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		setContentView(R.layout.activity_registered_code);
		phoneNumber = getIntent().getStringExtra("phoneNumber");

		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.forget);

		tv_existing_account = (TextView) findViewById(R.id.tv_existing_account);
		tv_existing_account.setOnClickListener(this);
		tv_existing_account.setVisibility(View.GONE);
		
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);
		et_username = (EditText) findViewById(R.id.et_username);
		et_username.setText(phoneNumber);
		et_code = (EditText) findViewById(R.id.et_code);
		iv_username_cancel = (ImageView) findViewById(R.id.iv_username_cancel);
		iv_username_cancel.setOnClickListener(this);
		iv_code_cancel = (ImageView) findViewById(R.id.iv_code_cancel);
		iv_code_cancel.setOnClickListener(this);
		btn_code = (Button) findViewById(R.id.btn_code);
		btn_code.setOnClickListener(this);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);

		et_username.addTextChangedListener(new TextWatcher() {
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
					bl_username = true;
					iv_username_cancel.setVisibility(View.VISIBLE);
					// Only btn_code's colour follows the field; its enabled state is governed by
					// the countdown, and its click handler rejects numbers that are not 11
					// characters long.
					btn_code.setBackgroundResource(R.drawable.btn_red);

					if (bl_username && bl_code) {
						btn_next.setEnabled(true);
						btn_next.setBackgroundResource(R.drawable.btn_red);
					}
				} else if (s.length() == 0) {
					bl_username = false;
					iv_username_cancel.setVisibility(View.INVISIBLE);
					btn_next.setEnabled(false);
					btn_next.setBackgroundResource(R.drawable.btn_gray);
					btn_code.setBackgroundResource(R.drawable.btn_gray);
				}
			}
		});

		et_code.addTextChangedListener(new TextWatcher() {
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
					bl_code = true;
					iv_code_cancel.setVisibility(View.VISIBLE);

					if (bl_username && bl_code) {
						btn_next.setEnabled(true);
						btn_next.setBackgroundResource(R.drawable.btn_red);
					}
				} else if (s.length() == 0) {
					bl_code = false;
					iv_code_cancel.setVisibility(View.INVISIBLE);
					btn_next.setEnabled(false);
					btn_next.setBackgroundResource(R.drawable.btn_gray);
				}
			}
		});

		// The setText on et_username ran before the watchers were attached, so no watcher saw the
		// prefilled number; this block repeats the non-empty branch by hand.
		if (phoneNumber.trim().length() > 0) {
			bl_username = true;
			iv_username_cancel.setVisibility(View.VISIBLE);
			btn_code.setBackgroundResource(R.drawable.btn_red);

			if (bl_username && bl_code) {
				btn_next.setEnabled(true);
				btn_next.setBackgroundResource(R.drawable.btn_red);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.tv_existing_account:// 已有账号
			finish();
			break;
		case R.id.iv_username_cancel:// 用户名输入账号清除按钮
			et_username.setText("");
			break;
		case R.id.iv_code_cancel:// 验证码输入账号清除按钮
			et_code.setText("");
			break;
		case R.id.btn_code:// 获取验证码
			userName = et_username.getText().toString();
			// Only an exact length of 11 is accepted, so 10 or 12 characters toast phone_wrong.
			// The button is disabled before the countdown starts, so a second tap cannot launch a
			// second thread.
			if (userName.length() == 11) {
				btn_code.setEnabled(false);
				new Thread(new CountdownRunnable()).start();
				getCode();
			} else {
				MyApplication.toastMsg(R.string.phone_wrong);
			}
			break;
		case R.id.btn_next:// 下一步
			String get_code = et_code.getText().toString();
			// The typed code may be empty or wrong; this only checks that a code was issued.
			if (!codeSent) {
				MyApplication.toastMsg("请获取验证码!");
			} else {// 输入的验证码交由下一步的接口核对
				Intent intent = new Intent(ForgetPasswordCodeActivity.this,
						ForgetPasswordActivity.class);
				intent.putExtra("phone_number", userName);
				intent.putExtra("code", get_code);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;

		}
	}

	/**
	 * 获取验证码公用方法
	 */
	private void getCode() {
		Map<String, String> map = new HashMap<String, String>();
		// Sends the field's current trimmed text, read in the same click as userName.
		map.put("mobile", et_username.getText().toString()
				.trim());
		map.put("type", "1");
		Interfaces.getInterfaceInfo(Http.http, Methods.VERIFY, map,
				new Interfaces.HttpCallBackListener() {
					@Override
					public void onFinish(String back) {
						result = back;
						codeContent = Gsons.getCodeContent(result);
						handler.sendEmptyMessage(1);
					}

					@Override
					public void onError(Exception e) {
						// Zeroing the counter makes the countdown loop exit at its next check, at
						// most about a second later, which restores the button so the user can ask
						// again.
						secondsLeft = 0;// 结束倒计时
					}
				});
	}

	/**
	 * 处理获取验证码接口的返回
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String message_code = codeContent.getMessage_code();
				String message = codeContent.getMessage();
				if (message_code.equals("1")) {
					codeSent = true;
				} else {
					MyApplication.toastMsg(message);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 点击获取验证码按钮后的倒计时操作
	 * 
	 */
	class CountdownRunnable implements Runnable {
		@Override
		public void run() {
			// Each pass decrements the counter and then sleeps one second, so from 60 the loop
			// makes 60 passes, roughly a minute, and ends at 0.
			while (secondsLeft > 0) {
				secondsLeft--;
				// Views may only be touched on the main thread, so the label change goes through
				// mHandler; the posted code reads secondsLeft when it runs, not when it was
				// posted.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						btn_code.setText("剩余" + secondsLeft + "秒");
						btn_code.setEnabled(false);
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// After the loop, the label and enabled state are restored on the main thread, and the
			// counter is reset for the next request.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					btn_code.setText(R.string.get_code);
					btn_code.setEnabled(true);
				}
			});
			secondsLeft = 60;
		}
	}

}

/*
 * Shows a login form whose button turns red and becomes enabled only while both the phone-number
 * and password fields hold text, tracked by two flags set from text watchers. Pressing login with
 * an 11-character name sends the name and MD5-hashed password to the login endpoint. The callback
 * parses the reply into a Login and posts message 1 to a Handler. On success code "1" the handler
 * saves credentials and profile fields to preferences, opens MainActivity and finishes; otherwise
 * it toasts the server's message. The other clickable views clear a field, close the screen or
 * open registration or password recovery.
 */
package me.velsalix.android.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.mivivio.util.log.CLog;

import java.util.HashMap;
import java.util.Map;

import me.velsalix.android.BaseActivity;
import me.velsalix.android.MainActivity;
import me.velsalix.android.MyApplication;
import me.velsalix.android.R;
import me.velsalix.android.entity.Login;
import me.velsalix.android.json.Gsons;
import me.velsalix.android.json.Http;
import me.velsalix.android.json.Interfaces;
import me.velsalix.android.json.Methods;
import me.velsalix.android.util.Help;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_registered, tv_forget_password;
	private EditText et_username, et_password;
	private ImageView iv_left, iv_username_cancel, iv_password_cancel;
	private Button btn_login;
	/**
	 * Each flag is true while its field is non-empty, so the button is enabled only when both are
	 * true; each watcher therefore checks both flags before enabling.
	 */
	private boolean bl_username, bl_password;
	/**
	 * Static and reassigned on every setUserInfor call, so all instances and callers share the
	 * last-used preference object and editor.
	 */
	public static SharedPreferences preferences;
	public static SharedPreferences.Editor editor;
	private String result;
	/**
	 * Written by the network callback before message 1 is posted, and read by the handler, so the
	 * handler relies on it being set first.
	 */
	private Login login;
	private String userName, passWord;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can update views and start activities after the network reply.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String message_code = login.getMessage_code();
				String message = login.getMessage();
				// Only the exact string "1" counts as success; any other code leaves the user here
				// and shows the server's message text.
				if (message_code.equals("1")) {
					// 保存登录信息
					Help.setLoginType(LoginActivity.this, userName, passWord,
							"", true, true, "", "");
					setUserInfor(LoginActivity.this, login);

					// Writes isWX=false into a separate WXUserInfo preference file, so anything
					// reading that file sees this session as a password login.
					SharedPreferences readPre = getSharedPreferences(
							"WXUserInfo", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = readPre.edit();
					editor.putBoolean("isWX", false);
					editor.commit();

					// 跳转主页
					Intent intent = new Intent(LoginActivity.this,
							MainActivity.class);
					startActivity(intent);
					// Finishing removes the login screen from the back stack, so Back from
					// MainActivity does not return here.
					finish();
				} else {
					MyApplication.toastMsg(message);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		setContentView(R.layout.activity_login);

		init();
	}

	private void init() {
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);

		iv_username_cancel = (ImageView) findViewById(R.id.iv_username_cancel);
		iv_username_cancel.setOnClickListener(this);
		iv_password_cancel = (ImageView) findViewById(R.id.iv_password_cancel);
		iv_password_cancel.setOnClickListener(this);

		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);
		tv_registered = (TextView) findViewById(R.id.tv_registered);
		tv_registered.setOnClickListener(this);
		tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
		tv_forget_password.setOnClickListener(this);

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
				// Typing any character sets the flag and shows the clear icon; emptying the field
				// disables the button at once, whatever the other field holds.
				if (s.length() > 0) {
					bl_username = true;
					iv_username_cancel.setVisibility(View.VISIBLE);
					if (bl_username && bl_password) {
						btn_login.setEnabled(true);
						btn_login.setBackgroundResource(R.drawable.btn_red);
					}
				} else if (s.length() == 0) {
					bl_username = false;
					iv_username_cancel.setVisibility(View.INVISIBLE);
					btn_login.setEnabled(false);
					btn_login.setBackgroundResource(R.drawable.btn_gray);
				}

			}
		});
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
				if (s.length() > 0) {
					bl_password = true;
					iv_password_cancel.setVisibility(View.VISIBLE);
					if (bl_username && bl_password) {
						btn_login.setEnabled(true);
						btn_login.setBackgroundResource(R.drawable.btn_red);
					}
				} else if (s.length() == 0) {
					bl_password = false;
					iv_password_cancel.setVisibility(View.INVISIBLE);
					btn_login.setEnabled(false);
					btn_login.setBackgroundResource(R.drawable.btn_gray);
				}
			}
		});
	}

	/**
	 * 设置sharedpreference
	 * 
	 * @param activity
	 * @param userInfor
	 */
	public static void setUserInfor(Context activity, Login userInfor) {

		// 保存登陆信息
		preferences = activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// Overwrites the five profile keys with the Login content; commit writes synchronously, so
		// the values are stored before the handler starts MainActivity.
		editor = preferences.edit();
		editor.putString("uname", userInfor.getContent().getUname());
		editor.putString("headimg", userInfor.getContent().getHeadimg());
		editor.putString("token", userInfor.getContent().getToken());
		editor.putString("uid", userInfor.getContent().getUser_id());
		editor.putString("img", userInfor.getContent().getImg());
		editor.commit();

	}

	private void getResult(String phone_number, String password) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("username", phone_number);
		// The password is sent as the Help.md5 digest rather than as typed.
		map.put("password", Help.md5(password));
		map.put("key", "");
		CLog.e(this, phone_number);

		Interfaces.getInterfaceInfo(Http.http, Methods.LOGIN, map,
				new Interfaces.HttpCallBackListener() {
					@Override
					public void onFinish(String back) {
						// The raw reply and its parsed Login are kept in fields, and the handler
						// picks up login when message 1 arrives.
						result = back;
						Log.e("fdfdfds", result);
						login = Gsons.getLogin(result);
						handler.sendEmptyMessage(1);
					};

					@Override
					public void onError(Exception e) {

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_username_cancel:
			et_username.setText("");
			break;
		case R.id.iv_password_cancel:
			et_password.setText("");
			break;
		case R.id.btn_login:
			userName = et_username.getText().toString();
			passWord = et_password.getText().toString();

			// Only the length is checked: exactly 11 characters sends the request, while 10 or 12
			// show the phone_wrong toast and send nothing.
			if (userName.length() == 11) {
				getResult(userName, passWord);
			} else {
				MyApplication.toastMsg(R.string.phone_wrong);
			}
			break;
		case R.id.tv_registered:
			Intent intent = new Intent(this, RegisteredCodeActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_forget_password:
			Intent intent1 = new Intent(this, ForgetPasswordCodeActivity.class);
			// Passes the username text as typed, possibly empty, under the phoneNumber extra.
			intent1.putExtra("phoneNumber", et_username.getText().toString());
			startActivity(intent1);
			break;
		case R.id.iv_left:
			finish();
			break;
		}
	}
}

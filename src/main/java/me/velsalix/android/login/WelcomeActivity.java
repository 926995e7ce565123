/*
 * Shows a splash logo that fades in over two seconds, then decides where the user goes once the
 * fade ends. On first launch it opens GuideActivity and clears the first-launch flag. Otherwise it
 * reads the saved login type from the "LoginType" preferences and does one of three things: a
 * phone/password login, a key-based login, or opening WXEntryActivity. The login request reports
 * through a callback that parses the reply into `login` and posts message 1 (or 2 on error) to
 * `handler`. On success the handler saves the user into "UserInfo" and opens MainActivity; on
 * failure it opens WXEntryActivity.
 */
package me.velsalix.android.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import me.velsalix.android.BaseActivity;
import me.velsalix.android.MainActivity;
import me.velsalix.android.R;
import me.velsalix.android.entity.Login;
import me.velsalix.android.json.Gsons;
import me.velsalix.android.json.Http;
import me.velsalix.android.json.Interfaces;
import me.velsalix.android.json.Methods;
import me.velsalix.android.util.Help;
import me.velsalix.android.wxapi.WXEntryActivity;

public class WelcomeActivity extends BaseActivity {
	/**
	 * Raw response text from the most recent login call, set in the callback before it is parsed.
	 */
	private String result;
	/**
	 * Filled by the login callback before message 1 is posted, so case 1 of the handler always
	 * reads the reply just parsed.
	 */
	private Login login;
	/**
	 * Read from preferences with a default of true, so a fresh install counts as a first launch.
	 */
	private boolean isFirst;
	private String SHAREDPREFERENCES_NAME;
	/**
	 * Loaded in onCreate from getLoginType; read only when the fade animation ends.
	 */
	private HashMap<String, Object> map;
	/**
	 * Set to true for key-based login and false for phone login, just before each request.
	 */
	private boolean isWX ;
	/**
	 * Static and shared: setUserInfor and getLoginType each reassign both fields, so they point at
	 * whichever preference file was opened last.
	 */
	public static SharedPreferences preferences;
	public static SharedPreferences.Editor editor;
	/**
	 * Message 1 means a reply was received and parsed into login; message 2 means the request
	 * failed.
	 */
	private Handler handler =new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//解析
				String message_code=login.getMessage_code();
				String message=login.getMessage();
				// Only the code "1" counts as success; any other code shows the server's message
				// and falls back to WXEntryActivity.
				if (message_code.equals("1")) {//登录成功
					//保存用户信息
					WelcomeActivity.setUserInfor(WelcomeActivity.this, login);
					//调转到主界面
					Intent intent=new Intent(WelcomeActivity.this,MainActivity.class);
					startActivity(intent);
					finish();
				}else{
					Toast.makeText(WelcomeActivity.this, message, Toast.LENGTH_SHORT).show();
					Intent intent=new Intent(WelcomeActivity.this,WXEntryActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			// On a request error it goes straight to WXEntryActivity without showing a toast.
			case 2:
				Intent intent=new Intent(WelcomeActivity.this,WXEntryActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
			
		};
	};
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		setFullScreen();
		// The map must be filled before the animation starts, because onAnimationEnd reads it.
		map=WelcomeActivity.getLoginType(WelcomeActivity.this);
		
		shardPreference();
	};
	/**
	 * sharedPreference的操作
	 * 判断是否是第一次启动应用
	 */
	private void shardPreference() {
		SharedPreferences sharedPreferences=getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		isFirst=sharedPreferences.getBoolean("isFirst", true);
		ImageView logo= (ImageView) findViewById(R.id.img_logo);
		final AlphaAnimation anim = new AlphaAnimation(0, 1);
		// Fade from fully transparent (0) to opaque (1) over 2000 ms; all routing waits for
		// onAnimationEnd.
		anim.setDuration(2000);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The flag is written as false after the guide starts, so every later launch skips
				// the guide.
				if(isFirst==true){//是第一次启动
					Intent intent=new Intent(WelcomeActivity.this,GuideActivity.class);
					startActivity(intent);
					finish();
					//将isFirst改为false
					SharedPreferences preferences=getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor=preferences.edit();
					editor.putBoolean("isFirst", false);
					editor.commit();
				}else{
					// getLoginType always stores both flags as Booleans, so these casts unbox
					// safely. For example, isAutoLogin true with isPhone false takes the key
					// branch, and isAutoLogin false always opens WXEntryActivity.
					if((boolean)map.get("isAutoLogin")&&(boolean)map.get("isPhone")){
						String username=(String) map.get("username");
						String password=(String) map.get("password");
						isWX=false;
						getResult(username,password,"",true,"","");
					}else if((boolean)map.get("isAutoLogin")&&!(boolean)map.get("isPhone")){
						isWX=true;
						String key=(String) map.get("key");
						String nikename=(String) map.get("nikename");
						String headimg=(String) map.get("headimg");
						getResult("","",key,false,nikename,headimg);
					}else{
						Intent intent=new Intent(WelcomeActivity.this,WXEntryActivity.class);
						startActivity(intent);
						finish();
					}
				
				}
				
			}
		});
		logo.setAnimation(anim);
		anim.start();
	}
	/**
	 * 保存用户信息
	 * @param userInfor
	 */
	public static void setUserInfor(Context context,Login userInfor) {
		// Writes five fields from the reply's content into "UserInfo", replacing any values saved
		// earlier.
		preferences = context.getSharedPreferences("UserInfo", context.MODE_PRIVATE);
		editor = preferences.edit();
		// 保存相关信息
		editor.putString("uname", userInfor.getContent().getUname());//用户名
		editor.putString("headimg", userInfor.getContent().getHeadimg());//头像
		editor.putString("token", userInfor.getContent().getToken());//token
		editor.putString("uid", userInfor.getContent().getUser_id());//user_id
		editor.putString("img", userInfor.getContent().getImg());//消息图标
		// 提交
		editor.commit();
	}
	/* 登录方法 */
	private void getResult(String userName, String passWord,String key,boolean isPhone,String nikename,String headimg) {
		// Both branches send all five keys. Fields unused by the chosen mode go as empty strings,
		// and the phone password is passed through Help.md5 before it is sent.
		Map<String, String> map = new HashMap<String, String>();
		if(isPhone){
			map.put("username", userName);
			map.put("password", Help.md5(passWord));
			map.put("key", "");
			map.put("nikename",nikename);
			map.put("headimg", headimg);
		}else{
			map.put("username", "");
			map.put("password", "");
			map.put("key", key);
			map.put("nikename",nikename);
			map.put("headimg", headimg);
			
		}
		// The reply is not handled here; the callback passes the outcome to the handler by message
		// number.
		Interfaces.getInterfaceInfo(Http.http, Methods.LOGIN, map, new Interfaces.HttpCallBackListener() {
			
			@Override
			public void onFinish(String back) {
				result=back;
				// 返回内容含用户token，不写入日志
				Log.e("fdfdfds", "login response received");
				//解析
				login = Gsons.getLogin(result);
				handler.sendEmptyMessage(1);
			}
			
			@Override
			public void onError(Exception e) {
				handler.sendEmptyMessage(2);
			}
		});
	}
	
	/**
	 * Returns seven entries. Strings default to "" and both flags default to false, so with no
	 * saved data isAutoLogin is false and the splash opens WXEntryActivity.
	 */
	public static HashMap<String,Object> getLoginType(Context context){
		preferences = context.getSharedPreferences("LoginType",context.MODE_PRIVATE);
		editor = preferences.edit();
		HashMap<String,Object> map=new HashMap<String,Object>();
		String userName=preferences.getString("username", "");
		map.put("username", userName);
		String password=preferences.getString("password", "");
		map.put("password", password);
		String key=preferences.getString("key", "");
		map.put("key", key);
		String nikename=preferences.getString("nikename", "");
		map.put("nikename", nikename);
		String headimg=preferences.getString("headimg", "");
		map.put("headimg", headimg);
		map.put("isPhone", preferences.getBoolean("isPhone",false));
		map.put("isAutoLogin", preferences.getBoolean("isAutoLogin",false));
		return map;
	}
	
	/**
	 * Called after setContentView in onCreate.
	 */
	private void setFullScreen() {
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pressed on the splash finishes the activity and ends the process, so no routing
		// happens afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() ==KeyEvent.ACTION_DOWN){
			this.finish();
			System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	}
}

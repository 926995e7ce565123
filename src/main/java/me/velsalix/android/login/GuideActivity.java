/*
 * Shows a full-screen guide page whose start button opens WXEntryActivity and closes this screen.
 */
package me.velsalix.android.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import me.velsalix.android.BaseActivity;
import me.velsalix.android.R;
import me.velsalix.android.wxapi.WXEntryActivity;

/**
 * 首次启动的引导页（WelcomeActivity 只开一次）："开始"进入登录选择 WXEntryActivity。
 */
public class GuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The full-screen flag hides the status bar, for this page only.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, WXEntryActivity.class));
				// finish takes the guide off the back stack, so pressing back on the next screen
				// does not return here.
				finish();
			}
		});
	}
}

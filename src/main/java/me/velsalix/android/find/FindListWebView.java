/*
 * Shows the web page named by the "url" extra in a WebView under a title bar whose left icon
 * closes the screen. FindFocusWebView reuses this class unchanged.
 */
package me.velsalix.android.find;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import me.velsalix.android.BaseActivity;
import me.velsalix.android.R;

/**
 * 发现里一张请柬的网页（String extra "url"），带返回。
 */
public class FindListWebView extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_find_web);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.scr_find);
		findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView web_view = (WebView) findViewById(R.id.web_view);
		web_view.getSettings().setJavaScriptEnabled(true);
		// Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
		// to an external browser.
		web_view.setWebViewClient(new WebViewClient());
		// The address is read once, when the screen is created.
		web_view.loadUrl(getIntent().getStringExtra("url"));
	}
}

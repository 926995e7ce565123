/*
 * Shows a template's web preview. Pressing "use" makes a private working copy of the downloaded
 * template before moving on to photo selection. The copy goes into a folder named from the current
 * time. That name and the template number are passed on, so the next screen edits the copy and not
 * the shared download.
 */
package me.velsalix.android.template;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.File;

import me.velsalix.android.BaseActivity;
import me.velsalix.android.R;
import me.velsalix.android.util.FileUtil;
import me.velsalix.android.util.Help;

/**
 * 模板预览：网页显示模板（extra url），"使用"把 Download/&lt;templateNum&gt;/ 复制为 Me/&lt;当前毫秒&gt;/
 * 并进入选照片。
 */
public class PreViewActivity extends BaseActivity implements View.OnClickListener {

	private WebView web_view;
	private String templateNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_preview);
		templateNum = getIntent().getStringExtra("templateNum");
		((TextView) findViewById(R.id.tv_title)).setText(R.string.preview);
		findViewById(R.id.iv_left).setOnClickListener(this);
		findViewById(R.id.btn_use).setOnClickListener(this);
		web_view = (WebView) findViewById(R.id.web_view);
		web_view.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link loads inside this WebView instead of handing them to an
		// external browser.
		web_view.setWebViewClient(new WebViewClient());
		web_view.loadUrl(getIntent().getStringExtra("url"));
	}

	/** 复制目录（含子目录） */
	private void copyDir(File from, String to) {
		// The target folder is created first, so an empty or unreadable source still leaves an
		// empty folder.
		new File(to).mkdirs();
		File[] files = from.listFiles();
		// listFiles returns null when from is not a readable folder; the copy then stops and the
		// target stays empty.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// The recursion appends the subfolder name and a slash, so "to" always ends in
				// "/". For example, Download/7/img/a.jpg lands at Me/<millis>/img/a.jpg.
				copyDir(file, to + file.getName() + "/");
			} else {
				FileUtil.CopySdcardFile(file.getPath(), to + file.getName());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.btn_use:
			// The millisecond timestamp gives each use its own fresh copy, and its text becomes
			// the folder name passed on as "path".
			String path = System.currentTimeMillis() + "";
			copyDir(new File(Help.getSDPath() + "Download/" + templateNum), Help.getSDPath() + "Me/" + path + "/");
			Intent intent = new Intent(this, PhotoSelectActivity.class);
			intent.putExtra("path", path);
			intent.putExtra("templateNum", templateNum);
			startActivity(intent);
			// The preview is closed here, so pressing back from photo selection skips it.
			finish();
			break;
		}
	}
}

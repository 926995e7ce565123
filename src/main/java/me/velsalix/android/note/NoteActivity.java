/*
 * Shows one editable note, loaded from private preferences when the screen is created and written
 * back every time it pauses. There is only one key, so each save replaces the previous note.
 */
package me.velsalix.android.note;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import me.velsalix.android.BaseActivity;
import me.velsalix.android.R;

/**
 * 备忘：一段多行文字，存在 SharedPreferences "Note"（离开页面时保存）。
 */
public class NoteActivity extends BaseActivity {

	private EditText et_note;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status flag exists only from API 19 on, so older devices keep the normal
		// status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_note);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.scr_note);
		findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_note = (EditText) findViewById(R.id.et_note);
		et_note.setText(getSharedPreferences("Note", MODE_PRIVATE).getString("content", ""));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving in onPause rather than onDestroy keeps the edits even if the process is killed
		// after the screen leaves the foreground. commit writes synchronously on the UI thread.
		getSharedPreferences("Note", MODE_PRIVATE).edit()
				.putString("content", et_note.getText().toString()).commit();
	}
}

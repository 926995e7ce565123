/*
 * Activity that collects a feedback type, an opinion text and a contact field and submits them to
 * the FEEDBACK method of the HTTP interface. onCreate binds the views and reads the stored token
 * from the UserInfo preferences, and the spinner listener keeps type in step with the chosen
 * entry. Tapping btn_next checks the text length. getResult then shows a progress dialog and sends
 * the request, and its callback parses the reply into base and signals the handler. The handler
 * closes the dialog and either shows the success toast and finishes or shows the server message.
 */
package me.velsalix.android.user;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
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
import me.velsalix.android.util.ProgressDialogUtils;
import me.velsalix.android.view.TestArrayAdapter;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title, tv_right;
	private ImageView iv_left;
	private Button btn_next;
	private Spinner mSpinner;
	private EditText et_opinion, et_qq;
	private String type, token, result;
	private String[] mStringArray;
	private ArrayAdapter<String> mAdapter;
	private Base base;
	private AlertDialog mProgressDialog;

	/**
	 * Bound to the looper of the thread that constructs the activity, so dialog and toast work
	 * runs there whatever thread the callback uses; what 1 means a reply was parsed into base, 2
	 * means the request failed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ProgressDialogUtils.getInstance().removeProgressDialog(mProgressDialog);

				String message_code = base.getMessage_code();
				String message = base.getMessage();
				// A message_code of "1" is the only success value; any other code shows the
				// server's own message and keeps the form open for another try.
				if (message_code.equals("1")) {
					MyApplication.toastMsg(R.string.feedback_result);
					finish();
				}else{
					MyApplication.toastMsg(message);
				}
				break;
			case 2:
				// On failure only the dialog is closed; no message is shown and the entered text
				// stays in place.
				ProgressDialogUtils.getInstance().removeProgressDialog(mProgressDialog);
				break;
			}
		};
	};

	/** 当Activity第一次被创建时调用 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
				}	   
		setContentView(R.layout.activity_feedback);
		init();
		SharedPreferences sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		// A missing token falls back to an empty string, which is still sent as the token
		// parameter.
		token = sp.getString("token", "");
	}

	/**
	 * ViewBinding
	 */

	private void init() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.feedback);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText(R.string.submit);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);
		et_opinion = (EditText) findViewById(R.id.et_opinion);
		et_qq = (EditText) findViewById(R.id.et_qq);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		mSpinner = (Spinner) findViewById(R.id.spinner);
		// Entries come from the feedback_style array, and the chosen entry's text, not its index,
		// becomes the type sent to the server.
		mStringArray = getResources().getStringArray(R.array.feedback_style);
		mAdapter = new TestArrayAdapter(this, mStringArray);
		mSpinner.setAdapter(mAdapter);
		mSpinner.setOnItemSelectedListener(new ItemSelectedListenerImpl());
	}

	private class ItemSelectedListenerImpl implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {
			System.out.println("选中了:" + mStringArray[position]);
			type = mStringArray[position];
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	private void getResult(String token, String type, String content, String link) {
		// The keys are the request parameter names; link carries whatever the contact field holds,
		// possibly an empty string.
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("type", type);
		map.put("content", content);
		map.put("link", link);
		// The returned dialog is stored so the handler removes the same instance when the reply or
		// the error arrives.
		mProgressDialog = ProgressDialogUtils.getInstance().showProgressDialog(mProgressDialog, this);
		Interfaces.getInterfaceInfo(Http.http, Methods.FEEDBACK, map,new Interfaces.HttpCallBackListener() {
					
					@Override
					public void onFinish(String back) {
						// base must be assigned before message 1 is sent, because the handler
						// reads it as soon as the message is handled.
						result = back;
						
						Log.e("result::",result);

						base = Gsons.getBase(result);
												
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
		String opinon, qq;
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.btn_next:
			opinon = et_opinion.getText().toString();
			// The opinion needs at least six characters: "hello" has length 5 and only shows the
			// hint toast, and the break skips the request.
			if(opinon.length()<=5){
				MyApplication.toastMsg(R.string.feedback_opinon);
				break;
			}
			// The contact field is not checked and may be empty.
			qq = et_qq.getText().toString();
			getResult(token, type, opinon, qq);
			break;
		default:
			break;
		}

	}
}

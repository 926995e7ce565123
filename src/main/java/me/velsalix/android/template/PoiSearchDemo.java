/*
 * Lets the user edit a place name and an address, both prefilled from the launching intent, and
 * returns them together with the city it was given. The city is only carried through: it is read
 * at start and passed back unchanged. Pressing back finishes without setting a result, so the
 * caller gets RESULT_CANCELED and no data.
 */
package me.velsalix.android.template;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import me.velsalix.android.BaseActivity;
import me.velsalix.android.R;

/**
 * 婚礼地点：地点名称和详细地址两个输入框（extras name、content 预填），确定后把它们连同 city 交回
 * WeddingActivity（activityResult="success"、location、location_detail、city）。
 */
public class PoiSearchDemo extends BaseActivity implements View.OnClickListener {

	private EditText et_location, et_location_detail;
	private String city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_poi_search);
		Intent intent = getIntent();
		// If the caller sent no city, this is null, and it is returned as null.
		city = intent.getStringExtra("city");
		((TextView) findViewById(R.id.tv_title)).setText(R.string.scr_location);
		findViewById(R.id.iv_left).setOnClickListener(this);
		findViewById(R.id.btn_sure).setOnClickListener(this);
		et_location = (EditText) findViewById(R.id.et_location);
		// A missing extra gives null, which a TextView shows as empty text.
		et_location.setText(intent.getStringExtra("name"));
		et_location_detail = (EditText) findViewById(R.id.et_location_detail);
		et_location_detail.setText(intent.getStringExtra("content"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.btn_sure:
			Intent data = new Intent();
			// Besides the result code, the caller can check this marker.
			data.putExtra("activityResult", "success");
			data.putExtra("location", et_location.getText().toString());
			data.putExtra("location_detail", et_location_detail.getText().toString());
			data.putExtra("city", city);
			// The result must be set before finish so that it is delivered to the caller.
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}
}

/*
 * Collects a couple's names, the wedding date and time, and the venue for a wedding template.
 * Every field is prefilled from the "Wedding" preferences file and written back only after all six
 * text fields pass a non-empty check. onCreate reads the launch extras, binds the views, then
 * starts a location client whose listener records the current city and a coordinate in resultMap.
 * Tapping the venue row opens a place-search screen with request code 1; its result fills the
 * venue fields and starts a forward geocode whose callback updates latitude and longitude, which
 * saveWedding stores with the text fields. The next button either returns RESULT_OK to a caller
 * that asked for a result or starts TemplateActivity with the template path and picture list.
 */
package me.velsalix.android.template;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.mivivio.util.log.CLog;

import java.util.ArrayList;

import me.velsalix.android.BaseActivity;
import me.velsalix.android.MyApplication;
import me.velsalix.android.R;
import me.velsalix.android.util.date.ScheduleDate;

/**
 * Serves as its own click handler for the rows and buttons, and as the geocode listener registered
 * on mSearch in init.
 */
public class WeddingActivity extends BaseActivity implements View.OnClickListener,
		OnGetGeoCoderResultListener {
	private TextView tv_title;
	private ImageView iv_left;
	private Button btn_next;

	private EditText tv_groom_name;
	private EditText tv_bride_name;
	private TextView tv_wedding_date_time;
	private TextView tv_ceremony_time;
	private TextView et_wedding_location;
	private EditText tv_detailed_location;

	private View rl_wedding_date;
	private View rl_ceremony_date;
	private View rl_wedding_location;

	private String templatePath = null;
	/**
	 * Static, so it is shared by every instance; each onCreate overwrites it with the "picList"
	 * extra, which is null when the launcher did not send one, and it is forwarded unchanged to
	 * TemplateActivity.
	 */
	private static ArrayList<String> picList = new ArrayList<String>();

	/**
	 * Written by both the geocode callback and the location listener, so it holds whichever result
	 * arrived last.
	 */
	public static LatLng resultMap;

	GeoCoder mSearch = null;
	/**
	 * Taken from the "forResult" extra (default false) and decides whether the next button returns
	 * a result or starts TemplateActivity.
	 */
	private boolean isForResult = false;

	private LocationClient mLocationClient;

	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;

	private MyLocationListener mMyLocationListener = new MyLocationListener();

	/**
	 * Filled by each location fix and sent as the search city to PoiSearchDemo.
	 */
	private String city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_wedding);
		isForResult = getIntent().getBooleanExtra("forResult", false);
		CLog.e(this, "isForResult:" + isForResult);
		templatePath = getIntent().getStringExtra("templatePath");
		picList = getIntent().getStringArrayListExtra("picList");

		init();
		getLoc();

	}

	private void getLoc() {
		SDKInitializer.initialize(getApplicationContext());

		// The client is built on the application object rather than on this activity.
		mLocationClient = new LocationClient(
				((MyApplication) this.getApplication()));

		getLocation();

	}

	private void init() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.wedding);

		tv_wedding_date_time = (TextView) findViewById(R.id.tv_wedding_date_time);
		String wedding_time = getSharedPreferences("Wedding", MODE_PRIVATE)
				.getString("wedding_time", "");
		tv_wedding_date_time.setText(wedding_time);

		tv_ceremony_time = (TextView) findViewById(R.id.tv_ceremony_time);
		String ceremony_time = getSharedPreferences("Wedding", MODE_PRIVATE)
				.getString("ceremony_time", "");
		tv_ceremony_time.setText(ceremony_time);

		// Stored as floats with a default of 0, so a venue never geocoded loads as 0,0, and saving
		// without a new geocode writes these loaded values back.
		latitude = getSharedPreferences("Wedding", MODE_PRIVATE).getFloat(
				"latitude", 0);
		longitude = getSharedPreferences("Wedding", MODE_PRIVATE).getFloat(
				"longitude", 0);

		tv_groom_name = (EditText) findViewById(R.id.tv_groom_name);
		String groom_name = getSharedPreferences("Wedding", MODE_PRIVATE)
				.getString("groom_name", "");
		tv_groom_name.setText(groom_name);

		tv_bride_name = (EditText) findViewById(R.id.tv_bride_name);
		String bride_name = getSharedPreferences("Wedding", MODE_PRIVATE)
				.getString("bride_name", "");
		tv_bride_name.setText(bride_name);

		et_wedding_location = (TextView) findViewById(R.id.et_wedding_location);
		String wedding_location = getSharedPreferences("Wedding", MODE_PRIVATE)
				.getString("wedding_location", "");
		et_wedding_location.setText(wedding_location);

		tv_detailed_location = (EditText) findViewById(R.id.tv_detailed_location);
		String detailed_location = getSharedPreferences("Wedding",
				MODE_PRIVATE).getString("detailed_location", "");
		tv_detailed_location.setText(detailed_location);

		rl_wedding_date = (View) findViewById(R.id.rl_wedding_date);
		rl_wedding_date.setOnClickListener(this);

		rl_ceremony_date = (View) findViewById(R.id.rl_ceremony_date);
		rl_ceremony_date.setOnClickListener(this);

		rl_wedding_location = (View) findViewById(R.id.rl_wedding_location);
		rl_wedding_location.setOnClickListener(this);

		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);

		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);

		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

	}

	@Override
	protected void onStop() {
		// Stops the client started in getLocation; nothing in this class starts it again, so no
		// new fixes arrive until the activity is created again.
		mLocationClient.stop();
		super.onStop();
	}

	private void InitLocation() {
		String tempcoor = "bd09ll";
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);// 返回的定位结果是百度经纬度
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
	}

	public void getLocation() {
		// getLoc calls this once on a newly built client, so it takes the else path there. That
		// path starts the client, applies the options and registers the listener.
		if (mLocationClient != null
				&& mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
			mLocationClient
					.registerNotifyLocationListener(mMyLocationListener);
			Log.e("1111", "11111");
		} else {
			mLocationClient.start();
			InitLocation();
			mLocationClient.registerLocationListener(mMyLocationListener);
			Log.e("2222", "22222");
		}
		return;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_left:
			this.finish();
			break;

		case R.id.btn_next:
			// Copies the six fields into the same-named members, then checks them in on-screen
			// order. The first empty one shows a toast, and break leaves the switch without
			// saving. For example, with both names filled and an empty date, only the wedding-date
			// toast appears and nothing is stored.
			groom_name = tv_groom_name.getText().toString();
			bride_name = tv_bride_name.getText().toString();
			wedding_time = tv_wedding_date_time.getText().toString();
			ceremony_time = tv_ceremony_time.getText().toString();
			wedding_location = et_wedding_location.getText().toString();
			detailed_location = tv_detailed_location.getText().toString();

			if (TextUtils.isEmpty(groom_name)) {
				MyApplication.toastMsg("新郎姓名不能为空");
				break;
			}
			if (TextUtils.isEmpty(bride_name)) {
				MyApplication.toastMsg("新娘姓名不能为空");
				break;
			}
			if (TextUtils.isEmpty(wedding_time)) {
				MyApplication.toastMsg("婚礼日期不能为空");
				break;
			}
			if (TextUtils.isEmpty(ceremony_time)) {
				MyApplication.toastMsg("典礼时间不能为空");
				break;
			}
			if (TextUtils.isEmpty(wedding_location)) {
				MyApplication.toastMsg("婚宴地点不能为空");
				break;
			}
			if (TextUtils.isEmpty(detailed_location)) {
				MyApplication.toastMsg("详细地点不能为空");
				break;
			}
			CLog.e("latitude::", latitude + "ggg");
			// Stores the texts with the latitude and longitude last set by init or
			// onGetGeoCodeResult.
			saveWedding(groom_name, bride_name, wedding_time, ceremony_time,
					wedding_location, detailed_location);
			// The returned Intent carries no extras, so the caller gets the entered data only
			// through the "Wedding" preferences just committed.
			if (isForResult) {
				Intent toTemplate = new Intent(WeddingActivity.this,
						TemplateActivity.class);
				setResult(RESULT_OK, toTemplate);
				finish();
				return;
			}
			// Passes the template path and picture list on, then finishes so that Back skips this
			// screen.
			Intent toTemplate = new Intent(WeddingActivity.this,
					TemplateActivity.class);
			toTemplate.putExtra("templatePath", templatePath);
			toTemplate.putStringArrayListExtra("picList", picList);
			startActivity(toTemplate);
			finish();
			break;

		case R.id.rl_wedding_date:
			ScheduleDate weddingDateDialog = ScheduleDate.getInstance(this);
			// On button id 0 it reads the static date and time from ScheduleDate and writes both
			// the wedding date view and the ceremony time view.
			weddingDateDialog.show(false, new ScheduleDate.MyClickListener() {

				@Override
				public void onClick(int id) {
					switch (id) {
					case 0:
						// 获取用户选择的日期时间
						String strBeginTime = ScheduleDate.getDate();
						String time = ScheduleDate.getTime();
						tv_wedding_date_time.setText(strBeginTime);
						tv_ceremony_time.setText(time);
						break;
					}
				}

			});
			break;

		case R.id.rl_ceremony_date:

			// Opens the same dialog as the wedding-date row and writes the same two views.
			ScheduleDate ceremonyDateDialog = ScheduleDate.getInstance(this);

			ceremonyDateDialog.show(false, new ScheduleDate.MyClickListener() {

				@Override
				public void onClick(int id) {
					switch (id) {
					case 0:
						// 获取用户选择的日期时间
						String strBeginTime = ScheduleDate.getDate();
						String time = ScheduleDate.getTime();
						tv_wedding_date_time.setText(strBeginTime);
						tv_ceremony_time.setText(time);
						break;
					}
				}

			});
			break;

		case R.id.rl_wedding_location:
			Intent intent = new Intent(WeddingActivity.this,
					PoiSearchDemo.class);
			intent.putExtra("name", et_wedding_location.getText().toString());
			intent.putExtra("content", tv_detailed_location.getText()
					.toString());
			// Falls back to Beijing when no location fix has yet supplied a city.
			if (TextUtils.isEmpty(city)) {
				city = "北京";
			}
			intent.putExtra("city", city);
			// Request code 1 is the one onActivityResult handles.
			startActivityForResult(intent, 1);
			break;

		}

	}

	private String groom_name;
	private String bride_name;
	private String wedding_time;
	private String ceremony_time;
	private String wedding_location;
	private String detailed_location;
	private double latitude;
	private double longitude;

	private void saveWedding(String groom_name, String bride_name,
			String wedding_time, String ceremony_time,
			String wedding_location, String detailed_location) {

		SharedPreferences preferences = getSharedPreferences("Wedding",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("groom_name", groom_name);
		editor.putString("bride_name", bride_name);
		editor.putString("wedding_time", wedding_time);
		editor.putString("ceremony_time", ceremony_time);
		editor.putString("wedding_location", wedding_location);
		editor.putString("detailed_location", detailed_location);
		editor.putFloat("latitude", (float) latitude);
		editor.putFloat("longitude", (float) longitude);

		// commit writes to disk synchronously, before the next screen is started or the result
		// returned.
		editor.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on request code 1 with RESULT_OK and an "activityResult" of "success"; other
		// outcomes leave the fields as they were.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {

				Bundle b = data.getExtras();
				String activity_result = b.getString("activityResult");
				String location_name = b.getString("location");
				String location_detail = b.getString("location_detail");
				// This local variable shadows the field; it is logged and sent with the geocode. The
				// city used by later searches is not changed here.
				String city = b.getString("city");

				if (activity_result != null
						&& activity_result.equals("success")) {
					et_wedding_location.setText(location_name);
					tv_detailed_location.setText(location_detail);
					Log.d("location_detail::", city + "::" + location_detail
							+ "ff");
					// The geocode is asynchronous, and the coordinates arrive later in
					// onGetGeoCodeResult. Pressing next before then saves the coordinates held at
					// that moment.
					mSearch.geocode(new GeoCodeOption().city(city)
							.address(location_detail));

				}
			}
		}

	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// On a null result or any error code, latitude and longitude keep their earlier values.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(WeddingActivity.this, "抱歉，未能找到结果",
					Toast.LENGTH_LONG).show();
			return;
		}
		Log.d("info::", result.getLocation() + "dd");
		resultMap = null;
		resultMap = result.getLocation();
		double latitude2 = resultMap.latitude;
		double longitude2 = resultMap.longitude;
		// Formats the double as a string and parses it as a float, so the stored double keeps only
		// float precision, about seven significant digits, the same precision the preferences file
		// keeps after the cast in saveWedding.
		latitude = Float.valueOf(latitude2 + "");
		longitude = Float.valueOf(longitude2 + "");
		Log.e(":::::::::::::::", longitude + "::::" + latitude);
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {

	}

	/**
	 * 实现实时位置回调监听
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				Log.e("dfsdf", "fdsfsdfdsf");
				StringBuffer sb = new StringBuffer(256);
				sb.append("time : ");
				sb.append(location.getTime());
				sb.append("\nerror code : ");
				sb.append(location.getLocType());
				sb.append("\nlatitude : ");
				sb.append(location.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(location.getLongitude());
				sb.append("\nradius : ");
				sb.append(location.getRadius());
				sb.append(location.getCity());

				// Each fix replaces any earlier city with the one it reports.
				city = location.getCity();

				// GPS fixes append only the address, while network fixes add a labelled address
				// and the operator.
				if (location.getLocType() == BDLocation.TypeGpsLocation) {
					sb.append(location.getAddrStr());
				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					sb.append("\naddr : ");
					sb.append(location.getAddrStr());
					sb.append("\noperationers : ");
					sb.append(location.getOperators());
				}
				Log.i("BaiduLocationApiDem", sb.toString());

				// Narrows the fix coordinates to float precision through the same string round
				// trip. Only resultMap changes here; latitude and longitude are not touched, so
				// the saved coordinate comes only from the geocode or the preferences.
				resultMap = new LatLng(Float.valueOf(location.getLatitude()
						+ ""), Float.valueOf(location.getLongitude() + ""));

			}

		}
	}

}

/*
 * Lets the user pick one photo from the device's albums and hands its path back to the activity
 * that launched this screen. onCreate reads the page position and id from the launching intent,
 * builds the grid and a bottom popup of albums, then starts PhotoUpAlbumHelper. The helper's
 * callback fills the shared imageList and photo_file lists and appends an all-photos bucket.
 * Tapping a grid cell returns the path with RESULT_OK and finishes, while picking an album swaps
 * the grid's list. The popup dims the window while it is open.
 */
package me.velsalix.android.template;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.mivivio.activity.BaseActivity;
import com.mivivio.util.log.CLog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import me.velsalix.android.R;
import me.velsalix.android.entity.PhotoUpImageBucket;
import me.velsalix.android.entity.PhotoUpImageItem;
import me.velsalix.android.json.Gsons;
import me.velsalix.android.model.template.Element;
import me.velsalix.android.model.template.Page;
import me.velsalix.android.model.template.Template;
import me.velsalix.android.util.Help;
import me.velsalix.android.util.PhotoUpAlbumHelper;

public class PhotoSingleSelectActivity extends BaseActivity {

	private GridView grid_view;
	private TextView tv_title;
	private ImageView iv_left;
	/**
	 * Shows imageList, and the grid click handler indexes imageList directly, so both must refer
	 * to the same list for a tapped position to match the shown photo.
	 */
	private PhotoSingleAdapter adapter;
	public ArrayList<String> picList = new ArrayList<String>();
	private Button btn_photo;
	private ImageView iv_photo;
	private Intent intent = null;
	private String templateNum = "";
	private String path;
	public int selectPhotoNum = 0;
	private TextView tv_number_all;
	private TextView tv_number;
	private View rl_sure;
	private View ll_bottom;
	private PopupWindow menu = null;
	private PhotoMenuAdapter menuAdapter;
	private PhotoUpAlbumHelper photoUpAlbumHelper;
	/**
	 * Starts as the flat list of every scanned photo; choosing an album replaces it with that
	 * album's list.
	 */
	private List<PhotoUpImageItem> imageList = new ArrayList<PhotoUpImageItem>();
	/**
	 * Scanned albums with the all-photos bucket appended last; popup menu positions index into
	 * this list.
	 */
	public List<PhotoUpImageBucket> photo_file = new ArrayList<PhotoUpImageBucket>();
	public int number = 0;
	/**
	 * Both values come from the launching intent, default to 0, and are sent back unchanged in the
	 * result.
	 */
	private int pagePosition = 0;
	private int pageId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_photo_select);
		getInfo();
		init();
		initMenu();
		// Runs last because the scan callback calls notifyDataSetChanged on menuAdapter and
		// adapter, which init and initMenu must already have created.
		loadData();
	}
	
	private void getInfo(){
		intent=getIntent();
		pagePosition = intent.getIntExtra("position", 0);
		pageId = intent.getIntExtra("pageId", 0);
	}

	/**
	 * Renames Me/<path>/tp_<templateNum>_json.txt to tp_<path>_json.txt, then reads and parses the
	 * renamed file. For example, path "a1" and templateNum "7" turn tp_7_json.txt into
	 * tp_a1_json.txt. If the rename fails, the target name is still read. Any exception while
	 * reading or parsing returns null.
	 */
	private Template getTemplate(String path) {
		Template template=null;
		intent = getIntent();
		templateNum = intent.getStringExtra("templateNum");
		CLog.e(this, "templateNum:" + templateNum);
		File from = new File(Help.getSDPath() + "Me/" + path + "/tp_"
				+ templateNum + "_json.txt");
		CLog.e(this, "templateNum:" + Help.getSDPath() + "Me/" + path + "/tp_" + templateNum
				+ "_json.txt");
		File to = new File(Help.getSDPath() + "Me/" + path + "/tp_" + path
				+ "_json.txt");
		CLog.e(this, "path:" + Help.getSDPath() + "Me/" + path + "/tp_" + path
				+ "_json.txt");
		boolean res = from.renameTo(to);
		CLog.e(this, res + "");

		String jsonPath = Help.getSDPath() + "Me/" + path + "/tp_" + path
				+ "_json.txt";
		CLog.i(this, jsonPath);
		try {
			File file = new File(jsonPath);
			FileInputStream is = new FileInputStream(file);
			// The buffer is sized from available(), and the bytes are decoded with the platform
			// default charset.
			byte[] b = new byte[is.available()];
			is.read(b);
			is.close();
			String result = new String(b);
			template = Gsons.getTemplate(result);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return template;
	}
	
	
	/**
	 * Counts elements on every page whose css is_edit flag equals "1"; a missing css or flag is
	 * not counted. Pages holding 2 and 1 such elements give 3, and a null template gives 0.
	 */
	private int getSelectNum(Template template){
		int num = 0;
		if (template!=null)
		{
			for (Page page : template.getList()) {
				for (Element element : page.getElements()) {
					if(element.getCss()!=null && element.getCss().getIs_edit()!=null
							&&element.getCss().getIs_edit().equals("1")){
						num++;
					}
				}
			}
			return num;
		}
		return num;
	}

	/**
	 * Deletes depth-first so each directory is empty before its own delete call. A null listFiles
	 * result is treated as empty, and a path that is neither a file nor a directory is left alone.
	 */
	public static void delete(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}

		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}

			for (int i = 0; i < childFiles.length; i++) {
				delete(childFiles[i]);
			}
			file.delete();
		}
	}

	private void initMenu() {
		View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.menu_photo, null);

		// Full display width with a fixed height of 960 pixels.
		menu = new PopupWindow(view, getWindowManager().getDefaultDisplay()
				.getWidth(), 960);

		// A non-null background lets outside touches and the back key dismiss the popup.
		menu.setBackgroundDrawable(new BitmapDrawable());
		menu.setOutsideTouchable(true);
		menu.setFocusable(true);
		menu.setAnimationStyle(R.style.client_menu_anim);
		menu.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				backNormal();
			}
		});
		((ImageView) view.findViewById(R.id.iv_bottom))
				.setVisibility(View.GONE);
		menuAdapter = new PhotoMenuAdapter(this);
		final ListView lv_list = (ListView) view.findViewById(R.id.lv_list);
		lv_list.setAdapter(menuAdapter);
		lv_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Reassigning imageList keeps grid clicks indexing the list the adapter now shows.
				imageList = photo_file.get(position).getImageList();
				tv_title.setText(photo_file.get(position).getBucketName());
				adapter.setArrayList(imageList);
				adapter.notifyDataSetChanged();
				menu.dismiss();
				onDismiss();
			}
		});
	}

	private void init() {
		ll_bottom = findViewById(R.id.ll_bottom);
		ll_bottom.setVisibility(View.GONE);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.choice_photo);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Removes the whole Me/<path> folder under the SD path before leaving.
				File file = new File(Help.getSDPath() + "Me/" + path);
				PhotoSingleSelectActivity.delete(file);
				finish();
			}
		});
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		grid_view = (GridView) findViewById(R.id.grid_view);
		adapter = new PhotoSingleAdapter(PhotoSingleSelectActivity.this,
				imageList, selectPhotoNum);
		grid_view.setAdapter(adapter);
		grid_view.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// This local path shadows the field of the same name.
				String path = imageList.get(position).getImagePath();
				Log.d("path::", path+"d");
				Intent intent = new Intent();
				intent.putExtra("position", pagePosition);
				intent.putExtra("pageId", pageId);
				intent.putExtra("path", path);
				// The caller gets the chosen image path together with pagePosition and pageId, so
				// it can tell which page slot to fill.
				setResult(RESULT_OK, intent);
				finish();	
				}
			});
		tv_number_all = (TextView) findViewById(R.id.tv_number_all);
		tv_number_all.setText("/" + selectPhotoNum + "张");
		tv_number = (TextView) findViewById(R.id.tv_number);
		btn_photo = (Button) findViewById(R.id.btn_photo);
		btn_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Toggles the popup: opening shows the open icon and dims the window, and closing
				// goes through backNormal, which restores the close icon and full opacity.
				if (menu.isShowing()) {
					menu.dismiss();
					onDismiss();
				} else {
					iv_photo.setImageResource(R.drawable.ic_photo_open);
					popMenu();
				}
			}
		});
		rl_sure = findViewById(R.id.rl_sure);
		// Stays disabled here; when enabled it opens WeddingActivity with the template path and
		// picList.
		rl_sure.setEnabled(false);
		rl_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PhotoSingleSelectActivity.this,
						WeddingActivity.class);
				intent.putExtra("templatePath", path);
				intent.putStringArrayListExtra("picList", picList);
				Log.i("bitmap:::::::::", picList.size()+"");
				startActivity(intent);
			}
		});
	}

	private void loadData() {
		photoUpAlbumHelper = PhotoUpAlbumHelper.getHelper();
		photoUpAlbumHelper.init(PhotoSingleSelectActivity.this);
		photoUpAlbumHelper
				.setGetAlbumList(new PhotoUpAlbumHelper.GetAlbumList() {

					@Override
					public void getAlbumList(List<PhotoUpImageBucket> list) {
						// photo_file aliases the helper's list, so the bucket appended below shows
						// up in both.
						photo_file = list;
						int count = 0;
						// Flattens all albums into imageList, clearing each item's selected flag.
						// Albums of 3 and 5 photos give count 8, and the added bucket lands at
						// index 2.
						for (int i = 0; i < list.size(); i++) {
							count += list.get(i).getImageList().size();
							for (int j = 0; j < list.get(i).getImageList()
									.size(); j++) {
								list.get(i).getImageList().get(j)
										.setSelected(false);
								imageList.add(list.get(i).getImageList().get(j));
							}

						}
						PhotoUpImageBucket bucket = new PhotoUpImageBucket();
						bucket.setBucketName("全部照片");
						// The all-photos bucket holds imageList itself, not a copy.
						bucket.setImageList(imageList);
						bucket.setCount(count);
						list.add(bucket);
						menuAdapter.setArrayList(list);
						menuAdapter.notifyDataSetChanged();
						// imageList was filled in place, so the grid is told to redraw.
						adapter.notifyDataSetChanged();
					}
				});
		// The callback is registered before execute so the scan result has a receiver.
		photoUpAlbumHelper.execute(false);
	}

	private void popMenu() {
		// Anchored to ll_tracking_detail at the bottom edge, then the window behind it is dimmed.
		menu.showAtLocation((View) findViewById(R.id.ll_tracking_detail),
				Gravity.BOTTOM, 0, 0);
		backGrey();
	}

	private void backGrey() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Alpha 0.4 dims the whole window until backNormal sets it back to 1.
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
	}

	private void backNormal() {
		iv_photo.setImageResource(R.drawable.ic_photo_close);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
	}

	/**
	 * Called after programmatic dismissals from the album list and the photo button.
	 */
	public void onDismiss() {
		backNormal();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		photoUpAlbumHelper.cancel(true); // a scan still running posts no result to the cleared fields
		// Fields are cleared only after the scan is cancelled.
		adapter = null;
		grid_view = null;
		picList = null;
		btn_photo = null;
		menu = null;
		photoUpAlbumHelper = null;
		menuAdapter = null;
		imageList = null;
		photo_file = null;
	}
}

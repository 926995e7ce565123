/*
 * Shows a tabbed list of background music, lets the user pick one track, then writes that choice
 * into a template on external storage, zips the template folder and uploads it. onCreate reads the
 * folder name from the "path" extra and the stored token, builds five fragments in a ViewPager,
 * then requests the music list. The HTTP callback parses the response into musicInfo and posts
 * message 2, which numbers the tracks and sorts them into one full list and four category lists
 * shared with the fragments. The fragments get this activity in their constructors, and it exposes
 * one player and one selection id to them. Pressing next shows a progress dialog and posts message
 * 3, which edits, zips and uploads the template. Message 1 carries the upload result.
 */
package me.velsalix.android.template;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivivio.util.log.CLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.velsalix.android.AppManager;
import me.velsalix.android.BaseActivity;
import me.velsalix.android.MyApplication;
import me.velsalix.android.R;
import me.velsalix.android.json.Gsons;
import me.velsalix.android.json.Http;
import me.velsalix.android.json.Interfaces;
import me.velsalix.android.json.Interfaces.HttpCallBackListener;
import me.velsalix.android.json.Methods;
import me.velsalix.android.model.Music;
import me.velsalix.android.model.MusicInfo;
import me.velsalix.android.model.Upload;
import me.velsalix.android.model.template.Template;
import me.velsalix.android.util.FileUtil;
import me.velsalix.android.util.Help;
import me.velsalix.android.util.ProgressDialogUtils;
import me.velsalix.android.util.ProgressDialogUtilsAsny;
import me.velsalix.android.util.ProgressUploadFile;
import me.velsalix.android.util.ZipUtil;

public class MusicSelectActivity extends BaseActivity implements
		OnClickListener {
	private ImageView imgBack = null;
	private TextView tvTitle = null;
	private TextView tvRight = null;
	private Button btnNext = null;
	
	/**
	 * Page indexes 0 to 4 follow the order of fragmentList, and both the tab clicks and
	 * onPageSelected depend on that order.
	 */
	private ViewPager viewPager = null;
	private MyViewPagerAdapter myAdapter;
	private AllMusicFragment allFragment;
	private ClassifyMusicFragment recommendFragment;
	private ClassifyMusicFragment romanticFragment;
	private ClassifyMusicFragment livelyFragment;
	private ClassifyMusicFragment simpleFragment;
	private ArrayList<Fragment> fragmentList;
	
	private TextView tvAll;
	private TextView tvRecommend;
	private TextView tvRomantic;
	private TextView tvLively;
	private TextView tvSimply;

	private View viewAll;
	private View viewRecommend;
	private View viewRomantic;
	private View viewLively;
	private View viewSimply;
	
	/**
	 * Name of the template folder under "Me/" in the SD path; it also names the template JSON file
	 * and the zip, and is passed on to ShareActivity.
	 */
	private String path = "";
	
	/**
	 * Holds every track in response order, each with id set to its 1-based position; the four
	 * category lists hold the same Music objects, split by type.
	 */
	private List<Music> musics = new ArrayList<Music>();
	private List<Music> musicsRecommend = new ArrayList<Music>();
	private List<Music> musicsRomantic = new ArrayList<Music>();
	private List<Music> musicsLively = new ArrayList<Music>();
	private List<Music> musicsSimply = new ArrayList<Music>();
	
	
	/**
	 * Raw response body of the music request, as passed to onFinish.
	 */
	private String result;
	/**
	 * Written by the HTTP callback just before message 2 is sent, and read only when the handler
	 * processes that message.
	 */
	private MusicInfo musicInfo = null;
	/**
	 * Single MediaPlayer for all tabs; this class releases it and sets it to null before
	 * finishing, before the upload and when saving state.
	 */
	private MediaPlayer player = null;
	/**
	 * 0 means no music; any other value is a track id, which is a 1-based index into musics, so
	 * selectId 3 selects musics.get(2).
	 */
	private int selectId = 0;
	private String token;
	/**
	 * Loading dialog for the music request; the next field is the upload progress dialog, whose
	 * text setProgress updates.
	 */
	private AlertDialog mProgressDialog;
	private AlertDialog mProgressDialogAsny;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_select);
		AppManager.getAppManager().addActivity(this);
		setStatusBar();
		path = getIntent().getStringExtra("path");
		token = getSharedPreferences("UserInfo", MODE_PRIVATE).getString("token", "");
		initView();
		getMusic(token);
	}
	
	/**
	 * Public accessors that let the fragments, which hold a reference to this activity, share one
	 * player and one selection across all tabs.
	 */
	public MediaPlayer getPlayer() {
		return player;
	}

	public void setPlayer(MediaPlayer player) {
		this.player = player;
	}

	public int getSelectId() {
		return selectId;
	}

	public void setSelectId(int selectId) {
		this.selectId = selectId;
	}
	
	/**
	 * Pushes each list to its own fragment so all five tabs redraw from the same shared data; it
	 * needs initView to have run first.
	 */
	public void refershAllView(){
		allFragment.refershView(musics);
		recommendFragment.refershView(musicsRecommend);
		romanticFragment.refershView(musicsRomantic);
		livelyFragment.refershView(musicsLively);
		simpleFragment.refershView(musicsSimply);
	}
	
	private void setStatusBar(){
		// FLAG_TRANSLUCENT_STATUS exists from API level 19, so older devices keep the default
		// status bar.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
	
	private void initView() {
		imgBack = (ImageView) findViewById(R.id.iv_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.music_select);
		tvRight = (TextView) findViewById(R.id.tv_right);
		tvRight.setText(R.string.preview);
		btnNext = (Button) findViewById(R.id.btn_next);
		
		imgBack.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		
		// Each fragment receives the same list instance that message 2 later fills and passes back
		// to refershView.
		allFragment = new AllMusicFragment(this,musics,MusicSelectActivity.this);
		recommendFragment = new ClassifyMusicFragment(this, musicsRecommend,MusicSelectActivity.this);
		romanticFragment = new ClassifyMusicFragment(this, musicsRomantic,MusicSelectActivity.this);
		livelyFragment = new ClassifyMusicFragment(this, musicsLively,MusicSelectActivity.this);
		simpleFragment = new ClassifyMusicFragment(this, musicsSimply,MusicSelectActivity.this);
		
		tvAll = (TextView) findViewById(R.id.tv_all);
		tvRecommend = (TextView) findViewById(R.id.tv_recommend);
		tvRomantic = (TextView) findViewById(R.id.tv_romantic);
		tvLively = (TextView) findViewById(R.id.tv_lively);
		tvSimply = (TextView) findViewById(R.id.tv_simple);
		
		viewAll = findViewById(R.id.view_all);
		viewRecommend = findViewById(R.id.view_recommend);
		viewRomantic = findViewById(R.id.view_romantic);
		viewLively = findViewById(R.id.view_lively);
		viewSimply = findViewById(R.id.view_simple);
		
		// Each tab click colors its own label "#ff2d66" and the rest white, then moves the pager
		// to the page with the same index as in fragmentList.
		tvAll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tvAll.setTextColor(Color.parseColor("#ff2d66"));
				tvRecommend.setTextColor(Color.parseColor("#ffffff"));
				tvRomantic.setTextColor(Color.parseColor("#ffffff"));
				tvLively.setTextColor(Color.parseColor("#ffffff"));
				tvSimply.setTextColor(Color.parseColor("#ffffff"));
				// Only the underline of the chosen tab stays visible.
				viewAll.setVisibility(View.VISIBLE);
				viewRecommend.setVisibility(View.GONE);
				viewRomantic.setVisibility(View.GONE);
				viewLively.setVisibility(View.GONE);
				viewSimply.setVisibility(View.GONE);
				viewPager.setCurrentItem(0);
			}
		});

		tvRecommend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tvAll.setTextColor(Color.parseColor("#ffffff"));
				tvRecommend.setTextColor(Color.parseColor("#ff2d66"));
				tvRomantic.setTextColor(Color.parseColor("#ffffff"));
				tvLively.setTextColor(Color.parseColor("#ffffff"));
				tvSimply.setTextColor(Color.parseColor("#ffffff"));
				viewAll.setVisibility(View.GONE);
				viewRecommend.setVisibility(View.VISIBLE);
				viewRomantic.setVisibility(View.GONE);
				viewLively.setVisibility(View.GONE);
				viewSimply.setVisibility(View.GONE);
				viewPager.setCurrentItem(1);
			}
		});
		
		tvRomantic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tvAll.setTextColor(Color.parseColor("#ffffff"));
				tvRecommend.setTextColor(Color.parseColor("#ffffff"));
				tvRomantic.setTextColor(Color.parseColor("#ff2d66"));
				tvLively.setTextColor(Color.parseColor("#ffffff"));
				tvSimply.setTextColor(Color.parseColor("#ffffff"));
				viewAll.setVisibility(View.GONE);
				viewRecommend.setVisibility(View.GONE);
				viewRomantic.setVisibility(View.VISIBLE);
				viewLively.setVisibility(View.GONE);
				viewSimply.setVisibility(View.GONE);
				viewPager.setCurrentItem(2);
			}
		});

		tvLively.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tvAll.setTextColor(Color.parseColor("#ffffff"));
				tvRecommend.setTextColor(Color.parseColor("#ffffff"));
				tvRomantic.setTextColor(Color.parseColor("#ffffff"));
				tvLively.setTextColor(Color.parseColor("#ff2d66"));
				tvSimply.setTextColor(Color.parseColor("#ffffff"));
				viewAll.setVisibility(View.GONE);
				viewRecommend.setVisibility(View.GONE);
				viewRomantic.setVisibility(View.GONE);
				viewLively.setVisibility(View.VISIBLE);
				viewSimply.setVisibility(View.GONE);
				viewPager.setCurrentItem(3);
			}
		});

		tvSimply.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tvAll.setTextColor(Color.parseColor("#ffffff"));
				tvRecommend.setTextColor(Color.parseColor("#ffffff"));
				tvRomantic.setTextColor(Color.parseColor("#ffffff"));
				tvLively.setTextColor(Color.parseColor("#ffffff"));
				tvSimply.setTextColor(Color.parseColor("#ff2d66"));
				viewAll.setVisibility(View.GONE);
				viewRecommend.setVisibility(View.GONE);
				viewRomantic.setVisibility(View.GONE);
				viewLively.setVisibility(View.GONE);
				viewSimply.setVisibility(View.VISIBLE);
				viewPager.setCurrentItem(4);
			}
		});
		
		
		// The order of these adds fixes the page numbers used by setCurrentItem in the tab
		// handlers and by the cases in onPageSelected.
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(allFragment);
		fragmentList.add(recommendFragment);
		fragmentList.add(romanticFragment);
		fragmentList.add(livelyFragment);
		fragmentList.add(simpleFragment);
		myAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(myAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOffscreenPageLimit(0);
		 // Repeats the tab-click styling for each page index, so swiping keeps the tab row in
		 // step; it does not call setCurrentItem again.
		 viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			        @Override  
			        public void onPageSelected(int position) {
			                switch (position) {  
			                case 0:  
								tvAll.setTextColor(Color.parseColor("#ff2d66"));
								tvRecommend.setTextColor(Color.parseColor("#ffffff"));
								tvRomantic.setTextColor(Color.parseColor("#ffffff"));
								tvLively.setTextColor(Color.parseColor("#ffffff"));
								tvSimply.setTextColor(Color.parseColor("#ffffff"));
								viewAll.setVisibility(View.VISIBLE);
								viewRecommend.setVisibility(View.GONE);
								viewRomantic.setVisibility(View.GONE);
								viewLively.setVisibility(View.GONE);
								viewSimply.setVisibility(View.GONE);
			                        break;  
			                case 1:  
			    				tvAll.setTextColor(Color.parseColor("#ffffff"));
			    				tvRecommend.setTextColor(Color.parseColor("#ff2d66"));
			    				tvRomantic.setTextColor(Color.parseColor("#ffffff"));
			    				tvLively.setTextColor(Color.parseColor("#ffffff"));
			    				tvSimply.setTextColor(Color.parseColor("#ffffff"));
			    				viewAll.setVisibility(View.GONE);
			    				viewRecommend.setVisibility(View.VISIBLE);
			    				viewRomantic.setVisibility(View.GONE);
			    				viewLively.setVisibility(View.GONE);
			    				viewSimply.setVisibility(View.GONE);
			                        break;  
			                case 2:  
			    				tvAll.setTextColor(Color.parseColor("#ffffff"));
			    				tvRecommend.setTextColor(Color.parseColor("#ffffff"));
			    				tvRomantic.setTextColor(Color.parseColor("#ff2d66"));
			    				tvLively.setTextColor(Color.parseColor("#ffffff"));
			    				tvSimply.setTextColor(Color.parseColor("#ffffff"));
			    				viewAll.setVisibility(View.GONE);
			    				viewRecommend.setVisibility(View.GONE);
			    				viewRomantic.setVisibility(View.VISIBLE);
			    				viewLively.setVisibility(View.GONE);
			    				viewSimply.setVisibility(View.GONE);
			                        break;  
			                case 3:  
			    				tvAll.setTextColor(Color.parseColor("#ffffff"));
			    				tvRecommend.setTextColor(Color.parseColor("#ffffff"));
			    				tvRomantic.setTextColor(Color.parseColor("#ffffff"));
			    				tvLively.setTextColor(Color.parseColor("#ff2d66"));
			    				tvSimply.setTextColor(Color.parseColor("#ffffff"));
			    				viewAll.setVisibility(View.GONE);
			    				viewRecommend.setVisibility(View.GONE);
			    				viewRomantic.setVisibility(View.GONE);
			    				viewLively.setVisibility(View.VISIBLE);
			    				viewSimply.setVisibility(View.GONE);
			                        break;  
			                case 4:  
			    				tvAll.setTextColor(Color.parseColor("#ffffff"));
			    				tvRecommend.setTextColor(Color.parseColor("#ffffff"));
			    				tvRomantic.setTextColor(Color.parseColor("#ffffff"));
			    				tvLively.setTextColor(Color.parseColor("#ffffff"));
			    				tvSimply.setTextColor(Color.parseColor("#ff2d66"));
			    				viewAll.setVisibility(View.GONE);
			    				viewRecommend.setVisibility(View.GONE);
			    				viewRomantic.setVisibility(View.GONE);
			    				viewLively.setVisibility(View.GONE);
			    				viewSimply.setVisibility(View.VISIBLE);
			                        break;  
			                }  
			        }
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
						
					}
					@Override
					public void onPageScrollStateChanged(int arg0) {
						
					}
			});

	}
	
	/**
	 * Reads the template JSON from SD path + "Me/<path>/tp_<path>_json.txt", so path "abc" gives
	 * ".../Me/abc/tp_abc_json.txt". Any exception is caught and null is returned, which message 3
	 * checks before using the template.
	 */
	private Template getTemplate(){
		Template template = null;
		String filePath = Help.getSDPath()+"Me/"+path+"/"+"tp_"+path+"_json"+".txt";
		try {
			File file = new File(filePath);
			FileInputStream fis;
			fis = new FileInputStream(file);
			// The buffer is sized from available() and filled with one read call.
			byte[] buffer = new byte[fis.available()];
			fis.read(buffer);
			fis.close();
			
			// Bytes are decoded with the platform default charset.
			String result = new String(buffer);
			template = Gsons.getTemplate(result);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return template;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(player != null){
			player.release();
			player = null;
		}
		// isUpload is set true by getResult once run() returns, and set false again by messages 1
		// and 5.
		if(isUpload){
			upload.cancel();
			upload = null;
			if(mProgressDialogAsny != null){
				setProgress("");
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Releases the player whenever state is saved, so any code that uses getPlayer afterwards
		// must handle null.
		if(player != null){
			player.release();
			player = null;
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			if(player != null){
				player.release();
				player = null;
			}
			finish();
			break;
		case R.id.btn_next:
			CLog.e(this, "before release!!!");
			if(player != null){
				player.release();
				player = null;
			}
			CLog.e(this, "after release!!!");
			CLog.e(this, "open dialog!!!");
			mProgressDialogAsny = ProgressDialogUtilsAsny.getInstance().showProgressDialog(mProgressDialogAsny,MusicSelectActivity.this,progress);
			CLog.e(this, "open dialog success!!!");
			handler.sendEmptyMessageDelayed(3, 500);
			break;

		default:
			break;
		}

	}
	
	private boolean isUpload = false;
	/**
	 * run() is called directly, so whatever it does before it returns happens on the calling
	 * thread, which is the main thread when message 3 calls this; isUpload only turns true after
	 * that.
	 */
	private void getResult(String token,String path){
		upload = new ProgressUploadFile(token,path,handler,MusicSelectActivity.this);
		upload.run();
		isUpload = true;
	} 
	
	/**
	 * Last upload response taken from message 1; it is a different field from upload, the uploader
	 * object declared below.
	 */
	private Upload upLoad;
	/**
	 * Text shown in the upload dialog when it opens; setProgress changes the dialog text but not
	 * this field.
	 */
	private String progress = "0%";
	ProgressUploadFile upload = null;
	public Upload getUpLoad() {
		return upLoad;
	}

	public void setUpLoad(Upload upLoad) {
		this.upLoad = upLoad;
	}
	
	public String getProgress() {
		return progress;
	}

	/**
	 * Posting to the handler makes the dialog text update on the main thread, whatever thread
	 * calls this; the parameter is final so the Runnable can capture it.
	 */
	public void setProgress(final String progress) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				ProgressDialogUtilsAsny
				.getInstance().refershTextView(
						progress);
			}
		});
		
	}

	/**
	 * Message codes: 1 is the upload result, 2 is the parsed music list, 3 builds the zip and
	 * starts the upload, 4 removes the loading dialog after a failed music request, 5 ends a failed
	 * upload.
	 */
	private Handler handler = new Handler() {
		// Runs on the main thread, so every case may touch the views, fragments and dialogs
		// directly.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				isUpload = false;
				// The result arrives as a Serializable under the "upload" key; message_code "1"
				// opens ShareActivity, and any other code shows the server message. The dialog is
				// removed in both cases.
				upLoad = (Upload) msg.getData().getSerializable("upload");
				String message_code = upLoad.getMessage_code();
				String message = upLoad.getMessage();
				if (message_code.equals("1")) {
					CLog.i(this, "success!");
					Intent intent = new Intent(MusicSelectActivity.this, ShareActivity.class);
					// Appending "" makes a null url or share_url arrive as the text "null" and not
					// as a missing extra.
					intent.putExtra("url", upLoad.getContent().getUrl()+"");
					intent.putExtra("share_url", upLoad.getContent().getShare_url()+"");
					intent.putExtra("path", path);
					startActivity(intent);
				} else {
					MyApplication.toastMsg(message);
				}
				ProgressDialogUtilsAsny
				.getInstance().removeProgressDialog(
						mProgressDialogAsny);
				break;
			case 2:
				ProgressDialogUtils
				.getInstance().removeProgressDialog(
						mProgressDialog);
				// The loading dialog closes before the code is checked, so it also closes when the
				// server reports failure.
				String code = musicInfo.getMessage_code();
				String msgg = musicInfo.getMessage();
				if (code.equals("1")) {
					// Ids count from 1 in response order, so the third track gets id 3, matching
					// the selectId - 1 lookup in message 3. Types 1 to 4 also go to a category
					// list, and any other type appears only under the full list. The lists are
					// appended to and never cleared here.
					int id = 0;
					for (Music music : musicInfo.getContent()) {
						music.setId(++id);
						musics.add(music);
						if(music.getType() == 1){
							musicsRecommend.add(music);
						}
						if(music.getType() == 2){
							musicsRomantic.add(music);
						}
						if(music.getType() == 3){
							musicsLively.add(music);
						}
						if(music.getType() == 4){
							musicsSimply.add(music);
						}
					}
					allFragment.refershView(musics);
					recommendFragment.refershView(musicsRecommend);
					romanticFragment.refershView(musicsRomantic);
					livelyFragment.refershView(musicsLively);
					simpleFragment.refershView(musicsSimply);
					CLog.i(this, musics.toString());
				} else {
					MyApplication.toastMsg(msgg);
				}
					break;
			case 3:
				// A null template closes the dialog, shows a toast and stops without zipping or
				// uploading.
				Gson gson = new Gson();
				Template template = getTemplate();
				if (template == null) {
					ProgressDialogUtilsAsny.getInstance().removeProgressDialog(mProgressDialogAsny);
					MyApplication.toastMsg("模板文件读取失败");
					break;
				}
				// No selection clears the background audio url; otherwise the chosen track's src
				// is written in.
				if(selectId == 0){
					template.getObj().getImage().getBgAudio().setUrl("");
				}else{
					template.getObj().getImage().getBgAudio().setUrl(musics.get(selectId-1).getSrc());
				}
					String createUser = getSharedPreferences("UserInfo",
							MODE_PRIVATE).getString("uid", "");
					template.getObj().setCreateUser(createUser);
					// Coordinates are stored as floats that default to 0 and are written as
					// strings, so a missing value becomes "0.0".
					float longitude = getSharedPreferences("Wedding",
							MODE_PRIVATE).getFloat("longitude", 0);
					float latitude = getSharedPreferences("Wedding",
							MODE_PRIVATE).getFloat("latitude", 0);
					template.getObj().setLongitude(longitude + "");
					template.getObj().setLatitude(latitude + "");
					String groom = getSharedPreferences("Wedding", MODE_PRIVATE)
							.getString("groom_name", "");
					String bride = getSharedPreferences("Wedding", MODE_PRIVATE)
							.getString("bride_name", "");
					
					// The invitation name joins the groom and bride names from the "Wedding"
					// preferences around a fixed text.
					template.getObj().setName(groom + "和" + bride + "的婚礼邀请");
					CLog.e(this,template.getObj().getImage().getBgAudio().toString());
					// The whole edited template is serialized with Gson; a failed write is only
					// logged, and zipping still goes ahead with whatever the folder holds.
					String json = gson.toJson(template);
					// 生成json计划文件
					if (!FileUtil.writeFileToSD(path, json))
						CLog.e(this, "写出json文件失败！！！");
					try {
						// Zips the folder Me/<path>/ into Me/<path>.zip beside it; an IOException
						// closes the dialog, shows a toast and skips the upload.
						ZipUtil.zip(Help.getSDPath() + "Me/"+path+"/",Help.getSDPath() + "Me/"+path+".zip");
					} catch (IOException e) {
						e.printStackTrace();
						ProgressDialogUtilsAsny.getInstance().removeProgressDialog(mProgressDialogAsny);
						MyApplication.toastMsg("压缩模板失败");
						break;
					}
					// Uploads the zip just built; the handler is passed to the uploader, and
					// message 1 carries the result.
					getResult(token,Help.getSDPath() + "Me/"+path+".zip");
					break;
			case 4:
				// Request failure: only the loading dialog is closed, so every tab keeps its empty
				// list.
				ProgressDialogUtils
				.getInstance().removeProgressDialog(
						mProgressDialog);
				break;
			case 5:
				// Clears the upload flag so a later back press does not try to cancel an upload
				// that has ended.
				isUpload = false;
				ProgressDialogUtilsAsny.getInstance().removeProgressDialog(mProgressDialogAsny);
				break;
			}
		};
	};
	/**
	 * The dialog is posted to the handler, so it is shown from the main thread queue after
	 * onCreate returns. The callback parses on whatever thread calls onFinish, stores the result
	 * in musicInfo and hands off through message 2, so the list changes happen on the main thread.
	 */
	private void getMusic(String token) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		handler.post(new Runnable() {
			@Override
			public void run() {
				mProgressDialog = ProgressDialogUtils
						.getInstance().showProgressDialog(
								mProgressDialog,
								MusicSelectActivity.this);
			}
		});
		Interfaces.getInterfaceInfo(Http.http, Methods.MUSIC, map,
				new HttpCallBackListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onFinish(String back) {
						result = back;
						Log.e("fdfdfds", result);
						musicInfo = Gsons.getMusicInfo(result);
						handler.sendEmptyMessage(2);
					}

					@Override
					public void onError(Exception e) {
						handler.sendEmptyMessage(4);
					}
				});
	}
	
	/**
	 * Serves pages straight from fragmentList, so the page count is always its size, 5.
	 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter {
		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}
		
		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		player = null;
		// Replacing the content view detaches the pager and tab views as the activity is
		// destroyed.
		setContentView(R.layout.empty_layout);
	}
}

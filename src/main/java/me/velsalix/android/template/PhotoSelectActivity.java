/*
 * Lets the user pick exactly as many photos as a template has editable slots, then copies those
 * photos into the template's folder and rewrites its JSON. It opens WeddingActivity when done.
 * onCreate runs getInfo to load the template and count slots, then builds the album popup and the
 * views, then starts an asynchronous album scan. The chosen paths are kept in picList. The confirm
 * button works only when setNumber reports a count equal to the slot count. photo_file and the
 * popup's adapter share one album list, so positions in the popup line up with photo_file.
 */
package me.velsalix.android.template;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivivio.util.log.CLog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import me.velsalix.android.BaseActivity;
import me.velsalix.android.MyApplication;
import me.velsalix.android.R;
import me.velsalix.android.entity.PhotoUpImageBucket;
import me.velsalix.android.entity.PhotoUpImageItem;
import me.velsalix.android.json.Gsons;
import me.velsalix.android.model.template.Element;
import me.velsalix.android.model.template.Page;
import me.velsalix.android.model.template.Template;
import me.velsalix.android.util.BitmapUtil;
import me.velsalix.android.util.FileUtil;
import me.velsalix.android.util.Help;
import me.velsalix.android.util.PhotoUpAlbumHelper;
import me.velsalix.android.util.ProgressDialogUtils;
import me.velsalix.android.util.Util;

public class PhotoSelectActivity extends BaseActivity {

	private ImageView iv_left,iv_photo;
	private GridView grid_view;
	private PhotoAdapter adapter;
	/**
	 * Holds the chosen image paths. replaceImages uses them in order, one per editable element,
	 * and the album menu checks them to mark images as selected.
	 */
	public ArrayList<String> picList=new ArrayList<>();
	private Intent intent = null;
	private TextView tv_title;
	private TextView tv_number,tv_number_all;
	private String templateNum = "";
	private Button btn_photo;
	
	private Template template = null;
	
	private int selectPhotoNum = 0;//可选照片的总数
	
	/**
	 * Gets one entry per scanned image, holding its id, an empty path and the unselected state.
	 */
	public ArrayList<PhotoUpImageItem> pathList = new ArrayList<PhotoUpImageItem>();
	
	private PopupWindow menu=null;
	private View rl_sure;

	private PhotoUpAlbumHelper photoUpAlbumHelper;

	private PhotoMenuAdapter menuAdapter;

	private List<PhotoUpImageItem> imageList=new ArrayList<PhotoUpImageItem>();
	private List<PhotoUpImageBucket> photo_file=new ArrayList<PhotoUpImageBucket>();
	private String path;
	private AlertDialog mProgressDialog;
	private int number=0;
	private Handler  handler=new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On KitKat and later the status bar is made translucent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_photo_select);
		getInfo();
		initMenu();
		init();
		loadData();
	}
	
	/**
	 * Turns the confirm area pink and enables it only on an exact match. With 5 slots, a count of
	 * 3 stays grey and disabled, while 5 enables it.
	 */
	public void setNumber(int number){
		tv_number.setText(number+"");
		if(number==selectPhotoNum){
			rl_sure.setBackgroundColor(Color.parseColor("#ff2d66"));
			rl_sure.setEnabled(true);
		}else{
			rl_sure.setBackgroundColor(Color.parseColor("#c5c5c5"));
			rl_sure.setEnabled(false);
		}
	}
	
	private void getInfo() {
		// The dialog opened here is closed either when loading fails or at the end of the album
		// scan in loadData.
		mProgressDialog = ProgressDialogUtils.getInstance().showProgressDialog(mProgressDialog, this);
		
		intent = getIntent();	
		path=intent.getStringExtra("path");
		template=getTemplate(path);
		if (template == null) {
			ProgressDialogUtils.getInstance().removeProgressDialog(mProgressDialog);
			MyApplication.toastMsg("模板文件读取失败");
			finish();
			return;
		}
		// The last page is dropped before counting, so its editable elements are neither counted
		// nor replaced. A template that did not load closes the screen; it must hold at least one page.
		template.getList().remove(template.getList().size()-1);//删除最后一页
		selectPhotoNum=getSelectNum(template);
	}
	
	/**
	 * Renames tp_<templateNum>_json.txt to tp_<path>_json.txt inside Me/<path> and then reads the
	 * renamed file. For example, path "abc" with templateNum "7" becomes Me/abc/tp_abc_json.txt. A
	 * failed rename is only logged and the target is still read. Any exception leads to a null
	 * return.
	 */
	private Template getTemplate(String path){
		Template template = null;
		intent = getIntent();	
		templateNum = intent.getStringExtra("templateNum");
		
		
		
		File from=new File(Help.getSDPath()+"Me/"+path+"/tp_"+templateNum+"_json.txt");
		File to=new File(Help.getSDPath()+"Me/"+path+"/tp_"+path+"_json.txt");
		boolean res = from.renameTo(to);
		CLog.e(this, res+"");
		
		String jsonPath = Help.getSDPath()+"Me/"+ path+"/tp_"+path+"_json.txt";
		CLog.i(this, jsonPath);
		
    	try{
	    	File file = new File(jsonPath);
	    	FileInputStream is = new FileInputStream(file);
	    	// Takes available() as the file size, reads it in one call, and decodes the bytes with
	    	// the platform default charset.
	    	byte[] b = new byte[is.available()]; 
	    	is.read(b);
	    	is.close();
	    	String result = new String(b);
	    	
	    	template = Gsons.getTemplate(result);
	    	
    	} catch (Exception e){
    		
    		e.printStackTrace();
    	}
    	return template;
	}
	
	/**
	 * Counts elements whose css is_edit is "1" across every remaining page, using the same test as
	 * isEdit so that the count matches the slots replaceImages fills. A null template gives 0.
	 */
	private int getSelectNum(Template template){
		int num = 0;
		if(template != null){
			
			for(Page page : template.getList()){
				
				for(Element element : page.getElements()){
					
					if(element.getCss() != null && element.getCss().getIs_edit() != null && element.getCss().getIs_edit().equals("1")){
						num++;
					}
				}
			}
		}
		return num;
	}
	
	/**
     * @Description: 删除文件以及文件夹的所有文件
     * @param file
     */
    public static void delete(File file) {
        // 判断是否是文件  
        if (file.isFile()) {  
            file.delete();  
        }   
        // 判断文件是否是文件夹  
        else if(file.isDirectory()){  
            // listFiles can return null. A null or empty listing deletes the folder directly.
            // Otherwise the children are removed first, because a folder that still has files in
            // it cannot be deleted.
            File[] childFiles = file.listFiles();  
            // 如果文件夹为空时  
            if (childFiles == null || childFiles.length == 0) {  
                file.delete();  
            }else{
              // 如果文件夹不为空时,文件夹内的文件进行递归删除  
                for (int i = 0; i < childFiles.length; i++) {  
                  delete(childFiles[i]);  
                }  
                file.delete();  
            }
        }  
    }
    
    private void initMenu(){
    	LayoutInflater minflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView=minflater.inflate(R.layout.menu_photo, null);
		
		// The popup is as wide as the display and has a fixed height of 960 pixels.
		menu=new PopupWindow(menuView,getWindowManager().getDefaultDisplay().getWidth(),960);
		menu.setOutsideTouchable(true);
		menu.setFocusable(true);
		// A background drawable is set so that a touch outside the popup dismisses it.
		menu.setBackgroundDrawable(new BitmapDrawable());
		menu.setAnimationStyle(R.style.client_menu_anim);
		// Every dismissal puts back the closed icon and full window alpha.
		menu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				backNormal();
			}
		});
		
		menuAdapter=new PhotoMenuAdapter(this);
		ListView lv_list=(ListView)menuView.findViewById(R.id.lv_list);
		lv_list.setAdapter(menuAdapter);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// position indexes photo_file, which is the same list the menu adapter shows, so the
			// two stay aligned even after albums are removed in loadData.
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Choosing an album marks its images chosen exactly when their paths are in the
				// chosen list, and shows only that album in the grid.
				imageList=photo_file.get(position).getImageList();
				Log.d("imageList::", imageList.size()+"d");
				for(int i=0;i<imageList.size();i++){
					imageList.get(i).setSelected(picList.contains(imageList.get(i).getImagePath()));
				}
				tv_title.setText(photo_file.get(position).getBucketName());
				// The grid now shows only this album's images, and the imageList field points to
				// that album's list.
				adapter.setArrayList(imageList);
				adapter.notifyDataSetChanged();
				menu.dismiss();
				onDismiss();
			}
		});
    }
	
	/**
	 * 界面初始化及赋值
	 */
	private void init() {
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText(R.string.choice_photo);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The back arrow deletes the whole Me/<path> folder, including the template JSON,
				// before closing.
				File file =  new File(Help.getSDPath()+"Me/"+path);
		        delete(file);
				finish();
			}
		});
		
		iv_photo=(ImageView)findViewById(R.id.iv_photo);
		grid_view = (GridView) findViewById(R.id.grid_view);
		// The grid adapter gets the same imageList object that loadData later fills in place, so a
		// refresh after the scan shows every image.
		adapter=new PhotoAdapter(this, imageList,selectPhotoNum);
		grid_view.setAdapter(adapter);
		tv_number_all=(TextView)findViewById(R.id.tv_number_all);
		// With 5 slots this reads " / 5 张".
		tv_number_all.setText(" / "+selectPhotoNum+" 张");
		tv_number=(TextView)findViewById(R.id.tv_number);
		btn_photo=(Button)findViewById(R.id.btn_photo);
		btn_photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(menu.isShowing()){
					menu.dismiss();
					onDismiss();
				}else{
					iv_photo.setImageResource(R.drawable.ic_photo_open);
					popMenu();
				}
			}
		});
		rl_sure=findViewById(R.id.rl_sure);
		// Stays disabled until setNumber reaches the slot count.
		rl_sure.setEnabled(false);
		rl_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mProgressDialog = ProgressDialogUtils.getInstance().showProgressDialog(mProgressDialog, PhotoSelectActivity.this);
				// The work is posted 100 ms later on the main thread, after the dialog has had a
				// chance to draw, and then the dialog is closed.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						replaceImages(template,picList,path);
						ProgressDialogUtils.getInstance().removeProgressDialog(mProgressDialog);
						Intent intent=new Intent(PhotoSelectActivity.this, WeddingActivity.class);
						// The next screen gets the template folder name and the chosen paths.
						intent.putExtra("templatePath", path);
						intent.putStringArrayListExtra("picList", picList);
						for(int i=0;i<picList.size();i++)
							Log.e("bitmap:::::", picList.get(i));
			            startActivity(intent);
						finish();
					}
				}, 100);
			}
		});
	}
	
	/**
	 * Walks the pages and their elements in order, and each editable element takes the next
	 * picList entry. picIndex moves forward even when a copy fails, so later slots stay paired
	 * with their picks. picList needs at least as many entries as there are editable elements.
	 */
	private void replaceImages(Template template,ArrayList<String> picList,String path){
		int picIndex = 0;
		for(int j=0;j<template.getList().size();j++){
			for(int i=0;i<template.getList().get(j).getElements().size();i++){
				Element element = template.getList().get(j).getElements().get(i);
				if(isEdit(element)){
					String imagePath = picList.get(picIndex);
					boolean result=FileUtil.CopySdcardFile(imagePath,Help.getSDPath()+"Me/"+path+Util.getImageName(imagePath));
					if(result){
						File fileNew = new File(Help.getSDPath()+"Me/"+path+Util.getImageName(element.getProperties().getSrc())); 
						// The element's src is pointed at the copied image's name.
						element.getProperties().setSrc(Util.getImageName(imagePath));//修改json文件里的图片名
						
						Bitmap imageBitmap = BitmapUtil.getDiskBitmap(Help.getSDPath()+"Me/"+path+Util.getImageName(imagePath));
						// Both bounds are 1.1 times the screen height; a 1920 height gives 2112.
						imageBitmap = BitmapUtil.comp(imageBitmap, MyApplication.Height*1f *1.1f, MyApplication.Height*1f *1.1f);
						
						File fileOld = new File(Help.getSDPath()+"Me/"+path+Util.getImageName(imagePath));
						// The full-size copy is deleted once it has been decoded, leaving only the
						// compressed bitmap saved below.
						fileOld.delete();
						
						String name=Util.getImageName(imagePath);
						// The compressed bitmap is saved only when the name is longer than 4
						// characters, under the name returned by getSplitFileName.
						if(name.length()>4){
							BitmapUtil.saveMyBitmap(path, FileUtil.getSplitFileName(name), imageBitmap);
						}
						
						// The whole template is written back to JSON after each replaced element,
						// so the file reflects every change made so far.
						Gson gson = new Gson();
						String json = gson.toJson(template);
						boolean res = FileUtil.writeFileToSD(path, json);//重新写json
						if(!res){
							CLog.e(this, "写出json文件失败！！！");
						}
					}else{
						CLog.e(this, "replace image fail!!!");
					}
					picIndex++;
				}
			}
		}
	}
	
	private int getBei(int width){
		int bei=1;
		if(width>MyApplication.Width*4){
			bei=4;
		}else if(width>MyApplication.Width*2){
			bei=3;
		}else if(width>MyApplication.Width){
			bei=2;
		}else if(width>MyApplication.Width/2){
			bei=1;
		}
		return bei;
	}
	
	/**
	 * Uses the same test as getSelectNum, so the slot count and the replaced elements always
	 * agree.
	 */
	private boolean isEdit(Element element){
		if(element.getCss() != null && element.getCss().getIs_edit() != null && element.getCss().getIs_edit().equals("1")){//是否可编辑
			return true;
		}else{
			return false;
		}
	}
	
	private void loadData() {
		// The listener is set before execute so that the scan result reaches it.
		photoUpAlbumHelper=PhotoUpAlbumHelper.getHelper();
		photoUpAlbumHelper.init(this);
		photoUpAlbumHelper.setGetAlbumList(new PhotoUpAlbumHelper.GetAlbumList() {
			
			@Override
			public void getAlbumList(List<PhotoUpImageBucket> list) {

				// photo_file shares this list with the menu adapter, and the removals below edit
				// it in place.
				photo_file = list; 
				// Every image is reset to unselected and added to imageList, which backs the
				// initial all-photos grid.
				for(int i=0;i<list.size();i++){
					for(int j=0;j<list.get(i).getImageList().size();j++){
						list.get(i).getImageList().get(j).setSelected(false);
						imageList.add(list.get(i).getImageList().get(j));
						PhotoUpImageItem photoItem=new PhotoUpImageItem(list.get(i).getImageList().get(j).getImageId(), "",false);
						pathList.add(photoItem);
					}
				}
				ArrayList<String> listMe= Help.getFileNameList(Help.getPath()+"Me");
				Log.e("listMe:::", listMe.size()+"fff");
				ArrayList<String> listDownLoad=Help.getFileNameList(Help.getPath()+"Download/");
				for(int i=0;i<listMe.size();i++){
					Log.e("listMe:::", listMe.get(i));
				}
				// Albums whose name equals a file name in Download/ are removed. Moving i back one
				// keeps the next album from being skipped, and break stops the comparison once the
				// current album is gone. Their images were already added to imageList, so they
				// stay in the all-photos grid.
				for(int i=0;i<list.size();i++){
					Log.d("list::", list.get(i).getBucketName()+"fff");
					for(int j=0;j<listDownLoad.size();j++){
						Log.e("listDownLoad:::", listDownLoad.get(j));
						if(list.get(i).getBucketName().equals(listDownLoad.get(j))){
							list.remove(i);
							i--;
							break;
						}
					}
				}
				menuAdapter.setArrayList(list);
				menuAdapter.notifyDataSetChanged();
				adapter.notifyDataSetChanged();
		        // Closes the dialog opened in getInfo.
		        ProgressDialogUtils.getInstance().removeProgressDialog(mProgressDialog);
			}
		});
		
		photoUpAlbumHelper.execute(false);
		
	}
	
	private void popMenu(){
		// Shows the popup at the bottom of the window that holds ll_tracking_detail and dims the
		// screen to 0.4 alpha.
		menu.showAtLocation((View) findViewById(R.id.ll_tracking_detail),Gravity.BOTTOM, 0, 0);
		backGrey();
	}

	/**背景变灰色的方法*/
	private void backGrey(){
		
		WindowManager.LayoutParams lp =  getWindow().getAttributes();
		
		lp.alpha = 0.4f;
		
		getWindow().setAttributes(lp);
	}
	
	/**背景颜色恢复*/
	private void backNormal(){
		
		// Puts back the closed icon and full opacity, undoing popMenu and backGrey.
		iv_photo.setImageResource(R.drawable.ic_photo_close);
		WindowManager.LayoutParams lp =  getWindow().getAttributes();
		lp.alpha = 1.0f;
		getWindow().setAttributes(lp);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		photoUpAlbumHelper.cancel(true); // a scan still running posts no result to the cleared fields
		// The fields are cleared only after the scan has been cancelled.
		adapter=null;
		grid_view = null;
		picList = null;
		pathList = null;
		btn_photo = null;
		menu = null;
		photoUpAlbumHelper = null;
		menuAdapter = null;
		imageList = null;
		photo_file = null;
	}





	/**
	 * Restores the screen the same way the popup's dismiss listener does; both close paths call it
	 * after dismiss.
	 */
	public void onDismiss() {
		backNormal();
	}
}

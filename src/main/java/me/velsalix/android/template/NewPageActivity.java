/*
 * Lets the user pick a page of a downloaded template and returns the choice to the caller through
 * setResult. onCreate reads the template JSON from the template's download folder and reorders its
 * page list. It then draws the add-page image as the background and fills a grid with
 * GridViewAdapter, whose cells show each page's thumbnail from the same folder. Tapping a cell
 * finishes with RESULT_OK and a "pageId" extra, while the back button finishes with
 * RESULT_CANCELED.
 */
package me.velsalix.android.template;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivivio.util.log.CLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import me.velsalix.android.MyApplication;
import me.velsalix.android.R;
import me.velsalix.android.json.Gsons;
import me.velsalix.android.model.template.Page;
import me.velsalix.android.model.template.Template;
import me.velsalix.android.util.BitmapUtil;
import me.velsalix.android.util.Help;
import me.velsalix.android.util.Util;

/**
 * 加页面
 */
public class NewPageActivity extends Activity {

    ImageView imgBack = null;
    
    GridView gridView = null;
    
    RelativeLayout reBg = null;
    
    GridViewAdapter adapter = null;
	
	private Context context = null;
	
	private String templateNum = null;
	
	private Template template = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_page);
        
        context = this;
        
        Intent intent = getIntent();
        
        // The template number is the folder name under Download/ and also forms part of the JSON
        // file name.
        templateNum = intent.getStringExtra("templateNum");
        
        imgBack = (ImageView) findViewById(R.id.img_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	
            	Intent intent = new Intent();
                NewPageActivity.this.setResult(RESULT_CANCELED,intent);
            	
            	
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                finish();
            }
        });
        
        reBg = (RelativeLayout) findViewById(R.id.re_bg);
        
        gridView = (GridView) findViewById(R.id.grid_view);
        
        
        // A null template means the JSON file could not be read or parsed; the activity closes
        // before touching the list.
        template = getTemplate(templateNum);
        if (template == null) {
            MyApplication.toastMsg("模板文件读取失败");
            finish();
            return;
        }
        // Drops the first page and moves the last page to the front, so the list needs at least
        // two pages. Example: [A,B,C,D] becomes [B,C,D], then [D,B,C,D], then [D,B,C].
        template.getList().remove(0);
        Page p = template.getList().get(template.getList().size() - 1);
        template.getList().add(0,p);
        template.getList().remove(template.getList().size() - 1);
        
        String imagePath = Util.getImageName(template.getObj().getAdd_page_thumb());
        
    	// Drops the last four characters when the name is longer than that, e.g. "bg.png" becomes
    	// "bg". The result is appended straight after templateNum with no separator.
    	if (imagePath.length() > 4) {
    		imagePath = imagePath.substring(0,
    				imagePath.length() - 4);
		}
        
        Bitmap b = null;
        // Any failure leaves b null, and the layout's own background stays.
        try {
			
        	b = BitmapUtil.getBitmapFromByteArray(new File(Help.getSDPath()
					+ "Download/" + templateNum + imagePath));
        	
		} catch (Exception e) {
			e.printStackTrace();
		}
        if(b != null){
        	Drawable drawable = new BitmapDrawable(b);
            reBg.setBackground(drawable);
        }
        
        adapter = new GridViewAdapter();
        
        gridView.setAdapter(adapter);
        
    }
    
    
    /** 获得模板信息 */
	@SuppressWarnings("resource")
	private Template getTemplate(String path){
		// Reads Download/<path>/tp_<path>_json.txt. Any exception is printed and null is returned,
		// which onCreate treats as a read failure.
		String file_path = Help.getSDPath() + "Download/" + path + "/tp_"+path+"_json.txt";
		Template template = null;
		/** 获得信息 */
		try {  
			File f = new File(file_path);  
			FileInputStream is = new FileInputStream(f);  
	        // The buffer is sized by available() and filled by a single read call; the bytes are
	        // decoded with the platform default charset.
	        byte[] bytes = new byte[is.available()];  
	        is.read(bytes);  
	        is.close();
	        template = Gsons.getTemplate(new String(bytes));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return template;
		
	}
	
    
    
	/**
	 * Decodes a file at half width and half height (inSampleSize 2) with a 12 KB temp buffer. It
	 * returns null if the file cannot be opened or decoded, and closes the stream either way.
	 */
	private  Bitmap getDiskBitmap(String pathString)
    {
		File file = new File(pathString);
		BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inDither = false;  
		options.inSampleSize = 2;//长宽为 1÷2。  
		options.inPurgeable = true; 
		options.inTempStorage=new byte[12 * 1024];

        FileInputStream fs = null;
        try {
			fs = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

        Bitmap bitmap = null;
        if(fs!=null)
			try {
				bitmap = BitmapFactory.decodeFileDescriptor(fs
						.getFD(), null, options);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fs != null) {
					try {
						fs.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
        return bitmap;
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		imgBack = null;
		reBg = null;
		templateNum = null;
		template = null;
		adapter = null;
		gridView = null;
		context = null;
		setContentView(R.layout.empty_layout);
	}
	
	/**
	 * One cell per page of the reordered list; every getView inflates a new view and decodes its
	 * bitmap again, ignoring convertView.
	 */
	class GridViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return template.getList().size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.new_page_gridview_item, null);
			ImageView image = (ImageView) view.findViewById(R.id.image_view);
			
			/** 获得模板名称 */
	        String item_image = Util.getImageName(template.getList().get(position).getProperties().getThumbSrc());
	    	if (item_image.length() > 4) {
	    		item_image = item_image.substring(0,
	    				item_image.length() - 4);
			}
	       
	        /** 获得模板内容 */
	        Bitmap bm = null;
	        try {
				bm = BitmapUtil.getBitmapFromByteArray(new File(Help.getSDPath()
						+ "Download/" + templateNum + item_image));
			} catch (Exception e) {
				e.printStackTrace();
			}
	        
	        /** 设置 */
			if (bm != null) {
				image.setImageBitmap(bm);
			}
			
			// The tag carries the cell position so the shared click logic can read it from the
			// tapped view.
			view.setTag(position);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					int pageId = (Integer) v.getTag();
					// Position 0 holds the page moved from the end, so it is reported as the list
					// size. Example with three pages: cells 0, 1 and 2 return 3, 1 and 2.
					if(pageId == 0){
						pageId = template.getList().size();
					}
					CLog.e(this, "pageId---click:" + pageId);
					intent.putExtra("pageId",pageId );
					NewPageActivity.this.setResult(RESULT_OK,intent);
					NewPageActivity.this.finish();
				}
			});
			
			return view;
		}
		
	}
	
}

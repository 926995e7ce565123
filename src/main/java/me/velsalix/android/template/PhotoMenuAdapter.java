/*
 * Shows a list of photo albums, one row per album with a thumbnail of its first image and its name
 * and image count. The activity hands it the album list through setArrayList and then calls
 * notifyDataSetChanged. getView builds a new row every time it is called. It loads each thumbnail
 * through ImgLoader at 180 by 180, with a portrait placeholder.
 */
package me.velsalix.android.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.velsalix.android.R;
import me.velsalix.android.entity.PhotoUpImageBucket;
import me.velsalix.android.util.imageview.ImgLoader;

public class PhotoMenuAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty so that getCount returns 0 until the first setArrayList call.
	 */
	private List<PhotoUpImageBucket> photo_file=new ArrayList<PhotoUpImageBucket>();
	public PhotoMenuAdapter(Context context){
		this.context=context;
	}
	@Override
	public int getCount() {
		Log.e("size:::", photo_file.size()+"ff");
		return photo_file.size();
	}

	@Override
	public Object getItem(int position) {
		return photo_file.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater=LayoutInflater.from(context);
		// A new row is inflated on every call, so the old convertView is replaced rather than
		// reused.
		convertView=inflater.inflate(R.layout.item_menu_photo, null);
		ViewHolder holder=new ViewHolder();
		holder.iv_photo=(ImageView)convertView.findViewById(R.id.iv_photo);
		ImgLoader imgLoader=new ImgLoader(context);
		// Needs every album to hold at least one image, because get(0) throws on an empty list.
		imgLoader.DisplayImageFree(photo_file.get(position).getImageList().get(0).getImagePath(), holder.iv_photo, R.drawable.ic_find_portrait, 180, 180, true);
		holder.tv_number=(TextView)convertView.findViewById(R.id.tv_number);
		// For example, an album named Camera with 12 images shows "Camera(12)".
		holder.tv_number.setText(photo_file.get(position).getBucketName()+"("+photo_file.get(position).getCount()+")");
		return convertView;
	}
	
	private Bitmap getDiskBitmap(String pathString) {
		File file = new File(pathString);
		Bitmap bitmap = null;
		FileInputStream fs = null;
		BitmapFactory.Options bfOptions = new BitmapFactory.Options();
		bfOptions.inDither = false; /*不进行图片抖动处理*/
		bfOptions.inPurgeable = true; /*设置图片可以被回收*/
		bfOptions.inTempStorage = new byte[12 * 1024];/* 配置临时内存*/
		 try {
			fs = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (fs != null) {
			try {  
				bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, bfOptions);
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
		}
		return bitmap;
	}
	
	class ViewHolder{
		ImageView iv_photo;
		TextView tv_number;
	}
	/**
	 * Keeps the caller's list object itself, so the activity's in-place edits to that list show up
	 * here after a refresh.
	 */
	public void setArrayList(List<PhotoUpImageBucket> photo_file){
		this.photo_file=photo_file;
	}
}

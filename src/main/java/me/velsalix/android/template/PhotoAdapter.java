/*
 * Shows the photo items as a grid for PhotoSelectActivity and lets the user toggle selection up to
 * selectPhotoNum photos. Each getView inflates a fresh cell, loads the photo, and first marks as
 * selected any item whose path is both in the activity's pathList and in its picList. A tap on a
 * photo toggles that item's selected flag, adds or removes its path in picList, and reports the
 * new count through context.setNumber.
 */
package me.velsalix.android.template;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import me.velsalix.android.MyApplication;
import me.velsalix.android.R;
import me.velsalix.android.entity.PhotoUpImageItem;
import me.velsalix.android.util.imageview.ImgLoader;

/**
 * Photo grid for PhotoSelectActivity. The selection lives in the activity: picList holds the chosen
 * paths and pathList holds the paths chosen before.
 */
public class PhotoAdapter extends BaseAdapter {
	private PhotoSelectActivity context;
	private List<PhotoUpImageItem> imageList = new ArrayList<PhotoUpImageItem>();
	
	/**
	 * Upper limit on picList size for adding photos; removing is always allowed.
	 */
	private int selectPhotoNum;//可以选择照片的数量

	public PhotoAdapter(PhotoSelectActivity context,
			List<PhotoUpImageItem> imageList, int selectPhotoNum) {
		this.context = context;
		this.imageList = imageList;
		this.selectPhotoNum = selectPhotoNum;
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public Object getItem(int position) {
		return imageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new holder and view are made on each call and convertView is ignored, so the listener
		// always refers to this position.
		final ViewHolder viewHolder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(R.layout.item_photo,
				null);
		viewHolder.iv_choice = (ImageView) view.findViewById(R.id.iv_choice);// 选择图
		viewHolder.iv_photo = (ImageView) view.findViewById(R.id.iv_photo);

		// 载入图片
		ImgLoader imageLoader = new ImgLoader(context);
		// The local image path is loaded at 246 by 246 with the gif drawable passed as the
		// fallback.
		imageLoader.DisplayImageFree(imageList.get(position).getImagePath(),
				viewHolder.iv_photo, R.drawable.ic_bless_gif, 246.0F, 246.0F, true);

		Log.i("file:::", "file://" + imageList.get(position).getImagePath());

		// Every item whose path appears in pathList and is still chosen (in picList) is marked
		// selected. This scans the whole list each time a row is drawn.
		for (int i = 0; i < context.pathList.size(); i++) {
			// Null or empty paths in pathList are skipped. This pass only ever sets flags to true;
			// clearing happens in the click handler.
			if (context.pathList.get(i).getImagePath() != null
					&& !context.pathList.get(i).getImagePath().equals("")) {
				for (int j = 0; j < imageList.size(); j++) {
					if (context.pathList.get(i).getImagePath().equals(imageList.get(j).getImagePath())
							&& context.picList.contains(imageList.get(j).getImagePath())) {
						imageList.get(j).setSelected(true);
					}

				}
			}

		}

		if (imageList.get(position).isSelected()) {
			viewHolder.iv_choice.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv_choice.setVisibility(View.GONE);
		}
		
		viewHolder.iv_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//判断是否超过可选择的范围
				boolean overSize = false;
				// Adding is blocked only when picList is full and the item is not selected.
				// Example with selectPhotoNum 9 and nine chosen: tapping a chosen photo still
				// deselects it, while tapping another shows the toast and adds nothing.
				if(context.picList.size() < selectPhotoNum || imageList.get(position).isSelected()){
					overSize = false;
				}else {
					overSize = true;
					MyApplication.toastMsg("最多只能选择" + selectPhotoNum + "张图片");
				}
				if (imageList.get(position).isSelected()) {
					viewHolder.iv_choice.setVisibility(View.GONE);
					imageList.get(position).setSelected(false);
					// Removes every copy of the path; i-- keeps the index on the element that slid
					// into the removed slot.
					for (int i = 0; i < context.picList.size(); i++) {
						if (context.picList.get(i).equals(imageList.get(position).getImagePath())) {
							context.picList.remove(i);
							i--;
						}
					}

				} else {
					if(!overSize){//如果未超过图片总数
						viewHolder.iv_choice.setVisibility(View.VISIBLE);
						imageList.get(position).setSelected(true);
						context.picList.add(imageList.get(position)
								.getImagePath());
					}
					

				}

				// Reported after both adds and removes, so the activity's count always equals
				// picList size.
				context.setNumber(context.picList.size());
			}
		});

		return view;
	}

	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for the grid to
	 * redraw.
	 */
	public void setArrayList(List<PhotoUpImageItem> imageList) {
		this.imageList = imageList;
	}

	class ViewHolder {
		ImageView iv_photo;
		ImageView iv_choice;
	}

}

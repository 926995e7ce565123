/*
 * Feeds a grid of gallery images to the single-photo picker. Each cell is loaded by ImgLoader from
 * the item's file path at a fixed 246 by 246 size. After setArrayList swaps in another album, the
 * caller must still call notifyDataSetChanged before the grid shows it.
 */
package me.velsalix.android.template;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import me.velsalix.android.R;
import me.velsalix.android.entity.PhotoUpImageItem;
import me.velsalix.android.util.imageview.ImgLoader;

/**
 * PhotoSingleSelectActivity 的照片网格：只显示图片，点击由 activity 的 OnItemClickListener 处理。
 */
public class PhotoSingleAdapter extends BaseAdapter {
	private PhotoSingleSelectActivity context;
	private List<PhotoUpImageItem> imageList;

	/** selectPhotoNum 单选时用不到 */
	public PhotoSingleAdapter(PhotoSingleSelectActivity context,
			List<PhotoUpImageItem> imageList, int selectPhotoNum) {
		this.context = context;
		this.imageList = imageList;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false);
			// The choice mark is hidden once, when the row is inflated. Recycled rows keep it
			// hidden, because nothing ever shows it again.
			view.findViewById(R.id.iv_choice).setVisibility(View.GONE);
		}
		// This runs on every bind, recycled or not, so a cell always asks for the image at its
		// current position.
		new ImgLoader(context).DisplayImageFree(imageList.get(position).getImagePath(),
				(ImageView) view.findViewById(R.id.iv_photo), R.drawable.ic_bless_gif, 246.0F, 246.0F, true);
		return view;
	}

	/** 换成另一个相册的列表（不刷新） */
	public void setArrayList(List<PhotoUpImageItem> imageList) {
		this.imageList = imageList;
	}
}

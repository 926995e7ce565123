/*
 * Binds local draft entries to rows showing a main thumbnail, a strip of further thumbnails,
 * counts, and the day and month taken from each entry's time_sign. Images load from local files
 * through the Universal Image Loader singleton, which the constructor configures. A row toggle
 * reveals edit and delete controls and records the state in the entry's choice flag. Delete
 * removes the draft's folder and its entry, and edit opens TemplateActivity with time_sign as the
 * template path and then finishes the UserActivity.
 */
package me.velsalix.android.user;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.mivivio.util.log.CLog;

import java.io.File;
import java.util.List;

import me.velsalix.android.MyApplication;
import me.velsalix.android.R;
import me.velsalix.android.entity.UserContent;
import me.velsalix.android.template.TemplateActivity;
import me.velsalix.android.util.ChangeDialog;
import me.velsalix.android.util.FileUtil;
import me.velsalix.android.util.Help;

/**
 * @ClassName: UserDraftAdapter 
 * @desc:我的草稿列表的适配器
 */
public class UserDraftAdapter extends BaseAdapter {

	/**
	 * The list is static and shared by every adapter instance. The static setUserList replaces it
	 * for all of them.
	 */
	private static List<UserContent> userList;
	/**
	 * Typed as UserActivity so rows can call showEmpty and finish on it.
	 */
	private UserActivity context;
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private AlertDialog mDialog;
	
	/**
	 * Each new adapter passes a fresh configuration to the shared loader's init.
	 */
	public UserDraftAdapter(UserActivity context, List<UserContent> list) {
		this.context = context;
		// Assigning through this still sets the static field, so the newest adapter's list is the
		// one every instance uses.
		this.userList = list;

		// 创建ImageLoader配置参数
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).memoryCacheExtraOptions(96, 120) // maxwidth,
																								// maxheight
																								// 内存缓存图片的最大宽高
				.build();
		// Initialize ImageLoader with configuration.
		imageLoader.init(configuration);
		// All three placeholder cases use the same drawable; RGB_565 stores two bytes per pixel.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_bless_gif) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.ic_bless_gif) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_bless_gif) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	/**
	 * Swaps the list for every instance, including one already attached to a ListView, without
	 * notifying it.
	 */
	public static void setUserList(List<UserContent> list) {
		userList = list;
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so each holder belongs
		// to one row and its listeners capture this position.
		View view = LayoutInflater.from(context).inflate(R.layout.item_user, null);
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.ln_img = (LinearLayout) view.findViewById(R.id.ln_img);
		// Starts at index 1 because thumb 0 is the main image in iv_h5; an entry with a single
		// thumb gets no extra images.
		for (int i = 1; i < userList.get(position).getThumb().size(); i++) {
			ImageView image = new ImageView(context);
			CLog.e("name:::", userList.get(position).getThumb().get(i) + ":::::");
			// Sizes scale from a 1280 by 1920 reference. On a 1080 by 1920 screen a thumb is
			// 1080*250/1280 = 210 px wide (integer division) and 1920*336/1920 = 336 px high.
			int width = MyApplication.Width * 250 / 1280;
			int height = MyApplication.Height * 336 / 1920;
			ActionBar.LayoutParams para = new ActionBar.LayoutParams(width, height);
			image.setLayoutParams(para);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setPadding(0, 20, 20, 0);
			String name = userList.get(position).getThumb().get(i);
			// Drops the last four characters: "abcdefghi" becomes "abcde", and names of four
			// characters or fewer stay whole.
			if (name.length() > 4) {
				name = name.substring(0, name.length() - 4);
			}
			// file_path is joined directly to the trimmed name, with no separator added.
			imageLoader.displayImage("file://" + userList.get(position).getFile_path() + name, image, options);
			viewHolder.ln_img.addView(image);
		}
		viewHolder.tv_browse_number = (TextView) view.findViewById(R.id.tv_browse_number);
		viewHolder.tv_blessing_number = (TextView) view.findViewById(R.id.tv_blessing_number);

		viewHolder.tv_browse_number.setText(userList.get(position).getHit_count() + "人看过");
		viewHolder.tv_blessing_number.setText(userList.get(position).getComment_count() + "祝福");

		viewHolder.ll_bottom = view.findViewById(R.id.ll_bottom);
		// The counts are filled in but their row stays hidden for drafts.
		viewHolder.ll_bottom.setVisibility(View.GONE);

		viewHolder.tv_day = (TextView) view.findViewById(R.id.tv_day);
		viewHolder.tv_month = (TextView) view.findViewById(R.id.tv_month);
		Log.e("fff", userList.get(position).getTime_sign());
		// When time_sign is empty, day and month keep the layout's defaults.
		if (!TextUtils.isEmpty(userList.get(position).getTime_sign())) {

			String month = Help.stampMonth(userList.get(position).getTime_sign());
			String day = Help.stampDay(userList.get(position).getTime_sign());
			viewHolder.tv_day.setText(day);
			viewHolder.tv_month.setText(month + "月");
		}
		viewHolder.ll_edit = view.findViewById(R.id.ll_edit);

		String name = userList.get(position).getThumb().get(0);
		if (name.length() > 4) {
			name = name.substring(0, name.length() - 4);
		}
		viewHolder.iv_h5 = (ImageView) view.findViewById(R.id.iv_h5);
		imageLoader.displayImage("file://" + userList.get(position).getFile_path() + name, viewHolder.iv_h5, options);

		viewHolder.iv_more = (ImageView) view.findViewById(R.id.iv_more);
		// Toggles the edit panel and stores the state in the entry, so a rebuilt row restores it
		// in the check below.
		viewHolder.iv_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (userList.get(position).isChoice()) {
					viewHolder.ll_edit.setVisibility(View.GONE);
					userList.get(position).setChoice(false);
				} else {
					viewHolder.ll_edit.setVisibility(View.VISIBLE);
					userList.get(position).setChoice(true);
				}
			}
		});

		if (userList.get(position).isChoice()) {
			viewHolder.ll_edit.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ll_edit.setVisibility(View.GONE);
		}
		viewHolder.rl_delete = view.findViewById(R.id.rl_delete);
		viewHolder.rl_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mDialog = ChangeDialog.getInstance(context, new ChangeDialog.MakeSureDeleteListener() {
					@Override
					public void confirm() {
						String url = "";
						// The folder path is built only when external storage is mounted.
						boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
						if (sdCardExist) {
							File sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
							url = sdDir.toString() + "/VelsaLix/Me/" + userList.get(position).getTime_sign();
							Log.i("url::::", url);
						}
						File file = new File(url);
						FileUtil.delete(file);
						// Removing shifts later entries down by one. notifyDataSetChanged rebuilds
						// the rows so their captured positions match again.
						userList.remove(position);
						MyApplication.toastMsg("删除成功!");
						notifyDataSetChanged();
						// When the last draft is removed, the activity shows its empty view.
						if (userList.size() == 0) {
							context.showEmpty();
						}
						mDialog.dismiss();
					}

					@Override
					public void cancel() {
						mDialog.dismiss();
					}
				}, "删除草稿", "删确认删除");
			}
		});
		viewHolder.rl_edit = view.findViewById(R.id.rl_edit);

		viewHolder.rl_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, TemplateActivity.class);
				// time_sign is also the folder name under VelsaLix/Me that delete removes.
				intent.putExtra("templatePath", userList.get(position).getTime_sign());
				intent.putExtra("isDraft", true);
				context.startActivity(intent);
				context.finish();
			}
		});
		// Tapping elsewhere on the row closes its edit panel and clears the entry's choice flag.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				viewHolder.ll_edit.setVisibility(View.GONE);
				userList.get(position).setChoice(false);
			}
		});
		return view;
	}

	/**
	 * Holds the looked-up views for one row; it is created per call and not stored on the view.
	 */
	class ViewHolder {
		ImageView portrait;
		TextView title;
		TextView time;
		TextView tv_month;
		TextView tv_day;
		View ll_bottom;
		TextView tv_browse_number;
		TextView tv_blessing_number;
		LinearLayout ln_img;
		ImageView iv_h5;
		ImageView iv_more;
		View rl_delete;
		View rl_edit;
		View ll_edit;
	}
}

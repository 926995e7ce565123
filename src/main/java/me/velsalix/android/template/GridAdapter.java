/*
 * Shows the downloadable templates of a TemplateDown as a grid, each cell with a thumbnail, a
 * "new" badge, a name, a start/cancel button and a progress bar. Tapping a cell starts a
 * DownLoaderTask for that template's zip when storage is mounted and the template is not yet on
 * disk; otherwise it opens PreViewActivity. Only one download runs at a time, tracked by
 * isDownLoading and choice. The row views of each position are kept in ListBar and ListModel so
 * that the cancel button and the handler can reach the row at choice. The handler moves the bar
 * and, once progress reaches contentLength, hides the row controls and unzips the file with
 * ZipExtractorTask.
 */
package me.velsalix.android.template;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivivio.util.log.CLog;

import java.io.File;

import me.velsalix.android.MyApplication;
import me.velsalix.android.R;
import me.velsalix.android.download.DownLoaderTask;
import me.velsalix.android.download.ZipExtractorTask;
import me.velsalix.android.entity.TemplateContent;
import me.velsalix.android.entity.TemplateDown;
import me.velsalix.android.util.FileUtil;
import me.velsalix.android.util.Help;
import me.velsalix.android.util.imageview.ImgLoader;

public class GridAdapter extends BaseAdapter {
	/* 模板数据 */
	private TemplateDown template;

	/* 上下文 */
	private Context context;
	/* 下载目录 */
	public final String ROOT_DIR = Help.getSDPath() + "Download/";
	/* 判断是否存在该文件 */
	private boolean isEsit = false;

	/**
	 * Shared by every getView call and overwritten each time, so it only refers to the row
	 * returned last.
	 */
	private View view = null;

	/**
	 * Set to the id of the last tapped cell, even when that tap only opens the preview.
	 */
	public String name = "";

	/** 下载任务 */
	private DownLoaderTask task;
	/** 是否正在下载 */
	private boolean isDownLoading = false;

	/**
	 * Each newly inflated row is put under its position. The grid may make several views of one
	 * position (it measures with a spare one), so a tapped row puts its own views there again, and
	 * a view inflated while its position downloads leaves them there.
	 */
	private SparseArray<ProgressBar> ListBar = new SparseArray<ProgressBar>();
	/**
	 * Button image views keyed by position, filled under the same rules as ListBar; the cancel
	 * listener and the handler read the entry at choice.
	 */
	private SparseArray<ImageView> ListModel = new SparseArray<ImageView>();
	private int[] data = new int[100];
	int hasData = 0;
	int progressStatus = 0;
	/* 当前正在下载的位置 */
	private int choice = 0;

	/**
	 * getCount, getItem and every listener read template.getContent(), so the template passed here
	 * must have a non-null content list.
	 */
	public GridAdapter(Context context, TemplateDown template) {
		this.context = context;
		this.template = template;

	}

	@Override
	public int getCount() {
		return template.getContent().size();
	}

	@Override
	public Object getItem(int position) {
		return template.getContent().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Only newly inflated rows get content and listeners; a recycled view is returned as it
		// is only when it already shows this position.
		if (convertView == null || ((ViewHolder) convertView.getTag()).position != position) {
			view = LayoutInflater.from(context).inflate(R.layout.item_grid,
					null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.position = position;
			view.setTag(viewHolder);
			final ImageView iv_model = (ImageView) view
					.findViewById(R.id.iv_model);
			// This condition is false only for the row that is currently downloading, so a fresh
			// inflation of that row does not replace the views registered by the tap.
			if (!isDownLoading || position != choice)
				ListModel.put(position, iv_model);
			iv_model.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The button acts only while a download task is running. It cancels that task
					// and deletes the partial zip of the row being downloaded (choice).
					if (task != null
							&& task.getStatus() == AsyncTask.Status.RUNNING) {
						// Cancelling does not go through the handler, so the bar and button at
						// choice are reset here by hand and isDownLoading is cleared so another
						// cell can be tapped.
						task.cancel(true);// 停止正在下载的任务
						ListBar.get(choice).setVisibility(View.INVISIBLE);
						ListModel.get(choice).setImageResource(R.drawable.btn_model_start);
						isDownLoading = false;
						// 删除数据
						String url = "";
						boolean sdCardExist = Environment
								.getExternalStorageState().equals(
										Environment.MEDIA_MOUNTED);
						if (sdCardExist) {
							File sdDir = null;
							sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
							url = sdDir.toString()
									+ "/VelsaLix/Download/"
									+ template.getContent().get(choice)
											.getId() + ".zip";
						}
						File file = new File(url);
						FileUtil.delete(file);
					}
				}
			});


			viewHolder.iv_show = (ImageView) view.findViewById(R.id.iv_show);

			// A new ImgLoader is made for every inflated row; it is given the thumbnail URL, the
			// target view, the background drawable and a 640 by 360 size.
			ImgLoader imageLoader = new ImgLoader(context);
			imageLoader.DisplayImageFree(template.getContent().get(position)
					.getThumb(), viewHolder.iv_show,
					R.drawable.ic_template_main_bg, 640.0F, 360.0F, false);


			viewHolder.iv_new = (ImageView) view.findViewById(R.id.iv_new);
			// The badge shows only when is_new equals "0"; any other value hides it.
			if (template.getContent().get(position).getIs_new().equals("0")) {
				viewHolder.iv_new.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iv_new.setVisibility(View.GONE);
			}

			viewHolder.tv_style = (TextView) view.findViewById(R.id.tv_style);
			viewHolder.tv_style.setText(template.getContent().get(position)
					.getScenename_varchar());
			viewHolder.rl_bac = view.findViewById(R.id.rl_bac);
			viewHolder.rl_bac.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// 判断是否有正在下载的任务
					if (isDownLoading) {
						Toast.makeText(context, "当前已有下载任务,请稍后.",
								Toast.LENGTH_SHORT).show();
						return;
					}

					name = template.getContent().get(position).getId();

					// The button image is refreshed on every tap so that it matches whether the
					// template folder already exists.
					if (Help.fileIsExists(template.getContent().get(position)
							.getId())) {

						iv_model.setImageResource(R.drawable.btn_model_chanel);
						isEsit = true;
					} else {
						iv_model.setImageResource(R.drawable.btn_model_start);
						isEsit = false;
					}
					// checkSdCard() also creates the download directory. If storage is not mounted,
					// the tap opens the preview instead.
					if (checkSdCard() && !isEsit) {

						// choice must be set before the task starts, because the handler and the
						// cancel listener look up ListBar and ListModel at choice.
						choice = position;
						// The bar is looked up in the parent of the tapped button, so it belongs
						// to the same row instance the user sees.
						ListBar.put(position, (ProgressBar) ((View) iv_model.getParent())
								.findViewById(R.id.progressbar_updown));
						ListModel.put(position, iv_model);
						ListBar.get(position).setVisibility(View.VISIBLE);
						iv_model.setImageResource(R.drawable.btn_model_chanel);
						isDownLoading = true;

						doDownLoadWork(template.getContent().get(position)
								.getDownload_url());

						// 打印路径
						Log.e("down::", template.getContent().get(position)
								.getDownload_url());

						isEsit = true;
					} else {
						// Reached when the template is already on disk or storage is not mounted;
						// the preview gets the show URL and the template id.
						CLog.i(this, "click!");
						Intent intent = new Intent(context,
								PreViewActivity.class);
						intent.putExtra("url", template.getContent()
								.get(position).getShow_url());
						intent.putExtra("templateNum", template.getContent()
								.get(position).getId());
						context.startActivity(intent);
					}

				}
			});

			ProgressBar progressbar_updown = (ProgressBar) view
					.findViewById(R.id.progressbar_updown);
			// The same rule as for ListModel applies, so the bar of a row that is downloading
			// stays the one that was registered at tap time.
			if (!isDownLoading || position != choice)
				ListBar.put(position, progressbar_updown);

			// A template that is already downloaded has its button hidden, so the cell only leads
			// to the preview.
			if (Help.fileIsExists(template.getContent().get(position).getId())) {

				iv_model.setVisibility(View.GONE);
				iv_model.setImageResource(R.drawable.btn_model_chanel);
				isEsit = true;
			} else {

				iv_model.setVisibility(View.VISIBLE);
				iv_model.setImageResource(R.drawable.btn_model_start);
				isEsit = false;

			}

		} else {
			// The recycled view keeps its old content and listeners; nothing is rebound.
			view = convertView;
			ViewHolder viewHolder = (ViewHolder) view.getTag();

		}
		return view;
	}

	/**
	 * position lets getView tell whether a recycled view already shows the requested cell.
	 */
	class ViewHolder {
		ImageView iv_show;
		ImageView iv_new;
		TextView tv_style;
		View rl_bac;
		int position;

	}

	/**
	 * mkdirs also creates any missing parent folders; its result is ignored, so a failed creation
	 * is noticed only when the download writes.
	 */
	private void makeRootDir() {

		File destDir = new File(ROOT_DIR);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}

	}

	/**
	 * Returns true only when external storage is mounted, and creates ROOT_DIR as a side effect;
	 * otherwise it shows a toast and returns false.
	 */
	private boolean checkSdCard() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			makeRootDir();
			return true;
		} else {
			MyApplication
					.toastMsg("非常抱歉！\n您不能正常使用本软件，可能是以下原因所导致。\n⑴未检测到你手机里的存储卡设备。\n⑵软件经过其他人所修改导致安装文件时出错。\n\n按确定退出本软件！ ");
			return false;
		}

	}

	/**
	 * 异步的方式提交下载文件 执行异步下载的方法
	 * 
	 * @param baseUrl
	 */
	private void doDownLoadWork(String baseUrl) {
		// 打印路径
		Log.e("downLoad::", Help.getSDPath() + "Download/");

		Log.e("url::", baseUrl);
		// The task gets the URL, the download folder, the context and this adapter; task is kept
		// so the cancel button can check its status.
		task = new DownLoaderTask(baseUrl, Help.getSDPath() + "Download/",
				context, this);

		task.execute();
	}

	/**
	 * 定义UI处理器接收子线程传回来的进度值，并在进度条中显示
	 */
	public final Handler handler = new Handler() {
		// Runs on the thread whose looper was current when the adapter was built, so bar updates
		// happen there.
		@Override
		public void handleMessage(Message msg) {
			// Only messages with what equal to 0x111 are handled; others are ignored.
			if (msg.what == 0x111) {
				Bundle data = msg.getData();
				// 获取下载进度
				int progress = data.getInt("progress");
				// 获取要下载的文件的大小
				int contentLength = data.getInt("contentLength");

				Log.e("progress:::", progress + "");
				Log.e("contentLength:::", contentLength + "");

				// The bar's maximum comes from the template's file_size, parsed again on each
				// message; a non-numeric value throws NumberFormatException. With file_size "2048"
				// and progress 1024 the bar shows half.
				ListBar.get(choice).setMax(
						Integer.parseInt(template.getContent().get(choice)
								.getFile_size()));
				ListBar.get(choice).setProgress(progress);

				CLog.i(this, "mProgress: " + progress + ", down:"
						+ Integer.parseInt(template.getContent().get(choice).getFile_size()));

				// 如果下载进度和文件大小一致，下载完成
				if (progress == contentLength) {
					// Completion is detected only by exact equality, e.g. progress 2048 and
					// contentLength 2048; the zip is then unpacked into Download/<id>/ beside the
					// zip.
					isDownLoading = false;
					ListBar.get(choice).setVisibility(View.GONE);
					ListModel.get(choice).setVisibility(View.GONE);
					ZipExtractorTask extractor = new ZipExtractorTask(
							Help.getSDPath() + "Download/"
									+ template.getContent().get(choice).getId()
									+ ".zip", Help.getSDPath() + "Download/"
									+ template.getContent().get(choice).getId()
									+ "/", context);
					extractor.execute();

				}
			}
		}
	};

}

/*
 * Downloads a URL into a file in a given folder on the AsyncTask background thread and, on a
 * separate thread, unzips an archive into a target folder. Every write through
 * ProgressReportingOutputStream, during both download and unzip, adds to one running byte count,
 * mProgress, and publishes it. onProgressUpdate forwards such counts to the GridAdapter's handler.
 * When a count equals contentLength, it refreshes the adapter and starts unzip once. A two-value
 * update, which unzip sends as (0, total uncompressed size), is added into contentLength instead.
 * setUnzipTarget must be called before unzip runs, because unzip reads mInput and mOutput.
 */
package me.velsalix.android.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import me.velsalix.android.MyApplication;
import me.velsalix.android.template.GridAdapter;
import me.velsalix.android.util.Help;

public class DownLoaderTask extends AsyncTask<Void, Integer, Long> {
	private final String TAG = "DownLoaderTask";
	private URL mUrl;
	private File mFile;
	private File mInput;
	private File mOutput;
	/**
	 * Running total of bytes written by every ProgressReportingOutputStream of this task; it is
	 * not reset between download and unzip.
	 */
	public int mProgress = 0;// 接收progress
	private ProgressReportingOutputStream mOutputStream;
	private Context mContext;
	private boolean mReplaceAll;
	/**
	 * Sum of all values from multi-value progress updates; a single-value update equal to it takes
	 * the finish path.
	 */
	public int contentLength = 0;
	private GridAdapter adapter;
	/**
	 * Set on the first finish update, so later equal updates start no second unzip thread.
	 */
	private boolean downloadFinish;
	/**
	 * Server-reported size, written by the constructor's probe thread and by download(); -1 when
	 * the server gives no length.
	 */
	int totalSize;

	public DownLoaderTask(String url, String out, Context context,
			GridAdapter adapter) {

		// The adapter and context are stored only when context is non-null.
		if (context != null) {
			this.adapter = adapter;
			this.mContext = context;
			contentLength = 0;
		}

		try {
			mUrl = new URL(url);

			// This thread only reads the content length into totalSize. It runs alongside the
			// task, so download() also sets totalSize before any progress is sent. Timeouts are
			// 3 * 10000 = 30000 ms.
			new Thread() {
				public void run() {

					HttpURLConnection conn = null;
					try {

						conn = (HttpURLConnection) mUrl.openConnection();

						// 设置编码集
						conn.setRequestProperty("Accept-Encoding", "identity");
					} catch (IOException e) {
						e.printStackTrace();
					}
					conn.setConnectTimeout(3 * 10000);
					conn.setReadTimeout(3 * 10000);// 设置链接超时和响应超时
					totalSize = conn.getContentLength();
					conn.disconnect();
					Log.e("totalSize::", totalSize + "ee");
				}
			}.start();
			// 获取文件的api名 用作本地文件的api名,可能为空
			String name = new File(mUrl.getFile()).getName();
			Log.e("mUrl.getFile()::", mUrl.getFile() + ":" + name);
			mFile = new File(out, name);
			Log.e(TAG, "out=" + out + ", name=" + name + ",mUrl.getFile()="
					+ mUrl.getFile());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the archive to unzip and the folder to unzip it into; a failed mkdirs is only logged.
	 */
	public void setUnzipTarget(String in, String out, Context ctx,
			boolean replaceAll) {

		Log.d("ZipExtractorTask", "ZipExtractorTask");
		mInput = new File(in);
		Log.e("out", out);
		mOutput = new File(out);

		if (!mOutput.exists() && !mOutput.mkdirs()) {
			Log.e(TAG, "Failed to make directories:" + mOutput.getAbsolutePath());
		}

		mContext = ctx;
		mReplaceAll = replaceAll;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Long doInBackground(Void... params) {
		Log.d("download", "downloaddownload");
		return download();
	}

	/*
	 * 当数据被加载时显示progress
	 * 
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	 */

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

		// Multi-value updates come from unzip's publishProgress(0, size); all values are added, so
		// the 0 leaves only the size.
		if (values.length > 1) {
			Log.e("contentLength:::", values.length + "");
			for (int i = 0; i < values.length; i++) {
				Log.e("values[i]:::", values[i] + "");
				contentLength += values[i];
			}
			Log.d("total::", contentLength + "");
		} else {
			// downloadFinish keeps unzip from running more than once; unzip runs on its own
			// thread.
			if (values[0] == contentLength) {
				MyApplication.toastMsg("" + (contentLength));
				adapter.notifyDataSetChanged();

				String failLocation = Help.getSDPath() + "Download/"
						+ adapter.name;
				Log.e("failLocation::", failLocation);

				if (!downloadFinish) {

					new Thread() {
						public void run() {
							unzip();
						}
					}.start();
				}

				downloadFinish = true;
			} else {
				Log.e("values:::", values[0] + "");

				// Any other count goes to the adapter's handler as message 0x111, carrying the
				// current count and totalSize.
				Message m = new Message();
				m.what = 0x111;
				Bundle data = new Bundle();
				data.putInt("progress", values[0]);
				data.putInt("contentLength", totalSize);
				m.setData(data);
				adapter.handler.sendMessage(m);
			}
		}

	}

	@Override
	protected void onPostExecute(Long result) {
		if (isCancelled()) {

		}
	}

	// 执行下载功能
	private long download() {
		URLConnection connection = null;
		int bytesCopied = 0;
		// mUrl stays null when the constructor got a malformed URL.
		if (mUrl == null) {
			return 0;// 地址无效，构造时已打印
		}
		try {
			connection = mUrl.openConnection();
			int length = connection.getContentLength();
			totalSize = length;

			// A file already at the target with exactly the server length is kept and nothing is
			// published, so this path triggers neither progress nor unzip.
			if (mFile.exists() && length == mFile.length()) {
				Log.d(TAG, "file " + mFile.getName() + " already exits!!");
				return 0;
			}
			InputStream input = connection.getInputStream();// 出错时不留打开的空文件
			mOutputStream = new ProgressReportingOutputStream(mFile);
			bytesCopied = copy(input, mOutputStream);
			// A short copy is only logged; length -1 means no length was sent, so no size check is
			// possible then.
			if (bytesCopied != length && length != -1) {
				Log.e(TAG, "Download incomplete bytesCopied=" + bytesCopied
						+ ", length" + length);
			}
			mOutputStream.close();
			// copy stops early on cancel, so the file would hold only part of the content.
			if (isCancelled()) {
				mFile.delete();// 取消的下载不留文件
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytesCopied;
	}

	private int copy(InputStream input, OutputStream output) {
		// Copies in 8 KB chunks; BufferedOutputStream passes a write as large as its buffer
		// straight through, so each full chunk reaches the progress stream as a single write.
		byte[] buffer = new byte[8 * 1024];
		BufferedInputStream in = new BufferedInputStream(input, 8 * 1024);
		BufferedOutputStream out = new BufferedOutputStream(output, 8 * 1024);
		int count = 0, n = 0;
		try {
			// Cancellation is checked before each read, so copying stops within one chunk after
			// cancel.
			while (!isCancelled() && (n = in.read(buffer, 0, 8 * 1024)) != -1) {
				out.write(buffer, 0, n);
				count += n;
			}
			out.flush();
		} catch (IOException e) {
			// A read or write error ends the copy and returns the bytes counted so far; both
			// streams, including the caller's output, are closed in every case.
			e.printStackTrace();
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return count;
	}

	// 执行解压
	private long unzip() {
		long size = 0;
		ZipFile zip = null;

		try {
			try {
				zip = new ZipFile(mInput);
			} catch (ZipException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// A file that cannot be opened as a zip leaves zip null, and unzip returns 0.
			if (zip != null) {

				long originalSize = getOriginalSize(zip);
				// Announces the total uncompressed size as a two-value update, which
				// onProgressUpdate adds to contentLength.
				publishProgress(0, (int) originalSize);

				Enumeration<ZipEntry> zipFileEntries = (Enumeration<ZipEntry>) zip
						.entries();
				String outputPath = mOutput.getCanonicalPath();
				// The trailing separator makes the prefix test exact, so a sibling such as
				// /data/out2 does not match /data/out/.
				if (!outputPath.endsWith(File.separator)) {
					outputPath += File.separator;
				}

				while (zipFileEntries.hasMoreElements()) {
					// grab a zip file entry
					ZipEntry entry = zipFileEntries.nextElement();
					if (!entry.isDirectory()) {
						File file = new File(mOutput, entry.getName());
						// Entries whose resolved path leaves the output folder are skipped, e.g.
						// ../x.txt under /data/out resolves to /data/x.txt.
						if (!file.getCanonicalPath().startsWith(outputPath)) {
							Log.e(TAG, "skip entry=" + entry.getName());
							continue;
						}
						if (!file.getParentFile().exists()) {
							Log.e(TAG, "make="
									+ file.getParentFile().getAbsolutePath());
							file.getParentFile().mkdirs();
						}
						if (file.exists() && mContext != null) {

						}
						// Writes go through the progress stream, so extraction also advances
						// mProgress; directory entries write nothing and folders come from file
						// parents.
						ProgressReportingOutputStream os = new ProgressReportingOutputStream(
								file);
						size += copy(zip.getInputStream(entry), os);
						os.close();

					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return size;
	}

	/** 统计zip中所有条目的原始大小 */
	private long getOriginalSize(ZipFile file) {
		Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) file
				.entries();
		long originalSize = 0;
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			// Entries of unknown size report -1 and are left out of the total.
			if (entry.getSize() >= 0) {
				originalSize += entry.getSize();
			}
		}
		return originalSize;
	}

	// 报告写入进度
	private final class ProgressReportingOutputStream extends FileOutputStream {
		public ProgressReportingOutputStream(File file)
				throws FileNotFoundException {
			super(file);
		}

		@Override
		public void write(byte[] buffer, int byteOffset, int byteCount)
				throws IOException {
			super.write(buffer, byteOffset, byteCount);
			mProgress += byteCount;
			DownLoaderTask.this.publishProgress(mProgress);
		}
	}

}

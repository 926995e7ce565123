/*
 * Downloads an APK from the URL passed in the start intent to update.apk under Help.getSDPath(),
 * then hands it to the package installer. onStartCommand runs download on a new thread and stops
 * the service when that returns, whatever the outcome. download posts one notification id
 * throughout: it shows progress while bytes are copied, is cancelled on success, and is reposted
 * as a dismissible failure notice on an IOException.
 */
package me.velsalix.android.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URL;

/**
 * Downloads the new APK named by the String extra "url" to Help.getSDPath() + "update.apk" on a
 * worker thread, with a progress notification, then opens the package installer on it and stops.
 */
public class UpdateService extends Service {

	/**
	 * One id for every post and for the cancel, so each progress update replaces the last and the
	 * failure notice replaces the progress bar.
	 */
	private static final int NOTIFY_ID = 1001;
	private static final String CHANNEL_ID = "update";
	public static final String APK_NAME = "update.apk";

	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service: binding gets no binder.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String url = intent.getStringExtra("url");
		// The network read can't run on the main thread, so the copy runs on its own thread.
		// stopSelf follows download in every case because download catches its IOException itself.
		new Thread() {
			public void run() {
				download(url);
				stopSelf();
			}
		}.start();
		// If the process is killed, the service is not restarted, so a half-finished download is
		// not resumed.
		return START_NOT_STICKY;
	}

	private void download(String url) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From Android O a notification must belong to a channel, so one is created before the
		// builder names it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "更新",
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle("VelsaLix正在下载")
				.setOngoing(true);
		// mkdirs creates the storage folder if needed. FileOutputStream then replaces any
		// update.apk left from an earlier run.
		File apk = new File(Help.getSDPath() + APK_NAME);
		apk.getParentFile().mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			URLConnection connection = new URL(url).openConnection();
			// This is -1 when the server sends no length, which only changes the progress display.
			int length = connection.getContentLength();
			in = connection.getInputStream();
			out = new FileOutputStream(apk);
			byte[] buffer = new byte[8 * 1024];
			long done = 0;
			int shown = -1;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				// done is a long, so done * 100 can't overflow for large files. Example: length
				// 2,000,000 and done 24,576 give 1 percent.
				int percent = length > 0 ? (int) (done * 100 / length) : 0;
				// The notification is only redrawn when the percentage changes.
				if (percent != shown) {
					shown = percent;
					// An unknown length shows an indeterminate bar, with the text staying at 0%.
					builder.setProgress(100, percent, length <= 0).setContentText(percent + "%");
					manager.notify(NOTIFY_ID, builder.build());
				}
			}
			// Closed before the installer starts so every byte is on disk; the close in finally
			// covers the failure path.
			out.close();
			manager.cancel(NOTIFY_ID);
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			// Needed because the start comes from a service, which has no task of its own.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
		} catch (IOException e) {
			e.printStackTrace();
			// On failure the same notification becomes dismissible, loses its bar and shows the
			// failure text.
			builder.setOngoing(false).setProgress(0, 0, false).setContentText("下载失败");
			manager.notify(NOTIFY_ID, builder.build());
		} finally {
			// Runs on every path, so both streams are closed even when opening or reading throws.
			FileUtil.close(in);
			FileUtil.close(out);
		}
	}
}

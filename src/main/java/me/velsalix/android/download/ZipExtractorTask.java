/*
 * Unpacks the zip at path zip into outDir on a background thread through ZipUtil.unzip and reports
 * only success or failure. The context is used only to toast a failure once the work has ended.
 */
package me.velsalix.android.download;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;

import me.velsalix.android.util.ZipUtil;

/**
 * Unzips a downloaded template into its folder in the background; the zip itself is kept (it marks
 * the template as downloaded). A failure is shown as a toast.
 */
public class ZipExtractorTask extends AsyncTask<Void, Void, Boolean> {

	private final String zip;
	private final String outDir;
	private final Context context;

	public ZipExtractorTask(String zip, String outDir, Context context) {
		this.zip = zip;
		this.outDir = outDir;
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			ZipUtil.unzip(zip, outDir);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// Only IOException is turned into false; any other exception from unzip is not caught
			// here.
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		if (!ok) {
			Toast.makeText(context, "解压失败", Toast.LENGTH_SHORT).show();
		}
	}
}

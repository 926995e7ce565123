/*
 * Static helpers for the UI: take the file-name part of a path, crop and scale a bitmap to a
 * square thumbnail, show a toast from any thread while logging it, and resolve a picked Uri to a
 * file path.
 */
package me.velsalix.android.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

/**
 * Small helpers: image names, a square thumbnail, toasts and the file path of a picked Uri.
 */
public class Util {

	/**
	 * The last path segment with its leading "/": "/a/b.jpg" gives "/b.jpg".
	 */
	public static String getImageName(String path) {
		int i = path.lastIndexOf('/');
		// Example: "b.jpg" has no slash and becomes "/b.jpg".
		return i < 0 ? "/" + path : path.substring(i);
	}

	/**
	 * Crops the centre square of bitmap and scales it to edge x edge; null stays null.
	 */
	public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edge) {
		if (bitmap == null) {
			return null;
		}
		// Example: 400 x 300 gives side 300 and a crop starting at x 50, y 0, so the centre is
		// kept.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		return Bitmap.createScaledBitmap(square, edge, edge, true);
	}

	public static void toastMessage(Activity activity, String message) {
		// Logs at info level.
		toastMessage(activity, message, "i");
	}

	/**
	 * Shows message as a toast on the UI thread and logs it; level "e" logs it as an error.
	 */
	public static void toastMessage(final Activity activity, final String message, String level) {
		// Any other level, null included, logs as info.
		if ("e".equals(level)) {
			Log.e("Util", message);
		} else {
			Log.i("Util", message);
		}
		// The log happens on the calling thread and the toast is posted to the UI thread, so
		// worker threads may call this.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The file path of a file:// Uri, or the MediaStore DATA column of a content:// Uri.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Only the DATA column is asked for. The result is null when the resolver gives no cursor
		// or the cursor has no row.
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}

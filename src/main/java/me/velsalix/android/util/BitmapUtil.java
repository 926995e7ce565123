/*
 * Static bitmap helpers with no shared state. They render a view, shrink a bitmap to a bound, load
 * an image from a file and write a JPEG under the storage root's Me folder. Each call works on its
 * own, and the caller owns any bitmap returned.
 */
package me.velsalix.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap helpers: snapshot a view, shrink to fit, read from and save to the storage root.
 */
public class BitmapUtil {

	/**
	 * Draws view into a new w x h bitmap.
	 */
	public static Bitmap viewToBitmap(View view, int w, int h) {
		// ARGB_8888 takes 4 bytes a pixel, so a 1080 by 1920 snapshot needs about 8.3 MB.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Scales bitmap down, keeping its ratio, to fit maxW x maxH; a bitmap that fits (or null) is
	 * returned as it is.
	 */
	public static Bitmap comp(Bitmap bitmap, float maxH, float maxW) {
		if (bitmap == null) {
			return null;
		}
		// The smaller ratio makes both sides fit. A 2000 by 1000 bitmap with a 1000 by 1000 bound
		// gives min(0.5, 1.0) = 0.5, so the result is 1000 by 500.
		float ratio = Math.min(maxW / bitmap.getWidth(), maxH / bitmap.getHeight());
		if (ratio >= 1) {
			return bitmap;
		}
		// Rounding could give 0 for a very thin image, so each side is kept at least 1 pixel,
		// which createScaledBitmap requires.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
				Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
	}

	/**
	 * Reads the whole file and decodes it; null when it is not an image.
	 */
	public static Bitmap getBitmapFromByteArray(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Reads in 8 KB chunks until read returns -1. The whole file is held in memory twice:
			// once in the byte stream and once in the copy made by toByteArray.
			byte[] buffer = new byte[8 * 1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			byte[] data = bytes.toByteArray();
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} finally {
			// Closing in finally frees the file handle even when read throws.
			in.close();
		}
	}

	/**
	 * Loads a large image from a file path; null when it cannot be read.
	 */
	public static Bitmap getDiskBitmap(String path) {
		return Help.getDiskBitmap(path);
	}

	/**
	 * Saves bitmap as JPEG to Me/<path><name>; name starts with "/" and has no extension.
	 */
	public static void saveMyBitmap(String path, String name, Bitmap bitmap) {
		OutputStream out = null;
		try {
			// The folders in the path must already exist. FileOutputStream does not create them;
			// it throws, and that exception is caught and only logged.
			out = new FileOutputStream(Help.getSDPath() + Help.ME + path + name);
			// Uses quality 90 out of 100; compress writes the whole image before returning.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// FileUtil.close skips null, so a failed open needs no extra check.
			FileUtil.close(out);
		}
	}
}

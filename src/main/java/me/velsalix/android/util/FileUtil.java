/*
 * Static file helpers for the template flow: copy a file, strip an extension, write template JSON,
 * delete through PhotoSelectActivity and close quietly. Errors are logged and turned into a false
 * result instead of being thrown.
 */
package me.velsalix.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import me.velsalix.android.template.PhotoSelectActivity;

/**
 * File helpers for the storage root (Help.getSDPath()): delete, copy, names and template JSON.
 */
public class FileUtil {

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static void delete(File file) {
		// All the deleting logic lives in PhotoSelectActivity.delete; this method only forwards to
		// it.
		PhotoSelectActivity.delete(file);
	}

	/**
	 * Copies the file from to the file to; true when every byte was written.
	 */
	public static boolean CopySdcardFile(String from, String to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buffer = new byte[8 * 1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// Closing here, before returning true, makes a failure while flushing count as a
			// failed copy. The later close in finally then has nothing left to do.
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * Drops the extension: "/bg1.jpg" gives "/bg1"; a name without one is returned as it is.
	 */
	public static String getSplitFileName(String name) {
		int dot = name.lastIndexOf('.');
		// Only a dot after the last slash counts. In "/a.b/c" the dot is at 2 and the slash at 4,
		// so the name is returned whole. For a name with no dot, -1 is never greater than the
		// slash index, so it also comes back whole.
		return dot > name.lastIndexOf('/') ? name.substring(0, dot) : name;
	}

	/**
	 * Writes json (UTF-8) as the template file Me/<path>/tp_<path>_json.txt; true on success.
	 */
	public static boolean writeFileToSD(String path, String json) {
		// path is used both as the folder and inside the file name: path 123 gives
		// Me/123/tp_123_json.txt.
		File file = new File(Help.getSDPath() + Help.ME + path, "tp_" + path + "_json.txt");
		// Missing folders are created first, so a fresh path can be written.
		file.getParentFile().mkdirs();
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			writer.write(json);
			// Closing inside the try makes a flush failure return false.
			writer.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(writer);
		}
	}

	/** Closes c, if any, logging a failure. */
	static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Static helpers for the app: saving login details to SharedPreferences, decoding bitmaps from
 * files, formatting timestamps and weekdays, MD5 hashing, and resolving paths under the app folder
 * on external storage. For listing, getFileList reads the Me/ folder and passes it to the
 * recursive getFileName. For each directory, getFileName reads the template JSON through
 * getTemplate and getTemplateThumb and keeps the non-draft entries as UserContent. getSDPath
 * returns an empty string when storage is not mounted, so paths built on it then become relative,
 * such as "Me/".
 */
package me.velsalix.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.mivivio.util.log.CLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.velsalix.android.entity.UserContent;
import me.velsalix.android.entity.WXUserInfo;
import me.velsalix.android.json.Gsons;
import me.velsalix.android.model.template.Page;
import me.velsalix.android.model.template.Template;

public class Help {
	/**
	 * Subfolder names that are appended to getSDPath(); each ends with a slash so a file or folder
	 * name can follow directly.
	 */
	public static final String ME = "Me/";
	public static final String DOWNLOAD = "Download/";
	public static WXUserInfo wxUserInfo;

	/**
	 * Overwrites every key of the "LoginType" preferences file; commit() writes synchronously, so
	 * the values are stored once this returns.
	 */
	public static void setLoginType(Context context, String username,
			String password, String key, boolean isPhone, boolean isAutoLogin,
			String nikename, String headimg) {
		SharedPreferences preferences = context.getSharedPreferences(
				"LoginType", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("username", username);
		editor.putString("password", password);
		editor.putString("key", key);
		editor.putString("nikename", nikename);
		editor.putString("headimg", headimg);
		editor.putBoolean("isPhone", isPhone);
		editor.putBoolean("isAutoLogin", isAutoLogin);
		editor.commit();
	}

	public static Bitmap getDiskBitmap(String pathString)// 加载大图
	{

		// Stays null when the file cannot be opened or decoded; the stream is closed in finally in
		// either case.
		Bitmap bitmap = null;
		File file = new File(pathString);
		BitmapFactory.Options bfOptions = new BitmapFactory.Options();
		bfOptions.inDither = false; // Disable Dithering mode
		bfOptions.inPurgeable = true; // Tell to gc that whether it needs free
										// memory, the Bitmap can be cleared
		bfOptions.inTempStorage = new byte[12 * 1024]; // Allocate some temporal
														// memory for
														// decoding
		FileInputStream fs = null;
		try {
			fs = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		if (fs != null) {

			try {
				bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null,
						bfOptions);

			} catch (IOException e) {

				e.printStackTrace();
			} finally {
				if (fs != null) {
					try {
						fs.close();
						fs = null;
					} catch (IOException e) {

						e.printStackTrace();
					}
				}
			}

		}

		return bitmap;
	}

	/**
	 * Yields at most one name: the part after the last slash when the path is not a directory,
	 * which includes a path that does not exist. For example, "/x/y/a.png" gives ["a.png"], while
	 * a directory gives an empty list.
	 */
	public static ArrayList<String> getFileNameList(String filePath) {
		String name;
		File path = new File(filePath);
		ArrayList<String> FileNameList = new ArrayList<String>();
		if (!path.isDirectory()) {
			String absolutePath = path.getAbsolutePath();
			name = absolutePath.substring(absolutePath.lastIndexOf("/") + 1);
			FileNameList.add(name);
		}
		return FileNameList;
	}

	/**
	 * 获取缩略图
	 * 
	 * @param path
	 * @param fileName
	 * @return
	 */
	public static List<String> getTemplateThumb(String path, String fileName) {
		// Empty when the template file is missing or unreadable; otherwise one image name per
		// page, in page order.
		List<String> list = new ArrayList<String>();
		CLog.e("getThumb", "number++");
		Template template = getTemplate(path, fileName);
		if (template == null) {
			return list;
		}
		for (Page page : template.getList()) {
			list.add(Util.getImageName(page.getProperties().getThumbSrc()));
		}
		return list;
	}

	private static Template getTemplate(String path, String fileName) {
		// Each template sits in a folder named after it, e.g. path ".../Me/" and fileName "abc"
		// give ".../Me/abc/tp_abc_json.txt".
		String filePath = path + fileName + "/tp_" + fileName + "_json.txt";
		CLog.e("getThumb", filePath);
		Template template = null;
		FileInputStream is = null;
		try {
			File file = new File(filePath);
			is = new FileInputStream(file);
			// The buffer is sized from available() and filled by one read, then decoded with the
			// platform default charset.
			byte[] b = new byte[is.available()];
			is.read(b);
			String result = new String(b);
			template = Gsons.getTemplate(result);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FileUtil.close(is);
		}
		return template;
	}

	public static List<UserContent> getFileList() {
		List<UserContent> list = new ArrayList<UserContent>();
		// Without mounted storage the list stays empty, rather than listing a path built on an
		// empty getSDPath().
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File path = new File(getSDPath() + ME);
			File[] files = path.listFiles();
			getFileName(files, list);
		}
		return list;
	}

	/**
	 * Walks the tree depth-first, adding to and returning the same list. Every directory is
	 * recursed into, but one is added only if its template parses and is not a draft. Its
	 * thumbnails and template are looked up under Me/ by the directory name alone, so a nested
	 * folder is read as if it sat directly in Me/.
	 */
	private static List<UserContent> getFileName(File[] files,
			List<UserContent> list) {

		// 文件目录
		if (files != null && files.length > 0) {
			for (File file : files) {
				if (file.isDirectory()) {
					UserContent content = new UserContent();
					// 若是文件目录。继续读
					Log.i("zeng",
							"若是文件目录。继续读" + file.getName().toString());
					content.setTime_sign(file.getName().toString());

					List<String> thumb = getTemplateThumb(getSDPath() + ME,
							file.getName().toString());

					Log.i("thumb:::", thumb.size() + "show");
					Log.i("File_path:::", file.getName().toString() + "show");
					content.setThumb(thumb);
					content.setTime_sign(file.getName().toString());
					content.setFile_path(file.getPath().toString());
					Template template = getTemplate(getSDPath() + ME,
							file.getName().toString());
					// A missing isDraft counts as published; only the exact value "1" marks a
					// draft to skip.
					if (template != null && (template.getObj().getIsDraft() == null
							|| !template.getObj().getIsDraft().equals("1"))) {
						list.add(content);
					}

					Log.i("list:::", list.size() + "show");
					// 在递归
					getFileName(file.listFiles(), list);
				}

			}
			return list;
		} else {
			return list;
		}

	}

	/**
	 * Same as setLoginType, but into the "WXInfo" file and without the nickname or avatar keys.
	 */
	public static void setWXInfo(Context context, String username,
			String password, String key, boolean isPhone, boolean isAutoLogin) {
		SharedPreferences preferences = context.getSharedPreferences("WXInfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("username", username);
		editor.putString("password", password);
		editor.putString("key", key);
		editor.putBoolean("isPhone", isPhone);
		editor.putBoolean("isAutoLogin", isAutoLogin);
		editor.commit();
	}

	public static void setStatusBar(Activity activity) {
		int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		Window window = activity.getWindow();
		window.setFlags(flag, flag);
	}

	/**
	 * Takes seconds since the epoch (e.g. 90 becomes 90000 ms) and formats them in the device's
	 * default time zone.
	 */
	public static String timeStamp(int stamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// seconds to milliseconds, widened to avoid int overflow
		String date = sdf.format(new Date((long) stamp * 1000));

		System.out.println(date);
		return date;
	}

	/**
	 * Unlike timeStamp, the string holds milliseconds, and a non-numeric value throws
	 * NumberFormatException. The two-digit result, "01" to "12", is the form getMonth expects.
	 */
	public static String stampMonth(String stamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM");
		String date = sdf.format(new Date(Long.parseLong(stamp)));

		System.out.println(date);
		return date;
	}

	public static String stampDay(String stamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd");
		String date = sdf.format(new Date(Long.parseLong(stamp)));

		System.out.println(date);
		return date;
	}

	/**
	 * Both checked exceptions are rethrown unchecked, since every Java platform must support MD5
	 * and UTF-8.
	 */
	public static String md5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(
					string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
		// The result is 32 lowercase hex digits. b & 0xFF turns a signed byte such as -1 into 255
		// ("ff"), and values below 0x10 get a leading zero, so 0x0a gives "0a" and every byte
		// takes two digits.
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	public static String getDate() {

		// Today's date in the yyyy-MM-dd pattern that getWeek parses.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间

		return formatter.format(curDate);
	}

	/**
	 * Same folder as getSDPath(), but without the mount check, so it never returns an empty
	 * string.
	 */
	public static String getPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/VelsaLix/";
	}

	/**
	 * Expects a two-digit, zero-padded month as stampMonth returns; "1" or "13" match no branch
	 * and give an empty string.
	 */
	public static String getMonth(String monthNumber) {
		String month = "";
		if (monthNumber.equals("01")) {
			month = month + "Jan";
		}
		if (monthNumber.equals("02")) {
			month = month + "Feb";
		}
		if (monthNumber.equals("03")) {
			month = month + "Mar";
		}
		if (monthNumber.equals("04")) {
			month = month + "Apr";
		}
		if (monthNumber.equals("05")) {
			month = month + "May";
		}
		if (monthNumber.equals("06")) {
			month = month + "Jun";
		}
		if (monthNumber.equals("07")) {
			month = month + "Jul";
		}
		if (monthNumber.equals("08")) {
			month = month + "Aug";
		}
		if (monthNumber.equals("09")) {
			month = month + "Sep";
		}
		if (monthNumber.equals("10")) {
			month = month + "Oct";
		}
		if (monthNumber.equals("11")) {
			month = month + "Nov";
		}
		if (monthNumber.equals("12")) {
			month = month + "Dec";
		}
		return month;
	}

	/**
	 * c starts at the current time, so an unparsable pTime is only logged and the result is
	 * today's weekday. Exactly one branch matches, giving one English day name.
	 */
	public static String getWeek(String pTime) {

		String Week = "";

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			try {
				c.setTime(format.parse(pTime));
			} catch (ParseException e) {

				e.printStackTrace();
			}
		} catch (android.net.ParseException e) {
			e.printStackTrace();
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			Week += "Sunday";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
			Week += "Monday";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
			Week += "Tuesday";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
			Week += "Wednesday";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
			Week += "Thursday";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
			Week += "Friday";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			Week += "Saturday";
		}
		return Week;
	}

	public static String getWeekDate(String pTime) {

		String Week = "";

		// Same as getWeek, but the input uses the year/month/day character pattern and the result
		// is the Chinese weekday name.
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		Calendar c = Calendar.getInstance();
		try {
			try {
				c.setTime(format.parse(pTime));
			} catch (ParseException e) {

				e.printStackTrace();
			}
		} catch (android.net.ParseException e) {
			e.printStackTrace();
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			Week += "星期日";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
			Week += "星期一";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
			Week += "星期二";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
			Week += "星期三";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
			Week += "星期四";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
			Week += "星期五";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			Week += "星期六";
		}
		return Week;
	}

	/**
	 * Checks for <fileName>.zip in the Download/ folder; the log line on a miss prints the path
	 * without the .zip suffix.
	 */
	public static boolean fileIsExists(String fileName) {

		try {
			File f = new File(Help.getSDPath() + DOWNLOAD + fileName + ".zip");
			if (!f.exists()) {
				Log.e("file:::", Help.getSDPath() + DOWNLOAD + fileName);
				return false;
			}

		} catch (Exception e) {
			return false;
		}

		return true;
	}

	public static boolean textIsExists(String path) {

		try {
			File f = new File(path);
			if (!f.exists()) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Empty when storage is not mounted; otherwise the app folder path, ending in a slash.
	 */
	public static String getSDPath() {
		File sdDir = null;
		String url = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录

			url = sdDir.toString() + "/VelsaLix/";

		}
		return url;

	}
}

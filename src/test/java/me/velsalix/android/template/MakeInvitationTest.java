/*
 * Tests making an invitation from a template. The download grid fetches templates from the server
 * and unzips them into the SD Download folder. The preview's use button copies a template into a
 * Me folder, and the photo picker fills its editable slots from the Gallery provider's rows. The
 * wedding form then checks its fields, saves them to preferences and opens the editor. openList
 * logs in over raw HTTP before showing the grid, and photoSelect prepares template, photos and
 * provider before opening the picker.
 */
package me.velsalix.android.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;

import me.velsalix.android.AppTestBase;
import me.velsalix.android.R;
import me.velsalix.android.json.Gsons;
import me.velsalix.android.json.Http;
import me.velsalix.android.model.template.Element;
import me.velsalix.android.model.template.Page;
import me.velsalix.android.model.template.Template;
import me.velsalix.android.util.FileUtil;
import me.velsalix.android.util.Help;
import me.velsalix.android.util.ZipUtil;
import me.velsalix.android.util.date.WheelView;

public class MakeInvitationTest extends AppTestBase {

	@Test
	public void downloadsATemplateThenPreviewsAndUsesIt() throws Exception {
		DownloadActivity list = openList();
		View cell = cell(list);
		assertEquals("粉色浪漫", text(cell.findViewById(R.id.tv_style)));
		assertEquals(View.VISIBLE, cell.findViewById(R.id.iv_new).getVisibility());
		ImageView thumb = cell.findViewById(R.id.iv_show);
		// The thumbnail counts as loaded once it is a bitmap 173 pixels high.
		waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) thumb.getDrawable()).getBitmap().getHeight() == 173);

		// The first tap downloads: the progress bar shows, the zip lands at Download/1.zip and
		// unpacks into Download/1/, and iv_model is hidden afterwards.
		cell.findViewById(R.id.rl_bac).performClick();
		assertEquals(View.VISIBLE, cell.findViewById(R.id.progressbar_updown).getVisibility());
		String dl = Help.getSDPath() + "Download/";
		waitFor(() -> new File(dl + "1/tp_1_json.txt").exists());
		assertTrue(new File(dl + "1.zip").exists());
		assertEquals(View.GONE, cell.findViewById(R.id.iv_model).getVisibility());

		// A tap on a template that is already downloaded opens its preview instead.
		cell.findViewById(R.id.rl_bac).performClick();
		PreViewActivity preview = next(list, PreViewActivity.class);
		assertEquals(server.base() + "tpl/1.html", shadowOf((android.webkit.WebView) preview.findViewById(R.id.web_view)).getLastLoadedUrl());
		preview.findViewById(R.id.btn_use).performClick();
		Intent select = shadowOf(preview).getNextStartedActivity();
		assertEquals(PhotoSelectActivity.class.getName(), select.getComponent().getClassName());
		assertEquals("1", select.getStringExtra("templateNum"));
		File me = new File(Help.getSDPath() + "Me/" + select.getStringExtra("path"));
		// Using the template copies every unzipped file into Me/<path>, so both folders list the
		// same count.
		assertEquals(new File(dl + "1").list().length, me.list().length);
		assertTrue(new File(me, "tp_1_json.txt").exists());
	}

	@Test
	public void aCellShowsAndDownloadsItsOwnTemplateWhenReusedOrMadeTwice() throws Exception {
		String row = "{\"id\":\"%s\",\"thumb\":\"" + server.base() + "tpl/1.png\",\"is_new\":\"1\",\"scenename_varchar\":\"%s\","
				+ "\"file_size\":\"1\",\"download_url\":\"" + server.base() + "tpl/1.zip\"}";
		// The adapter is built directly so the test controls view reuse: two templates, ids 7 and
		// 1, sharing one thumb and zip URL.
		GridAdapter a = new GridAdapter(RuntimeEnvironment.getApplication(), Gsons.getTemplateDown("{\"content\":["
				+ String.format(row, "7", "甲") + "," + String.format(row, "1", "乙") + "]}"));
		GridView grid = new GridView(RuntimeEnvironment.getApplication());
		a.getView(0, null, grid); // the grid measures its first cell, then makes it again
		// Row 1 is given the view made for row 0 as convertView, so the reused cell must show and
		// download template 1, not 7.
		View second = a.getView(1, a.getView(0, null, grid), grid);
		assertEquals("乙", text(second.findViewById(R.id.tv_style)));
		second.findViewById(R.id.rl_bac).performClick();
		assertEquals(View.VISIBLE, second.findViewById(R.id.progressbar_updown).getVisibility());
		// A fresh view for row 1 is made while downloading; progress must still end on the cell
		// that was tapped.
		a.getView(1, null, grid); // the grid measures again while the download runs
		waitFor(() -> new File(Help.getSDPath() + "Download/1/tp_1_json.txt").exists());
		assertEquals(View.GONE, second.findViewById(R.id.progressbar_updown).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.iv_model).getVisibility());
	}

	@Test
	public void secondDownloadToastsAndCancelStopsIt() throws Exception {
		DownloadActivity list = openList();
		View cell = cell(list);
		synchronized (server) { // the server answers nothing meanwhile: the download is still running
			cell.findViewById(R.id.rl_bac).performClick();
			cell.findViewById(R.id.rl_bac).performClick();
			assertEquals("当前已有下载任务,请稍后.", ShadowToast.getTextOfLatestToast());
			// iv_model stops the download while the server is still held.
			cell.findViewById(R.id.iv_model).performClick();
		}
		assertEquals(View.INVISIBLE, cell.findViewById(R.id.progressbar_updown).getVisibility());
		// The stopped download leaves nothing behind: a new tap downloads and unzips the template.
		waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		// The cancelled task has left AsyncTask's pool before this tap, so the new download runs
		// alone.
		cell.findViewById(R.id.rl_bac).performClick();
		waitFor(() -> new File(Help.getSDPath() + "Download/1/tp_1_json.txt").exists());
	}

	@Test
	public void picksOnePhotoPerSlotAndPutsThemIn() throws Exception {
		PhotoSelectActivity ps = photoSelect();
		GridView grid = ps.findViewById(R.id.grid_view);
		// Eight gallery rows give eight cells before any album is chosen.
		waitFor(() -> grid.getChildCount() == 8);
		// The total of 6 is the template's number of photo slots.
		assertEquals(" / 6 张", text(ps.findViewById(R.id.tv_number_all)));
		ps.findViewById(R.id.btn_photo).performClick();
		idle(100);
		ListView albums = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_list);
		// The popup lists the Camera album with its seven photos, and choosing it cuts the grid to
		// those seven.
		assertEquals("Camera(7)", text(albums.getChildAt(0).findViewById(R.id.tv_number)));
		albums.performItemClick(albums.getChildAt(0), 0, 0);
		idle(100);
		assertEquals("Camera", text(ps.findViewById(R.id.tv_title)));
		assertEquals(7, grid.getChildCount());

		View sure = ps.findViewById(R.id.rl_sure);
		// Six ticks fill every slot; a seventh is refused with a toast and the count stays 6.
		for (int i = 0; i < 6; i++) {
			tap(grid, i);
		}
		assertEquals("最多只能选择6张图片", toastAfter(grid.getChildAt(6).findViewById(R.id.iv_photo)));
		assertEquals("6", text(ps.findViewById(R.id.tv_number)));
		assertTrue(sure.isEnabled());
		albums.performItemClick(albums.getChildAt(1), 1, 1); // another album and back keeps the ticks
		idle(100);
		albums.performItemClick(albums.getChildAt(0), 0, 0);
		idle(100);
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.iv_choice).getVisibility());
		// Unticking one drops the count to 5, and sure is enabled at 6 but not at 5.
		tap(grid, 0);
		assertEquals("5", text(ps.findViewById(R.id.tv_number)));
		assertFalse(sure.isEnabled());
		// Cell 6 takes the freed slot, so the picks are cells 1 to 6, photos g2 to g7.
		tap(grid, 6);
		sure.performClick();
		idle(200);

		// Sure rewrites the copied template's json: each element with is_edit 1 gets one picked
		// photo's path, in pick order, and that photo is copied beside it.
		String path = ps.getIntent().getStringExtra("path"), me = Help.getSDPath() + "Me/" + path + "/";
		Template tpl = Gsons.getTemplate(new String(Files.readAllBytes(new File(me + "tp_" + path + "_json.txt").toPath()), "UTF-8"));
		StringBuilder srcs = new StringBuilder();
		for (Page page : tpl.getList()) {
			for (Element e : page.getElements()) {
				if ("1".equals(e.getCss().getIs_edit())) {
					srcs.append(e.getProperties().getSrc());
					assertTrue(new File(me + FileUtil.getSplitFileName(e.getProperties().getSrc())).exists());
				}
			}
		}
		assertEquals("/g2.jpg/g3.jpg/g4.jpg/g5.jpg/g6.jpg/g7.jpg", srcs.toString());
		WeddingActivity w = next(ps, WeddingActivity.class);
		assertEquals(path, w.getIntent().getStringExtra("templatePath"));
		// All six picked paths go on to the wedding screen together with the template path.
		assertEquals(6, w.getIntent().getStringArrayListExtra("picList").size());
	}

	@Test
	public void photoScreensLeftBeforeTheScanOrWithoutTemplateCloseQuietly() throws Exception {
		Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
		synchronized (Gallery.rows) { // the album scans wait until both screens are gone
			ActivityController<PhotoSelectActivity> c = Robolectric.buildActivity(PhotoSelectActivity.class,
					new Intent().putExtra("path", "none").putExtra("templateNum", "1")).setup();
			// A path with no template makes the screen finish at once with a toast.
			assertTrue(c.get().isFinishing());
			assertEquals("模板文件读取失败", ShadowToast.getTextOfLatestToast());
			c.destroy();
			Robolectric.buildActivity(PhotoSingleSelectActivity.class).setup().destroy();
		}
		// Once the lock is released, the held scans run after both activities are destroyed; the
		// pool is drained and the looper idled so their results reach the closed screens within
		// the test.
		waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		idle(100);
	}

	@Test
	public void weddingDetailsAreCheckedSavedAndOpenTheEditor() throws Exception {
		ArrayList<String> pics = new ArrayList<String>(Arrays.asList("/x/g1.jpg"));
		WeddingActivity w = Robolectric.buildActivity(WeddingActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				WeddingActivity.class).putExtra("templatePath", "42").putStringArrayListExtra("picList", pics)).setup().get();
		View next = w.findViewById(R.id.btn_next);
		assertEquals("新郎姓名不能为空", toastAfter(next));
		((EditText) w.findViewById(R.id.tv_groom_name)).setText("张三");
		assertEquals("新娘姓名不能为空", toastAfter(next));
		((EditText) w.findViewById(R.id.tv_bride_name)).setText("李四");
		assertEquals("婚礼日期不能为空", toastAfter(next));

		w.findViewById(R.id.rl_wedding_date).performClick();
		// Child 1 of the dialog's content holds the five wheels (year, month, day, hour, minute)
		// and child 2 the buttons, whose second confirms.
		ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup wheels = (ViewGroup) root.getChildAt(1);
		int[] items = {2, 9, 0, 12, 30}; // next year, October, the 1st, 12:30
		for (int i = 0; i < items.length; i++) {
			((WheelView) wheels.getChildAt(i)).setCurrentItem(items[i]);
		}
		((ViewGroup) root.getChildAt(2)).getChildAt(1).performClick();
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		// DAY_OF_WEEK is 1 for Sunday, so weekday - 1 indexes the day characters from 0.
		int weekday = new GregorianCalendar(year, Calendar.OCTOBER, 1).get(Calendar.DAY_OF_WEEK);
		assertEquals(year + "年10月01日", text(w.findViewById(R.id.tv_wedding_date_time)));
		assertEquals("星期" + "日一二三四五六".charAt(weekday - 1) + " 12:30", text(w.findViewById(R.id.tv_ceremony_time)));
		assertEquals("婚宴地点不能为空", toastAfter(next));

		w.findViewById(R.id.rl_wedding_location).performClick();
		PoiSearchDemo poi = next(w, PoiSearchDemo.class);
		assertEquals("北京", poi.getIntent().getStringExtra("city"));
		((EditText) poi.findViewById(R.id.et_location)).setText("花园酒店");
		((EditText) poi.findViewById(R.id.et_location_detail)).setText("人民路1号");
		poi.findViewById(R.id.btn_sure).performClick();
		// Robolectric does not pass results between activities, so PoiSearchDemo's result is
		// handed to the wedding screen by hand.
		shadowOf(w).receiveResult(poi.getIntent(), shadowOf(poi).getResultCode(), shadowOf(poi).getResultIntent());
		idle(100);
		assertEquals("抱歉，未能找到结果", ShadowToast.getTextOfLatestToast()); // the geocoder stand-in finds nothing
		assertEquals("花园酒店", text(w.findViewById(R.id.et_wedding_location)));
		EditText detail = w.findViewById(R.id.tv_detailed_location);
		assertEquals("人民路1号", detail.getText().toString());
		detail.setText("");
		assertEquals("详细地点不能为空", toastAfter(next));
		detail.setText("人民路1号");
		// With every field filled, next saves the form to the Wedding preferences and opens
		// TemplateActivity.
		next.performClick();

		SharedPreferences p = w.getSharedPreferences("Wedding", 0);
		assertEquals("张三|李四|" + year + "年10月01日|花园酒店|人民路1号", p.getString("groom_name", "") + "|" + p.getString("bride_name", "")
				+ "|" + p.getString("wedding_time", "") + "|" + p.getString("wedding_location", "") + "|" + p.getString("detailed_location", ""));
		assertEquals(text(w.findViewById(R.id.tv_ceremony_time)), p.getString("ceremony_time", ""));
		Intent editor = shadowOf(w).getNextStartedActivity();
		assertEquals(TemplateActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals("42", editor.getStringExtra("templatePath"));
		assertEquals(pics, editor.getStringArrayListExtra("picList"));
		assertTrue(w.isFinishing());
	}

	private DownloadActivity openList() throws Exception {
		String phone = "13800000000";
		// Registration and login go through post, to the same base URL the app uses, so the token
		// stored below is one the app's requests accept.
		post("s=User/get_verify", "mobile=" + phone + "&type=0");
		post("s=User/register", "username=" + phone + "&password=pw&code=" + server.codeFor(phone));
		String token = JsonParser.parseString(post("s=User/login", "username=" + phone + "&password=pw"))
				.getAsJsonObject().getAsJsonObject("content").get("token").getAsString();
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit().putString("token", token).commit();
		DownloadActivity list = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		GridView grid = list.findViewById(R.id.grid_view);
		// The server's list holds one template, so the grid shows one cell.
		waitFor(() -> grid.getChildCount() == 1);
		return list;
	}

	private static View cell(DownloadActivity list) {
		return ((GridView) list.findViewById(R.id.grid_view)).getChildAt(0);
	}

	/** Gets the sample template as the list does, then "use" in its preview: the photo screen with a gallery of 8. */
	private PhotoSelectActivity photoSelect() throws Exception {
		String dl = Help.getSDPath() + "Download/";
		new File(dl).mkdirs();
		// Template 1 is downloaded and unzipped to the same place the grid uses, without going
		// through the grid.
		try (InputStream in = new URL(server.base() + "tpl/1.zip").openStream()) {
			Files.copy(in, new File(dl + "1.zip").toPath());
		}
		ZipUtil.unzip(dl + "1.zip", dl + "1/");
		File dcim = new File(Help.getSDPath() + "../DCIM");
		dcim.mkdirs();
		for (int i = 1; i <= 8; i++) {
			// Photos 1 to 7 go in Camera (bucket id 1) and photo 8 in Screenshots (bucket id 2),
			// all copies of the template's photo file.
			File f = new File(dcim, (i < 8 ? "g" : "s") + i + ".jpg");
			Files.copy(new File(dl + "1/photo").toPath(), f.toPath());
			Gallery.rows.add(new Object[] {"" + i, f.getCanonicalPath(), i < 8 ? "Camera" : "Screenshots", i < 8 ? "1" : "2"});
		}
		Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
		PreViewActivity preview = Robolectric.buildActivity(PreViewActivity.class, new Intent().putExtra("templateNum", "1")
				.putExtra("url", server.base() + "tpl/1.html")).setup().get();
		preview.findViewById(R.id.btn_use).performClick();
		return next(preview, PhotoSelectActivity.class);
	}

	/** The host's gallery: MediaStore's image rows (_id, _data, bucket name, bucket id). */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so that photoSelect can fill it before the provider exists; both queries and
		 * tests lock on it.
		 */
		static final List<Object[]> rows = new ArrayList<Object[]>();
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// The cursor takes the caller's projection as its columns, so each row's values must
			// come in that order: _id, _data, bucket name, bucket id.
			MatrixCursor c = new MatrixCursor(p);
			synchronized (rows) {
				for (Object[] row : rows) c.addRow(row);
			}
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private static void tap(GridView grid, int i) {
		grid.getChildAt(i).findViewById(R.id.iv_photo).performClick();
	}

	private static String toastAfter(View v) {
		v.performClick();
		// A short idle comes before reading the latest toast.
		idle(20);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static String post(String method, String form) throws Exception {
		// The form goes out with HttpURLConnection's default POST content type, which is
		// URL-encoded form data.
		HttpURLConnection c = (HttpURLConnection) new URL(Http.http + method).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}
}

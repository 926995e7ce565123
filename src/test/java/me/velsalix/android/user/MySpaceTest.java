/*
 * Robolectric tests that drive the user screens (works and drafts lists, settings, feedback,
 * about) against an HTTP server reached through server.base(). The helpers login(), publish() and
 * api()/read()/post() set up server state over plain HttpURLConnection calls. login() must run
 * before an activity is built, because it stores the token in shared preferences where the screens
 * read it. Drafts are made by copying the TPL files into folders under Help.getSDPath() + "Me/".
 * drag() feeds synthetic touch streams to a ListView to trigger load-more and pull-to-refresh.
 */
package me.velsalix.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import me.velsalix.android.AppTestBase;
import me.velsalix.android.R;
import me.velsalix.android.entity.UserContent;
import me.velsalix.android.template.TemplateActivity;
import me.velsalix.android.util.Help;
import me.velsalix.android.wxapi.WXEntryActivity;

/** My space (works and drafts), settings, feedback and about of issue 9, against the server stand-in. */
public class MySpaceTest extends AppTestBase {

	/**
	 * Sample template files whose names contain "_1_"; copies and zip entries swap that part for a
	 * timestamp, so "x_1_y" becomes "x_2000_y" for ts 2000. The path is relative to the working
	 * directory.
	 */
	private static final File TPL = new File("stubs/server/data/template/1");

	/**
	 * The list count is always one more than the works shown: one work gives 2, and the first page
	 * of 11 works gives 11 (10 works). Position 0 is therefore not a work, and rows are read from
	 * child or position 1.
	 */
	@Test
	public void worksTabListsPagesRefreshesAndDeletes() throws Exception {
		String token = login();
		UserActivity none = Robolectric.buildActivity(UserActivity.class).setup().get();
		waitFor(() -> none.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);

		String id = publish(token, "1001");
		// Viewing the scene once (a GET, since the form is null) and posting one blessing give the
		// "1人看过" and "1祝福" counters checked below.
		read(server.base() + "scene/" + id, null);
		read(server.base() + "scene/" + id + "/bless", "nickname=a&content=hi");
		UserActivity one = Robolectric.buildActivity(UserActivity.class).setup().get();
		ListView lv = one.findViewById(R.id.lv_list);
		// Waiting on the child count as well ensures the row views exist before getChildAt(1) is
		// used.
		waitFor(() -> lv.getCount() == 2 && lv.getChildCount() == 2);
		View row = lv.getChildAt(1);
		assertEquals("1人看过", text(row, R.id.tv_browse_number));
		assertEquals("1祝福", text(row, R.id.tv_blessing_number));
		// The more button reveals the delete action, which asks for confirmation; btn_sure in that
		// dialog performs the delete.
		row.findViewById(R.id.iv_more).performClick();
		row.findViewById(R.id.rl_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_sure).performClick();
		waitFor(() -> one.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);
		// The server itself answers with its empty-list message, so the delete reached the server
		// and not just the list.
		assertTrue(api("s=Scene/get_my_scene", "token=" + token + "&page=1").contains("还没有作品"));

		// Eleven works is one more than a first page: 10 arrive first and 1 comes with the next
		// page.
		for (int i = 0; i < 11; i++) publish(token, "" + (2000 + i));
		UserActivity many = Robolectric.buildActivity(UserActivity.class).setup().get();
		ListView list = many.findViewById(R.id.lv_list);
		waitFor(() -> list.getCount() == 11);
		// Dragging up from y 1000 to 700 at the last position loads page 2, so the count goes from
		// 11 to 12.
		drag(list, 10, 1000, 700);
		waitFor(() -> list.getCount() == 12);
		// A second load at the end finds nothing: the app toasts "没有更多" and keeps the count at 12.
		drag(list, 11, 1000, 700);
		waitFor(() -> "没有更多".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, list.getCount());
		assertEquals(View.GONE, many.findViewById(R.id.rl_empty).getVisibility());

		String newest = publish(token, "3000");
		// Pulling down from y 100 to 1500 at the top refreshes, which replaces the list with the
		// first page: the 12 works give a count of 11, with the newest at position 1.
		drag(list, 0, 100, 1500);
		waitFor(() -> newest.equals(((UserContent) list.getItemAtPosition(1)).getId()));
		assertEquals(11, list.getCount());
	}

	@Test
	public void failedRefreshAndOfflineRequestsLeaveTheScreensUsable() throws Exception {
		String token = login();
		String id = publish(token, "1001");
		UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
		ListView lv = user.findViewById(R.id.lv_list);
		waitFor(() -> lv.getCount() == 2);
		// The work is deleted on the server behind the open list, so the next refresh returns the
		// server's empty message, which the app shows as a toast.
		api("s=Scene/delete_scene", "token=" + token + "&id=" + id);
		drag(lv, 0, 100, 1500);
		waitFor(() -> "还没有作品".equals(ShadowToast.getTextOfLatestToast()));
		user.findViewById(R.id.btn_working).performClick();
		assertEquals(View.VISIBLE, user.findViewById(R.id.rl_empty).getVisibility());

		// With the server stopped, the load must fail with the network toast and close its
		// progress dialog instead of leaving it showing.
		server.stop();
		Robolectric.buildActivity(UserActivity.class).setup();
		waitFor(() -> "网络不给力".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		FeedbackActivity fb = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((TextView) fb.findViewById(R.id.et_opinion)).setText("音乐能再多一些吗？");
		// Clearing the toasts matters because UserActivity already showed the same "网络不给力" text;
		// without it the wait below would pass at once.
		ShadowToast.reset();
		fb.findViewById(R.id.btn_next).performClick();
		waitFor(() -> "网络不给力".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(fb.isFinishing());
	}

	@Test
	public void draftsTabListsEditsAndDeletesDrafts() throws Exception {
		// The two timestamps are the draft folder names and also replace "_1_" in the copied file
		// names.
		String a = "1500000000000", b = "1500000100000";
		for (String ts : new String[] {a, b}) {
			File dir = new File(Help.getSDPath() + "Me/" + ts);
			dir.mkdirs();
			for (File f : TPL.listFiles()) Files.copy(f.toPath(), new File(dir, f.getName().replace("_1_", "_" + ts + "_")).toPath());
		}
		UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
		user.findViewById(R.id.btn_draft).performClick();
		ListView list = user.findViewById(R.id.list);
		idle(100);
		assertEquals(2, list.getCount());
		// The list order of drafts is not assumed; the row whose time_sign is b is looked up, so
		// ib is 0 or 1.
		int ib = b.equals(((UserContent) list.getItemAtPosition(0)).getTime_sign()) ? 0 : 1;
		list.getChildAt(ib).findViewById(R.id.iv_more).performClick();
		list.getChildAt(ib).findViewById(R.id.rl_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_sure).performClick();
		// Deleting a draft removes its whole folder from disk, not just the row.
		assertFalse(new File(Help.getSDPath() + "Me/" + b).exists());
		idle(100);
		assertEquals(1, list.getCount());

		list.getChildAt(0).findViewById(R.id.iv_more).performClick();
		list.getChildAt(0).findViewById(R.id.rl_edit).performClick();
		Intent edit = shadowOf(user).getNextStartedActivity();
		assertEquals(TemplateActivity.class.getName(), edit.getComponent().getClassName());
		// The draft is reopened by its timestamp alone, with isDraft set, in TemplateActivity.
		assertEquals(a, edit.getStringExtra("templatePath"));
		assertTrue(edit.getBooleanExtra("isDraft", false));
	}

	@Test
	public void aDraftWithAFolderInsideIsListedOnce() throws Exception {
		String ts = "1500000000000";
		File dir = new File(Help.getSDPath() + "Me/" + ts);
		// The extra "images" subfolder must not count as a second draft; only the timestamp folder
		// is listed.
		new File(dir, "images").mkdirs();
		for (File f : TPL.listFiles()) Files.copy(f.toPath(), new File(dir, f.getName().replace("_1_", "_" + ts + "_")).toPath());
		UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
		user.findViewById(R.id.btn_draft).performClick();
		assertEquals(1, ((ListView) user.findViewById(R.id.list)).getCount());
	}

	@Test
	public void settingsCacheShareFeedbackAbout() throws Exception {
		File pic = new File(Help.getSDPath() + "Pic"), dl = new File(Help.getSDPath() + "Download");
		pic.mkdirs();
		dl.mkdirs();
		// 2 << 20 is 2097152 bytes (2 MiB) and 1 << 19 is 524288 bytes (0.5 MiB), so the cache is
		// 2.5 MiB, shown as "2.5 MB".
		Files.write(new File(pic, "a").toPath(), new byte[2 << 20]);
		Files.write(new File(dl, "1.zip").toPath(), new byte[1 << 19]);
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		assertEquals("2.5 MB", text(set.getWindow().getDecorView(), R.id.tv_size));
		set.findViewById(R.id.rl_clean).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_sure).performClick();
		assertEquals("0.0 MB", text(set.getWindow().getDecorView(), R.id.tv_size));
		// Cleaning deletes the Pic and Download folders themselves, not just their files.
		assertFalse(pic.exists() || dl.exists());

		set.findViewById(R.id.rl_share).performClick();
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(sheet.isShowing());
		int[] wx = {R.id.ic_weixin, R.id.ic_weixin_friends};
		// The WeChat icons are checked in order: the first must start WXEntryActivity with scene 0
		// and the second with scene 1, both sharing the same page link.
		for (int scene = 0; scene < 2; scene++) {
			sheet.getContentView().findViewById(wx[scene]).performClick();
			Intent reply = shadowOf(set).getNextStartedActivity();
			assertEquals(WXEntryActivity.class.getName(), reply.getComponent().getClassName());
			assertEquals(scene, reply.getIntExtra("scene", -1));
			assertEquals("http://www.invite-app.example", reply.getStringExtra("webpageUrl"));
		}
		sheet.getContentView().findViewById(R.id.ic_qq).performClick();
		// The QQ share completes through the QQ share path, which ends in a toast starting
		// "onComplete".
		idle(50);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("onComplete"));

		set.findViewById(R.id.rl_feedback).performClick();
		next(set, FeedbackActivity.class);
		set.findViewById(R.id.rl_about).performClick();
		next(set, AboutActivity.class);
	}

	@Test
	public void feedbackNeedsSixCharactersThenIsStored() throws Exception {
		login();
		FeedbackActivity fb = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((Spinner) fb.findViewById(R.id.spinner)).setSelection(1);
		idle(50);
		((TextView) fb.findViewById(R.id.et_opinion)).setText("hello");
		fb.findViewById(R.id.btn_next).performClick();
		idle(50);
		assertEquals(fb.getString(R.string.feedback_opinon), ShadowToast.getTextOfLatestToast());
		assertTrue(server.feedback().isEmpty());

		((TextView) fb.findViewById(R.id.et_opinion)).setText("模板很漂亮&音乐+视频能再多一些吗？");
		((TextView) fb.findViewById(R.id.et_qq)).setText("12345");
		fb.findViewById(R.id.btn_next).performClick();
		// The activity finishes once the server accepts the feedback; the short idle then lets the
		// result toast appear.
		waitFor(fb::isFinishing);
		idle(50);
		assertEquals(fb.getString(R.string.feedback_result), ShadowToast.getTextOfLatestToast());
		Map<String, String> f = server.feedback().get(0);
		assertEquals("模板问题", f.get("type"));
		assertEquals("模板很漂亮&音乐+视频能再多一些吗？", f.get("content"));
		assertEquals("12345", f.get("link"));
	}

	@Test
	public void aboutPagesByArrowAndSwipeWithLinkAndPhone() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The pause before and after the arrow click lets the page change settle; after it the
		// second page shows tv_title1 but not tv_content4.
		idle(100);
		about.findViewById(R.id.iv_sure).performClick();
		idle(1000);
		assertNotNull(about.findViewById(R.id.tv_title1));
		assertNull(about.findViewById(R.id.tv_content4));
		long t = SystemClock.uptimeMillis();
		// An upward swipe at x 30 from y 1700 to 1300 moves on one more page, after which
		// tv_title1 is gone and tv_content4 exists.
		about.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 1700, 0));
		about.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 30, 1300, 0));
		idle(1000);
		assertNull(about.findViewById(R.id.tv_title1));

		about.findViewById(R.id.tv_content4).performClick();
		Intent web = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.company.example", web.getDataString());
		about.findViewById(R.id.ll_phone).performClick();
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:00000000000", call.getDataString());
	}

	/** Registers and logs in a user through the server's API and stores its token as the login screen does. */
	private String login() throws Exception {
		// A fixed mobile number is used; get_verify with type 0 makes the server issue a code,
		// which codeFor() reads back for register.
		String m = "13800000001";
		api("s=User/get_verify", "mobile=" + m + "&type=0");
		api("s=User/register", "username=" + m + "&password=pw&code=" + server.codeFor(m));
		String token = new JSONObject(api("s=User/login", "username=" + m + "&password=pw")).getJSONObject("content").getString("token");
		// commit() writes synchronously, so activities built right after this see the token; mode
		// 0 is Context.MODE_PRIVATE.
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit().putString("token", token).commit();
		return token;
	}

	/** Uploads the sample template as Me/<ts>.zip and publishes it, as the app does; returns the scene id. */
	private String publish(String token, String ts) throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// Every template file goes into the zip under its name with "_1_" replaced by ts, matching
		// the Me/<ts>.zip upload.
		try (ZipOutputStream z = new ZipOutputStream(zip)) {
			for (File f : TPL.listFiles()) {
				z.putNextEntry(new ZipEntry(f.getName().replace("_1_", "_" + ts + "_")));
				z.write(Files.readAllBytes(f.toPath()));
			}
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The multipart body is built by hand with the fixed boundary "B": one part named "file",
		// the zip bytes, then the closing boundary.
		body.write(("--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + ts + ".zip\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		zip.writeTo(body);
		body.write("\r\n--B--\r\n".getBytes(StandardCharsets.UTF_8));
		String url = new JSONObject(post(server.base() + "api.php?s=Scene/upload_scene/token/" + token, "multipart/form-data; boundary=B",
				body.toByteArray())).getJSONObject("content").getString("url");
		// The upload returns only a URL; be_show with id equal to the timestamp is what publishes
		// the work.
		api("s=scene/be_show/", "token=" + token + "&id=" + ts);
		// The scene id is the run of digits after "/scene/", so ".../scene/42/x" gives "42"; if
		// the URL does not match, it is returned unchanged.
		return url.replaceAll(".*/scene/(\\d+).*", "$1");
	}

	private String api(String method, String form) throws Exception {
		return read(server.base() + "api.php?" + method, form);
	}

	/** GET, or POST of a form when one is given. */
	private static String read(String url, String form) throws Exception {
		// A null form sends a GET; otherwise the form is posted URL-encoded as UTF-8 bytes.
		return form == null ? post(url, null, null) : post(url, "application/x-www-form-urlencoded", form.getBytes(StandardCharsets.UTF_8));
	}

	private static String post(String url, String type, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// With no body the connection stays a GET; setDoOutput switches it to POST and must come
		// before the output stream is opened.
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body);
			}
		}
		// getInputStream throws for an error status, so a failed call fails the test. The "\A"
		// delimiter makes the whole response one token, and an empty response makes next() throw.
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	/** Shows list position pos and drags a finger from y0 to y1 over the list. */
	private static void drag(ListView list, int pos, float y0, float y1) {
		// setSelection brings pos into view, and idle lets the list lay out before the touch
		// stream starts.
		list.setSelection(pos);
		idle(100);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y0, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 50 ms apart step evenly from y0 to y1; for 1000 to 700, step 5 is at y
			// 850.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, 300, y0 + (y1 - y0) * i / 10, 0));
		}
		// The finger lifts 1000 ms after the press, and the idle afterwards gives a triggered load
		// or refresh time to start.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 300, y1, 0));
		idle(100);
	}

	private static String text(View parent, int id) {
		// The view with this id must be a TextView, or the cast throws.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}

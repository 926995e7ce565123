/*
 * Drives the music picker, the upload of the edited invitation, the share screen and the publish
 * and draft paths under Robolectric, against the server field inherited from AppTestBase. Before
 * each test a fresh Me/<ts> folder is built from the server's sample template zip. Names and
 * coordinates go into the "Wedding" preferences, and a phone account is registered and logged in
 * through direct posts so its uid and token sit in "UserInfo". Tests open MusicSelectActivity on
 * that folder, and upload() carries a track choice through to the Intent for ShareActivity.
 * saved() reads the template JSON back so assertions can check what the screens wrote.
 */
package me.velsalix.android.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Scanner;

import me.velsalix.android.AppTestBase;
import me.velsalix.android.MainActivity;
import me.velsalix.android.R;
import me.velsalix.android.entity.UserContent;
import me.velsalix.android.json.Gsons;
import me.velsalix.android.model.template.Template;
import me.velsalix.android.util.FileUtil;
import me.velsalix.android.util.Help;
import me.velsalix.android.user.UserActivity;
import me.velsalix.android.util.ZipUtil;
import me.velsalix.android.wxapi.WXEntryActivity;

/** Issue 8: choosing music, uploading the invitation, sharing and publishing it. */
public class PublishTest extends AppTestBase {
	/**
	 * Index-aligned with TABS: entry i is the underline that alone must be visible when tab i is
	 * chosen, and i is also the pager position used in the page fragment's tag.
	 */
	private static final int[] TABS = {R.id.tv_all, R.id.tv_recommend, R.id.tv_romantic, R.id.tv_lively, R.id.tv_simple};
	private static final int[] LINES = {R.id.view_all, R.id.view_recommend, R.id.view_romantic, R.id.view_lively, R.id.view_simple};
	/**
	 * ts names both the invitation folder and its JSON file; uid and token come from the login
	 * reply and are stored so the screens act as that user.
	 */
	private String ts, uid, token;

	@Before
	public void newInvitation() throws Exception {
		// Every media source reports a 1000 ms duration and no preparation delay, so a tap can
		// start playback without real audio.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		String dl = Help.getSDPath() + "Download/";
		// The current time in milliseconds gives each test a new folder name.
		ts = "" + System.currentTimeMillis();
		new File(dl).mkdirs();
		// The zip is fetched over HTTP and any earlier copy replaced, then unpacked; the copy loop
		// below needs the unpacked 1/ folder.
		try (InputStream in = new URL(server.base() + "tpl/1.zip").openStream()) {
			Files.copy(in, new File(dl + "1.zip").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		ZipUtil.unzip(dl + "1.zip", dl + "1/");
		File me = new File(Help.getSDPath() + "Me/" + ts);
		me.mkdirs();
		for (File f : new File(dl + "1").listFiles()) FileUtil.CopySdcardFile(f.getPath(), me + "/" + f.getName());
		// The screens and saved() look for tp_<ts>_json.txt, so the template's own tp_1_json.txt
		// is renamed after the folder.
		new File(me, "tp_1_json.txt").renameTo(new File(me, "tp_" + ts + "_json.txt"));
		// commit() writes synchronously, so activities built afterwards read these values; the
		// upload test expects 113.25 and 23.5 back as strings and the two names joined into the
		// invitation name.
		RuntimeEnvironment.getApplication().getSharedPreferences("Wedding", 0).edit().putString("groom_name", "张三")
				.putString("bride_name", "李四").putFloat("longitude", 113.25f).putFloat("latitude", 23.5f).commit();
		// A phone user, registered and logged in through the server's API (the account screens have their own tests).
		post("s=user/get_verify", "mobile=13800000008&type=0");
		// The verification code is read from the server itself, so registration succeeds within
		// the same run.
		post("s=user/register", "username=13800000008&password=pw&code=" + server.codeFor("13800000008"));
		String login = post("s=user/login", "username=13800000008&password=pw");
		// replaceAll keeps only group 1 when the pattern matches the whole reply; with no match
		// the reply comes back unchanged.
		uid = login.replaceAll(".*\"user_id\":\"([^\"]*)\".*", "$1");
		token = login.replaceAll(".*\"token\":\"([^\"]*)\".*", "$1");
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit()
				.putString("token", token).putString("uid", uid).commit();
	}

	@Test
	public void tabsFillAndATapPlaysAndMarksTheTrackEverywhere() throws Exception {
		MusicSelectActivity m = music();
		// The All tab fills asynchronously; seven rows means loading finished, with row 0 being
		// the no-music entry checked below.
		waitFor(() -> pageView(m, 0).getCount() == 7);
		ListView all = page(m, 0);
		assertEquals(m.getString(R.string.scr_no_music), name(all, 0));
		assertEquals("婚礼进行曲", name(all, 1));
		ListView romantic = page(m, 2);
		assertEquals(2, romantic.getCount());
		assertEquals("月光下的誓言", name(romantic, 1));
		// Tapping row 1 of the romantic tab both starts playback and ticks that row; the loop
		// below expects the same track ticked at row 4 of All and nowhere in tabs that do not list
		// it.
		romantic.performItemClick(romantic.getChildAt(1), 1, 1);
		idle(100);
		assertTrue(m.getPlayer().isPlaying());
		assertEquals(1, checkedRow(romantic));

		// A swipe left moves the underline to the next tab.
		ViewPager pager = m.findViewById(R.id.view_pager);
		// A leftward fake drag of 70% of the pager width passes the page-change threshold, so the
		// pager settles one page on, from romantic (2) to lively (3).
		pager.beginFakeDrag();
		pager.fakeDragBy(-pager.getWidth() * 0.7f);
		pager.endFakeDrag();
		settle(m);
		assertLine(m, 3);

		// Every tab shows its tracks, the chosen one ticked where it is listed.
		int[] rows = {7, 2, 2, 1, 1}, checked = {4, -1, 1, -1, -1};
		for (int i = 0; i < 5; i++) {
			ListView l = page(m, i);
			assertEquals(rows[i], l.getCount());
			assertEquals(checked[i], checkedRow(l));
		}

		all = page(m, 0);
		MediaPlayer player = m.getPlayer();
		// Choosing the no-music row releases the player: getPlayer() turns null and the instance
		// held before the tap ends in the END state.
		all.performItemClick(all.getChildAt(0), 0, 0);
		idle(100);
		assertNull(m.getPlayer());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertEquals(0, checkedRow(all));
	}

	@Test
	public void nextWritesTheChoiceIntoTheJsonAndUploadsIt() throws Exception {
		Template five = saved();
		five.getList().subList(5, five.getList().size()).clear(); // an invitation of five pages
		// Written back under ts so the upload reads the five-page version; the page count asserted
		// after the upload depends on it.
		FileUtil.writeFileToSD(ts, new Gson().toJson(five));
		Intent i = upload();
		assertEquals(server.base() + "scene/1?preview", i.getStringExtra("url"));
		assertEquals(server.base() + "scene/1", i.getStringExtra("share_url"));
		// The progress dialog's final text must read 100%, so the upload reported completion
		// before ShareActivity was started.
		assertEquals("100%", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString());
		Template t = saved();
		// upload() picked row 2 of All, the track served at mp3/2.wav; the local JSON and the
		// scene JSON the server last received must both carry its URL.
		assertEquals(server.base() + "mp3/2.wav", t.getObj().getImage().getBgAudio().getUrl());
		assertEquals(uid, t.getObj().getCreateUser());
		assertEquals("113.25", t.getObj().getLongitude());
		assertEquals("23.5", t.getObj().getLatitude());
		assertEquals("张三和李四的婚礼邀请", t.getObj().getName());
		assertEquals(5, t.getList().size());
		assertEquals(server.base() + "mp3/2.wav",
				Gsons.getTemplate(server.lastSceneJson()).getObj().getImage().getBgAudio().getUrl());
	}

	@Test
	public void aZipThatCannotBeMadeWhollyThrows() throws Exception {
		String me = Help.getSDPath() + "Me/" + ts;
		// The none/ folder is never created, so the archive cannot be opened and zip must throw
		// rather than return.
		assertThrows(IOException.class, () -> ZipUtil.zip(me + "/", me + "/none/" + ts + ".zip"));
		// A file of the folder that cannot be read (a link to a removed photo).
		Files.createSymbolicLink(new File(me, "p9").toPath(), new File(me, "gone").toPath());
		assertThrows(IOException.class, () -> ZipUtil.zip(me + "/", me + ".zip"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command runs the app
	public void sharesThroughWeChatAndQQAndPublishesWithOpenOn() throws Exception {
		Intent i = upload();
		ShareActivity s = Robolectric.buildActivity(ShareActivity.class, i).setup().get();
		// setup() brings the activity to resumed, by which time its web view must have loaded the
		// preview url from the upload Intent.
		assertEquals(i.getStringExtra("url"), shadowOf((WebView) s.findViewById(R.id.web_view)).getLastLoadedUrl());
		// WeChat chat, "open" off: back to the user's page, nothing published.
		Intent wx = wechat(s, R.id.ic_weixin);
		assertEquals(SendMessageToWX.Req.WXSceneSession, wx.getIntExtra("scene", -1));
		assertEquals(i.getStringExtra("share_url"), wx.getStringExtra("webpageUrl"));
		// With open off, sharing returns to UserActivity; its empty view appears and isDraft stays
		// null because nothing was published.
		UserActivity user = next(s, UserActivity.class);
		waitFor(() -> user.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);
		assertNull(saved().getObj().getIsDraft());

		// WeChat moments with "open" on: published.
		s = Robolectric.buildActivity(ShareActivity.class, i).setup().get();
		// iv_open is tapped before the moments button, switching publishing on; the request asks
		// for the timeline scene.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, wechat(s, R.id.iv_open, R.id.ic_weixin_friends).getIntExtra("scene", -1));
		// The lambda below needs an effectively final variable, and s is reassigned later.
		ShareActivity s2 = s;
		// Publishing runs asynchronously, so the test waits for the next activity before reading
		// isDraft.
		waitFor(() -> shadowOf(s2).peekNextStartedActivity() != null);
		assertEquals("1", saved().getObj().getIsDraft());
		UserActivity works = next(s, UserActivity.class);
		waitFor(() -> ((ListView) works.findViewById(R.id.lv_list)).getAdapter() != null);
		ListView list = works.findViewById(R.id.lv_list);
		// Item 1 of the works list must be the published scene, whose id is 1.
		assertEquals("1", ((UserContent) list.getAdapter().getItem(1)).getId());

		// QQ and QZone, "open" off: each shares and goes back to the user's page.
		for (int b : new int[] {R.id.ic_qq, R.id.ic_qq_wok}) {
			s = Robolectric.buildActivity(ShareActivity.class, i).setup().get();
			sheet(s, b);
			// Lets the share's posted work run before the next activity is taken.
			idle(100);
			next(s, UserActivity.class);
		}

		// A share cancelled in WeChat: a later WeChat login starts the home screen alone.
		s = Robolectric.buildActivity(ShareActivity.class, i).setup().get();
		// The WeChat button starts WXEntryActivity again; feeding that Intent back with
		// ERR_USER_CANCEL reports a cancelled share.
		sheet(s, R.id.ic_weixin);
		Robolectric.buildActivity(WXEntryActivity.class, shadowOf(s).getNextStartedActivity()
				.putExtra("_wxapi_errCode", BaseResp.ErrCode.ERR_USER_CANCEL)).setup();
		// A WXEntryActivity opened without extras shows the login button; its follow-up Intent is
		// fed back the same way, and the activity it then starts must be MainActivity.
		WXEntryActivity chooser = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		chooser.findViewById(R.id.iv_weixin).performClick();
		Robolectric.buildActivity(WXEntryActivity.class, shadowOf(chooser).getNextStartedActivity()).setup();
		waitFor(() -> shadowOf(chooser).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void closingTheShareScreenWithinASecondIsSafe() throws Exception {
		// The screen is destroyed right after setup, and the clock then runs past one second so
		// any work it delayed fires after destruction; the test passes if nothing throws.
		Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("url", server.base() + "scene/1?preview")
				.putExtra("path", ts)).setup().pause().stop().destroy();
		idle(1100);
	}

	@Test
	public void draftSavesItAsADraft() throws Exception {
		ShareActivity s = Robolectric.buildActivity(ShareActivity.class, upload()).setup().get();
		sheet(s, R.id.ic_draft);
		// The draft button asks for confirmation first; btn_sure confirms it and the JSON's
		// isDraft becomes "0".
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_sure).performClick();
		assertEquals("0", saved().getObj().getIsDraft());
		UserActivity user = next(s, UserActivity.class);
		user.findViewById(R.id.btn_draft).performClick();
		// The drafts tab lists this one invitation while the server's scene list for the same
		// token reports no works, so saving a draft does not publish it.
		assertEquals(1, ((ListView) user.findViewById(R.id.list)).getCount());
		assertTrue(post("s=Scene/get_my_scene", "token=" + token).contains("还没有作品"));
	}

	@Test
	public void refusalsOfTheServerAreShown() throws Exception {
		// An unknown token makes the server refuse the track request and the next request alike;
		// each refusal is toasted once.
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit().putString("token", "old").commit();
		MusicSelectActivity m = music();
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		m.findViewById(R.id.btn_next).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		// The refused next step starts no activity and sends no scene JSON to the server.
		assertNull(shadowOf(m).getNextStartedActivity());
		assertNull(server.lastSceneJson());
	}

	@Test
	public void aFailedMusicRequestAndAMissingTemplateAreShown() throws Exception {
		// With the server down the track request fails with the network toast, and the loading
		// dialog must not be left showing.
		server.stop();
		MusicSelectActivity m = music();
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Without the template JSON, next fails with the read-error toast before any upload, so no
		// activity starts.
		new File(Help.getSDPath() + "Me/" + ts + "/tp_" + ts + "_json.txt").delete();
		m.findViewById(R.id.btn_next).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("模板文件读取失败", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	/** Picks the second track, taps next and waits for the upload; the Intent of ShareActivity. */
	private Intent upload() throws Exception {
		MusicSelectActivity m = music();
		waitFor(() -> pageView(m, 0).getCount() == 7);
		ListView all = page(m, 0);
		// Row 2 of All is the track at mp3/2.wav that the upload test checks for.
		all.performItemClick(all.getChildAt(2), 2, 2);
		m.findViewById(R.id.btn_next).performClick();
		// peek waits without consuming; getNextStartedActivity then takes the Intent so later
		// checks see only what comes after it.
		waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Opens the share sheet and taps its buttons in turn. */
	private static void sheet(ShareActivity s, int... ids) {
		// The sheet opens as a popup window, so its buttons are looked up in the latest popup's
		// content view and clicked in the given order, e.g. iv_open before a share button.
		s.findViewById(R.id.ic_share).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int id : ids) menu.findViewById(id).performClick();
	}

	/** Sends through the WeChat stand-in and lets its answer reach WXEntryActivity; the request it got. */
	private static Intent wechat(ShareActivity s, int... ids) {
		sheet(s, ids);
		// The share button must have started WXEntryActivity; building that activity from the same
		// Intent delivers the reply, and idle lets its posted work finish.
		Intent wx = shadowOf(s).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
		Robolectric.buildActivity(WXEntryActivity.class, wx).setup();
		idle(100);
		return wx;
	}

	private Template saved() throws Exception {
		File f = new File(Help.getSDPath() + "Me/" + ts + "/tp_" + ts + "_json.txt");
		// Reads the folder's JSON as UTF-8 and parses it with the app's own template parser.
		return Gsons.getTemplate(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
	}

	private MusicSelectActivity music() {
		// The path extra is the folder name ts, not a full path.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MusicSelectActivity.class).putExtra("path", ts);
		return Robolectric.buildActivity(MusicSelectActivity.class, i).setup().get();
	}

	/** Taps the tab and checks that its underline alone shows; returns its list. */
	private static ListView page(MusicSelectActivity m, int i) {
		// The tab is clicked, then the pager is settled before the underline is checked, since a
		// tab click only starts the scroll.
		m.findViewById(TABS[i]).performClick();
		settle(m);
		assertLine(m, i);
		return pageView(m, i);
	}

	/** Robolectric draws no frames, so the pager's scroll animation is ended by hand after its time. */
	private static void settle(MusicSelectActivity m) {
		// After the clock passes the scroll's time, computeScroll is called as a drawn frame would
		// call it, twice so the pager reaches its target page.
		idle(400);
		ViewPager pager = m.findViewById(R.id.view_pager);
		pager.computeScroll();
		pager.computeScroll();
	}

	private static ListView pageView(MusicSelectActivity m, int i) {
		// The pager's adapter tags each page fragment android:switcher:<pager id>:<position>; the
		// page must already have been created, or getView is called on null.
		return m.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i).getView()
				.findViewById(R.id.lv_music);
	}

	private static void assertLine(MusicSelectActivity m, int i) {
		// Only line i may be VISIBLE; every other line must be GONE, not merely INVISIBLE.
		for (int j = 0; j < 5; j++) assertEquals(j == i ? View.VISIBLE : View.GONE, m.findViewById(LINES[j]).getVisibility());
	}

	private static String name(ListView l, int row) {
		// Builds a fresh row from the adapter instead of reading a child, so it works for rows
		// that are off screen.
		return ((TextView) l.getAdapter().getView(row, null, l).findViewById(R.id.tv_name)).getText().toString();
	}

	/** The one row on screen showing the check mark, or -1. */
	private static int checkedRow(ListView l) {
		int found = -1;
		// Only laid-out children are scanned, so the result is a position among visible rows; a
		// second ticked row fails the assertion.
		for (int r = 0; r < l.getChildCount(); r++) {
			if (l.getChildAt(r).findViewById(R.id.iv_check).getVisibility() == View.VISIBLE) {
				assertEquals(-1, found);
				found = r;
			}
		}
		return found;
	}

	private String post(String method, String body) throws Exception {
		// The method goes in the query string and the form body is written as the request body.
		HttpURLConnection c = (HttpURLConnection) new URL(server.base() + "api.php?" + method).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
			// The \A delimiter makes the whole reply a single token; an empty reply would make
			// next() throw.
			return s.useDelimiter("\\A").next();
		}
	}
}

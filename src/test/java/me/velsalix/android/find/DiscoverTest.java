/*
 * Drives the Discover list (FindActivity) and also holds the HTTP helpers other tests import.
 * login registers a number through the API and writes its token to the UserInfo preferences the
 * app reads. publish uploads a one-page scene zip as multipart, marks it shown and returns its
 * share URL. api posts a form and asserts message_code 1. Each test publishes scenes first, then
 * starts the activity and waits for a given number of list rows before touching row views.
 */
package me.velsalix.android.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import me.velsalix.android.AppTestBase;
import me.velsalix.android.R;
import me.velsalix.android.wxapi.WXEntryActivity;
import stubserver.StubServer;

/** Discover (issue 10): published scenes under the ad banner, likes, opening, sharing. */
public class DiscoverTest extends AppTestBase {

	@Test
	public void listShowsPublishedScenesUnderTheBanner() throws Exception {
		String token = login(server, "13800000001");
		String a = publish(server, token, "A");
		publish(server, token, "B");
		publish(server, token, "C");
		http(a, null); // A was viewed once: it ranks first
		FindActivity find = start(3); // the banner row, then two cards a row
		// The banner row's image strip has one child per ad the server holds.
		assertEquals(server.ads.size(), ((ViewGroup) row(find, 0).findViewById(R.id.ln_img)).getChildCount());
		View r1 = row(find, 1), r2 = row(find, 2);
		assertEquals("1", text(r1, R.id.tv_look_number_1));
		assertEquals(R.drawable.ic_find_first, res(r1, R.id.iv_find_ranking_1));
		assertEquals(R.drawable.ic_find_second, res(r1, R.id.iv_find_ranking_2));
		assertEquals(R.drawable.ic_find_third, res(r2, R.id.iv_find_ranking_1));
		// With three scenes at two cards a row, row 2 holds only the third scene; its second slot
		// is hidden but keeps its space.
		assertEquals(View.INVISIBLE, r2.findViewById(R.id.rl_second).getVisibility());
	}

	@Test
	public void likeTogglesAndTheCountFollows() throws Exception {
		String token = login(server, "13800000001");
		publish(server, token, "A");
		FindActivity find = start(2);
		// Two clicks walk the like state 0, 1, 0; each pass waits for the count text, then checks
		// that the icon and the server's like_count agree.
		for (String n : new String[] {"1", "0"}) {
			row(find, 1).findViewById(R.id.rl_praise_1).performClick();
			waitFor(() -> n.equals(text(row(find, 1), R.id.tv_praise_1)));
			assertEquals(n.equals("1") ? R.drawable.ic_find_praise_yes : R.drawable.ic_find_praise_no, res(row(find, 1), R.id.iv_praise_1));
			assertEquals(n, firstScene(token).get("like_count").getAsString());
		}
	}

	@Test
	public void sceneAndAdOpenTheirPages() throws Exception {
		String token = login(server, "13800000001");
		String url = publish(server, token, "A");
		FindActivity find = start(2);
		row(find, 1).findViewById(R.id.iv_show_1).performClick();
		// The scene card opens FindListWebView on the scene's share_url.
		String loaded = loadedUrl(next(find, FindListWebView.class));
		assertEquals(url, loaded);
		http(loaded, null); // what the WebView fetches
		// The count rises only from the test's own GET of the page, and the list must then show 1
		// views.
		assertEquals("1", firstScene(token).get("hitcount_int").getAsString());
		waitFor(() -> "1".equals(text(row(find, 1), R.id.tv_look_number_1)));

		((ViewGroup) row(find, 0).findViewById(R.id.ln_img)).getChildAt(1).performClick();
		assertEquals(server.ads.get(1).link_url, loadedUrl(next(find, FindFocusWebView.class)));
	}

	@Test
	public void weChatShareReloadsTheListAndQqSharesComplete() throws Exception {
		String token = login(server, "13800000001");
		publish(server, token, "A");
		FindActivity find = start(2);
		assertEquals(View.INVISIBLE, row(find, 1).findViewById(R.id.rl_second).getVisibility());
		publish(server, token, "B"); // published meanwhile: the reload after the share shows it
		// B was published after the list loaded, so it can only appear in row 1's second slot if
		// the share makes the list load again.
		share(find, R.id.ic_weixin);
		assertTrue(next(find, WXEntryActivity.class).isFinishing());
		waitFor(() -> row(find, 1).findViewById(R.id.rl_second).getVisibility() == View.VISIBLE);

		// Both QQ targets are checked alike; resetting the toasts first stops an earlier
		// onComplete toast from satisfying the wait.
		for (int target : new int[] {R.id.ic_qq, R.id.ic_qq_wok}) {
			ShadowToast.reset();
			share(find, target);
			// String.valueOf turns a missing toast into the text "null", so startsWith never meets
			// a null.
			waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("onComplete"));
		}
	}

	@Test
	public void loggedOutSaysSo() throws Exception {
		// No login runs here, so no token is stored when the list loads.
		Robolectric.buildActivity(FindActivity.class).setup();
		waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void share(FindActivity find, int target) {
		row(find, 1).findViewById(R.id.rl_share_1).performClick();
		// The share choices sit in a PopupWindow, reached through the application's shadow rather
		// than the activity.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(target).performClick();
	}

	private FindActivity start(int rows) throws Exception {
		FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
		ListView lv = (ListView) find.findViewById(R.id.lv_find);
		// rows counts list children including the banner row, so 2 means the banner plus one row
		// of cards.
		waitFor(() -> lv.getAdapter() != null && lv.getChildCount() == rows);
		return find;
	}

	private static View row(FindActivity find, int i) {
		ListView lv = (ListView) find.findViewById(R.id.lv_find);
		// The child index is offset by the first visible position, so i is an adapter position; a
		// row scrolled away gives null.
		return lv.getChildAt(i - lv.getFirstVisiblePosition());
	}

	private JsonObject firstScene(String token) throws Exception {
		// The first entry of page 1; in these tests the scene that was just published or liked.
		return api(server, "s=scene/find_scene", "token", token, "page", "1").getAsJsonArray().get(0).getAsJsonObject();
	}

	private static String loadedUrl(FindListWebView page) {
		return shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
	}

	private static int res(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** GETs (body null) or POSTs a page or form; returns the reply text. */
	private static String http(String url, String type, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Only a body turns the request into a POST; a null body leaves a plain GET with no
		// content type.
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			c.getOutputStream().write(body);
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// reply; an empty reply makes next() throw NoSuchElementException.
			return in.useDelimiter("\\A").next();
		}
	}

	public static String http(String url, byte[] body) throws Exception {
		return http(url, "application/x-www-form-urlencoded", body);
	}

	public static byte[] form(String... kv) throws Exception {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			// Keys go in raw and values URL-encoded, joined by &; e.g. form("a", "1", "b", "x y")
			// gives a=1&b=x+y. An odd count throws on the missing last value, and no arguments
			// give an empty body that is still posted.
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		return b.toString().getBytes("UTF-8");
	}

	/** An API call; asserts success and returns its content. */
	public static JsonElement api(StubServer server, String method, String... kv) throws Exception {
		JsonObject reply = JsonParser.parseString(http(server.base() + "api.php?" + method, form(kv))).getAsJsonObject();
		// The whole reply is the assertion message, so a refusal shows the server's text.
		assertEquals(reply.toString(), "1", reply.get("message_code").getAsString());
		return reply.get("content");
	}

	/** Registers and logs a user in, and keeps the token where the app reads it. */
	public static String login(StubServer server, String mobile) throws Exception {
		api(server, "s=User/get_verify", "mobile", mobile, "type", "0");
		// register needs the code the server recorded for this number, so get_verify must come
		// first.
		api(server, "s=User/register", "username", mobile, "password", "pw", "code", server.codeFor(mobile));
		String token = api(server, "s=User/login", "username", mobile, "password", "pw").getAsJsonObject().get("token").getAsString();
		// commit writes synchronously, so the token is in place before any activity reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
				.putString("token", token).commit();
		return token;
	}

	/** Uploads and publishes a one-page scene as the app does; returns its share_url. */
	public static String publish(StubServer server, String token, String name) throws Exception {
		// nanoTime names the zip and its json entry and is the id passed to be_show, so scenes
		// published in one run differ.
		String ts = "" + System.nanoTime();
		ByteArrayOutputStream part = new ByteArrayOutputStream();
		part.write(("--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + ts + ".zip\"\r\n\r\n").getBytes("UTF-8"));
		// The zip is written into the same buffer after the part header; finish ends the archive
		// without closing the buffer, so the closing boundary can follow.
		ZipOutputStream zip = new ZipOutputStream(part);
		zip.putNextEntry(new ZipEntry("tp_" + ts + "_json.txt"));
		zip.write(("{\"obj\":{\"name\":\"" + name + "\"},\"list\":[{\"properties\":{\"thumbSrc\":\"/p1.jpg\"},\"elements\":[]}]}").getBytes("UTF-8"));
		zip.finish();
		part.write("\r\n--B--\r\n".getBytes("UTF-8"));
		JsonObject reply = JsonParser.parseString(http(server.base() + "api.php?s=Scene/upload_scene/token/" + token,
				"multipart/form-data; boundary=B", part.toByteArray())).getAsJsonObject();
		api(server, "s=scene/be_show/", "token", token, "id", ts);
		return reply.getAsJsonObject("content").get("share_url").getAsString();
	}
}

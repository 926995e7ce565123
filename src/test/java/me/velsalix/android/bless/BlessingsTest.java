/*
 * Checks the blessings list and the note screen with native graphics, so rows and stickers get
 * real sizes and pixels. twoBlessings logs a user in with DiscoverTest's HTTP helpers, publishes a
 * scene and posts two guest blessings to its page. It then opens BlessingActivity once the list
 * holds three rows. The tests read rows by screen position, with row 0 being the app's own entry.
 * The token field carries that login on to the later server check.
 */
package me.velsalix.android.bless;

import static me.velsalix.android.find.DiscoverTest.api;
import static me.velsalix.android.find.DiscoverTest.form;
import static me.velsalix.android.find.DiscoverTest.http;
import static me.velsalix.android.find.DiscoverTest.login;
import static me.velsalix.android.find.DiscoverTest.publish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import me.velsalix.android.AppTestBase;
import me.velsalix.android.R;
import me.velsalix.android.note.NoteActivity;
import me.velsalix.android.view.GifView;

/** Blessings and notes (issue 11). Native graphics: text is measured as on a device. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlessingsTest extends AppTestBase {

	private String token;

	@Test
	public void guestsBlessingsShowUnderTheAppsEntry() throws Exception {
		BlessingActivity a = twoBlessings();
		View r0 = row(a, 0), r1 = row(a, 1), r2 = row(a, 2);
		assertEquals(R.drawable.logo, shadowOf(((ImageView) r0.findViewById(R.id.iv_portrait)).getDrawable()).getCreatedFromResId());
		assertTrue(r0.getHeight() < 600); // the long welcome text wraps at the screen's width
		assertEquals("小李", text(r1, R.id.tv_name)); // newest first
		assertEquals(View.GONE, r1.findViewById(R.id.iv_dinner).getVisibility());
		assertEquals("小王", text(r2, R.id.tv_name));
		assertEquals("百年好合", text(r2, R.id.tv_content));
		assertEquals(View.VISIBLE, r2.findViewById(R.id.iv_dinner).getVisibility());
		ViewGroup stickers = (ViewGroup) r2.findViewById(R.id.ln_img);
		assertEquals(2, stickers.getChildCount());
		View sticker = stickers.getChildAt(1);
		assertTrue(sticker instanceof GifView);
		// The sticker is drawn into its own bitmap and its centre pixel must not be fully
		// transparent, so a GifView that drew nothing would fail here.
		Bitmap shot = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
		sticker.draw(new Canvas(shot));
		assertTrue(Color.alpha(shot.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2)) > 0); // the sticker shows
	}

	@Test
	public void tickedBlessingsAreDeleted() throws Exception {
		BlessingActivity a = twoBlessings();
		// After tv_right, the app's own entry at row 0 has no tick box while guest rows show one.
		a.findViewById(R.id.tv_right).performClick();
		idle(50);
		assertEquals(View.GONE, row(a, 0).findViewById(R.id.iv_choice).getVisibility());
		assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.iv_choice).getVisibility());
		// Ticking the older blessing in row 2 makes the delete button count one.
		row(a, 2).findViewById(R.id.rl_top).performClick();
		Button delete = (Button) a.findViewById(R.id.btn_delete);
		assertEquals("删除(1)", delete.getText().toString());
		delete.performClick();
		ListView lv = (ListView) a.findViewById(R.id.lv_bless);
		// The deleted row is gone once the list has two children, and the newer blessing moves up
		// to row 1.
		waitFor(() -> lv.getChildCount() == 2);
		assertEquals("小李", text(row(a, 1), R.id.tv_name));
		assertEquals(2, api(server, "s=Message/get_message", "token", token).getAsJsonArray().size());
	}

	@Test
	public void noteKeepsItsTextAcrossVisits() {
		ActivityController<NoteActivity> first = Robolectric.buildActivity(NoteActivity.class).setup();
		((EditText) first.get().findViewById(R.id.et_note)).setText("订酒店\n发请柬");
		first.get().findViewById(R.id.iv_left).performClick();
		// The first screen goes through pause, stop and destroy before a fresh NoteActivity is
		// built, so the text can only come back from what the first one stored.
		first.pause().stop().destroy();
		NoteActivity again = Robolectric.buildActivity(NoteActivity.class).setup().get();
		assertEquals("订酒店\n发请柬", text(again.getWindow().getDecorView(), R.id.et_note));
	}

	/** Two guests bless the user's published scene through its page's form; opens the blessings. */
	private BlessingActivity twoBlessings() throws Exception {
		token = login(server, "13800000002");
		String page = publish(server, token, "A") + "/bless";
		// The repeated img key gives two stickers, and is_join 1 is the blessing whose row shows
		// the dinner mark.
		http(page, form("nickname", "小王", "content", "百年好合", "is_join", "1", "img", "1", "img", "3"));
		http(page, form("nickname", "小李", "content", "早生贵子"));
		BlessingActivity a = Robolectric.buildActivity(BlessingActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_bless);
		// Three rows are the app's entry plus the two blessings; waiting for drawn children as
		// well lets row() find views.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3 && lv.getChildCount() > 0);
		return a;
	}

	private static View row(BlessingActivity a, int i) {
		// getChildAt indexes visible children, so i is a screen position and a row scrolled out of
		// view gives null.
		return ((ListView) a.findViewById(R.id.lv_bless)).getChildAt(i);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}

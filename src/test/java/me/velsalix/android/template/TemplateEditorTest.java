/*
 * Exercises TemplateActivity, the page editor, under Robolectric at 1080x1920 unless a test sets
 * other qualifiers. newInvitation copies the server's sample template into a fresh Me/<ts>/ folder
 * and stores wedding details in the "Wedding" preferences. open() starts the editor on that
 * folder, and tests then tap tiles, arrows and element frames with synthetic MotionEvents from
 * ev(). A picker screen's result comes back by building the started activity from its Intent and
 * handing its result to receiveResult. leave() answers the save question so saved() can read the
 * rewritten template JSON, and Gallery supplies the one photo MediaStore queries return for
 * replacePhoto.
 */
package me.velsalix.android.template;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import me.velsalix.android.AppTestBase;
import me.velsalix.android.R;
import me.velsalix.android.json.Gsons;
import me.velsalix.android.model.template.Element;
import me.velsalix.android.model.template.Page;
import me.velsalix.android.model.template.Template;
import me.velsalix.android.user.UserActivity;
import me.velsalix.android.util.FileUtil;
import me.velsalix.android.util.Help;
import me.velsalix.android.util.PullParser;
import me.velsalix.android.util.ZipUtil;
import me.velsalix.android.view.DashedLine;

/** The invitation editor of issue 7 on the sample template, 1080x1920. */
public class TemplateEditorTest extends AppTestBase {

	@Test
	public void opensWithWeddingDetailsAndSwitchesPages() throws Throwable {
		TemplateActivity t = open(newInvitation());
		assertEquals("", tileText(t, 8)); // 8 pages and the add tile
		assertEquals("张三|李四|", texts(page(t)));
		// The left arrow on the first page shows a toast instead of moving.
		click(t, R.id.re_left);
		assertEquals("已经是第一页了！", ShadowToast.getTextOfLatestToast());
		// Tile 3 holds the date fields, which come from the wedding preferences.
		tapTile(t, 3, 50, 100);
		assertTrue(texts(page(t)).startsWith("2026年10月01日|2026年10月01日12:00|"));
		click(t, R.id.re_right);
		assertEquals("花园酒店|花园酒店|人民路1号||", texts(page(t)));
		tapTile(t, 7, 50, 100);
		click(t, R.id.re_right);
		assertEquals("已经是最后一页了！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "w400dp-h640dp-xhdpi") // 800x1280
	public void opensAndSwitchesPagesOnAScreen800Wide() throws Throwable {
		TemplateActivity t = open(newInvitation());
		// 593 × 800 / 750 is about 632.5, and the expected 632 shows the width is truncated, not
		// rounded.
		assertEquals(632, page(t).getLayoutParams().width); // 593 design units × 800 / 750
		tapTile(t, 3, 50, 100);
		assertTrue(texts(page(t)).startsWith("2026年10月01日|"));
	}

	@Test
	public void editsTextsAndWeddingFieldAndReopensDraft() throws Throwable {
		String ts = newInvitation();
		TemplateActivity t = open(ts);
		click(t, R.id.re_right);
		// editText returns what the popup showed, so this checks the box's original text before it
		// is replaced.
		assertEquals("我们结婚啦", editText(t, page(t).getChildAt(1), "欢迎光临"));
		assertTrue(texts(page(t)).startsWith("欢迎光临|"));
		String longText = "0123456789012345678901234567890123456789012345678901234567890123456789"; // 70: two blocks
		click(t, R.id.re_right);
		// Saved below as element 12, whose second text block must hold the last seven characters,
		// 3456789, so the first block takes 63.
		editText(t, page(t).getChildAt(3), longText);

		tapTile(t, 0, 50, 100);
		// The icon on the groom's name opens WeddingActivity for a result; the lines below build
		// it from that Intent and pass its result back by hand.
		tapIcon(t, page(t).getChildAt(3)); // the groom's name
		IntentForResult r = shadowOf(t).getNextStartedActivityForResult();
		WeddingActivity w = Robolectric.buildActivity(WeddingActivity.class, r.intent).setup().get();
		((EditText) w.findViewById(R.id.tv_groom_name)).setText("王五");
		w.findViewById(R.id.btn_next).performClick();
		shadowOf(t).receiveResult(r.intent, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
		assertEquals("王五|李四|", texts(page(t)));
		// Saving writes the edits into the folder's JSON, which the checks below read.
		leave(t, R.id.btn_sure);

		Template saved = saved(ts);
		assertTrue(element(saved, "7").getContent().contains(">欢迎光临<"));
		assertTrue(element(saved, "4").getContent().contains(">王五<"));
		assertEquals("3456789", PullParser.getTextStyles(element(saved, "12").getContent()).get(1).getDiv().get(0).getSpan());

		// The drafts list reopens it with its edits; leaving a draft unsaved keeps it.
		UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
		user.findViewById(R.id.btn_draft).performClick();
		ListView list = user.findViewById(R.id.list);
		// Builds the first draft row from the adapter and clicks its edit control, which starts
		// TemplateActivity on this folder.
		list.getAdapter().getView(0, null, list).findViewById(R.id.rl_edit).performClick();
		TemplateActivity draft = next(user, TemplateActivity.class);
		idle(100);
		tapTile(draft, 1, 50, 100);
		assertTrue(texts(page(draft)).startsWith("欢迎光临|"));
		// Cancelling on a reopened draft finishes the editor but keeps the folder, unlike a
		// discarded new invitation.
		leave(draft, R.id.btn_cancle);
		assertTrue(draft.isFinishing() && new File(Help.getSDPath() + "Me/" + ts).exists());
	}

	@Test
	public void replacesPhotoAfterTextBoxThenMovesZoomsAndTurnsIt() throws Throwable {
		String ts = newInvitation();
		TemplateActivity t = open(ts);
		click(t, R.id.re_right); // page 2: a text box comes before the photo
		ImageView image = (ImageView) page(t).getChildAt(2);
		replacePhoto(t, image);
		// The gallery photo is 300 pixels wide, so the element now shows the new bitmap.
		assertEquals(300, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		// A one-finger drag of (50, 30); values 2 and 5 of the 3x3 matrix are its x and y
		// translation.
		image.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 100, 100));
		image.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 150, 130));
		float[] m = new float[9];
		image.getImageMatrix().getValues(m);
		assertArrayEquals(new float[] {50, 30}, new float[] {m[2], m[5]}, 0.01f);
		image.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 100, 100));
		// The pointers start 100 apart horizontally and end 200 apart vertically: scale 2, turned
		// 90°, so m[0] = 2·cos 90° = 0 and m[3] = 2·sin 90° = 2.
		image.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_DOWN, 100, 100, 200, 100));
		image.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 150, 0, 150, 200)); // twice as far apart, turned 90°
		image.getImageMatrix().getValues(m);
		assertArrayEquals(new float[] {0, 2}, new float[] {m[0], m[3]}, 0.01f);
		click(t, R.id.re_right); // page 3: a photo moved, then replaced
		ImageView moved = (ImageView) page(t).getChildAt(1);
		// This photo is dragged before it is replaced; the saved translation and marginLeft of 0
		// below show the new photo starts without that move.
		moved.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 100, 100));
		moved.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 150, 130));
		replacePhoto(t, moved);
		leave(t, R.id.btn_sure);

		Template saved = saved(ts);
		assertEquals("/new.jpg", element(saved, "8").getProperties().getSrc());
		// The rotation from the two-finger gesture is saved as a string.
		assertEquals("90.0", element(saved, "8").getProperties().getImgStyle().getRotate());
		m = element(saved, "10").getProperties().getImgStyle().getMatrix();
		assertArrayEquals(new float[] {0, 0}, new float[] {m[2], m[5]}, 0);
		assertEquals("0.0", element(saved, "10").getProperties().getImgStyle().getMarginLeft());
		assertTrue(element(saved, "7").getContent().contains(">我们结婚啦<"));
		// The invitation folder must now hold an entry named new.
		assertTrue(new File(Help.getSDPath() + "Me/" + ts + "/new").exists());
	}

	@Test
	public void addsDeletesAndReordersPagesThenNextSaves() throws Throwable {
		String ts = newInvitation();
		TemplateActivity t = open(ts);
		addPage(t, 8, 1); // the template's page 2
		assertEquals("9", tileText(t, 8));
		assertTrue(texts(page(t)).startsWith("我们结婚啦|"));
		// Each added page shifts the add tile right by one, so it is at 9 here and at 10 once ten
		// pages exist.
		addPage(t, 9, 0); // its last page
		tapTile(t, 10, 50, 100);
		// Ten pages is the limit: the add tile only toasts and starts no picker.
		assertEquals("最多选择10张模板", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(t).getNextStartedActivityForResult());

		tapTile(t, 1, 50, 100);
		tapTile(t, 1, 130, 20); // the selected tile's corner
		answer("是否删除当前页面！", R.id.btn_sure);
		// Pages are renumbered after the deletion, so tile 1 reads 2 again.
		assertEquals("2", tileText(t, 1));

		// A long press on the first tile, then a drag onto the second.
		HorizontalScrollView s = t.findViewById(R.id.horizontal_list);
		// Scrolled back to the start so x 50 falls on tile 0.
		s.scrollTo(0, 0);
		s.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 50, 100));
		Thread.sleep(550); // the editor times the press by the wall clock
		// The first move after the held press drags the pressed tile, and the up at x 212 drops it
		// on the second tile.
		s.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 212, 100));
		s.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 212, 100));
		// Lets the drop and any posted work finish before the moved page is edited.
		idle(500);
		replacePhoto(t, (ImageView) page(t).getChildAt(2)); // the dragged page, now the second
		t.findViewById(R.id.btn_next).performClick(); // saves, then music
		Intent music = shadowOf(t).getNextStartedActivity();
		assertEquals(MusicSelectActivity.class.getName(), music.getComponent().getClassName());
		assertEquals(ts, music.getStringExtra("path"));

		Template saved = saved(ts);
		// The first element id of each saved page in order, with num renumbered 1 to 9; an id
		// repeats when the same template page is added twice, as 28 does.
		String[] firstIds = {"9", "1", "13", "18", "22", "25", "28", "6", "28"};
		assertEquals(firstIds.length, saved.getList().size());
		for (int i = 0; i < firstIds.length; i++) {
			assertEquals(firstIds[i], saved.getList().get(i).getElements().get(0).getId());
			assertEquals("" + (i + 1), saved.getList().get(i).getNum());
		}
		// The photo was replaced on the dragged page, now second, and is saved on its element 3.
		assertEquals("/new.jpg", element(saved, "3").getProperties().getSrc());
	}

	@Test
	public void aSlowScrollOrAPressRightOfTheTilesMovesNoPage() throws Throwable {
		String ts = newInvitation();
		Template two = saved(ts);
		two.getList().subList(2, two.getList().size()).clear(); // three tiles end before the strip does
		FileUtil.writeFileToSD(ts, new Gson().toJson(two));
		TemplateActivity t = open(ts);
		HorizontalScrollView s = t.findViewById(R.id.horizontal_list);
		s.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 50, 100));
		s.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 80, 100)); // moving at once: a scroll
		// Once a move has begun a scroll, waiting and moving again must not turn into a tile drag.
		Thread.sleep(550);
		s.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 212, 100));
		s.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 212, 100));
		// x 900 lies right of the last tile, so a long press there has no tile to move.
		s.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 900, 100));
		Thread.sleep(550);
		s.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 950, 100));
		s.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 950, 100));
		idle(500);
		leave(t, R.id.btn_sure);
		// After saving, the first page's first element is still the template's, so neither gesture
		// reordered pages.
		assertEquals(two.getList().get(0).getElements().get(0).getId(), saved(ts).getList().get(0).getElements().get(0).getId());
	}

	@Test
	public void addingAPageWithoutTheDownloadedTemplateClosesThePicker() throws Throwable {
		// No template is downloaded under the number "none", so the picker finishes at once with
		// the read-error toast.
		Activity np = Robolectric.buildActivity(NewPageActivity.class, new Intent().putExtra("templateNum", "none")).setup().get();
		assertTrue(np.isFinishing());
		assertEquals("模板文件读取失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingAsksToSaveOrDiscard() throws Throwable {
		String ts = newInvitation();
		TemplateActivity t = open(ts);
		leave(t, R.id.btn_sure);
		assertTrue(t.isFinishing());
		Template saved = saved(ts);
		// Each entry is an element id, then the text expected between tags; cutting at '>' keeps
		// the '>' with the text, so only a whole text node such as >X< matches.
		String[] fields = {"4>张三<", "5>李四<", "15>2026年10月01日<", "16>2026年10月01日12:00<", "19>花园酒店<", "20>人民路1号<"};
		for (String f : fields) {
			assertTrue(f, element(saved, f.substring(0, f.indexOf('>'))).getContent().contains(f.substring(f.indexOf('>'))));
		}
		assertEquals(8, saved.getList().size());
		for (Page page : saved.getList()) {
			// Each page's thumbnail path, passed through getSplitFileName, must begin with /<ts>
			// and name a file in the invitation folder.
			String thumb = FileUtil.getSplitFileName(page.getProperties().getThumbSrc());
			assertTrue(thumb, thumb.startsWith("/" + ts) && new File(Help.getSDPath() + "Me/" + ts + thumb).exists());
		}

		String discarded = newInvitation();
		leave(open(discarded), R.id.btn_cancle);
		// Discarding a new invitation removes its whole folder.
		assertFalse(new File(Help.getSDPath() + "Me/" + discarded).exists());
	}

	/** The host's gallery: one photo in MediaStore. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by replacePhoto before the provider is created, and returned as the second value of
		 * the single row.
		 */
		static String photo;
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// The cursor takes whatever columns were requested, and addRow fails unless there are
			// exactly four, matching the four values given.
			MatrixCursor c = new MatrixCursor(p);
			c.addRow(new Object[] {"1", photo, "Camera", "1"});
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Added to the time so invitations made within the same millisecond, such as the two in one
	 * test, still get different folders.
	 */
	private static int seq;

	/** The sample template downloaded and unzipped as the app does, copied to Me/<ts>/; the wedding details saved. */
	private String newInvitation() throws Exception {
		String dl = Help.getSDPath() + "Download/", ts = "" + (System.currentTimeMillis() + seq++);
		new File(dl).mkdirs();
		try (InputStream in = new URL(server.base() + "tpl/1.zip").openStream()) {
			Files.copy(in, new File(dl + "1.zip").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		ZipUtil.unzip(dl + "1.zip", dl + "1/");
		String me = Help.getSDPath() + "Me/" + ts + "/";
		new File(me).mkdirs();
		for (File f : new File(dl + "1").listFiles()) FileUtil.CopySdcardFile(f.getPath(), me + f.getName());
		// The editor expects the JSON to be named after the folder, so the template's own file is
		// renamed.
		new File(me + "tp_1_json.txt").renameTo(new File(me + "tp_" + ts + "_json.txt"));
		// commit() writes synchronously, so the editor opened next fills the wedding fields from
		// these values.
		RuntimeEnvironment.getApplication().getSharedPreferences("Wedding", 0).edit()
				.putString("groom_name", "张三").putString("bride_name", "李四")
				.putString("wedding_time", "2026年10月01日").putString("ceremony_time", "12:00")
				.putString("wedding_location", "花园酒店").putString("detailed_location", "人民路1号").commit();
		return ts;
	}

	private static TemplateActivity open(String ts) {
		TemplateActivity t = Robolectric.buildActivity(TemplateActivity.class,
				new Intent().putExtra("templatePath", ts)).setup().get();
		idle(100); // lays the strip out
		return t;
	}

	private static Template saved(String ts) throws Exception {
		// Reads the folder's JSON as UTF-8 and parses it with the app's template parser.
		return Gsons.getTemplate(new String(Files.readAllBytes(new File(Help.getSDPath() + "Me/" + ts + "/tp_" + ts + "_json.txt").toPath()), "UTF-8"));
	}

	private static Element element(Template tpl, String id) {
		// Returns the first element with that id across all pages in order, and fails the test if
		// there is none.
		for (Page p : tpl.getList()) for (Element e : p.getElements()) if (e.getId().equals(id)) return e;
		throw new AssertionError("no element " + id);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Lets work posted by the click run before the caller checks the screen.
		idle(100);
	}

	/** Checks the last dialog's question and presses a button. */
	private static void answer(String question, int button) {
		Dialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The latest alert dialog must ask exactly this question before the button is pressed.
		assertEquals(question, ((TextView) d.findViewById(R.id.tv_content)).getText().toString());
		d.findViewById(button).performClick();
		idle(100);
	}

	/** Back, then "yes" (save) or "no" in the dialog that asks. */
	private static void leave(TemplateActivity t, int button) {
		// iv_left is the editor's back control, which opens the save question.
		t.findViewById(R.id.iv_left).performClick();
		answer("是否保存该模板！", button);
	}

	/** Taps the add tile and picks the given page in NewPageActivity. */
	private static void addPage(TemplateActivity t, int addTile, int pick) {
		// The add tile opens NewPageActivity for a result; the chosen grid cell is clicked and its
		// result passed back to the editor.
		tapTile(t, addTile, 50, 100);
		IntentForResult r = shadowOf(t).getNextStartedActivityForResult();
		Activity np = Robolectric.buildActivity(NewPageActivity.class, r.intent).setup().get();
		GridView grid = np.findViewById(R.id.grid_view);
		grid.getAdapter().getView(pick, null, grid).performClick();
		shadowOf(t).receiveResult(r.intent, shadowOf(np).getResultCode(), shadowOf(np).getResultIntent());
		idle(100);
	}

	/** Picks the gallery's one photo (300x200) for the given photo through its frame's icon. */
	private static void replacePhoto(TemplateActivity t, ImageView image) throws Exception {
		// A real 300x200 JPEG is written, and Gallery.photo is set to its path in the same
		// expression.
		try (FileOutputStream out = new FileOutputStream(Gallery.photo = Help.getSDPath() + "new.jpg")) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Registering the provider under the MediaStore authority makes the picker's gallery query
		// reach Gallery.
		Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
		tapIcon(t, image);
		IntentForResult r = shadowOf(t).getNextStartedActivityForResult();
		Activity pick = Robolectric.buildActivity(PhotoSingleSelectActivity.class, r.intent).setup().get();
		GridView grid = pick.findViewById(R.id.grid_view);
		// The picker loads the gallery asynchronously, so the test waits for its one item.
		waitFor(() -> grid.getAdapter().getCount() == 1);
		grid.performItemClick(null, 0, 0);
		shadowOf(t).receiveResult(r.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
	}

	/** Edits a text box through its frame's icon and the popup; returns the text it showed. */
	private static String editText(TemplateActivity t, View box, String text) {
		tapIcon(t, box);
		// The text popup is the latest popup window, so its editor and confirm button are found
		// there.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		EditText edit = pop.findViewById(R.id.edit_text);
		String shown = edit.getText().toString();
		edit.setText(text);
		pop.findViewById(R.id.tv_sure).performClick();
		return shown;
	}

	/** Touches the element, showing its frame, then taps the icon under the frame. */
	private static void tapIcon(TemplateActivity t, View box) {
		// A tap inside the element selects it and makes its DashedLine frame visible.
		tap(box, 5, 5);
		for (int i = 0; i < page(t).getChildCount(); i++) {
			View frame = page(t).getChildAt(i);
			if (frame instanceof DashedLine && frame.getVisibility() == View.VISIBLE) {
				frame.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))); // as the screen would
				// The icon sits centred under the frame: x at the box's middle, y 14 px below its
				// bottom, e.g. a box at y 100 and 50 high is tapped at y 164.
				tap(frame, box.getX() + box.getLayoutParams().width / 2f, box.getY() + box.getLayoutParams().height + 14);
			}
		}
	}

	/** Scrolls tile i into view and taps it at (dx, y) within the tile. */
	private static void tapTile(TemplateActivity t, int i, float dx, float y) {
		HorizontalScrollView s = t.findViewById(R.id.horizontal_list);
		// All tiles are taken to be as wide as the first; subtracting the real scroll turns strip
		// coordinates into view coordinates even when scrollTo is clamped at the end, e.g. w 162,
		// i 3, dx 50 and scroll 486 give x 50.
		int w = ((ViewGroup) t.findViewById(R.id.lin_listview)).getChildAt(0).getWidth();
		s.scrollTo(i * w, 0);
		tap(s, i * w + dx - s.getScrollX(), y);
		idle(100);
	}

	private static void tap(View v, float x, float y) {
		// A down then an up at the same spot, with no time between them, counts as a tap.
		v.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, x, y));
		v.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, x, y));
	}

	private static String tileText(TemplateActivity t, int i) {
		// Reads the label text of tile i in the strip; the add tile's label is empty.
		return ((TextView) ((ViewGroup) t.findViewById(R.id.lin_listview)).getChildAt(i).findViewById(R.id.text)).getText().toString();
	}

	/** The page being edited: the last view the editor put in R.id.main. */
	private static ViewGroup page(TemplateActivity t) {
		ViewGroup main = t.findViewById(R.id.main);
		return (ViewGroup) main.getChildAt(main.getChildCount() - 1);
	}

	private static String texts(View v) {
		// Collects every TextView's trimmed text in tree order, each followed by |, so an empty
		// view adds a lone | and other leaf views add nothing.
		if (v instanceof TextView) return ((TextView) v).getText().toString().trim() + "|";
		String s = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** A touch event with one pointer per (x, y) pair. */
	private static MotionEvent ev(int action, float... xy) {
		// Integer division drops an odd trailing value; each pointer's id is its index in the
		// array.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			(p[i] = new MotionEvent.PointerProperties()).id = i;
			(c[i] = new MotionEvent.PointerCoords()).x = xy[2 * i];
			c[i].y = xy[2 * i + 1];
		}
		// Down and event times are 0, precision 1 and every other flag 0; the pointer count and
		// coordinates come from the arrays built above.
		return MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}

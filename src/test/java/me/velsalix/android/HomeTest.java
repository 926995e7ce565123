/*
 * Robolectric tests of the home screen and the update flow against StubServer. One test checks the
 * date tiles against today and that each icon starts its screen. Another sets a server version,
 * declines the update in settings, and accepts it on the home screen. It then runs UpdateService
 * by hand and checks the installer intent, the written APK and that notifications were posted. The
 * last checks that with no newer version neither screen shows a dialog, while settings show a
 * toast.
 */
package me.velsalix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import me.velsalix.android.bless.BlessingActivity;
import me.velsalix.android.find.FindActivity;
import me.velsalix.android.note.NoteActivity;
import me.velsalix.android.template.DownloadActivity;
import me.velsalix.android.user.SetActivity;
import me.velsalix.android.user.UserActivity;
import me.velsalix.android.util.Help;
import me.velsalix.android.util.UpdateService;

/** The home screen and the app update of issue 5, against the server stand-in. */
public class HomeTest extends AppTestBase {

	@Test
	public void iconsOpenTheirScreensAndTilesShowToday() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Date now = new Date();
		// Month and weekday are formatted in English, matching the text the tiles are expected to
		// show. The day uses the default locale.
		String month = new SimpleDateFormat("MMM", Locale.ENGLISH).format(now);
		assertEquals(month.substring(0, 1), text(main, R.id.tv_month_first));
		assertEquals(month.substring(1), text(main, R.id.tv_month));
		assertEquals(new SimpleDateFormat("dd").format(now), text(main, R.id.tv_day));
		assertEquals(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(now), text(main, R.id.tv_week));

		// Icons and screens pair by index. getNextStartedActivity consumes each start, so every
		// check sees only the activity from that click.
		int[] icons = {R.id.iv_waring, R.id.iv_blessing, R.id.iv_invitation, R.id.iv_find, R.id.iv_user};
		Class<?>[] screens = {NoteActivity.class, BlessingActivity.class, DownloadActivity.class, FindActivity.class, UserActivity.class};
		for (int i = 0; i < icons.length; i++) {
			main.findViewById(icons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	@Config(shadows = PostedNotifications.class)
	public void updateDownloadsTheApkAndStartsTheInstaller() throws Exception {
		// The stub reports this version, which the test expects to bring up the update dialog.
		server.appVersion = "1.0.1";
		Application app = RuntimeEnvironment.getApplication();
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.rl_version).performClick();
		// The version check answers on a worker thread, so the test waits for the dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancle).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Cancelling must not start the download service.
		assertNull(shadowOf(app).getNextStartedService());

		// Launching the home screen runs its own version check, which shows the dialog again.
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_sure).performClick();
		assertFalse(dialog.isShowing());

		// Robolectric only records started services, so the service is built and run from the
		// recorded intent.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(server.base() + "app.apk", start.getStringExtra("url"));
		// startCommand runs onStartCommand, which launches the download thread against the stub's
		// app.apk.
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		// peek leaves the intent in place for the get on the next line.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		File apk = new File(Help.getSDPath() + UpdateService.APK_NAME);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertTrue(apk.length() > 0);
		// Checked through the shadow's own list, because the service cancels its notification on
		// success.
		assertFalse(PostedNotifications.posted.isEmpty());
	}

	@Test
	public void nothingNewerShowsNoDialogAndSettingsSaySo() throws Exception {
		// The home screen's check starts first; the settings check follows.
		Robolectric.buildActivity(MainActivity.class).setup();
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.rl_version).performClick();
		waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		Thread.sleep(300); // the home screen asked first: its answer is in by now
		idle(0);
		// Neither check may show the update dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Keeps what was posted: UpdateService cancels its progress notification once the download is done. */
	@Implements(NotificationManager.class)
	public static class PostedNotifications extends ShadowNotificationManager {
		/**
		 * Static and never cleared, so it accumulates across tests in the same JVM. It is a
		 * copy-on-write list because the download thread adds to it while the test thread reads.
		 */
		static final List<Notification> posted = new CopyOnWriteArrayList<Notification>();

		@Implementation
		@Override
		protected void notify(String tag, int id, Notification notification) {
			posted.add(notification);
			// Still calls through, so the normal shadow records the notification as well.
			super.notify(tag, id, notification);
		}
	}
}

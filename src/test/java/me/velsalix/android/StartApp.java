/*
 * Runs the app from its launcher screen and saves what it draws as PNG files. start builds the
 * splash activity, lets time pass and captures it, then rebuilds whichever activity the splash
 * started and captures that too; shot draws an activity's decor view into a full-quality ARGB
 * bitmap.
 */
package me.velsalix.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import me.velsalix.android.login.WelcomeActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the server stand-in and the launcher activity on a 1080x1920 device, with what the
 * screen shows written to target/screen-*.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		idle(1000);
		shot(screen, "target/screen-1-splash.png");
		idle(1500);
		Intent next = shadowOf(screen).getNextStartedActivity();
		// Robolectric only records the started intent, so the test builds that activity itself
		// from the component's class name.
		screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		idle(500);
		// The file name is the short class name with everything up to the last dot and the word
		// Activity removed, lower-cased; e.g. .login.GuideActivity gives screen-2-guide.png.
		shot(screen, "target/screen-2-" + next.getComponent().getShortClassName()
				.replaceAll(".*\\.", "").replace("Activity", "").toLowerCase() + ".png");
	}

	private static void shot(Activity activity, String file) throws Exception {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
	}
}

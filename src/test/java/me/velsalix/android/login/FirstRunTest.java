/*
 * Checks the first run: the splash hands off to the guide and finishes, the guide's start button
 * opens the login chooser, and a second splash goes straight to the chooser because the guide is
 * shown only once.
 */
package me.velsalix.android.login;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import me.velsalix.android.AppTestBase;
import me.velsalix.android.R;
import me.velsalix.android.wxapi.WXEntryActivity;

public class FirstRunTest extends AppTestBase {

	@Test
	public void splashLeadsToGuideThenLoginChooser() {
		WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		idle(2500);
		GuideActivity guide = next(splash, GuideActivity.class);
		assertTrue(splash.isFinishing());

		guide.findViewById(R.id.btn_start).performClick();
		next(guide, WXEntryActivity.class);

		// The guide is shown once: a second start of the splash skips it.
		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		idle(2500);
		next(again, WXEntryActivity.class);
	}
}

/*
 * Walks the account screens: a first run through splash and guide to the login chooser, then phone
 * registration with SMS codes, phone and WeChat login, password reset, auto-login on a later
 * splash, and logout. Helpers chain screens by taking each started activity in turn. tap asserts
 * the view is enabled before clicking, and waitToast and waitStarted poll Robolectric's shadows.
 * Codes are read from the server, and assertNoCode checks the app's own copy of the reply carries
 * none.
 */
package me.velsalix.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import me.velsalix.android.AppTestBase;
import me.velsalix.android.MainActivity;
import me.velsalix.android.R;
import me.velsalix.android.entity.CodeContent;
import me.velsalix.android.user.SetActivity;
import me.velsalix.android.util.Help;
import me.velsalix.android.wxapi.WXEntryActivity;

/** The account jobs of issue 4, through the screens against the server stand-in. */
public class AccountsTest extends AppTestBase {
	private static final String PHONE = "13800000001";

	@Test
	public void registerMakesAnAccountAndTakesTheNumber() throws Exception {
		LoginActivity login = register(PHONE, "secret");
		assertEquals(login.getString(R.string.registered_success), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		// Asking for a code again for the same number is refused by the server with a toast.
		tap(login, R.id.tv_registered);
		RegisteredCodeActivity again = next(login, RegisteredCodeActivity.class);
		type(again, R.id.et_username, PHONE);
		tap(again, R.id.btn_code);
		waitToast("该手机号已注册");
	}

	@Test
	public void phoneLoginSavesTheUserAndLaterStartsLogIn() throws Exception {
		LoginActivity login = register(PHONE, "secret");
		// Ten digits with no password keeps login disabled; once a password is typed the button
		// works, but the number is rejected.
		type(login, R.id.et_username, "1380000000");
		assertFalse(login.findViewById(R.id.btn_login).isEnabled());
		type(login, R.id.et_password, "secret");
		tap(login, R.id.btn_login);
		waitToast(login.getString(R.string.phone_wrong));

		type(login, R.id.et_username, PHONE);
		tap(login, R.id.btn_login);
		waitStarted();
		next(login, MainActivity.class);
		// A successful phone login stores the token and username in UserInfo and marks LoginType
		// as phone.
		String token = prefs("UserInfo").getString("token", "");
		assertEquals(PHONE, prefs("UserInfo").getString("uname", null));
		assertTrue(prefs("LoginType").getBoolean("isPhone", false));

		// A later splash logs in again by itself, so after the wait MainActivity starts and the
		// stored token has been replaced.
		WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		idle(2500);
		waitStarted();
		next(splash, MainActivity.class);
		// The default is the old token, so a missing key fails as well.
		assertNotEquals(token, prefs("UserInfo").getString("token", token));
	}

	@Test
	public void forgottenPasswordIsReplaced() throws Exception {
		LoginActivity login = register(PHONE, "old");
		type(login, R.id.et_username, PHONE);
		ForgetPasswordActivity reset = forget(login, null);
		waitToast(reset.getString(R.string.forget_success));

		reset = forget(login, "1"); // the app has no code to check a wrong one against: the server refuses it
		waitToast("验证码错误");
		assertFalse(reset.isFinishing());

		// After the reset the old password is refused and the new one is accepted.
		login(login, "old");
		waitToast("密码错误");
		login(login, "new");
		waitStarted();
		next(login, MainActivity.class);
	}

	@Test
	public void weChatLoginSavesTheUserAndLaterStartsLogIn() throws Exception {
		weChatLogin();
		assertEquals("wx_guest", prefs("WXUserInfo").getString("nickname", null));
		assertEquals("openid_wx_guest", prefs("LoginType").getString("key", null));
		assertFalse(prefs("LoginType").getBoolean("isPhone", true));

		prefs("LoginType").edit().putString("nikename", "新昵称").commit();
		WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		idle(2500);
		waitStarted();
		next(splash, MainActivity.class);
		assertEquals("新昵称", prefs("UserInfo").getString("uname", null)); // the server read the auto-login's nikename
	}

	@Test
	public void refusedAutoLoginOpensTheChooser() throws Exception {
		chooser();
		// Stores a phone auto-login for a number never registered in this test, so the server
		// refuses it at the next splash.
		Help.setLoginType(RuntimeEnvironment.getApplication(), PHONE, "secret", "", true, true, "", "");
		WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		idle(2500);
		waitStarted();
		next(splash, WXEntryActivity.class);
		assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutClearsTheTaskAndTheAutoLogin() throws Exception {
		weChatLogin();
		// settings (home -> user -> set): UserActivity's loading animation never lets the looper idle here
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		tap(set, R.id.btn_exit);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		// peek leaves the intent queued, so next can still take the welcome screen from it.
		Intent intent = shadowOf(set).peekNextStartedActivity();
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		WelcomeActivity splash = next(set, WelcomeActivity.class);
		idle(2500);
		// The splash after logout goes to the chooser, so the auto-login was cleared.
		next(splash, WXEntryActivity.class);
	}

	/** First run up to the login chooser. */
	private WXEntryActivity chooser() {
		WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		idle(2500);
		GuideActivity guide = next(splash, GuideActivity.class);
		tap(guide, R.id.btn_start);
		return next(guide, WXEntryActivity.class);
	}

	private MainActivity weChatLogin() throws Exception {
		WXEntryActivity chooser = chooser();
		tap(chooser, R.id.iv_weixin);
		WXEntryActivity reply = next(chooser, WXEntryActivity.class); // WeChat answers with an auth code
		waitStarted();
		return next(reply, MainActivity.class);
	}

	/** Registers through the screens (a mismatched second password is refused on the way); ends on the login screen. */
	private LoginActivity register(String phone, String password) throws Exception {
		WXEntryActivity chooser = chooser();
		tap(chooser, R.id.iv_phone);
		LoginActivity login = next(chooser, LoginActivity.class);
		tap(login, R.id.tv_registered);
		RegisteredCodeActivity codes = next(login, RegisteredCodeActivity.class);
		type(codes, R.id.et_username, phone);
		tap(codes, R.id.btn_code);
		// The server records the code only once the request arrives, so the test polls for it.
		waitFor(() -> server.codeFor(phone) != null);
		type(codes, R.id.et_code, server.codeFor(phone));
		// "next" passes the typed code on once the app knows it was sent: click until its reply is in
		waitFor(() -> { tap(codes, R.id.btn_next); return shadowOf(codes).peekNextStartedActivity() != null; });
		assertNoCode(codes);
		RegisteredActivity pw = next(codes, RegisteredActivity.class);
		type(pw, R.id.et_password, password);
		// A mismatched repeat goes first and must raise the password_different toast before the
		// matching pair is sent.
		type(pw, R.id.et_password_again, password + "x");
		tap(pw, R.id.btn_sure);
		waitToast(pw.getString(R.string.password_different));
		type(pw, R.id.et_password_again, password);
		tap(pw, R.id.btn_sure);
		// The password screen finishes on success; the looper is then run dry before the login
		// screen is returned.
		waitFor(pw::isFinishing);
		ShadowLooper.idleMainLooper();
		return login;
	}

	/** Asks for a reset code and sets the password "new" with the given code, or with the SMS's if null. */
	private ForgetPasswordActivity forget(LoginActivity login, String code) throws Exception {
		tap(login, R.id.tv_forget_password);
		ForgetPasswordCodeActivity codes = next(login, ForgetPasswordCodeActivity.class);
		// Pressing next before any code was requested must be refused with a toast.
		type(codes, R.id.et_code, "1");
		tap(codes, R.id.btn_next);
		waitToast("请获取验证码!");
		tap(codes, R.id.btn_code);
		waitFor(() -> server.codeFor(PHONE) != null);
		type(codes, R.id.et_code, code != null ? code : server.codeFor(PHONE));
		waitFor(() -> { tap(codes, R.id.btn_next); return shadowOf(codes).peekNextStartedActivity() != null; });
		assertNoCode(codes);
		ForgetPasswordActivity reset = next(codes, ForgetPasswordActivity.class);
		type(reset, R.id.et_password, "new");
		type(reset, R.id.et_password_again, "new");
		tap(reset, R.id.btn_sure);
		return reset;
	}

	/** The code stays on the server: the get_verify reply the screen holds carries none. */
	private static void assertNoCode(Activity codes) throws Exception {
		// The screen's codeContent field is read by name through reflection, so renaming it breaks
		// this helper.
		Field reply = codes.getClass().getDeclaredField("codeContent");
		reply.setAccessible(true);
		assertNull(((CodeContent) reply.get(codes)).getContent());
	}

	private void login(LoginActivity login, String password) {
		type(login, R.id.et_username, PHONE);
		type(login, R.id.et_password, password);
		tap(login, R.id.btn_login);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** A click as the user makes it: only on an enabled view. */
	private static void tap(Activity a, int id) {
		// performClick runs the listener even on a disabled view, so the assertion keeps a tap to
		// what a user could press.
		assertTrue(a.findViewById(id).isEnabled());
		a.findViewById(id).performClick();
	}

	private static void waitToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void waitStarted() throws Exception {
		// The application's shadow records starts from every activity, not only the one under
		// test.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}
}

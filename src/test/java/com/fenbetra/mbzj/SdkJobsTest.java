/*
 * Tests that drive SDKManager's login, logout, report, share, help and back-key paths through a
 * GameActivity launched fresh by GameLauncher before each test. Results are read from Robolectric
 * shadows (toasts, dialogs, started activities) and from the lines that the stub SDKs log under
 * their own tags. Screens opened for result are answered by the answer helper, which delivers the
 * result and then drains the main looper so callbacks have run before anything is asserted.
 */
package com.fenbetra.mbzj;

import static com.fenbetra.mbzj.GameLauncher.log;
import static com.fenbetra.mbzj.GameLauncher.report;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.fenbetra.mbzj.Login.FaceBookLogin;
import com.fenbetra.mbzj.Login.GoogleGameLogin;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
	private ActivityController<GameActivity> controller;
	private GameActivity activity;
	/**
	 * Holds whatever SDKManager.getInstance() returns when the test object is built; each test
	 * calls it on the activity launched in launch.
	 */
	private final SDKManager sdk = SDKManager.getInstance();

	@Before
	public void launch() throws Exception {
		controller = GameLauncher.launch();
		activity = controller.get();
	}

	/** The person answers the screen that the app opened last; returns that screen's intent. */
	private Intent answer(int resultCode, Intent data) {
		// Peek leaves the intent queued, and it is null when no screen was opened for result,
		// which would fail here with a NullPointerException.
		Intent screen = shadowOf(activity).peekNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(screen, resultCode, data);
		// Without draining the looper, toasts and log lines posted by the result callback would
		// not exist yet when the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	@Test
	public void googleLoginCallsLoginWithTheAccountOrShowsTheFailure() {
		sdk.doLogin("12");
		Intent screen = answer(Activity.RESULT_OK, new Intent().putExtra("account_id", "g1").putExtra("id_token", "gt"));
		assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", screen.getAction());
		assertEquals("Login succeeded", ShadowToast.getTextOfLatestToast());
		// (?s) lets .* cross earlier lines and the trailing \n makes callLogin the last
		// NativeConnector line: account id first, a 36-character hex-and-dash value, id token
		// last.
		assertTrue(log("NativeConnector").matches("(?s).*callLogin \\[g1, 1, 111111111, 11111, android, 1, google, 1, [-0-9a-f]{36}, 4.14.1, gt\\]\n"));

		sdk.doLogin("12");
		// A RESULT_OK answer without account extras counts as a failure.
		answer(Activity.RESULT_OK, new Intent());
		assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
		// The 2 lines are the start-up onEventFromJava 1 event (see StartTest) plus the one
		// callLogin, so the failed answer adds none.
		assertEquals(2, ShadowLog.getLogsForTag("NativeConnector").size());
	}

	@Test
	public void facebookLoginCallsLoginOnSuccessAndShowsTheFailureOnError() {
		sdk.doLogin("0");
		sdk.doLogin("9");
		// Codes "0" and "9" open no login screen.
		assertNull(shadowOf(activity).peekNextStartedActivityForResult());

		sdk.doLogin("11");
		answer(Activity.RESULT_OK, new Intent().putExtra("user_id", "f1").putExtra("access_token", "ft"));
		assertEquals("Login succeeded", ShadowToast.getTextOfLatestToast());
		assertTrue(log("NativeConnector").matches("(?s).*callLogin \\[f1, .*, ft\\]\n"));

		sdk.doLogin("11");
		// Per the CallbackManager stub, a non-OK result with null data is a cancel, which adds no
		// toast, so the count stays at the 1 from the success.
		answer(Activity.RESULT_CANCELED, null);
		assertEquals(1, ShadowToast.shownToastCount());
		sdk.doLogin("11");
		// The "error" extra makes it an error whatever the result code, and that shows the failure
		// toast.
		answer(Activity.RESULT_CANCELED, new Intent().putExtra("error", "network"));
		assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowLog.getLogsForTag("NativeConnector").size());
	}

	@Test
	public void logoutSignsOutOfBothAndSwitchingOfGoogleAlone() {
		sdk.onLogout();
		// Stripping everything up to the client-built line leaves only what logout added: exactly
		// one signOut.
		assertEquals("signOut\n", log("GoogleSignIn").replaceAll("(?s).*built.*?\n", ""));
		assertEquals("logOut\n", log("Facebook").replaceAll("(?s).*activateApp GameActivity\n", ""));
		sdk.switchAccount();
		// split with -1 keeps trailing empty strings, so length-1 counts every occurrence,
		// including one at the very end; switchAccount signs out of Google again but not of
		// Facebook.
		assertEquals(1, log("Facebook").split("logOut", -1).length - 1);
		assertEquals(2, log("GoogleSignIn").split("signOut", -1).length - 1);

		FaceBookLogin.getInstance().switchAccount();
		assertEquals(2, log("Facebook").split("logOut", -1).length - 1);
		// Facebook's own switchAccount logs out and then opens its login screen again.
		assertEquals("com.facebook.LOGIN", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		GoogleGameLogin.getInstance().disConnected();
		assertTrue(log("GoogleSignIn").endsWith("revokeAccess\n"));
	}

	@Test
	public void reportsReachAppsFlyer() {
		sdk.submitDataFromCpp(report(2, "12", "{}"));
		// A type-2 report sets r1 as the customer id and tracks af_login with the role's name, id
		// and level.
		assertTrue(log("AppsFlyer").contains("setCustomerUserId r1\ntrackEvent af_login {role_name=Hero, role_id=r1, role_level=12}"));
		sdk.doLogin("11");
		answer(Activity.RESULT_OK, new Intent().putExtra("user_id", "f1").putExtra("access_token", "ft"));
		// After the role report, the same successful Facebook answer shows no toast.
		assertNull(ShadowToast.getLatestToast());

		sdk.submitDataFromCpp(report(3, "1", "{}"));
		sdk.submitDataFromCpp(report(4, "26", "{}"));
		sdk.submitDataFromCpp(report(4, "27", "{}"));
		sdk.submitDataFromCpp(report(6, "27", "{}"));
		sdk.submitDataFromCpp(report(7, "27", "{\"dungeon_id\":\"3\",\"pass_id\":\"5\"}"));
		sdk.submitDataFromCpp(report(7, "27", "{\"dungeon_id\":\"4\",\"pass_id\":\"1\"}"));
		// This second registration report lacks role_vip, and the assertions below expect
		// af_complete_registration only once.
		sdk.submitDataFromCpp(report(3, "1", "{}").replace("\"role_vip\":\"0\",", ""));
		String events = log("AppsFlyer");
		assertEquals(1, events.split("af_complete_registration \\{af_success=1\\}", -1).length - 1);
		// Levels 26 and 27 were both reported; af_level=26 must appear among the level events.
		assertTrue(events.matches("(?s).*af_level_achieved \\{[^\n]*af_level=26.*"));
		assertEquals(1, events.split("af_achievement_unlocked", -1).length - 1);
		assertTrue(events.contains("af_tutorial_completion"));
		// The tracked values carry the prefixes dungeonid= and passid=; the second type-7 report,
		// dungeon 4, is expected to add no such value.
		assertTrue(events.contains("dungeon_id=dungeonid=3") && events.contains("pass_id=passid=5"));
		assertFalse(events.contains("dungeonid=4"));
	}

	@Test
	public void facebookShareOpensTheShareScreenAndReportsItsResult() {
		sdk.submitDataFromCpp(report(12, "1", "{\"share_platform\":1,\"share_type\":\"1\"}"));
		// share_platform 1 opens nothing; only 3 opens the Facebook share screen.
		assertNull(shadowOf(activity).peekNextStartedActivityForResult());

		String share = report(12, "1", "{\"share_platform\":3,\"share_type\":\"1\",\"share_content\":\"quote\",\"share_title\":\"title\","
				+ "\"share_imgurl\":\"http://img\",\"share_contenturl\":\"http://page\"}");
		sdk.submitDataFromCpp(share);
		Intent screen = answer(Activity.RESULT_OK, new Intent());
		assertEquals("title", screen.getStringExtra("title"));
		assertEquals("quote", screen.getStringExtra("quote"));
		// The image and page links arrive as Uri extras, not strings.
		assertEquals(Uri.parse("http://img"), screen.getParcelableExtra("image_url"));
		assertEquals(Uri.parse("http://page"), screen.getParcelableExtra("content_url"));
		sdk.submitDataFromCpp(share);
		answer(Activity.RESULT_CANCELED, null);
		sdk.submitDataFromCpp(share);
		answer(Activity.RESULT_CANCELED, new Intent().putExtra("error", "denied"));
		String events = log("NativeConnector");
		assertEquals(1, events.split("onEventFromJava 7 \\{[^\n]*\"share_result\":true\\}", -1).length - 1);
		// One success and two failures: a cancel with null data and an error both report
		// share_result false.
		assertEquals(2, events.split("onEventFromJava 7 \\{[^\n]*\"share_result\":false\\}", -1).length - 1);
	}

	@Test
	public void customerServiceOpensTheFaqs() {
		sdk.submitDataFromCpp(report(104, "1", "{}"));
		// Type 104 starts the FAQ screen with a plain start, not for result.
		assertEquals("com.helpshift.SHOW_FAQS", shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void backShowsTheExitDialogsAndCancelKeepsTheGame() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit the game?", shadowOf(dialog).getMessage());
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// Pressing the negative button must close the dialog and leave the activity running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		// Calling onKeyDown directly consumes the key and shows a dialog with a different message,
		// the Chinese text below.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("确定要退出游戏吗", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void pauseAndResumeReachBillingAndFacebook() throws Exception {
		// The field is private and static, so reflection reads it and getBoolean takes null as the
		// instance.
		Field retry = com.fenbetra.mbzj.googlePay.GooglePay.class.getDeclaredField("googleNeedRetry");
		retry.setAccessible(true);
		controller.pause();
		// Pause clears the billing retry flag and resume sets it, while Facebook app events
		// deactivate and activate in step.
		assertFalse(retry.getBoolean(null));
		assertTrue(log("Facebook").endsWith("deactivateApp GameActivity\n"));
		controller.resume();
		assertTrue(retry.getBoolean(null));
		assertTrue(log("Facebook").endsWith("activateApp GameActivity\n"));
	}
}

/*
 * Launches the game once and checks that start-up reached each SDK stub, each seen as a line under
 * its own log tag, and that the native side got event 1 with the platform.
 */
package com.fenbetra.mbzj;

import static com.fenbetra.mbzj.GameLauncher.log;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startInitialisesEverySdkAndTellsTheNativeSide() throws Exception {
		GameLauncher.launch();
		assertTrue(log("Helpshift").contains("installed com.renvaza.wb YOUR_HELPSHIFT_APP_KEY"));
		assertTrue(log("GoogleSignIn").contains("GoogleApiClient built"));
		assertTrue(log("====GooglyPay").contains("Setup successful."));
		assertTrue(log("Facebook").contains("sdkInitialize"));
		assertTrue(log("NativeConnector").contains("onEventFromJava 1 {\"platForm\":\"android\"}"));
		// The currency must be set just before tracking starts: the two lines are adjacent and in
		// that order.
		assertTrue(log("AppsFlyer").contains("setCurrencyCode USD\nstartTracking"));
		assertTrue(log("Partytrack").contains("start com.renvaza.wb 0 YOUR_PARTYTRACK_APP_KEY"));
	}
}

package com.fenbetra.mbzj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;

import com.android.vending.billing.PlayStoreBillingService;
import com.fenbetra.mbzj.googlePay.DatabaseHelper;
import com.fenbetra.mbzj.googlePay.GooglePay;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the Android host for a run (mvn -q test -Dtest=GameLauncher): registers the billing
 * stand-in as the installed Play Store, sets the game's role info, lets Robolectric create
 * MyApplication and launch GameActivity, and prints the app's log. The tests start the app the
 * same way.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
	public static final String ROLE = "{\"role_id\":\"r1\",\"role_level\":\"12\",\"role_ingot\":160,\"role_last_ingot\":100}";
	public static PlayStoreBillingService playStore;

	@BeforeClass
	public static void printLog() {
		ShadowLog.stream = System.out;
	}

	@Test
	public void start() throws Exception {
		launch();
	}

	/** Starts the app as in a new process: the app's singletons begin empty. */
	public static ActivityController<GameActivity> launch() throws Exception {
		for (Field field : new Field[] {GooglePay.class.getDeclaredField("googlePay"), DatabaseHelper.class.getDeclaredField("databaseHelper")}) {
			field.setAccessible(true);
			field.set(null, null);
		}
		SDKManager.hasLoginServer = false;
		Application app = RuntimeEnvironment.getApplication();
		ComponentName billing = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
		playStore = new PlayStoreBillingService(app);
		shadowOf(app).setComponentNameAndServiceForBindService(billing, playStore);
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(billing);
		shadowOf(app.getPackageManager()).addIntentFilterForService(billing, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
		ShadowNativeConnector.userInfo = ROLE;
		return Robolectric.buildActivity(GameActivity.class).setup();
	}

	/** The app's log lines under tag, one a line. */
	public static String log(String tag) {
		StringBuilder lines = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.append(item.msg).append('\n');
		}
		return lines.toString();
	}

	/** A report from the native side, with every field SDKManager reads. */
	public static String report(int type, String roleLevel, String roleData) {
		return "{\"triggle_type\":" + type + ",\"role_id\":\"r1\",\"account_id\":\"a1\",\"role_level\":\"" + roleLevel
				+ "\",\"role_coin\":\"50\",\"role_ingot\":160,\"server_id\":\"s1\",\"server_name\":\"S1\",\"role_name\":\"Hero\""
				+ ",\"role_vip\":\"0\",\"role_last_ingot\":100,\"role_exp\":7,\"role_data\":" + roleData + "}";
	}
}

package com.fenbetra.mbzj;

import android.util.Log;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native library behind NativeConnector (the engine and the Lua game are
 * not here), as a Robolectric shadow: it logs what Java sends to the native side, and answers
 * with the state that the game side holds, which the run sets.
 */
@Implements(NativeConnector.class)
public class ShadowNativeConnector {
	private static final String TAG = "NativeConnector";
	/** The role JSON that the game side holds. */
	public static String userInfo = "{}";

	@Implementation
	protected static void onEventFromJava(int type, String info) {
		Log.i(TAG, "onEventFromJava " + type + " " + info);
	}

	@Implementation
	protected static void callLogin(String type, String userId, String sessionKey, String platform, String gameId, String gameKey, String extra, int zoneId, String zone, String roleId, String roleName) {
		Log.i(TAG, "callLogin " + Arrays.asList(type, userId, sessionKey, platform, gameId, gameKey, extra, zoneId, zone, roleId, roleName));
	}

	@Implementation
	protected static void exitApplication() {
		Log.i(TAG, "exitApplication");
	}

	@Implementation
	protected static String getIsFinishLoadingRes() {
		return "1";
	}

	@Implementation
	protected static String getUserInfo() {
		return userInfo;
	}
}

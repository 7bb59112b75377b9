package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK (a sign-in service that is not here): app events are only logged.
 */
public class AppEventsLogger {
	public static void activateApp(Context context) {
		Log.i("Facebook", "activateApp " + context.getClass().getSimpleName());
	}

	public static void deactivateApp(Context context) {
		Log.i("Facebook", "deactivateApp " + context.getClass().getSimpleName());
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}
}

/*
 * Each call here only logs under the tag AppsFlyer; the real library reports to its servers.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK (attribution, not served): it logs what it is asked.
 */
public class AppsFlyerLib {
	private static final String TAG = "AppsFlyer";
	private static final AppsFlyerLib instance = new AppsFlyerLib();

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public void setCurrencyCode(String currencyCode) {
		Log.i(TAG, "setCurrencyCode " + currencyCode);
	}

	public void startTracking(Application application, String devKey) {
		Log.i(TAG, "startTracking " + application.getPackageName() + " " + devKey);
	}

	public void setCustomerUserId(String id) {
		Log.i(TAG, "setCustomerUserId " + id);
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.i(TAG, "trackEvent " + eventName + " " + eventValues);
	}
}

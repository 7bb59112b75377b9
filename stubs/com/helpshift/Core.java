package com.helpshift;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.helpshift.exceptions.InstallException;

/**
 * Stand-in for the Helpshift SDK (customer service, not served): it logs what it is asked, and refuses an
 * empty key, domain or app id.
 */
public class Core {
	private static final String TAG = "Helpshift";

	public static void init(All provider) {
		Log.i(TAG, "init");
	}

	public static void install(Application application, String apiKey, String domainName, String appId, InstallConfig config) throws InstallException {
		if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(domainName) || TextUtils.isEmpty(appId)) {
			throw new InstallException("apiKey, domainName and appId must not be empty");
		}
		Log.i(TAG, "installed " + application.getPackageName() + " " + apiKey + " " + domainName + " " + appId
				+ " inAppNotification=" + config.isEnableInAppNotification());
	}
}

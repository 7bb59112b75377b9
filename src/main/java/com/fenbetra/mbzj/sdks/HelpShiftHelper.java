/*
 * Sets up the Helpshift support SDK and opens its FAQ screen, using static methods only. doInit
 * must run first: it initializes Core with All, then installs it with an app key, domain and app
 * id read from string resources by name. openHelpShift later shows the FAQs on the UI thread and
 * requires an email.
 */
package com.fenbetra.mbzj.sdks;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.helpshift.All;
import com.helpshift.Core;
import com.helpshift.InstallConfig;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Support;
import com.fenbetra.mbzj.MyApplication;

public class HelpShiftHelper {
	static HelpShiftHelper smInstance = null;

	private HelpShiftHelper() {

	}

	public static void doInit(Context context) {
		Core.init(All.getInstance());

		// Create an object of InstallConfig class
		InstallConfig installConfig = new InstallConfig.Builder()
				.setEnableInAppNotification(true).build();
		try {
			// Install the SDK.
			Core.install(
					MyApplication.getApplication(),
					getResourceStrByName(context, "helpshift_appkey"),
					getResourceStrByName(context, "helpshift_DOMAIN"),
					getResourceStrByName(context, "helpshift_appId"),
					installConfig);
		} catch (InstallException e) {
			// An install failure is only logged, so doInit still returns normally.
			Log.e("Helpshift", "install call : ", e);
		}
	}

	public static String getResourceStrByName(Context context, String name) {
		int ruId = 0;
		String rst = "";

		// The name must exist as a string resource in the app package, otherwise getIdentifier
		// returns 0.
		ruId = context.getResources().getIdentifier(name, "string",
				context.getApplicationContext().getPackageName());

		rst = context.getResources().getString(ruId);

		if (rst == null || rst.equals("")) {
			rst = "";
		}

		return rst;
	}

	public static void openHelpShift(final Activity context) {
		// Posting to the UI thread lets callers on any thread open the screen.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ApiConfig.Builder configBuilder = new ApiConfig.Builder();
				configBuilder.setRequireEmail(true);
				Support.showFAQs(context, configBuilder.build());
			}
		});
	}
}

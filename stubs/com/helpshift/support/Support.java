package com.helpshift.support;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the Helpshift SDK (customer service, not served): showing the FAQs starts the FAQ screen.
 */
public class Support {
	public static void showFAQs(Activity activity, ApiConfig config) {
		Log.i("Helpshift", "showFAQs requireEmail=" + config.isRequireEmail());
		activity.startActivity(new Intent("com.helpshift.SHOW_FAQS").putExtra("requireEmail", config.isRequireEmail()));
	}
}

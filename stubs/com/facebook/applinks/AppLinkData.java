package com.facebook.applinks;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK (a sign-in service that is not here): there is never a deferred app link.
 */
public class AppLinkData {
	public interface CompletionHandler {
		void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
	}

	public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
		completionHandler.onDeferredAppLinkDataFetched(null);
	}
}

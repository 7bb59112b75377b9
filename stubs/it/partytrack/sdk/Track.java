package it.partytrack.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Partytrack SDK (attribution, not served): it logs what it is asked.
 */
public class Track {
	private static final String TAG = "Partytrack";

	public static void start(Context context, int appId, String appKey) {
		Log.i(TAG, "start " + context.getPackageName() + " " + appId + " " + appKey);
	}

	public static void payment(String itemName, float itemPrice, String itemPriceCurrency, int itemNum) {
		Log.i(TAG, "payment " + itemName + " " + itemPrice + " " + itemPriceCurrency + " " + itemNum);
	}
}

/*
 * Drives the Play Store's version 3 in-app billing AIDL service. startSetup binds the service and
 * reports isBillingSupported. Once connected, queryInventoryAsync pages through owned purchases
 * and launchPurchaseFlow starts the buy screen. The activity's onActivityResult must pass that
 * screen's result to handleActivityResult. consumeAsync consumes purchases one at a time. mService
 * is set only once the connection is up, so every other call depends on setup having connected;
 * dispose unbinds and drops the pending purchase listener. The async calls post their remote work
 * to the main-thread handler.
 */
package com.fenbetra.mbzj.googlePay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * Runs GooglePay's in-app billing (version 3) against the Play Store's billing service: setup,
 * the owned purchases, the purchase flow and consumption. Every purchase that comes back is
 * verified against the app's public key before it is handed on. Listeners run on the main thread.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    /**
     * The service's own response codes are zero or positive. The negative IABHELPER_ codes belong
     * to this class and mark failures detected locally.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    /**
     * True while a query, purchase or consume is under way; false again before its listener runs.
     */
    public boolean mAsyncInProgress = false;

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Bound to the main looper, so posted queries and consumes, and the listeners they call, run
     * on the UI thread whatever thread made the call.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * Null until onServiceConnected runs, and null again after a disconnect or dispose.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Together with mPurchaseListener, lets handleActivityResult recognise the one outstanding
     * purchase. A new launch replaces both.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);

        void onIabdisConnect();
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The service is located by this bind action, restricted to the Play Store package.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When no service matches, the listener gets code 3 at once and nothing is bound, so
        // mServiceConn stays null.
        if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                logDebug("Billing service connected.");
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                try {
                    // Setup succeeds only if inapp items are supported at version 3. Any other
                    // response becomes the result's code unchanged.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful." : "Error checking for billing v3 support.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                mService = null;
                // If the system later rebinds, onServiceConnected runs again and the setup
                // listener fires a second time.
                listener.onIabdisConnect();
            }
        };
        // The connection is made later, so startSetup returns before the listener is called.
        mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    public void dispose() {
        logDebug("Disposing.");
        if (mServiceConn != null) {
            // Unbinds only when startSetup got as far as creating a connection.
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Queries the owned in-app purchases, all pages. A purchase that fails verification fails the
     * query.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Set before posting, so the flag is already true when this method returns. The posted
        // runnable clears it just before calling the listener.
        mAsyncInProgress = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inv = new Inventory();
                IabResult result = queryPurchases(inv);
                mAsyncInProgress = false;
                listener.onQueryInventoryFinished(result, inv);
            }
        });
    }

    private IabResult queryPurchases(Inventory inv) {
        String continueToken = null;
        try {
            do {
                // The token is null for the first page. For example, two pages mean two
                // getPurchases calls, the second passing the first page's token; the loop ends
                // when the token is missing or empty.
                Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
                int response = owned.getInt(RESPONSE_CODE);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return new IabResult(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> purchaseDataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
                // The data and signature lists are paired by index.
                for (int i = 0; i < purchaseDataList.size(); i++) {
                    // One bad signature ends the whole query with -1003. The inventory still holds
                    // the purchases added before it and lacks the rest.
                    if (!verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
                        return new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for an owned purchase.");
                    }
                    // A malformed purchase JSON throws here and is caught below as -1002.
                    inv.addPurchase(new Purchase(purchaseDataList.get(i), signatureList.get(i)));
                }
                continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
            } while (!TextUtils.isEmpty(continueToken));
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * Gets the buy intent for sku and starts it for result; the answer comes back through
     * handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // Cleared below on every failure path, or by handleActivityResult once the buy screen
        // answers.
        mAsyncInProgress = true;
        IabResult result;
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
                // Recorded only when the service returns a buy intent, so results for a failed
                // launch are ignored.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                // The buy screen's answer comes back to act's onActivityResult with this
                // requestCode.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            result = new IabResult(response, "Unable to buy item");
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Failures are reported synchronously on the calling thread with a null purchase, not
        // through the handler.
        mAsyncInProgress = false;
        listener.onIabPurchaseFinished(result, null);
    }

    /**
     * Returns false for another request code; else hands the purchase's result to the purchase
     * listener and returns true.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Also returns false when no purchase is pending, such as a repeated delivery after the
        // listener was cleared.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        // The listener is taken and cleared before it is called, so a second result with the same
        // code is ignored.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        mAsyncInProgress = false;

        IabResult result;
        Purchase purchase = null;
        // A missing intent or RESPONSE_CODE extra counts as OK. For example, RESULT_OK with a null
        // intent leaves the purchase data null and ends as -1002.
        int responseCode = data == null ? BILLING_RESPONSE_RESULT_OK : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data == null ? null : data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        // Cancel is checked first, so a cancelled result reports -1005 whatever the response code.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK || responseCode != BILLING_RESPONSE_RESULT_OK) {
            // A non-OK service code passes through. If the service said OK but resultCode is
            // neither OK nor CANCELED, the code is -1006.
            result = new IabResult(responseCode != BILLING_RESPONSE_RESULT_OK ? responseCode : IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Problem purchasing item.");
        } else if (purchaseData == null || dataSignature == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature");
        } else {
            try {
                // The purchase is parsed before it is verified, so on a failed check the listener
                // still receives it alongside the -1003 result.
                purchase = new Purchase(purchaseData, dataSignature);
                result = verifyPurchase(purchaseData, dataSignature)
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
                        : new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        consumeAsync(Collections.singletonList(purchase), new OnConsumeMultiFinishedListener() {
            @Override
            public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                // The single-purchase form wraps the purchase in a one-element list and reports
                // that list's only result.
                listener.onConsumeFinished(purchase, results.get(0));
            }
        });
    }

    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        mAsyncInProgress = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<IabResult> results = new ArrayList<IabResult>();
                // Purchases are consumed in list order with one remote call each. A failure does
                // not stop the rest, and results line up with purchases by index.
                for (Purchase purchase : purchases) {
                    results.add(consume(purchase));
                }
                mAsyncInProgress = false;
                listener.onConsumeMultiFinished(purchases, results);
            }
        });
    }

    private IabResult consume(Purchase purchase) {
        try {
            // Consumption is keyed by the purchase token, not the SKU.
            int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
            logDebug("Consumed " + purchase.getSku() + ": " + response);
            return new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                    ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase);
        }
    }

    /**
     * Checks the purchase JSON's SHA1withRSA signature against the app's public key, both in
     * Base64. A key that is no valid key verifies nothing.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            // The public key is decoded and parsed again on every verification.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // Verification covers the exact UTF-8 bytes of the JSON string the service sent, so a
            // re-serialised copy would not match.
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.w(TAG, "Purchase signature verification failed: " + e);
            return false;
        }
    }
}

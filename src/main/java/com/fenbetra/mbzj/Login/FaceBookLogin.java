/*
 * Wraps Facebook login and link sharing behind a single lazily created instance that must be set
 * up with init before any other call. init registers one login callback and one share callback on
 * a shared CallbackManager, and the host activity must forward its activity results through
 * onActivityResult for either callback to fire. On a successful login, the Facebook user id and
 * access token go to NativeConnector.callLogin. The share callback adds share_result to the JSON
 * object stored by the latest doFbShare call and sends it to native code as a share-result event.
 * onResume and onPause pair app-event activation with the activity lifecycle.
 */
package com.fenbetra.mbzj.Login;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.fenbetra.mbzj.GameActivity;
import com.fenbetra.mbzj.NativeConnector;
import com.fenbetra.mbzj.SDKManager;

import java.util.Arrays;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceBookLogin {
	private static final String TAG = "====FaceBookLogin";
	/**
	 * Created on the first getInstance call and reused afterwards, so mContext and the callbacks
	 * belong to whichever activity last called init.
	 */
	private static FaceBookLogin faceBookLogin = null;
	private GameActivity mContext = null;
	private String m_appChannel = null;
	/**
	 * Holds the parameters of the latest doFbShare call; the share callbacks write share_result
	 * into this same object, so it must be set before a share result arrives.
	 */
	private JSONObject shareParam;

	/**
	 * Shared by the login and share callbacks; neither fires unless onActivityResult passes the
	 * activity result on to it.
	 */
	private CallbackManager mCallbackManager;
	private AppEventsLogger logger;
	private ShareDialog dialog;

	public static FaceBookLogin getInstance() {
		if (faceBookLogin == null) {
			faceBookLogin = new FaceBookLogin();
		}
		return faceBookLogin;
	}

	public void init(GameActivity context, String channelId) {
		m_appChannel = channelId;
		mContext = context;

		// Starts the SDK before the logger, login manager and dialogs below are used.
		FacebookSdk.sdkInitialize(mContext.getApplicationContext());
		AppEventsLogger.activateApp(mContext.getApplication());
		logger = AppEventsLogger.newLogger(mContext);

		mCallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {

			@Override
			public void onSuccess(LoginResult loginResult) {
				// The success toast appears only when SDKManager.hasLoginServer is false; the
				// native login call below runs either way.
				if (!SDKManager.hasLoginServer) {
					Toast.makeText(mContext.getApplicationContext(), mContext.getResourceStrByName(mContext, "login_suc_prompt"), Toast.LENGTH_SHORT).show();
				}
				Log.i(TAG, "+++++++++login succ");
				AccessToken accessToken = loginResult.getAccessToken();
				final String faccount = accessToken.getUserId();
				String uuid = UUID.randomUUID().toString();
				if (uuid == null) {
					uuid = "";
				}
				// Sends the Facebook user id, a fresh random UUID, the access token string and the
				// channel passed to init, along with fixed literal values.
				NativeConnector.callLogin(faccount, "1", "111111111", "11111", mContext.getResourceStrByName(mContext, "platform"), "1", m_appChannel, 1, uuid, "4.14.1", accessToken.getToken());
				Log.i(TAG, "uid>>>" + accessToken.getUserId());
			}

			@Override
			public void onCancel() {
				Log.i(TAG, "+++++++++login cancel");
			}

			@Override
			public void onError(FacebookException exception) {
				Toast toast = Toast.makeText(mContext.getApplicationContext(), mContext.getResourceStrByName(mContext, "login_fail_prompt"), Toast.LENGTH_SHORT);
				toast.show();
				Log.i(TAG, "+++++++++login >>>>" + exception.toString());
				// This message only adds a log line; no second login is started here.
				if("User logged in as different Facebook user.".equals(exception.getMessage())) {
					Log.i(TAG, "relogin>>>>");
				}
			}
		});

		// The completion handler is empty, so the fetched deferred link data is dropped.
		AppLinkData.fetchDeferredAppLinkData(mContext, new AppLinkData.CompletionHandler() {
			@Override
			public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
			}
		});
		dialog = new ShareDialog(mContext);
		dialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				try {
					// Because put changes shareParam in place, the JSON sent is the caller's keys
					// plus share_result; onError and onCancel send the same object with false.
					shareParam.put("share_result", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String json = shareParam.toString();
				NativeConnector.onEventFromJava(NativeConnector.EventType.kEventTypeShareResult, json);
			}

			@Override
			public void onError(FacebookException error) {
				try {
					shareParam.put("share_result", false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String json = shareParam.toString();
				NativeConnector.onEventFromJava(NativeConnector.EventType.kEventTypeShareResult, json);
			}

			@Override
			public void onCancel() {
				try {
					shareParam.put("share_result", false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String json = shareParam.toString();
				NativeConnector.onEventFromJava(NativeConnector.EventType.kEventTypeShareResult, json);
			}
		});
	}

	/**
	 * Absent keys leave empty strings; share_content is read on its own, while the image and link
	 * URLs are read only when share_title is present.
	 */
	public void doFbShare(JSONObject param) {
		shareParam = param;

		String content = "";
		String title = "";
		String imgUrl = "";
		String url = "";

		if (shareParam.has("share_content")) {
			try {
				content = shareParam.getString("share_content");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (shareParam.has("share_title")) {
			// A missing share_imgurl throws after title is already set, leaving imgUrl and url
			// empty; for example {"share_title":"A"} gives title A with an empty image and an
			// empty link.
			try {
				title = shareParam.getString("share_title");
				imgUrl = shareParam.getString("share_imgurl");
				url = shareParam.getString("share_contenturl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		ShareLinkContent linkContent = new ShareLinkContent.Builder().setImageUrl(Uri.parse(imgUrl))
				.setContentTitle(title).setQuote(content).setContentUrl(Uri.parse(url)).build();

		ShareDialog dialog = new ShareDialog(mContext);
		// If canShow rejects the content, the method returns without showing anything.
		if (dialog != null && dialog.canShow(linkContent)) {
			dialog.show(linkContent);
		}
	}

	public void doLogin() {
		LoginManager.getInstance().logInWithReadPermissions(mContext, Arrays.asList("public_profile"));
	}

	public void onLogout() {
		LoginManager.getInstance().logOut();
	}

	/**
	 * Clears the current session first, so the new login does not simply reuse the old token.
	 */
	public void switchAccount() {
		LoginManager.getInstance().logOut();
		doLogin();
	}

	/**
	 * Must be called from the host activity's onActivityResult; otherwise login and share results
	 * never reach the callbacks registered in init.
	 */
	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		mCallbackManager.onActivityResult(requestCode, responseCode, data);
	}

	public void onResume(){
		AppEventsLogger.activateApp(mContext);
	}

	public void onPause() {
		AppEventsLogger.deactivateApp(mContext);
	}
}

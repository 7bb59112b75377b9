/*
 * Hosts the game's rendering view and passes the app's lifecycle to SDKManager. onCreate stores
 * the activity in the static instance, reads the installed versionName and a string resource named
 * "channel", then initialises SDKManager. Each later lifecycle callback calls super first and then
 * the SDKManager method of the same name, so SDKManager is initialised before any of them run. Key
 * presses and activity results also go to SDKManager.
 */
package com.fenbetra.mbzj;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.fenbetra.mbzj.sdks.HelpShiftHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The activity Android launches: it shows the game's view, starts the SDKs through SDKManager with
 * the channel and version, and forwards its lifecycle to SDKManager.
 */
public class GameActivity extends Cocos2dxActivity implements GoogleApiClient.OnConnectionFailedListener {
	private static final String TAG = "GameActivity";
	/**
	 * Static handle to the activity. It is assigned in onCreate and is null until then.
	 */
	public static GameActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// If the package lookup throws, version stays empty and SDKManager is still initialised.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The channel comes from a string resource looked up by name through HelpShiftHelper, not
		// from a generated R field.
		SDKManager.getInstance().init(this, getResourceStrByName(this, "channel"), version);
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		// Cocos2dxActivity asks for its GL view here; the game supplies its own subclass.
		return new LuaGLSurfaceView(this);
	}

	public static String getResourceStrByName(Context context, String name) {
		return HelpShiftHelper.getResourceStrByName(context, name);
	}

	/**
	 * A Google API connection failure is only logged and goes no further.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.i(TAG, "onConnectionFailed " + result);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every request code is forwarded, so SDKManager must pick out the codes it owns.
		SDKManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDKManager.getInstance().onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SDKManager.getInstance().onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SDKManager.getInstance().onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		SDKManager.getInstance().onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SDKManager.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SDKManager.getInstance().onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SDKManager.getInstance().onNewIntent(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is not called, so whether the key is consumed depends only on
		// SDKManager's return value.
		return SDKManager.getInstance().onKeyDown(keyCode, event);
	}
}

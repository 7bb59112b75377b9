/*
 * Wraps Google Sign-In as a lazily created single instance, and init must run before login. init
 * builds a GoogleApiClient that asks for the email address and an ID token; login then starts the
 * sign-in activity under RC_SIGN_IN. The host activity forwards its results to onActivityResult,
 * which reads the sign-in result and, on success, runs NativeConnector.callLogin on the game's GL
 * thread with the account id and ID token. signOut and disConnected act on the same client.
 */
package com.fenbetra.mbzj.Login;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.fenbetra.mbzj.GameActivity;
import com.fenbetra.mbzj.NativeConnector;

import java.util.UUID;

public class GoogleGameLogin {

    private static final String TAG = "GoogleGameLogin";
    /**
     * Request code that onActivityResult uses to recognise the sign-in result; results with any
     * other code are ignored.
     */
    private static final int RC_SIGN_IN = 9001;
    private static GoogleGameLogin googleLogin = null;
    private GoogleApiClient mGoogleApiClient;

    private GameActivity mActivity = null;
	private String m_appChannel = null;
    public static GoogleGameLogin getInstance(){
        if (googleLogin == null) {
            googleLogin = new GoogleGameLogin();
        }
        return googleLogin;
    }

    public void init(GameActivity activity, String appChannel) {
        mActivity = activity;
		m_appChannel = appChannel;
        // Requesting an ID token for the server_client_id resource is what makes acct.getIdToken
        // return the token passed to native login.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(mActivity.getResourceStrByName(mActivity, "server_client_id")).build();

        // enableAutoManage ties connecting and disconnecting the client to the activity's
        // lifecycle, and uses the activity as the listener for connection failures.
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                .enableAutoManage(mActivity, mActivity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    public void login(){
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public class LoginType {
        public static final int NORMAL_LOGIN = 0;
        public static final int SWITCH_LOGIN = 1;
    }

    private boolean isAutoLogin() {
        return false;
    }

    public void signOut() {
        try {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
        } catch (RuntimeException ex) {
            // sign-out failures are ignored
        }
    }

    public void disConnected() {
        // Unlike signOut, this revokes the app's access to the account, so the next sign-in asks
        // for consent again.
        Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient);
    }

    public void onStart() {
        Log.i("====GoogleLoginSign", "onStart");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // A null result is ignored with no toast and no native call.
        if (result != null) {
            Log.i("====handleSignInResult", "Login result " + result.isSuccess());
            if (result.isSuccess()) {
                final GoogleSignInAccount acct = result.getSignInAccount();
                Log.i("====id", acct.getId() + "");
                Toast toast = Toast.makeText(mActivity.getApplicationContext(), mActivity.getResourceStrByName(mActivity, "login_suc_prompt"), Toast.LENGTH_SHORT);
				toast.show();
				// The toast is shown on the calling thread, while the native login is queued onto
				// the GL thread.
				mActivity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						String uuid = UUID.randomUUID().toString();
						if (uuid == null) {
							uuid = "";
						}
						// Passes the Google account id, a new random UUID and the ID token, with
						// the same fixed values as the Facebook login.
						NativeConnector.callLogin(acct.getId(), "1", "111111111", "11111", mActivity.getResourceStrByName(mActivity, "platform"), "1", m_appChannel, 1, uuid, "4.14.1", acct.getIdToken());
					}
				});
			} else {
                Toast toast = Toast.makeText(mActivity.getApplicationContext(), mActivity.getResourceStrByName(mActivity, "login_fail_prompt"), Toast.LENGTH_SHORT);
				toast.show();
            }
        }
    }
}

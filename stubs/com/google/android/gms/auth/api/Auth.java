/*
 * Reads sign-in results from plain intent extras, and signOut and revokeAccess only log, where
 * Google's return a PendingResult.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google sign-in (play-services-auth, a sign-in service that is not here): the sign-in screen answers with
 * the extras "account_id" and "id_token", or with no account.
 */
public final class Auth {
	public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
	public static final SignInApi GoogleSignInApi = new SignInApi();

	public static class SignInApi {
		private static final String TAG = "GoogleSignIn";

		public Intent getSignInIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
					.putExtra("server_client_id", client.getOptions().getServerClientId())
					.putExtra("request_email", client.getOptions().isEmailRequested());
		}

		public GoogleSignInResult getSignInResultFromIntent(Intent data) {
			if (data == null) {
				return null;
			}
			String id = data.getStringExtra("account_id");
			return new GoogleSignInResult(id == null ? null : new GoogleSignInAccount(id, data.getStringExtra("id_token")));
		}

		public void signOut(GoogleApiClient client) {
			Log.i(TAG, "signOut");
		}

		public void revokeAccess(GoogleApiClient client) {
			Log.i(TAG, "revokeAccess");
		}
	}
}

/*
 * The client only carries sign-in options; enableAutoManage ignores its activity and listener,
 * where Google's ties the connection to the activity's lifecycle.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google sign-in (play-services-auth, a sign-in service that is not here): the client holds the sign-in options.
 */
public class GoogleApiClient {
	private final GoogleSignInOptions options;

	private GoogleApiClient(GoogleSignInOptions options) {
		this.options = options;
	}

	public GoogleSignInOptions getOptions() {
		return options;
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Context context;
		private GoogleSignInOptions options;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder enableAutoManage(Activity activity, OnConnectionFailedListener listener) {
			return this;
		}

		public Builder addApi(String api, GoogleSignInOptions options) {
			this.options = options;
			return this;
		}

		public GoogleApiClient build() {
			Log.i("GoogleSignIn", "GoogleApiClient built for " + context.getPackageName() + " with server client id " + options.getServerClientId());
			return new GoogleApiClient(options);
		}
	}
}

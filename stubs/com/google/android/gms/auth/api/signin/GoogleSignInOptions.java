/*
 * Keeps only an email flag and server client id, and requestIdToken accepts an empty id, which
 * Google's builder rejects.
 */
package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google sign-in (play-services-auth, a sign-in service that is not here): what sign-in asks for.
 */
public class GoogleSignInOptions {
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null);
	private final boolean emailRequested;
	private final String serverClientId;

	private GoogleSignInOptions(boolean emailRequested, String serverClientId) {
		this.emailRequested = emailRequested;
		this.serverClientId = serverClientId;
	}

	public boolean isEmailRequested() {
		return emailRequested;
	}

	public String getServerClientId() {
		return serverClientId;
	}

	public static class Builder {
		private boolean emailRequested;
		private String serverClientId;

		public Builder(GoogleSignInOptions options) {
			emailRequested = options.emailRequested;
			serverClientId = options.serverClientId;
		}

		public Builder requestEmail() {
			emailRequested = true;
			return this;
		}

		public Builder requestIdToken(String serverClientId) {
			this.serverClientId = serverClientId;
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(emailRequested, serverClientId);
		}
	}
}

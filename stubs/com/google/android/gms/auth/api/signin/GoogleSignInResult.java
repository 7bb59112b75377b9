package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google sign-in (play-services-auth, a sign-in service that is not here): successful when the screen gave an account.
 */
public class GoogleSignInResult {
	private final GoogleSignInAccount account;

	public GoogleSignInResult(GoogleSignInAccount account) {
		this.account = account;
	}

	public boolean isSuccess() {
		return account != null;
	}

	public GoogleSignInAccount getSignInAccount() {
		return account;
	}
}

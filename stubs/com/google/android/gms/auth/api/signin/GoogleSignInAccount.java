package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google sign-in (play-services-auth, a sign-in service that is not here): a signed-in account.
 */
public class GoogleSignInAccount {
	private final String id;
	private final String idToken;

	public GoogleSignInAccount(String id, String idToken) {
		this.id = id;
		this.idToken = idToken;
	}

	public String getId() {
		return id;
	}

	public String getIdToken() {
		return idToken;
	}
}

package com.facebook;

/**
 * Stand-in for the Facebook SDK (a sign-in service that is not here): the token of a signed-in user.
 */
public class AccessToken {
	private final String token;
	private final String userId;

	public AccessToken(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}
}

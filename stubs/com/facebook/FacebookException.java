package com.facebook;

/**
 * Stand-in for the Facebook SDK (a sign-in service that is not here): the error that a login or share screen answers.
 */
public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}

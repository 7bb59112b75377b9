package com.facebook.share;

/**
 * Stand-in for the Facebook SDK (a sign-in service that is not here): the result of a share.
 */
public interface Sharer {
	class Result {
	}
}

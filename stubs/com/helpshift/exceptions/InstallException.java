package com.helpshift.exceptions;

/**
 * Stand-in for the Helpshift SDK (customer service, not served): an install that it refuses.
 */
public class InstallException extends Exception {
	public InstallException(String message) {
		super(message);
	}
}

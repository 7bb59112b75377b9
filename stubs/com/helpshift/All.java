package com.helpshift;

/**
 * Stand-in for the Helpshift SDK (customer service, not served): the set of its parts that Core runs.
 */
public class All {
	private static final All instance = new All();

	public static All getInstance() {
		return instance;
	}
}

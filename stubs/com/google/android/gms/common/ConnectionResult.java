package com.google.android.gms.common;

/**
 * Stand-in for Google sign-in (play-services-auth, a sign-in service that is not here): why a connection failed.
 */
public class ConnectionResult {
}

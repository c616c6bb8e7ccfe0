/*
 * Stand-in for Google Play services' ConnectionResult (Play services is an app these machines
 * lack): the status codes the code compares against.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}

/*
 * Stand-in for Google Play services' ConnectionResult (Play services is an app on the device that
 * these machines lack).
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}

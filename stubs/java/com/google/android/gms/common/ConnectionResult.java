// Stand-in for Google Play services base (not usable here): the connection result.
package com.google.android.gms.common;

/**
 * The outcome of a connection attempt. Only SUCCESS is used.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}

/*
 * Stand-in for Google Play services' ConnectionResult, which works only through the Google Play
 * services app. The stand-in client always connects, so no result is ever made.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}

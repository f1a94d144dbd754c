/*
 * Stand-in for Google Play services' LocationRequest, which works only through the Google Play
 * services app. The stand-in's FusedLocationApi hands the interval to the phone's LocationManager.
 */
package com.google.android.gms.location;

public class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private long interval = 60 * 60 * 1000;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		return this;
	}

	/**
	 * Every request goes to the GPS provider, the high accuracy source.
	 */
	public LocationRequest setPriority(int priority) {
		return this;
	}

	public long getInterval() {
		return interval;
	}
}

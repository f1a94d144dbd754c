/*
 * Stand-in for Google Play services' LocationServices, which work only through the Google Play
 * services app. FusedLocationApi hands location requests on to the phone's own LocationManager
 * (GPS provider), so the fixes it delivers come from the device.
 */
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {

	public static final Object API = new Object();

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	public static class FusedLocationProviderApi {

		public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
				final LocationListener listener) {
			android.location.LocationListener deviceListener = new android.location.LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(location);
				}
			};
			removeLocationUpdates(client, listener);
			client.getLocationListeners().put(listener, deviceListener);
			client.getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER,
					request.getInterval(), 0, deviceListener, Looper.getMainLooper());
		}

		public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
			android.location.LocationListener deviceListener = client.getLocationListeners().remove(listener);
			if (deviceListener != null) {
				client.getLocationManager().removeUpdates(deviceListener);
			}
		}
	}
}

/*
 * Stand-in for Google Play services' GoogleApiClient, which works only through the Google Play
 * services app. This one reports connected at once; its location requests go to the phone's own
 * LocationManager (see LocationServices.FusedLocationApi).
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context context;
	private final ConnectionCallbacks connectionCallbacks;
	/**
	 * The phone's listeners registered through this client, by the caller's listener.
	 */
	private final Map<Object, android.location.LocationListener> locationListeners = new HashMap<Object, android.location.LocationListener>();

	private GoogleApiClient(Context context, ConnectionCallbacks connectionCallbacks) {
		this.context = context;
		this.connectionCallbacks = connectionCallbacks;
	}

	/**
	 * Calls onConnected at once, on the calling thread, with a null hint, unlike Play services,
	 * which connects asynchronously and calls back later; nothing happens without callbacks.
	 */
	public void connect() {
		if (connectionCallbacks != null) {
			connectionCallbacks.onConnected(null);
		}
	}

	public void disconnect() {
		for (android.location.LocationListener listener : locationListeners.values()) {
			getLocationManager().removeUpdates(listener);
		}
		locationListeners.clear();
	}

	public LocationManager getLocationManager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public Map<Object, android.location.LocationListener> getLocationListeners() {
		return locationListeners;
	}

	public static class Builder {
		private final Context context;
		private ConnectionCallbacks connectionCallbacks;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addApi(Object api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks connectionCallbacks) {
			this.connectionCallbacks = connectionCallbacks;
			return this;
		}

		/**
		 * The listener is ignored in this stub, so no failure is ever reported.
		 */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context, connectionCallbacks);
		}
	}
}

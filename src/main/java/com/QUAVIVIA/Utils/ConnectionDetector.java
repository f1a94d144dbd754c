/*
 * Asks ConnectivityManager on each call, caching nothing, whether the system's active network is
 * connected.
 */
package com.QUAVIVIA.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the phone has a connected network.
 */
public class ConnectionDetector {

	private final Context context;

	public ConnectionDetector(Context context) {
		this.context = context;
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// No active network gives null, which counts as not connected.
		return activeNetwork != null && activeNetwork.isConnected();
	}
}

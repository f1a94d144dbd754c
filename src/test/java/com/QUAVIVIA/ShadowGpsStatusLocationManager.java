package com.QUAVIVIA;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Host correction: an Android 15 phone accepts the GpsStatus calls from apps that target SDK 30
 * or lower, as this one does (22), which Robolectric refuses above SDK 30 whatever the target.
 */
@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {

	private final Set<GpsStatus.Listener> gpsStatusListeners = new HashSet<>();

	private static void checkTarget() {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > 30) {
			throw new UnsupportedOperationException("GpsStatus APIs not supported, please use GnssStatus APIs instead");
		}
	}

	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		checkTarget();
		return gpsStatusListeners.add(listener) || true;
	}

	@Implementation
	@Override
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		checkTarget();
		gpsStatusListeners.remove(listener);
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus status) {
		checkTarget();
		return status != null ? status : GpsStatus.create(new GnssStatus.Builder().build(), 0);
	}
}

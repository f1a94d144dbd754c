/*
 * Stand-in for Google Play services' location listener, which works only through the Google Play
 * services app.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}

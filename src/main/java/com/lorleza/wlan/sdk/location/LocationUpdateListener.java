/*
 * Copies each non-null location's longitude and latitude into LocationTracker's static fields. On
 * any status change, it re-requests updates from the tracker's provider.
 */
package com.lorleza.wlan.sdk.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Location listener.
 * 
 */
final class LocationUpdateListener implements LocationListener {

	/**
	 * The tracker argument is not stored.
	 */
	LocationUpdateListener(LocationTracker tracker) {
	}

	@Override
	public final void onLocationChanged(Location location) {
		try {
			if (location != null) {
                LocationTracker.setLongitude(location.getLongitude());
				LocationTracker.setLatitude(location.getLatitude());
			}
		} catch (Throwable e) {
		}
	}

	@Override
	public final void onProviderDisabled(String provider) {
        // No operation to do.
	}

	@Override
	public final void onProviderEnabled(String provider) {
        // No operation to do.
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
		try {
			if (LocationTracker.provider != null) {
                // This re-request uses 1000 ms and 500 m, a much wider distance than the 1 m the
                // tracker first registers with.
                LocationTracker.locationManager.requestLocationUpdates(LocationTracker.provider, 1000, 500.0f, LocationTracker.listener);
			}
		} catch (Throwable e) {
		}
	}
}

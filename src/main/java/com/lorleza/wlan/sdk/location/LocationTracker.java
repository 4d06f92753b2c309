/*
 * Shared location source. The constructor registers a listener for network-provider updates, and
 * the listener stores coordinates in static fields through the setters. getLocation returns
 * "longitude,latitude" from the provider's last known fix, falling back to those stored fields.
 * When neither is available, it posts a LocationUpdateRequest to the engine's location handler and
 * returns an empty string. getInstance creates one instance lazily, and stop removes the listener.
 */
package com.lorleza.wlan.sdk.location;

import java.util.List;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.lorleza.wlan.sdk.core.SdkEngine;

/**
 * Utility class for tracking the current location.
 * 
 */
public class LocationTracker {
    /**
     * LocationUpdateListener reads these three statics when it re-requests updates.
     */
    static LocationManager locationManager = null;
    static LocationListener listener;
    static String provider = null;

    /**
     * Last coordinates reported by the location listener.
     */
    private static double longitude = 0;
    /**
     * getLocation treats zero in either field as no stored fix.
     */
    private static double latitude = 0;

    private static LocationTracker instance = null;

    public LocationTracker() {
        try {
            SdkEngine.getInstance();
            Context ctx = SdkEngine.getContext();

            if (ctx != null) {
                locationManager = (LocationManager) ctx
                        .getSystemService(Context.LOCATION_SERVICE);
                listener = new LocationUpdateListener(this);

                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                criteria.setPowerRequirement(Criteria.POWER_LOW);
                List<String> providers = locationManager.getProviders(true);
                if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    provider = LocationManager.NETWORK_PROVIDER;
                } else {
                    provider = null;
                }
                // Get the location provider.
                if (provider != null) {
                    // Requests updates at least 1000 ms and 1 m apart; if the network provider is
                    // not enabled, no listener is registered.
                    locationManager.requestLocationUpdates(provider, 1000, 1,
                            listener);
                }
            }
        } catch (Throwable e) {
        }
    }

    private static double getLongitude() {
        return longitude;
    }

    private static double getLatitude() {
        return latitude;
    }

    public static LocationTracker getInstance() {
        // Creates the single shared instance on the first call, under a lock on the class.
        if (instance == null) {
            synchronized (LocationTracker.class) {
                if (instance == null) {
                    instance = new LocationTracker();
                }
            }
        }
        return instance;
    }

    public static void stop() {
        try {
            locationManager.removeUpdates(listener);
        } catch (Throwable e) {
        }
    }

    public static void setLongitude(double value) {
        longitude = value;
    }

    public static void setLatitude(double value) {
        latitude = value;
    }

    public final String getLocation() {
        try {
            if (locationManager != null) {
                List<String> providers = locationManager.getProviders(true);
                String currentProvider;
                if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    currentProvider = LocationManager.NETWORK_PROVIDER;
                } else {
                    currentProvider = null;
                }

                if (currentProvider != null) {
                    Location location = locationManager
                            .getLastKnownLocation(currentProvider);
                    if (location != null) {
                        return location.getLongitude() + "," + location.getLatitude();
                    }

                    else {
                        // The stored coordinates are used only when both are non-zero, so a fix
                        // exactly on the equator or the prime meridian counts as missing.
                        if (longitude != 0 && latitude != 0) {
                            return longitude + "," + latitude;
                        }

                        else {
                            // Asks for a fresh update on the location handler; this call still
                            // returns an empty string.
                            SdkEngine.getInstance().getLocationHandler().post(new LocationUpdateRequest(currentProvider));
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }
        // The empty string covers no manager, no network provider, no fix yet, or any thrown
        // error.
        return "";
    }
}

/*
 * Wraps one provider name as a Runnable whose run asks LocationTracker's shared location manager
 * to send that provider's updates to LocationTracker's shared listener.
 */
package com.lorleza.wlan.sdk.location;

/**
 * Request location updates from the provider.
 *
 */
final class LocationUpdateRequest implements Runnable {

    private String provider;

    LocationUpdateRequest(String provider) {
        this.provider = provider;
    }

    /**
     * Runs on the location handler. Distance 0 delivers every update, limited only by the 1000 ms
     * interval.
     */
    @Override
    public final void run() {
        LocationTracker.locationManager.requestLocationUpdates(provider,
                1000, 0, LocationTracker.listener);
    }
}

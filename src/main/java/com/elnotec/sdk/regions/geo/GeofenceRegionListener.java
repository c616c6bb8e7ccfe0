package com.elnotec.sdk.regions.geo;

/**
 * Interface to implement for region events.
 */
public interface GeofenceRegionListener {
    /**
     * Handle region entered.
     *
     * @param region region entered
     */
    void onRegionEntered(GeofenceRegion region);

    /**
     * Handle region exited.
     *
     * @param region region exited
     */
    void onRegionExited(GeofenceRegion region);
}

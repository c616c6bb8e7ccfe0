package com.elnotec.sdk.regions.beacon;

/**
 * Interface to implement for beacon location events.
 */
public interface BeaconRegionListener {
    /**
     * Handle region entered.
     *
     * @param region region entered
     */
    void onRegionEntered(com.elnotec.system.clapis.BeaconRegion region);

    /**
     * Handle region exited.
     *
     * @param region region exited
     */
    void onRegionExited(com.elnotec.system.clapis.BeaconRegion region);

    /**
     * Handle all beacon regions exited.
     */
    void onAllRegionsExited();
}

/*
 * Singleton that sends geofence enter and exit events on to logging and action handling, and adds
 * the SDK's geo regions to the system region manager or removes them from it. Its constructor adds
 * the instance to the SDK region manager's geoRegionListeners, so it is registered for events once
 * getInstance has created it. Both event handlers drop events while EngineState.locationActivated
 * is false.
 */
package com.elnotec.sdk.regions.geo;

import com.elnotec.sdk.actions.ActionManager;
import com.elnotec.sdk.beacons.BeaconRanger;
import com.elnotec.sdk.location.LocationManager;
import com.elnotec.sdk.logging.LogManager;
import com.elnotec.sdk.state.EngineState;
import com.elnotec.system.clapis.Region;
import com.elnotec.system.clapis.RegionManager;
import com.elnotec.system.logging.AppLog;

import java.util.Iterator;

public final class GeofenceRegionMonitor implements GeofenceRegionListener {
    /**
     * Singleton instance
     */
    private static GeofenceRegionMonitor instance = null;
    /**
     * Reference to the BeaconRanger
     */
    private BeaconRanger beaconManager = null;

    /**
     * Constructor registers this monitor as a geofence region listener.
     */
    protected GeofenceRegionMonitor() {

        com.elnotec.sdk.regions.RegionManager.getInstance().geoRegionListeners.add(this);
    }

    /**
     * Obtain the monitor singleton, creating it if necessary.
     *
     * @return region monitor singleton
     */
    public static GeofenceRegionMonitor getInstance() {
        // The first call builds the instance, which registers it as a listener; later calls return
        // that same object.
        if (instance == null) {
            instance = new GeofenceRegionMonitor();
        }
        return instance;
    }

    /**
     * Start monitoring all geofence regions.
     */
    public static void startMonitoring() {
        RegionManager.getInstance();
        // addRegions is static and takes the full geo region list held by the SDK region manager.
        RegionManager.addRegions(com.elnotec.sdk.regions.RegionManager.getInstance().getGeoRegions());
    }

    /**
     * Stop monitoring all geofence regions.
     */
    public static void stopMonitoring() {
        // The list is only read here: each region is dropped from the system manager's regionsById
        // by its id, and its geofence is removed through LocationManager.
        Iterator iterator = com.elnotec.sdk.regions.RegionManager.getInstance().getGeoRegions().iterator();
        while (iterator.hasNext()) {
            Region geofenceRegion = (GeofenceRegion) iterator.next();
            RegionManager.getInstance().regionsById.remove(geofenceRegion.regionId);
            if (geofenceRegion instanceof com.elnotec.sdk.regions.geo.GeofenceRegion) {
                LocationManager.getInstance().removeGeofence((GeofenceRegion) geofenceRegion);
            }
        }
    }

    /**
     * Handle region entered.
     *
     * @param region geofence region entered
     */
    @Override
    public final void onRegionEntered(GeofenceRegion region) {
        // With location deactivated the event is only traced, so neither LogManager nor
        // ActionManager sees it.
        if (!EngineState.locationActivated) {
            AppLog.trace("Entered region " + region.regionId + " but location deactivated, ignoring");
        } else {
            AppLog.trace("Entered region: " + region.regionId);
            LogManager.getInstance().onEnter(region);
            ActionManager.getInstance().onGeoRegionEntered(region);
        }
    }

    /**
     * Handle region exited.
     *
     * @param region geofence region exited
     */
    @Override
    public final void onRegionExited(GeofenceRegion region) {
        // Same gate as entry, so an exit is dropped while location is off even if its entry was
        // passed on earlier.
        if (!EngineState.locationActivated) {
            AppLog.trace("Exited region " + region.regionId + " but location deactivated, ignoring");
        } else {
            AppLog.trace("Exited region: " + region.regionId);
            LogManager.getInstance().onExit(region);
            ActionManager.getInstance().onGeoRegionExited(region);
        }
    }
}

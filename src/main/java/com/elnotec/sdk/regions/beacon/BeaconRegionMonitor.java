package com.elnotec.sdk.regions.beacon;

import com.elnotec.sdk.actions.ActionManager;
import com.elnotec.sdk.beacons.Beacon;
import com.elnotec.sdk.beacons.BeaconRanger;
import com.elnotec.sdk.beacons.BeaconRegistry;
import com.elnotec.sdk.logging.LogManager;
import com.elnotec.system.ble.BleScanner;
import com.elnotec.system.clapis.Region;
import com.elnotec.system.clapis.RegionManager;
import com.elnotec.system.exceptions.BleNotAvailableException;
import com.elnotec.system.logging.AppLog;

import java.util.List;

/**
 * Singleton handling beacon region events.
 */
public final class BeaconRegionMonitor implements BeaconRegionListener {
    /**
     * Singleton instance
     */
    private static BeaconRegionMonitor instance = null;
    /**
     * Reference to the BeaconRanger
     */
    private BeaconRanger rangingManager = null;

    /**
     * Constructor registers this monitor as a beacon region listener.
     */
    protected BeaconRegionMonitor() {

        // Runs once per instance. A second instance would be added to the listener list too and
        // would get every beacon event twice.
        com.elnotec.sdk.regions.RegionManager.getInstance().beaconRegionListeners.add(this);
    }

    /**
     * Obtain the monitor singleton, creating it if necessary.
     *
     * @return region monitor singleton
     */
    public static BeaconRegionMonitor getInstance() {
        // Created on first call. The instance must stay unique because construction registers it
        // as a listener.
        if (instance == null) {
            instance = new BeaconRegionMonitor();
        }
        return instance;
    }

    /**
     * Start monitoring the ELNOTEC beacon regions and start the scanner.
     * Logs if bluetooth is unavailable.
     */
    public static void startMonitoringAllRegions() {
        try {

            RegionManager regionManager = RegionManager.getInstance();
            // Regions are read from the SDK region manager and added to the system one. If
            // Bluetooth is unavailable, the loop stops and the scan is never started; the
            // exception is only logged.
            for (Region region : (List<Region>) com.elnotec.sdk.regions.RegionManager.getInstance().getKeyedBeaconRegions()) regionManager.addRegion(region);
            BleScanner.getInstance().startScan();
        } catch (BleNotAvailableException e) {
            AppLog.info("Cannot start monitoring for elnotec beacon, bluetooth not available");
        }
    }

    /**
     * Start monitoring beacon regions. Adding regions needs no Bluetooth, so nothing here can
     * fail for lack of it.
     */
    public static void startMonitoringBeaconRegions() {
        RegionManager regionManager = RegionManager.getInstance();
        // Unlike startMonitoringAllRegions, this adds the iBeacon regions but does not start
        // the scanner.
        for (Region region : (List<Region>) com.elnotec.sdk.regions.RegionManager.getInstance().getIBeaconRegions()) regionManager.addRegion(region);
    }

    /**
     * Handle beacon region enter.
     *
     * @param region beacon region
     */
    @Override
    public final void onRegionEntered(com.elnotec.system.clapis.BeaconRegion region) {
        AppLog.trace("Entered region: " + region.regionId);
        LogManager.getInstance().onEnter(region);
        // Only uuid/major/minor regions map to a registry beacon. Other regions, such as
        // BeaconNamedRegion, are logged but trigger no action.
        if (region instanceof com.elnotec.sdk.regions.beacon.BeaconRegion) {
            Beacon beacon = BeaconRegistry.getInstance().findByIdentifier((BeaconRegion) region);
            ActionManager.getInstance().onBeaconEntered(beacon);
        }

        try {
            // Every enter event restarts monitoring. A Bluetooth failure here does not undo the
            // enter handling above.
            RegionManager.getInstance();
            RegionManager.startMonitoring();
        } catch (BleNotAvailableException e) {
            AppLog.info("Couldn't start ranging mode, bluetooth not available");
        }
    }

    /**
     * Handle beacon region exit.
     *
     * @param region beacon region
     */
    @Override
    public final void onRegionExited(com.elnotec.system.clapis.BeaconRegion region) {
        AppLog.trace("Exited region: " + region.regionId);
        LogManager.getInstance().onExit(region);
        // Same type rule as on enter: only uuid/major/minor regions reach the action manager.
        if (region instanceof com.elnotec.sdk.regions.beacon.BeaconRegion) {
            Beacon beacon = BeaconRegistry.getInstance().findByIdentifier((BeaconRegion) region);
            ActionManager.getInstance().onBeaconExited(beacon);
        }
    }

    @Override
    public final void onAllRegionsExited() {
        AppLog.trace("Exited all beacon regions, resetting ranging manager");
        // The next ranging pass after all regions are left is treated as an initial one.
        BeaconRanger.getInstance().initialRanging = true;
    }
}

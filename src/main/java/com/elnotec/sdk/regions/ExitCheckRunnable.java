/*
 * Runs each time RegionManager's timer fires. If the last BLE scan ended less than 25 seconds ago,
 * it asks every beacon region whether it has exited, notifies beacon listeners of each exit,
 * reports when all keyed beacon regions are outside, and then saves the states. It reschedules
 * itself at the end of every run, so the check repeats roughly every 10 seconds.
 */
package com.elnotec.sdk.regions;

import com.elnotec.sdk.regions.beacon.BeaconNamedRegion;
import com.elnotec.sdk.regions.beacon.BeaconRegionListener;
import com.elnotec.system.ble.BleScanner;
import com.elnotec.system.clapis.BeaconRegion;
import com.elnotec.system.clapis.Region;
import com.elnotec.system.clapis.RegionState;
import com.elnotec.system.clapis.TriggerState;
import com.elnotec.system.logging.AppLog;

import java.util.List;

final class ExitCheckRunnable implements Runnable {

    final RegionManager regionManager;

    ExitCheckRunnable(RegionManager regionManager) {
        this.regionManager = regionManager;
    }

    @Override
    public final void run() {

        long currentTimeMillis = System.currentTimeMillis();
        BleScanner.getInstance();
        // Whole seconds since the last scan ended. For example, 24.9 s gives 24 and the check
        // runs, while 25.0 s gives 25 and the check is skipped.
        Long scanAge = (currentTimeMillis - BleScanner.lastScanEnd) / 1000L;

        // Only check for exits while scan results are recent
        if (scanAge < 25) {

            AppLog.trace("Running exit check");

            boolean anyFlipped = false;

            for (Object rs : this.regionManager.regions.values()) {

                Region r = (Region) rs;

                if (r instanceof BeaconRegion) {

                    int status = ((BeaconRegion) r).checkExitState();

                    // Only a CHANGED result counts as a new exit; any other result leaves the
                    // listeners untouched.
                    if (TriggerState.CHANGED == status) {

                        anyFlipped = true;

                        for (Object listener : this.regionManager.beaconRegionListeners) {

                            ((BeaconRegionListener) listener).onRegionExited((BeaconRegion) r);
                        }
                    }

                }
            }

            if (anyFlipped) {

                // The all-exited test looks only at BeaconNamedRegion entries, although exits were
                // found among all BeaconRegion instances; with no such entries the flag stays true
                // and listeners are told that all regions were exited.
                List regions = this.regionManager.getKeyedBeaconRegions();

                boolean allExited = true;

                for (Object rs : regions) {

                    BeaconNamedRegion r = (BeaconNamedRegion) rs;
                    if (r.state != RegionState.OUTSIDE) {

                        allExited = false;
                        break;
                    }
                }

                if (allExited) {

                    for (Object listener : this.regionManager.beaconRegionListeners) {

                        ((BeaconRegionListener) listener).onAllRegionsExited();
                    }
                }

                // Saved only when some region flipped, so checks that change nothing cause no file
                // writes.
                this.regionManager.persistRegionStates();
            }
        }

        // Reached whether or not the scan was recent, which keeps the cycle going.
        this.regionManager.schedulePeriodicExitCheck();
    }
}

package com.elnotec.sdk.push;

import com.elnotec.sdk.api.NearbyManager;
import com.elnotec.sdk.api.NearbyReason;
import com.elnotec.sdk.location.LocationManager;
import com.elnotec.sdk.state.EngineState;
import com.elnotec.system.logging.AppLog;

public final class PushOptions {

    /**
     * Only bit 0 (location update) and bit 4 (update cache) trigger work here; the other bits are
     * only decoded and logged. For example, options = 17 (binary 10001) sets both, and 0 does
     * nothing.
     */
    public static void applyOptions(int options) {

        /**
         Bit flags for Push Options

         0 0 0 0 0 0 0 0
         7 6 5 4 3 2 1 0

         Bit 0: Location update
         Bit 1: Persistent connect
         Bit 2: SLC
         Bit 3: Timed updates
         Bit 4: Update cache
         Bit 5: Reregister
         Bit 6: Expire cache items
         */

        AppLog.trace("Option bitmap: " + options);

        // Decode each option bit
        boolean performLocationUpdate = (options & (1 << 0)) != 0;
        // The shift after masking does not change the test, because any nonzero masked value means
        // the bit is set.
        boolean performPersistentRanging = (options & (1 << 1)) >> 1 != 0;
        boolean performSLC = (options & (1 << 2)) >> 2 != 0;

        boolean performPeriodicSLC = (options & (1 << 3)) >> 3 != 0;
        boolean performUpdateCache = (options & (1 << 4)) >> 4 != 0;
        boolean performReregister = (options & (1 << 5)) >> 5 != 0;

        boolean performExpireCacheItems = (options & (1 << 6)) >> 6 != 0;

        AppLog.trace("Location update: " + performLocationUpdate + " persistent connect: " + performPersistentRanging + " SLC: " + performSLC);
        AppLog.trace("Timed updates: " + performPeriodicSLC + " Update cache: " + performUpdateCache + " Reregister: " + performReregister);
        AppLog.trace("Expire cache items: " + performExpireCacheItems);


        // This runs before the cache refresh, so when both bits are set, location updates are
        // enabled before the forced nearby call reads the current location.
        if (performLocationUpdate) {

            // Get a location update
            EngineState.requestLocationReport();

            LocationManager.getInstance().enableLocationUpdates();
            LocationManager.getInstance().getCurrentLocation();
        }

        if (performUpdateCache) {

            // immediate force update of cache
            NearbyManager.getInstance().callNearby(LocationManager.getInstance().getCurrentLocation(), null, NearbyReason.FORCED, 3);
        }
    }
}

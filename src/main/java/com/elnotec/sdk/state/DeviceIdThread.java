/*
 * Background thread that fetches the advertising id and limit-ad-tracking flag, stores both in
 * EngineState and saves the id in default preferences under "device_id".
 */
package com.elnotec.sdk.state;

import android.preference.PreferenceManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.elnotec.sdk.ELNOTECService;
import com.elnotec.system.logging.AppLog;

final class DeviceIdThread extends Thread {
    final long startTime;

    /**
     * Create thread that will populate device id
     *
     * @param startTime time when engine started
     */
    DeviceIdThread(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public final void run() {
        AdvertisingIdClient.Info r = null;
        try {
            r = AdvertisingIdClient.getAdvertisingIdInfo(ELNOTECService.appContext);
        } catch (Exception e) {
            AppLog.error("Unable to get device id", e);
        } finally {
            // Set whether or not the lookup succeeded, so it marks that the attempt ended, not
            // that an id exists.
            EngineState.deviceIdFetched = true;
        }
        // On failure deviceId keeps its earlier value and nothing is saved.
        if (r == null) {
            return;
        }

        EngineState.deviceId = r.getId();
        AppLog.debug("Took " + (System.currentTimeMillis() - startTime) + "ms to create device id");
        EngineState.limitAdTracking = r.isLimitAdTrackingEnabled();
        PreferenceManager.getDefaultSharedPreferences(ELNOTECService.appContext).edit()
                .putString("device_id", EngineState.deviceId).commit();
    }
}

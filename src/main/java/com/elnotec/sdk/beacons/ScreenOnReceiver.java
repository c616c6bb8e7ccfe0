/*
 * Only sets the ranger's rangeRequested flag; the ranger, passed in at construction, acts on that
 * flag later.
 */
package com.elnotec.sdk.beacons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnotec.system.logging.AppLog;

/**
 * When the screen comes on, asks the ranger to range again at its next batch.
 */
final class ScreenOnReceiver extends BroadcastReceiver {

    final BeaconRanger ranger;

    ScreenOnReceiver(BeaconRanger ranger) {
        this.ranger = ranger;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        AppLog.trace("Screen on, requesting ranging");
        // The intent's action is not checked, so any broadcast delivered here sets the flag.
        ranger.rangeRequested = true;
    }
}

/*
 * Posted by LocationManager.startFineUpdates with a 30-second delay. Running it calls
 * stopFineUpdates to end the fine burst.
 */
package com.elnotec.sdk.location;

final class StopFineUpdatesTask implements Runnable {

    final LocationManager manager;

    StopFineUpdatesTask(LocationManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.stopFineUpdates();
    }
}

/*
 * Runnable posted by onStartCommand that collects device info before the registration request that
 * sends it.
 */
package com.elnotec.sdk;

final class StartupTask implements Runnable {

    final ELNOTECService service;

    StartupTask(ELNOTECService service) {

        this.service = service;

    }

    @Override
    public final void run() {

        ELNOTECService.runFirstRunActions();

        // Register with the server
        ELNOTECService.registerDevice();

    }

}

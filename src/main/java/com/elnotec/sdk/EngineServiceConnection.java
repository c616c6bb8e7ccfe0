/*
 * Bind callbacks for ELNOTECService. On connect, both static service references are filled before
 * the listener hears about it, so the listener can already use them. On disconnect, only
 * ELNOTECEngine.service is cleared; ELNOTECService.activeService keeps the last instance.
 */
package com.elnotec.sdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elnotec.system.logging.AppLog;

/**
 * Copies the bound ELNOTECService into static fields and relays connect and disconnect to
 * ELNOTECEngine.listener, which start() sets before binding.
 */
final class EngineServiceConnection implements ServiceConnection {

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {

        // The cast holds because ELNOTECService.onBind returns its ServiceBinder.
        ELNOTECEngine.service = ((ServiceBinder) binder).service;
        ELNOTECService.activeService = ((ServiceBinder) binder).service;

        AppLog.info("ELNOTEC Service Connected");
        AppLog.info("ELNOTEC Service Connection, calling ELNOTECEngineListener.onELNOTECEngineStarted()");

        // The listener is called without a null check, so start must have stored one before
        // binding.
        ELNOTECEngine.listener.onEngineStarted();

    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {

        ELNOTECEngine.service = null;

        AppLog.info("ELNOTEC Service Disconnected");

        ELNOTECEngine.listener.onEngineStopped();

    }

}

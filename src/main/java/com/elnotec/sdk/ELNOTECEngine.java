/*
 * Starts the background ELNOTECService from the host application and binds to it. start first
 * checks that the context is an Application and that Google Play services is available. It then
 * stores the caller's listener in a static field and sends one intent carrying the options map,
 * notification icon resource id and activity class name. Binding goes through a single shared
 * EngineServiceConnection, which fills the static service field and calls the listener once
 * connected. The listener must be non-null, because the connection calls it without checking.
 */
package com.elnotec.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.elnotec.system.exceptions.GooglePlayServicesMissingException;
import com.elnotec.system.exceptions.IncorrectContextException;
import com.elnotec.system.logging.AppLog;

import java.util.HashMap;

public class ELNOTECEngine {

    /**
     * Package-visible so EngineServiceConnection can assign it: set on connect, reset to null on
     * disconnect.
     */
    static ELNOTECService service;
    static ELNOTECEngineListener listener;

    /**
     * One connection object is reused by every start call, so all bindings report through the same
     * callbacks.
     */
    private static ServiceConnection serviceConnection = new EngineServiceConnection();

    public static void checkPlayServices(Context context) throws GooglePlayServicesMissingException {

        int response = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

        // Any result other than SUCCESS is logged with its numeric code and turned into an
        // exception, so start stops before touching the listener or the service.
        if (response != ConnectionResult.SUCCESS) {

            AppLog.warning("Error connecting to google play services:" + response);

            throw new GooglePlayServicesMissingException();

        } else {

            AppLog.info("Google play services is available");

        }
    }


    public static void start(Context context, int notificationDrawable, HashMap options, ELNOTECEngineListener engineListener, String defaultActivityClassName) throws GooglePlayServicesMissingException, IncorrectContextException {

        //Check and make sure we're passing an application as our context, if not, throw an exception

        AppLog.trace("ELNOTECEngine start called, if you're seeing this, we're in debug mode");

        // Any other Context subtype goes to the else branch and throws IncorrectContextException;
        // nothing is stored or started in that case.
        if ((context instanceof Application)) {

            checkPlayServices(context);

            // Store the new listener and start the service
            listener = engineListener;

            // These extra keys must match the ones ELNOTECService.onStartCommand reads.
            Intent engineIntent = new Intent(context, ELNOTECService.class);
            engineIntent.putExtra("options_extra", options);
            engineIntent.putExtra("notification_drawable", notificationDrawable);
            engineIntent.putExtra("default_activity_class_name_extra", defaultActivityClassName);

            // Start the service and bind to it
            context.startService(engineIntent);
            // startService keeps the service running on its own, while the bind delivers the
            // binder to serviceConnection; BIND_AUTO_CREATE creates the service if the start has
            // not yet done so.
            context.bindService(engineIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        } else {

            throw new IncorrectContextException();

        }

    }

}

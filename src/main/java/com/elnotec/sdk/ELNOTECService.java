/*
 * Background service that sets up engine state, either from its start intent or, after an OS
 * restart, from persisted state. It then posts StartupTask, which collects device info, requests a
 * GCM registration id when none is stored and posts a JSON registration to the API. The static
 * appContext is assigned only in onStartCommand, and registerDevice, handleGcmMessage and
 * runFirstRunActions all read it, so they depend on the service having been started first.
 * handleGcmMessage turns incoming push payloads into a notification and option changes. onDestroy
 * persists region states.
 */
package com.elnotec.sdk;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.rollbar.android.Rollbar;
import com.elnotec.sdk.api.ApiClient;
import com.elnotec.sdk.api.RegistrationManager;
import com.elnotec.sdk.api.RegistrationResponseHandler;
import com.elnotec.sdk.location.LocationManager;
import com.elnotec.sdk.push.GcmRegistrationHelper;
import com.elnotec.sdk.push.PushOptions;
import com.elnotec.sdk.push.PushSetup;
import com.elnotec.sdk.push.RegistrationTask;
import com.elnotec.sdk.regions.RegionManager;
import com.elnotec.sdk.state.DeviceInfo;
import com.elnotec.sdk.state.EngineState;
import com.elnotec.sdk.state.StateReports;
import com.elnotec.system.exceptions.MissingApplicationIdException;
import com.elnotec.system.logging.AppLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ELNOTECService extends Service {

    /**
     * Wraps this instance; onBind returns it and EngineServiceConnection casts it back to reach
     * the service.
     */
    private final IBinder binder = new ServiceBinder(this);

    /**
     * Static, yet assigned through this in onStartCommand, so the last started instance decides
     * its value for everyone.
     */
    public static boolean restartedByOs = false;
    public static Context appContext = null;

    /**
     * Assigned on the OS-restart path of onStartCommand and again by EngineServiceConnection when
     * a bind completes.
     */
    public static ELNOTECService activeService = null;

    /**
     * Builds the registration body and hands it to client.httpClient.post together with a
     * RegistrationResponseHandler, which receives the outcome. A JSON or encoding failure is
     * logged and skips the post, but location auto-start is still enabled below.
     */
    public static void registerDevice() {

        AppLog.trace("Calling ELNOTEC Engine Actions");

        RegistrationManager registrationManager = RegistrationManager.getInstance();

        // Construct the json body
        JSONObject bodyJson = new JSONObject();
        try {
            // putOpt adds nothing when the value is null, so unset EngineState or DeviceInfo
            // fields are left out of the body rather than sent as null.
            bodyJson.putOpt("device_type", "Android");
            bodyJson.putOpt("application_id", EngineState.applicationId);
            bodyJson.putOpt("device_id", EngineState.deviceId);
            bodyJson.putOpt("device_info", DeviceInfo.toJson());
            bodyJson.putOpt("device_state", StateReports.getDeviceState());
            bodyJson.putOpt("application_state", StateReports.getApplicationState());
            bodyJson.putOpt("sdk_build", 124);
            bodyJson.putOpt("sdk_version", "1.3.35");
            bodyJson.putOpt("sdk_location_activated", EngineState.locationActivated);
            bodyJson.putOpt("sdk_targeting_limited", EngineState.targetingLimited);
            bodyJson.putOpt("sdk_local_notifications_enabled", EngineState.localNotificationsEnabled);

            // If a GCM registration id exists, add it to bodyJson
            String regId = GcmRegistrationHelper.getRegistrationId(ELNOTECService.appContext);
            // An empty id means no GCM registration is stored yet; device_token is then omitted
            // from the body.
            if (!regId.isEmpty()) {
                bodyJson.put("device_token", regId);
            }

            // Get an instance of the api client for making the request
            ApiClient client = ApiClient.getInstance();

            // Construct the response handler, with reference to the registration manager
            RegistrationResponseHandler responseHandler = new RegistrationResponseHandler(registrationManager);

            // Unpacking bodyJson into the HttpEntity for the request
            StringEntity parameters = new StringEntity(bodyJson.toString());

            // Set the content type to json so the server parses it well
            parameters.setContentType("application/json");

            // The angle-bracket segments are passed to ApiClient.resolveUrl as they stand, and the
            // string it returns is the URL that gets logged and posted to.
            String url = ApiClient.resolveUrl("<api_root>/devices/<device_id>/register");
            AppLog.trace("Registration path: " + url);
            AppLog.trace("Registration POST json: " + bodyJson.toString());

            // The same content type is passed again here, alongside the entity that already
            // carries it.
            client.httpClient.post(ELNOTECService.appContext, url, parameters, "application/json", responseHandler);
        } catch (JSONException exception) {
            AppLog.error("Couldn't create registration params, json exception", exception);
        } catch (UnsupportedEncodingException exception) {
            AppLog.error("Couldn't create registration params, unsupported encoding", exception);
        }

        // Enable automatic start of location updates
        LocationManager.getInstance().setAutoStart(true);
    }

    /**
     * Only "gcm" messages carrying a com.elnotec.remote payload lead to action; send errors and
     * deletions are only logged.
     */
    public static void handleGcmMessage(Intent intent) {

        // Runs before the intent is examined, for every delivered intent.
        PushSetup.prepare();

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(ELNOTECService.appContext);
        String type = gcm.getMessageType(intent);
        // An intent with an empty extras bundle is ignored entirely.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(type)) {
                AppLog.warning("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(type)) {
                AppLog.trace("Deleted messages on server: " + extras.toString());
            } else if ("gcm".equals(type)) {
                AppLog.trace("Received gcm message: " + extras.toString());
                // Only the com.elnotec.remote extra is read; other gcm payloads are logged above
                // and then dropped.
                String remote = extras.getString("com.elnotec.remote");
                if (remote != null) {
                    try {
                        JSONObject remoteNotif = new JSONObject(remote);
                        String message = remoteNotif.optString("message");
                        // optString yields an empty string when "message" is absent, so a payload
                        // carrying only "o" changes options without showing anything.
                        if (!message.equals("")) {
                            NotificationCompat.Builder mBuilder =
                                    new NotificationCompat.Builder(ELNOTECService.appContext)
                                            .setSmallIcon(EngineState.lastResource)
                                            .setContentTitle(message)
                                            .setContentText(message)
                                            .setAutoCancel(true);

                            NotificationManager mNotificationManager = (NotificationManager) ELNOTECService.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                            // Every notification uses the same id, so each new one replaces the
                            // previous one rather than stacking.
                            mNotificationManager.notify(25828181, mBuilder.build());
                        }

                        String opts = remoteNotif.optString("o");
                        if (!opts.equals("")) {
                            // parseInt needs a plain decimal integer string, for example "3" gives
                            // applyOptions(3).
                            PushOptions.applyOptions(Integer.parseInt(opts));
                        }
                    } catch (JSONException exception) {
                        AppLog.error("Couldn't parse remote notif, json exception", exception);
                    }
                }
            }
        }
    }

    /**
     * Fills the static DeviceInfo fields from Build, the telephony carrier name and the Wi-Fi MAC
     * address. It then starts a RegistrationTask when no GCM id is stored; StartupTask calls it
     * just before registerDevice so the registration body includes this data.
     */
    public static void runFirstRunActions() {

        AppLog.trace("Calling first run actions");

        // Obtain the device information
        DeviceInfo.osVersion    = android.os.Build.VERSION.RELEASE;
        DeviceInfo.deviceModel  = android.os.Build.MODEL;
        DeviceInfo.deviceType   = android.os.Build.PRODUCT;
        // Fixed label, unlike the other DeviceInfo fields, which come from the Build properties
        // above.
        DeviceInfo.systemName   = "Android OS";

        TelephonyManager manager = (TelephonyManager) ELNOTECService.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        DeviceInfo.carrierName = manager.getNetworkOperatorName();

        WifiManager wifiManager = (WifiManager) ELNOTECService.appContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        DeviceInfo.macAddress = wifiInfo.getMacAddress();

        AppLog.trace("Device: " + DeviceInfo.deviceType);
        AppLog.trace("Model: " + DeviceInfo.deviceModel);
        AppLog.trace("Carrier: " + DeviceInfo.carrierName);
        AppLog.trace("Wifi mac address: " + DeviceInfo.macAddress);
        AppLog.trace("System name: " + DeviceInfo.systemName);
        AppLog.trace("System version: " + DeviceInfo.osVersion);

        AppLog.trace("Device info dictionary: " + DeviceInfo.toJson().toString());

        String regId = GcmRegistrationHelper.getRegistrationId(ELNOTECService.appContext);
        // Only an empty stored id triggers a new registration; an existing id is reused as is.
        if (regId.isEmpty()) {
            // Start the registration task
            RegistrationTask registrationTask = new RegistrationTask(ELNOTECService.appContext);
            registrationTask.execute(null, null, null);
        }

        // Logs the id read before the task started, so on the registration path this prints an
        // empty token.
        AppLog.trace("GCM token: " + regId);

    }

    @Override
    public IBinder onBind(Intent intent) {

        return binder;

    }

    @Override
    public void onDestroy() {

        AppLog.warning("Service has been destroyed by OS!!!");

        // Persist region states before the service goes away
        RegionManager.getInstance().persistRegionStates();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        AppLog.info("ELNOTEC Service Started");

        // Must be assigned first: every static helper and the startup path below read appContext.
        appContext = this.getApplicationContext();

        Rollbar.init(appContext, "YOUR_ROLLBAR_ACCESS_TOKEN", "release");

        try {
            PreferenceManager.getDefaultSharedPreferences(appContext);


            // A null intent is what Android delivers when it recreates a START_STICKY service; an
            // intent with the BOOT extra set is handled the same way, by restoring options, icon
            // and activity from stored state instead of reading extras.
            if (intent == null || intent.getBooleanExtra("BOOT", false)) {
                AppLog.info("Service has been restarted by OS");

                // Restart the service on boot, or when OS is low on memory
                this.restartedByOs = true;
                ELNOTECService.activeService = this;

                AppLog.trace("Loading last engine configuration since no intent was passed");
                EngineState.getInstance();
                EngineState.restoreEngineOptions();

                EngineState.getInstance();
                EngineState.restoreLastResource();

                EngineState.getInstance();
                EngineState.restoreLastActivity();

            } else {
                this.restartedByOs = false;

                // Read the engine options passed with the intent
                HashMap options = (HashMap) intent.getSerializableExtra("options_extra");
                // Falls back to -1 when the extra is missing, and that value is then stored as the
                // last resource.
                int notification_drawable = intent.getIntExtra("notification_drawable", -1);

                EngineState.getInstance();
                EngineState.applyEngineOptions(options);

                EngineState.getInstance();
                EngineState.setLastResource(notification_drawable);

                // In case client set a custom activity packagename for notifications
                String activityClassName = intent.getStringExtra("default_activity_class_name_extra");
                // When the caller passed no class name, the package's launch activity becomes the
                // notification target instead.
                if (activityClassName != null) {
                    AppLog.trace("Default package name for notifications set to: " + activityClassName);

                    EngineState.getInstance();
                    EngineState.setLastActivity(activityClassName);
                } else {
                    // Default to the main activity
                    String className = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName()).getComponent().getClassName();
                    AppLog.trace("Default package name for notifications: " + className);

                    EngineState.getInstance();
                    EngineState.setLastActivity(className);
                }
            }

            // Attaches the device id, the registration alias and the application id to Rollbar
            // reports.
            Rollbar.setPersonData(EngineState.deviceId, RegistrationManager.getInstance().alias, EngineState.applicationId);

            // Startup waits 1000 ms when deviceId still equals "UNKNOWN" and runs immediately
            // otherwise, for example deviceId "UNKNOWN" gives delay 1000 and StartupTask runs one
            // second later.
            int delay = 0;
            if (EngineState.deviceId.equals("UNKNOWN")) {
                delay = 1000;
            }
            // Handler() binds to the looper of the calling thread, so StartupTask runs on that
            // thread after the delay.
            new Handler().postDelayed(new StartupTask(this), delay);

        } catch (MissingApplicationIdException exception) {
            AppLog.info("Missing application id. Please view documentation about adding application id and retry.");
            // Without an application id the startup task is never posted, but the service still
            // asks to be restarted like on success.
            return START_STICKY;
        }

        // flag STICKY makes sure the OS restarts the service when it's under memory pressure
        return START_STICKY;
    }

}

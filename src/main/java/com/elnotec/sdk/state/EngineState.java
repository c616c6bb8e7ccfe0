package com.elnotec.sdk.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.external.ROXConsts;
import com.elnotec.system.exceptions.MissingApplicationIdException;
import com.elnotec.system.logging.AppLog;

import java.util.HashMap;

/**
 * SDK state is composed of
 * <p/>
 * - system state
 * - engine state
 * - feature set
 * <p/>
 * This class stores the current engine-specific state.
 */
public final class EngineState {
    /**
     * 24 hours × 60 minutes = 1440.
     */
    public static int cacheExpiryMinutes = 1440;
    public static int updateDistanceMeters = 4082;
    /**
     * Singleton instance
     */
    private static EngineState instance = null;
    /**
     * Package name of the host app
     */
    public static String packageName;
    /**
     * Bundle id of the host app
     */
    public static String bundleId;
    /**
     * Device identifier, 'UNKNOWN' until one is known.
     */
    public static String deviceId = "UNKNOWN";
    /**
     * Application id
     */
    public static String applicationId;
    public static String appVersion;
    public static boolean limitAdTracking = false;
    public static boolean muteBluetooth = false;
    public static boolean muteRequest = false;
    /**
     * Defaults until applyEngineOptions or restoreEngineOptions runs.
     */
    public static boolean locationActivated = true;
    public static boolean targetingLimited = false;
    public static boolean localNotificationsEnabled = true;
    public static int lastResource;
    public static String lastActivity;
    static boolean deviceIdFetched = false;
    /**
     * One-shot flag, cleared when consumed.
     */
    private static boolean locationReportRequested = false;

    /**
     * Set up the ROX engine settings, including the application ID, package name, and app version.
     *
     * @throws MissingApplicationIdException
     */
    protected EngineState() throws MissingApplicationIdException {
        final long startTime = System.currentTimeMillis();
        // The id stored by an earlier run is available at once. The background thread may
        // overwrite it later, so the trace below can show the stored value or "UNKNOWN".
        deviceId = PreferenceManager.getDefaultSharedPreferences(ELNOTECService.appContext).getString("device_id", "UNKNOWN");
        // Started before the application id check, so a construction that then throws has still
        // started a thread. Each retry starts another one.
        new DeviceIdThread(startTime).start();
        AppLog.trace("Device id: " + deviceId);
        // attempt to load application id from preferences, otherwise read it from the manifest.
        Context context = ELNOTECService.appContext;
        // A stored id takes precedence over the manifest value.
        String storedApplicationId = PreferenceManager.getDefaultSharedPreferences(context).getString("ELNOTEC_APPLICATION_ID", null);

        if (storedApplicationId != null) {
            AppLog.info("Retrieved stored application id: " + storedApplicationId);
            applicationId = storedApplicationId;
        } else {
            String manifestApplicationId = readManifestSetting(context, "ELNOTEC_APPLICATION_ID");
            if (manifestApplicationId == null) {
                AppLog.info("No application id found in manifest. Cannot start ELNOTEC Engine!");
                AppLog.info("Please add ELNOTEC_APPLICATION_ID metadata to your application tag.");
                // getInstance leaves the instance null on this path, so the next call retries
                // construction.
                throw new MissingApplicationIdException();
            } else {
                AppLog.info("Using manifest application id: " + manifestApplicationId);
                applicationId = manifestApplicationId;
            }
        }
        // finally, set the package name for the parent app to be the context package name (e.g., com.my_app)
        bundleId = packageName = ELNOTECService.appContext.getPackageName();
        // set app version
        try {
            // On failure appVersion keeps its previous value, null on first run.
            appVersion = ELNOTECService.appContext.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.error("Couldn't identify pacakage version", e);
        }
    }

    /**
     * Obtain singleton, creating it if necessary.
     *
     * @return engine state singleton instance
     */
    public static EngineState getInstance() throws MissingApplicationIdException {
        if (instance == null) {
            // instance is assigned only after the constructor returns without throwing.
            instance = new EngineState();
        }
        return instance;
    }

    /**
     * Attempt to load a setting (the application id, the server URLs) from application metadata.
     *
     * @param context application context
     * @param key     meta-data name
     * @return value read from the application metadata, or null if missing
     */
    public static String readManifestSetting(Context context, String key) {
        String result = null;
        try {
            // extract application id from metadata
            String packageName = context.getPackageName();
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            // metaData is null when the app declares no meta-data. The NullPointerException below
            // catches that and the method returns null.
            result = metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.error("Failed to load meta-data, NameNotFound", e);
        } catch (NullPointerException e) {
            AppLog.error("Failed to load meta-data, NullPointer", e);
        }
        return result;
    }

    public static void setLastResource(int lastResource) {
        EngineState.lastResource = lastResource;
        // commit() writes synchronously before returning.
        PreferenceManager.getDefaultSharedPreferences(ELNOTECService.appContext).edit()
                .putInt("last_resource", lastResource).commit();
    }

    public static void setLastActivity(String lastActivity) {
        EngineState.lastActivity = lastActivity;
        PreferenceManager.getDefaultSharedPreferences(ELNOTECService.appContext).edit()
                .putString("last_activity", lastActivity).commit();
    }

    /**
     * Apply user-specified engine options and save them to the app preferences.
     *
     * @param options user-specified engine options
     */
    public static void applyEngineOptions(HashMap options) {
        // Null options reset all three flags to their defaults and still persist them.
        if (options != null) {
            com.elnotec.system.classes.OptionsParser engineOptionsParser = new com.elnotec.system.classes.OptionsParser(options);
            muteBluetooth = (Boolean) engineOptionsParser.getOption(ROXConsts.muteBluetoothAlert, false);
            muteRequest = (Boolean) engineOptionsParser.getOption(ROXConsts.muteRequestAlerts, false);
            // The option is stored negated: startLocationDeactivated true means locationActivated
            // false.
            locationActivated = !(Boolean) engineOptionsParser.getOption(ROXConsts.startLocationDeactivated, false);
        } else {
            // enforce defaults
            muteRequest = false;
            muteBluetooth = false;
            locationActivated = true;
        }
        // The options count as applied whether or not any were given.
        targetingLimited = false;
        localNotificationsEnabled = true;
        // save these options into app preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ELNOTECService.appContext);
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putBoolean(ROXConsts.muteBluetoothAlert, muteBluetooth);
        preferenceEditor.putBoolean(ROXConsts.muteRequestAlerts, muteRequest);
        // Stored under the "deactivated" key, so it is negated again. restoreEngineOptions
        // reverses this.
        preferenceEditor.putBoolean(ROXConsts.startLocationDeactivated, !locationActivated);
        preferenceEditor.commit();
    }

    /**
     * Restore engine options from persisted state.
     */
    public static void restoreEngineOptions() {
        // check for and restore engine options
        muteBluetooth = PreferenceManager.getDefaultSharedPreferences(ELNOTECService.appContext).getBoolean(ROXConsts.muteBluetoothAlert, false);
        muteRequest = PreferenceManager.getDefaultSharedPreferences(ELNOTECService.appContext).getBoolean(ROXConsts.muteRequestAlerts, false);
        // With nothing stored, the default false gives locationActivated = true.
        locationActivated = !PreferenceManager.getDefaultSharedPreferences(ELNOTECService.appContext).getBoolean(ROXConsts.startLocationDeactivated, false);
        AppLog.info("Loaded engine options mute bluetooth: " + muteBluetooth + " mute request: " + muteRequest + " location activated: " + locationActivated);
    }

    public static void restoreLastResource() {
        // 0 if no resource was ever saved.
        lastResource = PreferenceManager.getDefaultSharedPreferences(ELNOTECService.appContext).getInt("last_resource", 0);
        AppLog.info("Loaded last notification resource: " + lastResource);
    }

    public static void restoreLastActivity() {
        lastActivity = PreferenceManager.getDefaultSharedPreferences(ELNOTECService.appContext).getString("last_activity", null);
        AppLog.info("Loaded last default activity name: " + lastActivity);
    }

    public static void requestLocationReport() {
        locationReportRequested = true;
    }

    /**
     * Returns true at most once per requestLocationReport call, then resets.
     */
    public static boolean consumeLocationReportRequest() {
        boolean result = locationReportRequested;
        locationReportRequested = false;
        return result;
    }
}

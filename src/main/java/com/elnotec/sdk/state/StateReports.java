package com.elnotec.sdk.state;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.elnotec.sdk.ELNOTECService;
import com.elnotec.system.ble.BleScanner;
import com.elnotec.system.exceptions.BleNotAvailableException;
import com.elnotec.system.logging.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Produces device and application state reports as JSON.
 * <p/>
 * - device state: attributes of the device (battery, bluetooth state)
 * - application state: attributes of the app (location, ranging, bundle)
 */
public final class StateReports {
    /**
     * Device-level state based on device and/or battery state.
     *
     * @return device state JSON
     */
    public static JSONObject getDeviceState() {
        JSONObject deviceState = new JSONObject();
        try {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // A null receiver returns the current sticky battery intent without registering
            // anything.
            Intent batteryStatus = ELNOTECService.appContext.registerReceiver(null, ifilter);
            // This is the raw level, not divided by EXTRA_SCALE, and -1 if the extra is absent.
            deviceState.putOpt("battery_level", batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1));
            try {
                // When Bluetooth is not available, the exception below reports bluetooth_on as 0
                // instead of failing the report.
                BleScanner.getInstance();
                deviceState.putOpt("bluetooth_on", BleScanner.isBluetoothReady() ? 1 : 0);
            } catch (BleNotAvailableException e) {
                deviceState.putOpt("bluetooth_on", 0);
            }
            // limitAdTracking stays false until the device-id thread succeeds, so this reports
            // true before then.
            deviceState.putOpt("tracking_enabled", !EngineState.limitAdTracking);
        } catch (JSONException e) {
            AppLog.error("Couldn't assemble device state JSON", e);
        }
        return deviceState;
    }

    /**
     * Application state is specific to the app within the device.
     *
     * @return application state JSON
     */
    public static JSONObject getApplicationState() {
        JSONObject applicationState = new JSONObject();
        try {
            // These are fixed values, not read from the device.
            applicationState.putOpt("location_authorized", 3);
            applicationState.putOpt("local_notifications_enabled", true);
            applicationState.putOpt("ranging", BleScanner.fastMode);
            applicationState.putOpt("bundle_id", EngineState.bundleId);
            // If appVersion is null, putOpt leaves "bundle_version" out.
            applicationState.putOpt("bundle_version", EngineState.appVersion);
        } catch (JSONException e) {
            AppLog.error("Couldn't assemble application state JSON", e);
        }
        return applicationState;
    }
}

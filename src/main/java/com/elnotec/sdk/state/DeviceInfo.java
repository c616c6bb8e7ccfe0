package com.elnotec.sdk.state;

import com.elnotec.system.logging.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device info that is sent up to the server
 */
public final class DeviceInfo {
    /**
     * Not included in toJson.
     */
    public static String macAddress;
    public static String systemName;
    public static String osVersion;
    public static String deviceType;
    /**
     * Model number
     */
    public static String deviceModel;
    public static String carrierName;

    /**
     * Create JSON of device details.
     *
     * @return Json version of device details
     */
    public static JSONObject toJson() {
        JSONObject info = new JSONObject();
        try {
            // putOpt skips null values, so unset fields are omitted from the JSON rather than sent
            // as null.
            info.putOpt("system_name", systemName);
            info.putOpt("os_version", osVersion);
            info.putOpt("device_type", deviceType);
            info.putOpt("device_model", deviceModel);
            info.putOpt("carrier_name", carrierName);
        } catch (JSONException e) {
            // On failure, the fields added so far are still returned.
            AppLog.error("Couldn't create device info dictionary, json exception", e);
        }
        return info;
    }
}

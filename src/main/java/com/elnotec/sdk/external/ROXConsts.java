/*
 * Holds shared string keys: names of alert flags, local broadcast actions, and Intent extras for
 * beacon and georegion events.
 */
package com.elnotec.sdk.external;

public class ROXConsts {
    // Alerts
    public static String muteBluetoothAlert = "mute_bluetooth_alert";
    public static String muteRequestAlerts = "mute_request_alerts";
    public static String startLocationDeactivated = "start_location_deactivated";

    // Internal Notifications
    public static String deviceStateAction = "com.elnotec.device_state";
    public static String aliasSuccessAction = "com.elnotec.alias_success";
    public static String aliasFailureAction = "com.elnotec.alias_failure";

    // Extras
    public static String beaconIdExtra = "beacon_id";
    public static String beaconNameExtra = "beacon_name";
    public static String beaconTagsExtra = "beacon_tags";
    public static String proximityValueExtra = "proximity_value";
    public static String proximityStringExtra = "proximity_string";

    public static String georegionIdExtra = "georegion_id";
    public static String georegionLatExtra = "georegion_lat";
    public static String georegionLonExtra = "georegion_lon";
    public static String georegionRadiusExtra = "georegion_radius";
    public static String georegionNameExtra = "georegion_name";
    public static String georegionTagsExtra = "georegion_tags";
}

/*
 * Wraps a BLE sighting, or a uuid/major/minor pair read from JSON, and gives it a key of the form
 * UUID_MAJOR_MINOR that is used to match registered beacons.
 */
package com.elnotec.sdk.beacons;

import com.elnotec.system.ble.BeaconSighting;

import org.json.JSONException;
import org.json.JSONObject;

public final class RangedBeacon extends BeaconSighting implements BeaconIdentifier {

    private String cachedKey;

    public RangedBeacon(BeaconSighting sighting) {
        super(sighting);
    }

    public RangedBeacon(JSONObject json) throws JSONException {
        super(json.getString("uuid"), json.getInt("major"), json.getInt("minor"));
    }

    @Override
    public final String getKey() {
        if(cachedKey == null) {
            cachedKey = uuid + "_" + major + "_" + minor;
        }

        // The cache holds the mixed-case text, so the upper-casing runs on every call.
        return cachedKey.toUpperCase();
    }
}

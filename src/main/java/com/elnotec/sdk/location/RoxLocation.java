/*
 * Extends Android's Location by copying a given fix and adds a JSON form. The JSON holds position,
 * altitude, speed, horizontal accuracy and bearing, plus a current timestamp, the fix age in
 * seconds and a loc_config object with the EngineState location flag.
 */
package com.elnotec.sdk.location;

import android.location.Location;

import com.elnotec.sdk.state.EngineState;
import com.elnotec.system.utils.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RoxLocation extends Location {

    public RoxLocation(Location location) {
        super(location);
    }

    public final JSONObject toJson()
            throws JSONException
    {
        JSONObject locObject = new JSONObject();

        locObject.putOpt("lat", this.getLatitude());
        locObject.putOpt("lon", this.getLongitude());
        locObject.putOpt("alt", this.getAltitude());
        locObject.putOpt("speed", this.getSpeed());
        locObject.putOpt("h_accuracy", this.getAccuracy());
        locObject.putOpt("ts", TimeUtils.currentTimestamp());
        // Fix time minus the current time, divided into seconds as a float. A fix taken 5000 ms
        // ago gives -5.0.
        locObject.putOpt("age", (this.getTime() - System.currentTimeMillis())/1000.0F);
        locObject.putOpt("bearing", this.getBearing());

        JSONObject locConfigObject = new JSONObject();
        // auth_state mirrors EngineState.locationActivated at serialization time, and slc_state is
        // always false.
        locConfigObject.putOpt("auth_state", EngineState.locationActivated);
        locConfigObject.putOpt("slc_state", false);

        locObject.putOpt("loc_config", locConfigObject);

        return locObject;
    }
}

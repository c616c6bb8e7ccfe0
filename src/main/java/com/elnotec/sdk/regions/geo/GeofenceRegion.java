/*
 * Turns a server JSON record into a geo region holding one Android circular geofence that fires on
 * both enter and exit and never expires, keyed by the region id. getState hands out an action
 * source tagged "geofence" for action handling, and toJson flattens the fields back out for debug
 * output.
 */
package com.elnotec.sdk.regions.geo;

import com.google.android.gms.location.Geofence;
import com.elnotec.sdk.actions.ActionSource;
import com.elnotec.sdk.actions.Trigger;
import com.elnotec.system.clapis.Region;
import com.elnotec.system.clapis.RegionType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GeofenceRegion extends Region implements Trigger {
    private JSONArray tags;
    private String name;
    public List geofences;
    private double latitude;
    private double longitude;
    private float radius;
    private ActionSource actionSource;

    /**
     * Constructor from server JSON data.
     *
     * @param payload parsed JSON message
     * @throws JSONException json exception
     */
    public GeofenceRegion(JSONObject payload) throws JSONException {
        regionType = RegionType.GEO;

        // Without "location", latitude, longitude and radius keep their default of zero and the
        // geofence is built from those; with it, each of lat, lon and radius is required.
        JSONObject location = payload.optJSONObject("location");
        if (location != null) {
            latitude = location.getDouble("lat");
            longitude = location.getDouble("lon");
            radius = (float) location.getDouble("radius");
        }

        // Name, tags and id are required: a missing one throws JSONException and construction
        // stops.
        name = payload.getString("name");
        tags = payload.getJSONArray("tags");
        // regionId must be set before the action source and the geofence request id are built, as
        // both take it.
        regionId = payload.getString("id");
        actionSource = new ActionSource(regionId, "geofence");
        Geofence geofence = new Geofence.Builder().setRequestId(regionId).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)

                .setCircularRegion(latitude, longitude, radius).setExpirationDuration(Geofence.NEVER_EXPIRE)

                .build();
        List list = new ArrayList<>();
        list.add(geofence);
        geofences = list;
    }

    /**
     * Format for debug output.
     *
     * @return dump of all fields
     */
    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject payload = new JSONObject();
        payload.putOpt("id", regionId);
        payload.putOpt("lat", latitude);
        payload.putOpt("lon", longitude);
        payload.putOpt("radius", radius);
        payload.putOpt("tags", tags);
        payload.putOpt("name", name);
        return payload;
    }

    @Override
    public final ActionSource getState() {
        return actionSource;
    }
}

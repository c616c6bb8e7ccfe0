/*
 * Holds two public strings and turns them into, and back from, a JSON object keyed id and type.
 */
package com.elnotec.sdk.actions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What fired an action: the trigger's id and type ("beacon" or "geofence"). It is logged with
 * action events, posted with webhooks and carried through message notifications as JSON.
 */
public class ActionSource {
    public String triggerId;
    public String triggerType;

    public ActionSource(String triggerId, String triggerType) {
        this.triggerId = triggerId;
        this.triggerType = triggerType;
    }

    /**
     * Reads back what toJson wrote.
     */
    public ActionSource(JSONObject json) {
        // optString with a null fallback leaves a field null when its key is missing.
        this(json.optString("id", null), json.optString("type", null));
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // putOpt skips null values, so a null field is left out of the JSON and reads back as
        // null.
        json.putOpt("id", triggerId);
        json.putOpt("type", triggerType);
        return json;
    }
}

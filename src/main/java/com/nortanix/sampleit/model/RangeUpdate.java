/*
 * Holds the id and name of an update entry parsed from JSON. parseFirst reads a JSON array string
 * and builds an instance from its first element only. fromJson uses optString, so missing keys
 * become empty strings instead of errors.
 */
package com.nortanix.sampleit.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RangeUpdate {

    private String id;
    private String name;

    public static RangeUpdate parseFirst(String jsonStr) {
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            // An empty array gives null, and so does a string that fails to parse, after its stack
            // trace is printed.
            if (0 < jsonArray.length()) {
                return fromJson(jsonArray.getJSONObject(0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static RangeUpdate fromJson(JSONObject jsonObject) {
        RangeUpdate update = new RangeUpdate();
        update.id = jsonObject.optString("id");
        update.name = jsonObject.optString("name");
        return update;
    }

    public String getId() {
        return this.id;
    }
}

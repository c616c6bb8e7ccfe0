/*
 * Turns a configured beacon's JSON into a Trigger. The constructor reads id, name, monitoring
 * mode, the iBeacon identity and the tag strings, then builds an ActionSource from the id with
 * type "beacon", which getState returns. toJson and toRangingJson write out id, name, tags and the
 * proximity of whatever RangedBeacon is in ibeacon at call time, so code that replaces ibeacon
 * changes the proximity reported.
 */
package com.elnotec.sdk.beacons;

import com.elnotec.sdk.actions.ActionSource;
import com.elnotec.sdk.actions.Trigger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Beacon implements Trigger {

    /**
     * Only the constructor fills this list, keeping the order of the JSON array.
     */
    private List tags = new ArrayList();
    public RangedBeacon ibeacon;
    public String id;
    private ActionSource actionSource;
    private String name;
    private String monitoring;
    @Override
    public final ActionSource getState()
    {
        return actionSource;
    }

    /**
     * Each getter throws JSONException on a missing key or wrong type, so no partly built Beacon
     * is returned.
     */
    public Beacon(JSONObject json) throws JSONException {
        id = json.getString("id");
        name = json.getString("name");
        monitoring = json.getString("monitoring");
        ibeacon = new RangedBeacon(json.getJSONObject("ibeacon"));

        JSONArray lTags = json.getJSONArray("tags");
        for (int i = 0; i < lTags.length(); i++) {
            tags.add(lTags.getString(i));
        }

        actionSource = new ActionSource(id, "beacon");
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        return toRangingJson();
    }

    public final JSONObject toRangingJson()
            throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("name", name);
        JSONArray listOfTags = new JSONArray();
        int i = 0;
        do
        {
            // The exit check runs before each add, so an empty tag list still writes an empty
            // "tags" array.
            if(i >= tags.size())
            {
                json.put("tags", listOfTags);
                json.put("proximity", ibeacon.getProximity());

                return json;
            }
            listOfTags.put(tags.get(i));
            i++;
        } while(true);
    }
}

package com.elnotec.sdk.logging;

import com.elnotec.system.clapis.BeaconRegion;
import com.elnotec.system.clapis.Region;

import org.json.JSONException;
import org.json.JSONObject;

/**
    Used by LogBatch for categorizing the recorded information.
  */
public final class RegionLog extends LogEntry {

    private Region region;

    /**
     * Default constructor
     * @param type String containing the event type.
     * @param region A specific region for this event type.
     */
    public RegionLog(String type, Region region) {
        super(type);
        this.region = region;
    }

    /**
     * Returns a region and all its parameters in a 
     * JSONObject
     * @return A JSONObject containing the region's data
     * @throws JSONException
     */
    public JSONObject toJson() throws JSONException {

        JSONObject json = new JSONObject();
        json.put("type", this.type);
        json.put("ts", this.timestamp);

        json.put("identifier", this.region.regionId);
        // regionType must be non-null; its name is lowercased with the default locale.
        json.put("region_type", this.region.regionType.toString().toLowerCase());

        // Only beacon regions get uuid, major and minor. A null major or minor is left out by
        // putOpt.
        if (this.region instanceof BeaconRegion) {
            json.put("uuid", ((BeaconRegion) this.region).uuid);
            json.putOpt("major", ((BeaconRegion) this.region).major);
            json.putOpt("minor", ((BeaconRegion) this.region).minor);
        }

        return json;
    }
}

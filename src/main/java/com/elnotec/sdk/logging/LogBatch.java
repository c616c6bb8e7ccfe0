package com.elnotec.sdk.logging;

import com.elnotec.sdk.actions.ActionSource;
import com.elnotec.sdk.location.LocationManager;
import com.elnotec.system.clapis.Region;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * A log batch collects beacon detections, region transitions and
 * action events.
 * 
 * The LogManager keeps a list of batches that haven't been uploaded
 * yet. When they're uploaded, they're removed from the log.
 * 
 */
public final class LogBatch {

    /**
     * Beacon log entries, keyed by region id.
     */
	public HashMap beacons = new HashMap();

	public HashMap beaconLocations = new HashMap();

	private List regionEvents = new ArrayList();
	private List actionEvents = new ArrayList();

	public boolean uploaded = false;
	
	/**
     * createdAt is set to the number of milliseconds after "the epoch".
     */
	public long createdAt = System.currentTimeMillis();

	/**
	 * Returns the last beacon in the list.
	 * @param beacons list of all beacons
	 * @return the last beacon
	 */
    public static BeaconLogEntry last(List beacons) {
        // Throws on an empty list, so callers must pass at least one entry.
        return (BeaconLogEntry)beacons.get(beacons.size() -1);
    }

    /**
     * Serializes the beacon entries, keyed by region id, together with
     * the current location.
     * 
     * @return The beacon data.
     * @throws JSONException 
     */
    final JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();

        // Each value must be an ArrayList of BeaconLogEntry and each key a String, or the casts
        // below throw ClassCastException. An empty map gives an empty object.
        for (Object key : beacons.keySet()) {
        	JSONArray values = new JSONArray();
        	for (Object entry : (ArrayList)beacons.get(key)) {
                JSONObject entryJson = new JSONObject();
                BeaconLogEntry logEntry = (BeaconLogEntry)entry;

                entryJson.put("t", logEntry.limit);
                entryJson.put("p", logEntry.proximity.ordinal());
                entryJson.put("pc", logEntry.count);
                entryJson.put("st", logEntry.firstSeen);
                entryJson.put("et", logEntry.lastSeen);
                // dt and uc are always written as zero.
                entryJson.put("dt", 0);
                entryJson.put("uc", 0);

                values.put(entryJson);
            }

        	JSONObject beaconDict = new JSONObject();
            beaconDict.put("proximity_data", values);
            // The location is the one current at serialization, not at detection. It is fetched
            // again for each region.
            beaconDict.put("location", LocationManager.getInstance().getLocationJson());

            result.put((String)key, beaconDict);

        }

        return result;
    }	

    /**
     * 
     * @param type The TYPE value.
     * @param region The specific region.
     */
	public final void addRegionEvent(String type, Region region) {
        RegionLog event = new RegionLog(type, region);
        regionEvents.add(event);
	}
	
	/**
     * 
     * @param type The TYPE value.
     * @param actionId The action id.
     * @param trigger What fired the action.
     */
	public final void addActionEvent(String type, String actionId, ActionSource trigger) {
        ActionLog event = new ActionLog(type, actionId, trigger);
        actionEvents.add(event);
	}

    /**
     * Get the region events in json.
     * @return The events.
     * @throws JSONException
     */
	final JSONArray regionEventsToJson() throws JSONException {
        JSONArray list = new JSONArray();

        // Events serialize in the order they were added, and an empty list gives an empty array.
        for (Object event : regionEvents) {
            RegionLog regionEvent = (RegionLog)event;
            list.put(regionEvent.toJson());
        }

        return list;
    }

    /**
     * Get the action events in json.
     * @return The events.
     * @throws JSONException
     */
    final JSONArray actionEventsToJson() throws JSONException {
        JSONArray list = new JSONArray();

        for (Object event : actionEvents) {
        	ActionLog actionEvent = (ActionLog)event;
            list.put(actionEvent.toJson());
        }

        return list;
    }
}

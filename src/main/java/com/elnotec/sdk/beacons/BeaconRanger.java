/*
 * Handles BLE ranging callbacks and decides how long background ranging goes on. onBeaconsRanged
 * passes each non-empty batch to handleRangedBeacons. That method runs processBeacons, which logs
 * every sighting into LogManager's current batch, maps sightings to beacons known to
 * BeaconRegistry, broadcasts them locally and notifies ActionManager. It then moves the sleepUntil
 * deadline and restarts RegionManager monitoring. While the app is in the background,
 * onBeaconsRanged stops monitoring once sleepUntil has passed. The singleton's fields carry this
 * timing state from one callback to the next.
 */
package com.elnotec.sdk.beacons;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.actions.ActionManager;
import com.elnotec.sdk.api.NearbyManager;
import com.elnotec.sdk.location.LocationManager;
import com.elnotec.sdk.location.RoxLocation;
import com.elnotec.sdk.logging.BeaconLogEntry;
import com.elnotec.sdk.logging.LogBatch;
import com.elnotec.sdk.logging.LogManager;
import com.elnotec.system.ble.BeaconSighting;
import com.elnotec.system.ble.RangingListener;
import com.elnotec.system.clapis.RegionManager;
import com.elnotec.system.exceptions.BleNotAvailableException;
import com.elnotec.system.logging.AppLog;
import com.elnotec.system.utils.ForegroundChecker;
import com.elnotec.system.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BeaconRanger implements RangingListener {

    public static BeaconRanger instance = null;

    /**
     * True until the first non-empty batch, which is reported raw to NearbyManager and gets a
     * 180-second deadline.
     */
    public boolean initialRanging = true;
    /**
     * This class only ever clears it. When it is true, the next non-empty batch moves the deadline
     * and restarts monitoring even with the app in the background.
     */
    boolean rangeRequested = false;
    /**
     * Epoch milliseconds after which background ranging stops. It starts 10 seconds after
     * construction and is compared with currentTimeMillis in onBeaconsRanged.
     */
    double sleepUntil = 1000 * 10 + System.currentTimeMillis();

    private BroadcastReceiver screenReceiver = new ScreenOnReceiver(this);

    /**
     * Registers a screen-on receiver on ELNOTECService.appContext, so that context must be set
     * before the first getInstance.
     */
    protected BeaconRanger() {
        super();
        IntentFilter screenReceiverFilter = new IntentFilter("android.intent.action.SCREEN_ON");
        screenReceiverFilter.addAction("android.intent.action.SCREEN_ON");
        ELNOTECService.appContext.registerReceiver(screenReceiver, screenReceiverFilter);
    }

    public static BeaconRanger getInstance() {
        if(instance == null) {
            instance = new BeaconRanger();
        }

        return instance;
    }

    /**
     * Beacons are serialized in list order into one JSON array string under the extra
     * "ranging_data". A beacon whose JSON fails is logged and left out, so the array can be
     * shorter than the list. An empty list still sends "[]".
     */
    private static void broadcastRangeUpdate(ArrayList rangedBeacons) {
        JSONArray rangePayload = new JSONArray();

        Iterator beaconIterator = rangedBeacons.iterator();
        while (beaconIterator.hasNext()) {
            Beacon beacon = (Beacon) beaconIterator.next();

            try {
                JSONObject beaconJson = beacon.toRangingJson();
                rangePayload.put(beaconJson);
            } catch (JSONException e) {
                AppLog.error("Couldn't create JSON object from elnotec beacon for ranging update", e);
            }
        }

        Intent notificationIntent = new Intent("com.elnotec.sdk.beacon_range_updated");
        notificationIntent.putExtra("ranging_data", rangePayload.toString());

        LocalBroadcastManager.getInstance(ELNOTECService.appContext).sendBroadcast(notificationIntent);
    }

    /**
     * A BleNotAvailableException is logged at info level and swallowed, so callers can't tell
     * whether monitoring started.
     */
    public static void startRanging() {
        try {
            RegionManager.getInstance();
            RegionManager.startMonitoring();
        } catch (BleNotAvailableException e) {
            AppLog.info("Couldn't start ranging " + e.getLocalizedMessage());
        }
    }

    private void handleRangedBeacons(Collection rangedSightings) {
        Iterator sightingIterator = rangedSightings.iterator();
        while(sightingIterator.hasNext()) {
            BeaconSighting sight = (BeaconSighting) sightingIterator.next();

            AppLog.debug("Ranged beacon: " + sight.describe());
        }

        boolean foundNearbyBeacon = false;
        // processBeacons also does the logging, the local broadcast and the ActionManager
        // proximity calls, once per batch.
        ArrayList translatedRanges = processBeacons(rangedSightings);

        Iterator beaconIterator = translatedRanges.iterator();
        // Stops at the first beacon for which ActionManager reports a proximity match. With no
        // registered beacons the flag stays false.
        while(beaconIterator.hasNext()) {
            Beacon beacon = (Beacon) beaconIterator.next();
            ActionManager manager = ActionManager.getInstance();
            foundNearbyBeacon = manager.hasProximityMatch(beacon);
            if(foundNearbyBeacon) {
                break;
            }
        }

        // The first batch gets a 180-second deadline. The block below can shorten it: if the app
        // is in the foreground or ranging was requested and no proximity match was found, the
        // deadline becomes now + 10 s.
        if(initialRanging) {
            sleepUntil = System.currentTimeMillis() + 1000 * 180;
            initialRanging = false;
            reportRangedBeacons(rangedSightings);
        }

        // Extends the ranging window: long after a proximity event, short otherwise
        if(rangeRequested || ForegroundChecker.isAppInForeground()) {
            if (foundNearbyBeacon) {
                AppLog.trace("Proximity event found, adding 180000 to ranging sleep");
                sleepUntil = System.currentTimeMillis() + 1000 * 180;
            } else {
                AppLog.trace("Proximity event not found, adding 10000 to ranging sleep");
                if(rangeRequested || ForegroundChecker.isAppInForeground()) {
                    sleepUntil = System.currentTimeMillis() + 1000 * 10;
                }
            }
            // Cleared so that one request extends ranging for one batch only.
            rangeRequested = false;

            // Runs only in this branch. In the background with no request, monitoring isn't
            // restarted and only the deadline check in onBeaconsRanged applies.
            startRanging();
        }
    }

    /**
     * For each sighting, records it in the current log batch under the RangedBeacon key and stores
     * the current location for that key. It flushes the batch once it is older than ten minutes
     * and, when BeaconRegistry knows the key, collects the registered Beacon and notifies
     * ActionManager. The collected beacons are broadcast once after the loop and returned.
     */
    private static ArrayList processBeacons(Collection rangedSightings) {
        ArrayList rangedBeacons = new ArrayList();

        Iterator sightingIterator = rangedSightings.iterator();
        while(sightingIterator.hasNext()) {
            BeaconSighting sighting = (BeaconSighting) sightingIterator.next();

            RangedBeacon rBeacon = new RangedBeacon(sighting);

            // Update logs
            LogManager logMan = LogManager.getInstance();

            RoxLocation loc = LocationManager.getInstance().getCurrentLocation();
            LogBatch batch = logMan.getCurrentBatch();

            // Creates the entry list for a key on its first sighting, so the lookup below never
            // gets null.
            if(batch.beacons.get(rBeacon.getKey()) == null)
            {
                batch.beacons.put(rBeacon.getKey(), new ArrayList());
            }

            List beaconBatch = (List) batch.beacons.get(rBeacon.getKey());
            // A new entry is added when the list is empty or the proximity differs from the last
            // entry. Otherwise the last entry's count and lastSeen are updated. For example,
            // proximities 2, 2, 3 give two entries, and the first is updated once by the second
            // sighting.
            boolean shouldTakeNew = beaconBatch.size() == 0;

            if(!shouldTakeNew) {
                BeaconLogEntry lastEntry = LogBatch.last(beaconBatch);
                if(lastEntry.proximity != rBeacon.getProximity()) {
                    shouldTakeNew = true;
                }
            }

            if(shouldTakeNew) {
                beaconBatch.add(new BeaconLogEntry(rBeacon));
            }
            else
            {
                // update old one
                BeaconLogEntry oldEntry = LogBatch.last(beaconBatch);
                oldEntry.count++;
                oldEntry.lastSeen = TimeUtils.currentTimestamp();
            }

            // getCurrentLocation can return null, and whatever it returned is what gets stored for
            // this key.
            batch.beaconLocations.put(rBeacon.getKey(), loc);

            // 600000 ms after the batch's createdAt. A batch created at t=0 is flushed on the
            // first sighting after t=600000, and the check repeats for every sighting in the loop.
            boolean shouldFlush = batch.createdAt + 1000 * 60 * 10 < System.currentTimeMillis();

            if(shouldFlush) {
                batch.uploaded = true;
            }

            if(shouldFlush) {
                logMan.flush();
            }

            AppLog.debug("Ranged " + rBeacon.uuid + "," + rBeacon.major + "," + rBeacon.minor);
            // The lookup ignores case in the key. An unregistered sighting is still logged but
            // yields no Beacon, broadcast entry or action.
            Beacon registeredBeacon = BeaconRegistry.getInstance().findByIdentifier(rBeacon);
            if(registeredBeacon != null) {
                // Overwrites the registered beacon's reading, so toRangingJson reports the proximity
                // from this sighting.
                registeredBeacon.ibeacon = new RangedBeacon(sighting);
                rangedBeacons.add(registeredBeacon);

                ActionManager man = ActionManager.getInstance();
                man.onProximityChanged(registeredBeacon);
            }

        }

        // Sent even when no sighting matched, as an empty array.
        broadcastRangeUpdate(rangedBeacons);
        return rangedBeacons;
    }

    /**
     * Builds one object per sighting: id {uuid, major, minor}, rssi, accuracy and proximity. A
     * JSONException ends the loop, so only the sightings before the failing one are kept. That
     * partial array is still passed to NearbyManager with the current location, which may be null.
     */
    private static void reportRangedBeacons(Collection rangedSightings) {
        JSONArray sightings = new JSONArray();
        try {
            Iterator sightingIterator = rangedSightings.iterator();
            while(sightingIterator.hasNext()) {
                BeaconSighting sighting = (BeaconSighting) sightingIterator.next();
                RangedBeacon beacon = new RangedBeacon(sighting);

                JSONObject sightingJson = new JSONObject();
                JSONObject identifier = new JSONObject();
                identifier.put("uuid", beacon.uuid);
                identifier.put("major", beacon.major);
                identifier.put("minor", beacon.minor);
                sightingJson.put("id", identifier);
                sightingJson.put("rssi", beacon.rssi);
                sightingJson.put("accuracy", beacon.accuracy);
                sightingJson.put("proximity", beacon.proximity);
                sightings.put(sightingJson);
            }
        } catch(JSONException ex) {
            AppLog.error("Couldn't create ranged beacon json", ex);
        }
        NearbyManager.getInstance().onBeaconsRanged(LocationManager.getInstance().getCurrentLocation(), sightings);
    }

    @Override
    public final void onBeaconsRanged(Collection rangedSightings) {
        // An empty batch skips handling but still reaches the deadline check below, which is how
        // ranging stops when nothing is seen.
        if(rangedSightings.size() == 0) {
            AppLog.trace("No beacons ranged");
        } else {
            AppLog.trace(rangedSightings.size() + " beacon ranged");
            handleRangedBeacons(rangedSightings);
        }

        // Ranging is never stopped here while the app is in the foreground. In the background it
        // stops on the first callback after sleepUntil, for example 10 seconds after construction
        // if no beacons ever arrive.
        if (!ForegroundChecker.isAppInForeground()) {
            if (System.currentTimeMillis() > sleepUntil) {
                AppLog.trace("Ranging sleep date hit");
                try {
                    RegionManager.getInstance();
                    RegionManager.stopMonitoring();
                } catch (BleNotAvailableException e) {
                    AppLog.info("Couldn't stop ranging " + e.getLocalizedMessage());
                }
            } else {
                AppLog.trace("Background ranging will sleep in " + (sleepUntil - System.currentTimeMillis())/1000.0 + " seconds");
            }
        }
    }
}

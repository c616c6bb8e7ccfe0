/*
 * Holds the process-wide list of configured Beacons and finds them by iBeacon key or by id. Each
 * public method takes a busy-wait flag through acquireLock before touching the list and clears it
 * when done. Because the check and set of the flag run inside a synchronized method, only one of
 * these methods works on the list at a time. loadBeacons adds each parsed beacon whose id is not
 * yet present and returns the list itself.
 */
package com.elnotec.sdk.beacons;

import com.elnotec.system.logging.AppLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BeaconRegistry {
    private static BeaconRegistry instance = null;
    /**
     * loadBeacons never adds an id that is already present, and nothing here removes entries.
     */
    private List beacons = new ArrayList();
    /**
     * volatile, so a release written by one thread is seen by a thread waiting in acquireLock.
     */
    private volatile boolean locked = false;

    protected BeaconRegistry() {

    }

    public static BeaconRegistry getInstance() {
        if (instance == null) {
            instance = new BeaconRegistry();
        }

        return instance;
    }

    // Spins until the beacon list is free, then takes it; one thread at a time checks and sets
    private synchronized void acquireLock() {
        // Polls every 100 ms. An interrupt is printed and the wait continues.
        while (locked)
        {
            AppLog.debug("Beacon list locked!  Waiting...");

            try {
                Thread.sleep(100L);
            }
            catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }

        locked = true;
    }

    public final Beacon findByIdentifier(BeaconIdentifier identifier)
    {
        Beacon toRet = null;
        acquireLock();

        Iterator beaconIterator = beacons.iterator();
        while (beaconIterator.hasNext()) {
            Beacon beacon = (Beacon) beaconIterator.next();

            // Matches on the uppercase uuid_major_minor key, ignoring case. The first match in
            // load order wins.
            if (beacon.ibeacon.getKey().equalsIgnoreCase(identifier.getKey()) == true) {
                toRet = beacon;
                break;
            }
        }

        // The release is a plain write outside the synchronized method, so a waiting thread sees
        // it on its next poll.
        locked = false;
        return toRet;
    }

    public final Beacon findById(String beaconId) {
        Beacon toRet = null;
        acquireLock();
        Iterator beaconIterator = beacons.iterator();
        while (beaconIterator.hasNext()) {
            Beacon beacon = (Beacon) beaconIterator.next();
            if(beacon.id.equals(beaconId)) {
                toRet = beacon;
                break;
            }
        }

        locked = false;
        return toRet;
    }

    public final List loadBeacons(JSONArray beaconJson) {
        acquireLock();

        // An element that fails to parse is logged and skipped, and the rest still load. Repeated
        // ids in one array keep the first occurrence.
        for (int i = 0; i < beaconJson.length(); i++) {
            try {
                JSONObject beaconMap = beaconJson.getJSONObject(i);
                Beacon beacon = new Beacon(beaconMap);
                boolean alreadyHave = false;
                Iterator beaconIterator = beacons.iterator();

                while (beaconIterator.hasNext()) {
                    Beacon test = (Beacon) beaconIterator.next();

                    if (test.id.equals(beacon.id)) {
                        alreadyHave = true;
                        break;
                    }
                }

                if(!alreadyHave) {
                    beacons.add(beacon);
                }
            } catch (JSONException e) {
                AppLog.error("Couldn't get beacons array, json exception", e);
            }
        }

        locked = false;
        // This is the registry's own list object, not a copy.
        return beacons;
    }

}

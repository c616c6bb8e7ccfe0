/*
 * Proximity action variant tied to one proximity level taken from its event. It fires when a
 * listed beacon reports a proximity that the level admits.
 */
package com.elnotec.sdk.actions;

import com.elnotec.sdk.beacons.Beacon;
import com.elnotec.system.ble.BleDevice;
import com.elnotec.system.logging.AppLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProximityAction extends Action
{
    /**
     * Set once in the constructor from the event; parse does not change it.
     */
    private BleDevice proximity;

    public ProximityAction(JSONObject json)
        throws JSONException
    {
        super(json);
        // Any event other than far, near or immediate maps to UNKNOWN, which matchesProximity
        // never fires on.
        String event = json.getString("event");
        if(event.equalsIgnoreCase("far"))
            proximity = BleDevice.FAR;
        else
        if(event.equalsIgnoreCase("near"))
            proximity = BleDevice.NEAR;
        else
        if(event.equalsIgnoreCase("immediate"))
            proximity = BleDevice.IMMEDIATE;
        else
            proximity = BleDevice.UNKNOWN;
    }

    /**
     * Pure id membership test, used by ActionManager.hasProximityMatch without time or mute
     * checks.
     */
    public final boolean containsBeacon(Beacon beacon)
    {
        Iterator iterator = beacons.iterator();
        while(iterator.hasNext())
        {
            String beaconId = (String)iterator.next();
            if(beaconId.equals(beacon.id))
                return true;
        }
        return false;
    }

    // Fires when the beacon matches and is at least as close as the configured proximity
    public final boolean matchesProximity(Beacon beacon)
    {
        AppLog.trace("Proximity Action " + message);
        boolean canFire = super.canFire();
        boolean matches = false;
        if(canFire)
        {
            Iterator iterator = beacons.iterator();
            String beaconId;
            // Scans for the beacon's id and returns false if the list runs out first; the first
            // hit ends the scan.
            do
            {
                if(!iterator.hasNext())
                {
                    AppLog.trace("   doesn't match any beacons");
                    return false;
                }
                beaconId = (String)iterator.next();
            } while(!beaconId.equals(beacon.id));
            AppLog.trace("   matches beacon " + beaconId);
            // The comparison is by enum declaration order: the action fires when its level's
            // ordinal is greater than or equal to the beacon's current one. For example, a level
            // at ordinal 2 admits current ordinals 0, 1 and 2.
            if(proximity != BleDevice.UNKNOWN && proximity.ordinal() >= beacon.ibeacon.getProximity().ordinal())
            {
                AppLog.trace("   proximity value " + proximity + " matches current proximity " + beacon.ibeacon.getProximity() + ", should fire");
                matches = true;
            } else
            {
                AppLog.trace("   proximity value " + proximity + " doesn't match current proximity " + beacon.ibeacon.getProximity());
                matches = false;
            }
        } else
        {
            matches = false;
        }
        return matches;
    }
}

/*
 * Exit action variant that decides whether a beacon or geofence exit fires it, after the base time
 * and mute checks pass. For beacons it uses the beacon registry and the region manager's regions
 * to see which listed beacons are occupied now and which were seen before. Geofence exits only
 * need the region id to be in its geofence list.
 */
package com.elnotec.sdk.actions;

import java.util.Iterator;

import com.elnotec.sdk.beacons.Beacon;
import com.elnotec.sdk.beacons.BeaconRegistry;
import com.elnotec.sdk.regions.RegionManager;
import com.elnotec.sdk.regions.geo.GeofenceRegion;
import com.elnotec.system.clapis.Region;
import com.elnotec.system.logging.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class ExitAction extends Action
{
    public ExitAction(JSONObject json)
        throws JSONException
    {
        super(json);
    }

    // Fires only when the beacon matches, no matching region is currently occupied and one was occupied before
    public final boolean matchesBeaconExit(Beacon beacon)
    {
        boolean beaconMatch = false;
        boolean wasInside = false;
        boolean outsideAll = true;
        AppLog.trace("Exit Action " + message);
        if(super.canFire())
        {
            Iterator iterator = beacons.iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                // Every listed id, the exited beacon's included, is checked for current occupancy
                // and for past presence.
                String beaconId = (String)iterator.next();
                if(beaconId.equals(beacon.id))
                {
                    AppLog.trace("   matches beacon " + beaconId);
                    beaconMatch = true;
                }
                Beacon listedBeacon = BeaconRegistry.getInstance().findById(beaconId);
                if(RegionManager.getInstance().isInside(listedBeacon.ibeacon.getKey()))
                {
                    AppLog.trace("   inside region " + listedBeacon.ibeacon.getKey() + " that matches exit action " + message);
                    outsideAll = false;
                    // One occupied region settles the answer, so the loop stops early. Any flags
                    // not yet updated no longer matter because outsideAll is false.
                    break;
                }
                Region region = (Region)RegionManager.getInstance().regions.get(listedBeacon.ibeacon.getKey());
                boolean seen;
                if(region == null)
                    seen = false;
                else
                    seen = region.seen;
                if(seen)
                {
                    AppLog.trace("   have been inside region " + listedBeacon.ibeacon.getKey() + " that matches exit action " + message);
                    wasInside = true;
                }
            } while(true);
            AppLog.trace("   beacon match: " + beaconMatch + " outside all regions: " + outsideAll + " have been inside matching: " + wasInside);
            // All three must hold. Example: with ids X and Y, an exit from X while outside both
            // and with X's region seen gives true, and the same exit while still inside Y gives
            // false.
            if(!beaconMatch || !outsideAll || !wasInside)
                beaconMatch = false;
        }
        return beaconMatch;
    }

    /**
     * Uses the same id check as the entry geofence path, with no occupancy or seen test.
     */
    public final boolean matchesGeoRegionExit(GeofenceRegion geofenceRegion)
    {
        boolean matches = false;
        if(super.canFire())
            if(geofences.contains(geofenceRegion.regionId))
            {
                AppLog.trace("   matches georegion " + geofenceRegion.regionId + " should fire");
                matches = true;
            } else
            {
                AppLog.trace("   doesn't match any georegions");
            }
        return matches;
    }

    @Override
    public final void recordFire()
    {
        super.recordFire();
    }
}

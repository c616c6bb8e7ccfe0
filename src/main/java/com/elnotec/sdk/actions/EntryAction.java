/*
 * Entry action variant that decides whether a beacon or geofence entry fires it, after the base
 * time and mute checks pass.
 */
package com.elnotec.sdk.actions;

import java.util.Iterator;

import com.elnotec.sdk.beacons.Beacon;
import com.elnotec.sdk.beacons.BeaconRegistry;
import com.elnotec.sdk.regions.RegionManager;
import com.elnotec.sdk.regions.geo.GeofenceRegion;
import com.elnotec.system.logging.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class EntryAction extends Action
{
    public EntryAction(JSONObject json)
        throws JSONException
    {
        super(json);
    }

    /**
     * Needs the entered beacon among the listed ids and no other listed beacon's region already
     * occupied. Each other id is looked up in the beacon registry and checked with the region
     * manager, and an occupied one returns false at once. Example: with ids X and Y, entering X
     * while still inside Y gives false.
     */
    public final boolean matchesBeacon(Beacon beacon)
    {
        AppLog.trace("Entry Action " + message);
        boolean canFire = super.canFire();
        boolean matches = false;
        if(canFire)
        {
            Iterator iterator = beacons.iterator();
            while(iterator.hasNext()) 
            {
                String beaconId = (String)iterator.next();
                if(beaconId.equals(beacon.id))
                {
                    AppLog.trace("   matches beacon " + beaconId);
                    matches = true;
                    // The entered beacon's own id skips the occupancy check; the loop goes on so
                    // the remaining ids still get theirs.
                    continue;
                }
                Beacon listedBeacon = BeaconRegistry.getInstance().findById(beaconId);
                if(RegionManager.getInstance().isInside(listedBeacon.ibeacon.getKey()))
                {
                    AppLog.trace("   already inside region " + listedBeacon.ibeacon.getKey() + " that matches entry action " + message);
                    return false;
                }
            }
            if(!matches)
                AppLog.trace("   doesn't match any beacons");
        }
        return matches;
    }

    /**
     * Only membership of the region id in the geofence list counts here, with no occupancy rule
     * like the beacon path's.
     */
    public final boolean matchesGeoRegion(GeofenceRegion geofenceRegion)
    {
        boolean canFire = super.canFire();
        boolean matches = false;
        if(canFire)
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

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
    public EntryAction(JSONObject jsonobject)
        throws JSONException
    {
        super(jsonobject);
    }

    /**
     * Fires when the beacon is listed, but not while any other listed beacon's region is already
     * occupied.
     */
    public final boolean matchesBeacon(Beacon beacon)
    {
        AppLog.trace((new StringBuilder()).append("Entry Action ").append(message).toString());
        boolean flag = super.canFire();
        boolean flag1 = false;
        if(flag)
        {
            Iterator iterator = beacons.iterator();
            while(iterator.hasNext()) 
            {
                String s = (String)iterator.next();
                if(s.equals(beacon.id))
                {
                    AppLog.trace((new StringBuilder()).append("   matches beacon ").append(s).toString());
                    flag1 = true;
                    // The triggering beacon skips the occupancy check. An occupied region later in
                    // the list still returns false.
                    continue;
                }
                Beacon beacon1 = BeaconRegistry.getInstance().findById(s);
                if(RegionManager.getInstance().isInside(beacon1.ibeacon.getKey()))
                {
                    AppLog.trace((new StringBuilder()).append("   already inside region ").append(beacon1.ibeacon.getKey()).append(" that matches entry action ").append(message).toString());
                    return false;
                }
            }
            if(!flag1)
                AppLog.trace("   doesn't match any beacons");
        }
        return flag1;
    }

    /**
     * The region id must appear exactly in the parsed "geofences" list.
     */
    public final boolean matchesGeoRegion(GeofenceRegion goefenceregion)
    {
        boolean flag = super.canFire();
        boolean flag1 = false;
        if(flag)
            if(geofences.contains(goefenceregion.regionId))
            {
                AppLog.trace((new StringBuilder()).append("   matches georegion ").append(goefenceregion.regionId).append(" should fire").toString());
                flag1 = true;
            } else
            {
                AppLog.trace("   doesn't match any georegions");
            }
        return flag1;
    }

    @Override
    public final void recordFire()
    {
        super.recordFire();
    }
}

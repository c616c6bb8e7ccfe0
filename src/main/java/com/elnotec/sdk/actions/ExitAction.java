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

/**
 * Action fired on leaving beacon regions or geofences.
 */
public final class ExitAction extends Action
{
    public ExitAction(JSONObject jsonobject)
        throws JSONException
    {
        super(jsonobject);
    }

    // Fires only when the beacon matches, no matching region is currently occupied and one was occupied before
    public final boolean matchesBeaconExit(Beacon beacon)
    {
        boolean flag = false;
        boolean flag1 = false;
        boolean flag2 = true;
        AppLog.trace((new StringBuilder()).append("Exit Action ").append(message).toString());
        if(super.canFire())
        {
            // Every listed beacon is checked for occupancy, the triggering one included. The loop
            // stops at the first occupied region.
            Iterator iterator = beacons.iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                String s = (String)iterator.next();
                if(s.equals(beacon.id))
                {
                    AppLog.trace((new StringBuilder()).append("   matches beacon ").append(s).toString());
                    flag = true;
                }
                Beacon beacon1 = BeaconRegistry.getInstance().findById(s);
                if(RegionManager.getInstance().isInside(beacon1.ibeacon.getKey()))
                {
                    AppLog.trace((new StringBuilder()).append("   inside region ").append(beacon1.ibeacon.getKey()).append(" that matches exit action ").append(message).toString());
                    flag2 = false;
                    break;
                }
                RegionManager regionmanager = RegionManager.getInstance();
                String s1 = beacon1.ibeacon.getKey();
                Region region = (Region)regionmanager.regions.get(s1);
                boolean flag3;
                // A region not yet registered counts as never entered.
                if(region == null)
                    flag3 = false;
                else
                    flag3 = region.seen;
                if(flag3)
                {
                    AppLog.trace((new StringBuilder()).append("   have been inside region ").append(beacon1.ibeacon.getKey()).append(" that matches exit action ").append(message).toString());
                    flag1 = true;
                }
            } while(true);
            AppLog.trace((new StringBuilder()).append("   beacon match: ").append(flag).append(" outside all regions: ").append(flag2).append(" have been inside matching: ").append(flag1).toString());
            // All three conditions must hold; if any is false, the result is false.
            if(!flag || !flag2 || !flag1)
                flag = false;
        }
        return flag;
    }

    /**
     * A geofence exit needs only a listed region id and canFire; no occupancy history is checked.
     */
    public final boolean matchesGeoRegionExit(GeofenceRegion geofenceregion)
    {
        boolean flag = false;
        if(super.canFire())
            if(geofences.contains(geofenceregion.regionId))
            {
                AppLog.trace((new StringBuilder()).append("   matches georegion ").append(geofenceregion.regionId).append(" should fire").toString());
                flag = true;
            } else
            {
                AppLog.trace("   doesn't match any georegions");
            }
        return flag;
    }

    @Override
    public final void recordFire()
    {
        super.recordFire();
    }
}

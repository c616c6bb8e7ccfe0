package com.elnotec.sdk.actions;

import com.elnotec.sdk.beacons.Beacon;
import com.elnotec.system.ble.BleDevice;
import com.elnotec.system.logging.AppLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProximityAction extends Action
{
    private BleDevice proximity;

    public ProximityAction(JSONObject jsonobject)
        throws JSONException
    {
        // super runs parse before proximity is set. An unrecognised event leaves UNKNOWN, which
        // never fires.
        super(jsonobject);
        String s = jsonobject.getString("event");
        if(s.equalsIgnoreCase("far"))
            proximity = BleDevice.FAR;
        else
        if(s.equalsIgnoreCase("near"))
            proximity = BleDevice.NEAR;
        else
        if(s.equalsIgnoreCase("immediate"))
            proximity = BleDevice.IMMEDIATE;
        else
            proximity = BleDevice.UNKNOWN;
    }

    /**
     * Beacon id membership only; valid times and muting are not checked.
     */
    public final boolean containsBeacon(Beacon beacon)
    {
        Iterator iterator = beacons.iterator();
        while(iterator.hasNext())
        {
            String s = (String)iterator.next();
            if(s.equals(beacon.id))
                return true;
        }
        return false;
    }

    // Fires when the beacon matches and is at least as close as the configured proximity
    public final boolean matchesProximity(Beacon beacon)
    {
        AppLog.trace((new StringBuilder()).append("Proximity Action ").append(message).toString());
        boolean flag = super.canFire();
        boolean flag1 = false;
        if(flag)
        {
            Iterator iterator = beacons.iterator();
            String s;
            do
            {
                if(!iterator.hasNext())
                {
                    AppLog.trace("   doesn't match any beacons");
                    return false;
                }
                s = (String)iterator.next();
            } while(!s.equals(beacon.id));
            AppLog.trace((new StringBuilder()).append("   matches beacon ").append(s).toString());
            // Compares BleDevice declaration order: the current proximity's ordinal must not
            // exceed the configured one, so reordering that enum changes matching.
            if(proximity != BleDevice.UNKNOWN && proximity.ordinal() >= beacon.ibeacon.getProximity().ordinal())
            {
                AppLog.trace((new StringBuilder()).append("   proximity value ").append(proximity).append(" matches current proximity ").append(beacon.ibeacon.getProximity()).append(", should fire").toString());
                flag1 = true;
            } else
            {
                AppLog.trace((new StringBuilder()).append("   proximity value ").append(proximity).append(" doesn't match current proximity ").append(beacon.ibeacon.getProximity()).toString());
                flag1 = false;
            }
        } else
        {
            flag1 = false;
        }
        return flag1;
    }
}

package com.nortanix.sampleit.map;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class Locator {
    private LocationManager locationManager;
    private String provider;
    private Criteria criteria;
    private Geocoder geocoder;

    /**
     * 1 is Criteria.ACCURACY_FINE. Only enabled providers are considered, so provider may be null
     * from the start.
     */
    public Locator(Context context)
    {
        criteria = new Criteria();
        criteria.setAccuracy(1);
        locationManager = (LocationManager)context.getSystemService("location");
        provider = locationManager.getBestProvider(criteria, true);
        geocoder = new Geocoder(context);
    }

    public Location findLocation(LocationListener locationlistener)
    {
        Location location;
        // Without a provider, null is returned and no listener is registered.
        if (provider == null)
        {
            location = null;
        } else
        {
            if (locationlistener != null)
            {
                // Updates arrive at most every 5000 ms and only after 1 m of movement.
                locationManager.requestLocationUpdates(provider, 5000L, 1.0F, locationlistener);
            }
            location = locationManager.getLastKnownLocation(provider);
            if (location == null)
            {
                // fall back to the last known location of any other provider
                List list = locationManager.getAllProviders();
                list.remove(provider);
                Iterator iterator = list.iterator();
                while (iterator.hasNext())
                {
                    // A failure on one provider is logged and the search moves on to the next.
                    try
                    {
                        location = locationManager.getLastKnownLocation((String)iterator.next());
                        if (location != null)
                        {
                            break;
                        }
                    }
                    catch (Throwable throwable)
                    {
                        throwable.printStackTrace();
                    }
                }
            }
        }
        // This may be a stale fix from any provider, or null if none has one.
        return location;
    }

    public List<Address> geocode(String s)
        throws IOException
    {
        // Asks for a single match. The list can still be empty.
        return geocodeMax(s, 1);
    }

    public List<Address> geocodeMax(String s, int i)
        throws IOException
    {
        return geocoder.getFromLocationName(s, i);
    }

    public boolean updateProvider()
    {
        provider = locationManager.getBestProvider(criteria, true);
        boolean flag;
        // "passive" only relays fixes requested by others, so it does not count as usable.
        if (provider != null && !TextUtils.equals(provider, "passive") && locationManager.isProviderEnabled(provider))
        {
            flag = true;
        } else
        {
            flag = false;
        }
        return flag;
    }

    /**
     * Subclasses must implement every android.location.LocationListener callback.
     */
    public static abstract class LocationListener
        implements android.location.LocationListener
    {
    }

}

/*
 * Finds the device location and geocodes place names through the platform LocationManager and
 * Geocoder. The constructor picks the best enabled provider for fine accuracy, and updateProvider
 * re-picks it and reports whether it is usable. findLocation returns null when no provider was
 * chosen; otherwise it optionally registers the listener for updates, then returns the chosen
 * provider's last known location, falling back to other providers' cached fixes.
 */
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
     * Only enabled providers are considered, so provider may be null from the start.
     */
    public Locator(Context context)
    {
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // "location" is the value of Context.LOCATION_SERVICE.
        locationManager = (LocationManager)context.getSystemService("location");
        provider = locationManager.getBestProvider(criteria, true);
        geocoder = new Geocoder(context);
    }

    public Location findLocation(LocationListener listener)
    {
        Location location;
        if (provider == null)
        {
            location = null;
        } else
        {
            // Updates are requested at most every 5000 ms or 1 metre of movement; the listener is
            // only registered here, never removed in this class.
            if (listener != null)
            {
                locationManager.requestLocationUpdates(provider, 5000L, 1.0F, listener);
            }
            location = locationManager.getLastKnownLocation(provider);
            if (location == null)
            {
                // fall back to the last known location of any other provider
                List providers = locationManager.getAllProviders();
                // Skips the provider already tried; the iteration then stops at the first provider
                // with a cached fix.
                providers.remove(provider);
                Iterator iterator = providers.iterator();
                while (iterator.hasNext())
                {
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
                        // A provider that throws, for example for lacking permission, is logged
                        // and the loop moves on to the next one.
                        throwable.printStackTrace();
                    }
                }
            }
        }
        return location;
    }

    public List<Address> geocode(String locationName)
        throws IOException
    {
        // Asks the Geocoder for at most one match; the list can be empty when nothing matches.
        return geocodeMax(locationName, 1);
    }

    public List<Address> geocodeMax(String locationName, int maxResults)
        throws IOException
    {
        return geocoder.getFromLocationName(locationName, maxResults);
    }

    public boolean updateProvider()
    {
        // Re-queried each call, so the choice follows providers being switched on or off since
        // construction.
        provider = locationManager.getBestProvider(criteria, true);
        boolean usable;
        // The passive provider only relays fixes requested by others, so it does not count as
        // usable even when enabled.
        if (provider != null && !TextUtils.equals(provider, "passive") && locationManager.isProviderEnabled(provider))
        {
            usable = true;
        } else
        {
            usable = false;
        }
        return usable;
    }

    /**
     * Lets callers pass a Locator-specific listener type while still implementing every platform
     * LocationListener method themselves.
     */
    public static abstract class LocationListener
        implements android.location.LocationListener
    {
    }

}

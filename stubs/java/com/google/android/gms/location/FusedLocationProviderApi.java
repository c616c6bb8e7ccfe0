/*
 * Stand-in for Google Play services' fused location provider: hands requests on to
 * android.location.LocationManager (high accuracy asks GPS, anything else the network provider)
 * and answers the last location from both.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> relays =
            new HashMap<LocationListener, android.location.LocationListener>();

    static android.location.LocationManager system(GoogleApiClient client) {
        return (android.location.LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener relay = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        relays.put(listener, relay);
        // Every priority but high accuracy uses the network provider, and sources are never fused.
        String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? android.location.LocationManager.GPS_PROVIDER : android.location.LocationManager.NETWORK_PROVIDER;
        // Only the fastest interval goes in as the minimum time; the requested interval is
        // ignored.
        system(client).requestLocationUpdates(provider, request.fastestInterval, 0f, relay, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener relay = relays.remove(listener);
        if (relay != null) {
            system(client).removeUpdates(relay);
        }
    }

    public Location getLastLocation(GoogleApiClient client) {
        Location gps = system(client).getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
        Location network = system(client).getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
        if (gps == null || (network != null && network.getTime() > gps.getTime())) {
            return network;
        }
        return gps;
    }
}

/*
 * Stand-in for Google Play services' GeofencingApi: keeps the added fences, watches every location
 * android.location.LocationManager reports (passive provider), and on entering or leaving a fence
 * sends the fences' PendingIntent filled in with the transition and the request ids, which
 * GeofencingEvent.fromIntent reads back.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GeofencingApi {
    private final Map<String, Geofence> fences = new LinkedHashMap<String, Geofence>();
    private final Map<String, PendingIntent> intents = new LinkedHashMap<String, PendingIntent>();
    private final Set<String> inside = new HashSet<String>();
    private android.location.LocationListener watcher;

    /**
     * Returns nothing; the real call returns a PendingResult for the outcome.
     */
    public void addGeofences(final GoogleApiClient client, List<Geofence> geofences, PendingIntent pendingIntent) {
        for (Geofence fence : geofences) {
            fences.put(fence.requestId, fence);
            intents.put(fence.requestId, pendingIntent);
        }
        if (watcher == null) {
            watcher = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    check(client.getContext(), location);
                }
            };
            // Passive provider: fences are checked only on fixes that some other request produces,
            // never on their own.
            FusedLocationProviderApi.system(client).requestLocationUpdates(
                    android.location.LocationManager.PASSIVE_PROVIDER, 0L, 0f, watcher, Looper.getMainLooper());
        }
    }

    public void removeGeofences(GoogleApiClient client, List<String> requestIds) {
        for (String id : requestIds) {
            fences.remove(id);
            intents.remove(id);
            inside.remove(id);
        }
    }

    private void check(Context context, Location location) {
        for (Geofence fence : new ArrayList<Geofence>(fences.values())) {
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), fence.latitude, fence.longitude, distance);
            boolean in = distance[0] <= fence.radius;
            if (in == inside.contains(fence.requestId)) {
                continue;
            }
            int transition = in ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            if (in) {
                inside.add(fence.requestId);
            } else {
                inside.remove(fence.requestId);
            }
            if ((fence.transitionTypes & transition) == 0) {
                continue;
            }
            ArrayList<String> ids = new ArrayList<String>();
            ids.add(fence.requestId);
            Intent fillIn = new Intent()
                    .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                    .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, ids);
            try {
                intents.get(fence.requestId).send(context, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                removeGeofences(null, ids);
            }
        }
    }
}

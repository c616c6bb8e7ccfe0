/*
 * Replaces Geocoder's listener-based name lookup in tests so the map search gets a fixed answer.
 */
package com.nortanix.sampleit.map;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The geocoding service for tests: answers every address lookup with the addresses set here.
 * Robolectric's own Geocoder shadow leaves the blocking lookup the app uses unanswered.
 */
@Implements(Geocoder.class)
public class GeocoderShadow {
    /**
     * Addresses every lookup returns; tests assign a new list before searching, and being static
     * it is shared by all shadow instances.
     */
    static List<Address> addresses = new ArrayList<>();

    @Implementation
    protected void getFromLocationName(String locationName, int maxResults, double lowerLeftLatitude,
            double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude,
            Geocoder.GeocodeListener listener) {
        // Answers at once on the calling thread and ignores the name, the result limit and the
        // bounds.
        listener.onGeocode(addresses);
    }
}

package com.nortanix.sampleit.map;

import android.location.Address;

import java.util.List;

/**
 * Receives a geocode result: the query, the addresses or null, and the milliseconds taken.
 */
abstract interface MapFragment$GeoCoderCallback
{

    public abstract void onGeocodeResult(String s, List<Address> list, long l);
}

package com.nortanix.sampleit.map;

import android.location.Address;

import com.google.android.gms.maps.model.LatLng;
import com.outerwall.sampleit.R;

import java.util.List;

class MapFragment$8
    implements MapFragment$GeoCoderCallback
{

    MapFragment$8(MapFragment mapfragment)
    {
        fragment = mapfragment;
    }

    @Override
    public void onGeocodeResult(String s, List<Address> list, long l)
    {
        // Results are used only while the fragment is attached. The first address wins, and a null
        // or empty list reports nothing found. Progress is turned off either way.
        if(fragment.isAdded())
            if(list != null && list.size() > 0)
            {
                Address address = list.get(0);
                LatLng latlng = new LatLng(address.getLatitude(), address.getLongitude());
                fragment.moveToAddress(address, latlng);
            } else
            {
                fragment.showMessage(R.string.nothing_found);
            }
        fragment.setProgressVisible(false);
    }

    final MapFragment fragment;
}

package com.nortanix.sampleit.map;

import com.google.android.gms.maps.GoogleMap;

class MapFragment$2
    implements GoogleMap.OnMyLocationButtonClickListener
{

    @Override
    public boolean onMyLocationButtonClick()
    {
        fragment.moveToCurrentLocation();
        // Returning true stops the map from recentering itself, so only moveToCurrentLocation
        // moves the camera.
        return true;
    }

    MapFragment$2(MapFragment mapfragment)
    {
        fragment = mapfragment;
    }

    final MapFragment fragment;
}

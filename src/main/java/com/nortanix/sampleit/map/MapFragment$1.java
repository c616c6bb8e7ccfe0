package com.nortanix.sampleit.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Returning false keeps the map's default marker-click behavior after selectMarker updates the
 * buttons.
 */
class MapFragment$1
    implements GoogleMap.OnMarkerClickListener
{

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        fragment.selectMarker(marker);
        return false;
    }

    MapFragment$1(MapFragment mapfragment)
    {
        fragment = mapfragment;
    }

    final MapFragment fragment;
}

package com.nortanix.sampleit.map;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.outerwall.sampleit.R;

class MapFragment$7
    implements Runnable
{

    MapFragment$7(MapFragment mapfragment, LatLngBounds latlngbounds)
    {
        fragment = mapfragment;
        bounds = latlngbounds;
    }

    @Override
    public void run()
    {
        // Runs when zoomToNearest's post executes. The gap_extra_large dimension is used as pixel
        // padding on every side, so both points stay clear of the edges.
        fragment.map.applyCameraUpdate(CameraUpdateFactory.newLatLngBounds(bounds, fragment.getResources().getDimensionPixelSize(R.dimen.gap_extra_large)));
    }

    final LatLngBounds bounds;
    final MapFragment fragment;
}

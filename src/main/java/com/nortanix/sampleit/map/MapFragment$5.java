package com.nortanix.sampleit.map;

import com.google.android.gms.maps.model.LatLng;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.nortanix.sampleit.model.SLocation;

import java.util.List;

class MapFragment$5 implements FindCallback<SLocation>
{

    MapFragment$5(MapFragment mapfragment, LatLng latlng)
    {
        fragment = mapfragment;
        location = latlng;
    }

    @Override
    public void done(List<SLocation> list, ParseException parseexception)
    {
        // A null list is ignored and the current markers stay as they are. searchLocation travels
        // with the callback so showLocations can fit the camera.
        if(list != null)
            fragment.showLocations(list, location);
    }

    final LatLng location;
    final MapFragment fragment;
}

package com.nortanix.sampleit.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.outerwall.sampleit.R;

class MapFragment$4
    implements GoogleMap.OnMapClickListener
{

    @Override
    public void onMapClick(LatLng latlng)
    {
        // A map tap hides the buttons only while they are visible (0 is View.VISIBLE) and the
        // selected marker fails this check. 4 is View.INVISIBLE. The tag is cleared so the buttons
        // act on nothing.
        if(fragment.selectedMarker != null && !fragment.selectedMarker.isInfoWindowShown() && fragment.buttonContainer.getVisibility() == 0)
        {
            fragment.buttonContainer.setVisibility(4);
            fragment.buttonContainer.setTag(R.id.tag_marker, null);
        }
    }

    MapFragment$4(MapFragment mapfragment)
    {
        fragment = mapfragment;
    }

    final MapFragment fragment;
}

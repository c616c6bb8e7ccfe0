package com.nortanix.sampleit.map;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.outerwall.sampleit.R;
import com.nortanix.sampleit.model.SLocation;

/**
 * Builds the custom info window. The view is inflated once and reused for every marker. Each call
 * records the marker as selectedMarker. A marker without a location gets null.
 */
class MapFragment$10
    implements GoogleMap.InfoWindowAdapter
{

    @Override
    public View getInfoWindow(Marker marker)
    {
        fragment.selectedMarker = marker;
        if(infoWindow == null)
        {
            infoWindow = View.inflate(fragment.getActivity(), R.layout.marker_info_window, null);
            titleView = (TextView) infoWindow.findViewById(R.id.title);
            locationView = (TextView) infoWindow.findViewById(R.id.location);
        }
        SLocation location = fragment.markerLocations.get(marker);
        View view = null;
        if(location != null)
        {
            titleView.setText(location.getStoreName());
            locationView.setText(String.format("%s, %s", location.getAddressLine1(), location.getCity()));
            view = infoWindow;
        }
        return view;
    }

    @Override
    public View getInfoContents(Marker marker)
    {
        return null;
    }

    View infoWindow;
    TextView titleView;
    TextView locationView;

    MapFragment$10(MapFragment mapfragment)
    {
        fragment = mapfragment;
    }

    final MapFragment fragment;
}

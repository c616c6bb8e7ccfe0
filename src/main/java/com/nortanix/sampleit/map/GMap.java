package com.nortanix.sampleit.map;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Wraps one GoogleMap for its whole lifetime. Every call is passed straight to it.
 */
public class GMap {
    private final GoogleMap map;

    public GMap(GoogleMap googleMap)
    {
        map = googleMap;
    }

    public Marker addMarker(MarkerOptions markeroptions)
    {
        return map.addMarker(markeroptions);
    }

    public void clear()
    {
        map.clear();
    }

    /**
     * The zoom is taken as an int, so only whole zoom levels can be set here. Fractional levels or
     * animated moves must go through applyCameraUpdate.
     */
    public void moveCamera(double latitude, double longitude, int zoom)
    {
        map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(new LatLng(latitude, longitude), zoom)));
    }

    public void applyCameraUpdate(CameraUpdate cameraupdate)
    {
        map.moveCamera(cameraupdate);
    }

    public void setInfoWindowAdapter(com.google.android.gms.maps.GoogleMap.InfoWindowAdapter infowindowadapter)
    {
        map.setInfoWindowAdapter(infowindowadapter);
    }

    public void setOnMapClickListener(com.google.android.gms.maps.GoogleMap.OnMapClickListener onmapclicklistener)
    {
        map.setOnMapClickListener(onmapclicklistener);
    }

    public void setOnMarkerClickListener(com.google.android.gms.maps.GoogleMap.OnMarkerClickListener onmarkerclicklistener)
    {
        map.setOnMarkerClickListener(onmarkerclicklistener);
    }

    public void setOnMyLocationButtonClickListener(com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener onmylocationbuttonclicklistener)
    {
        map.setOnMyLocationButtonClickListener(onmylocationbuttonclicklistener);
    }

    public void setMyLocationEnabled(boolean flag)
    {
        map.setMyLocationEnabled(flag);
    }

    public void setZoomControlsEnabled(boolean flag)
    {
        map.getUiSettings().setZoomControlsEnabled(flag);
    }
}

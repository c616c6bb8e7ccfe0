/*
 * Wraps a GoogleMap and forwards each call to it unchanged, except that moveCamera builds the
 * camera update from a latitude, longitude and integer zoom. Keeping the map behind this class
 * gives the rest of the map package one narrow surface for markers, camera moves, listeners and UI
 * settings.
 */
package com.nortanix.sampleit.map;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GMap {
    private final GoogleMap map;

    public GMap(GoogleMap googleMap)
    {
        // Held for the wrapper's lifetime; every method below acts on this single map.
        map = googleMap;
    }

    public Marker addMarker(MarkerOptions markerOptions)
    {
        return map.addMarker(markerOptions);
    }

    public void clear()
    {
        map.clear();
    }

    public void moveCamera(double latitude, double longitude, int zoom)
    {
        // Moves at once without animation; the int zoom is widened to the float zoom
        // CameraPosition takes, so 12 becomes 12.0.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(new LatLng(latitude, longitude), zoom)));
    }

    public void applyCameraUpdate(CameraUpdate cameraUpdate)
    {
        map.moveCamera(cameraUpdate);
    }

    public void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter)
    {
        map.setInfoWindowAdapter(adapter);
    }

    public void setOnMapClickListener(GoogleMap.OnMapClickListener listener)
    {
        map.setOnMapClickListener(listener);
    }

    public void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener)
    {
        map.setOnMarkerClickListener(listener);
    }

    public void setOnMyLocationButtonClickListener(GoogleMap.OnMyLocationButtonClickListener listener)
    {
        map.setOnMyLocationButtonClickListener(listener);
    }

    public void setMyLocationEnabled(boolean enabled)
    {
        map.setMyLocationEnabled(enabled);
    }

    public void setZoomControlsEnabled(boolean enabled)
    {
        // Zoom buttons belong to the map's UiSettings rather than the map itself.
        map.getUiSettings().setZoomControlsEnabled(enabled);
    }
}

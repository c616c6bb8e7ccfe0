/*
 * Shows kiosk locations from a Parse query as markers on a Google map, and lets the user select
 * one, set or clear it as their own kiosk, navigate to it or search by address. onViewCreated
 * builds the map wrapper and listeners, and onResume either asks for location settings or locates
 * the device and runs searchNearby. Query results reach showLocations, which rebuilds every
 * marker, refills markerLocations and fits the camera. An address search geocodes on a background
 * thread and hands the result to the UI thread, which then runs the same nearby query. Shared
 * state is the marker-to-location map, the marker kept as a tag on buttonContainer and the marker
 * last shown in an info window.
 */
package com.nortanix.sampleit.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.outerwall.sampleit.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.nortanix.sampleit.BusProvider;
import com.nortanix.sampleit.event.SetMyKioskEvent;
import com.nortanix.sampleit.fragment.BaseFragment;
import com.nortanix.sampleit.model.SLocation;
import com.nortanix.sampleit.util.SampleItPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class MapFragment extends BaseFragment {

    /**
     * Created lazily by getGMap, and stays null when the map layout could not be inflated.
     */
    GMap map;
    /**
     * Holds the marker the kiosk buttons act on under the tag_marker tag; these three views are
     * set by ButterKnife injection.
     */
    View buttonContainer;
    EditText locationInput;
    Button setKioskButton;

    /**
     * Does nothing when no marker is tagged or the tagged marker has no location in
     * markerLocations.
     */
    void toggleSelectedKiosk() {
        Marker marker = (Marker) buttonContainer.getTag(R.id.tag_marker);
        SLocation location = null;
        if(marker != null) {
            location = markerLocations.get(marker);
        }
        if(location != null) {
            toggleKiosk(location);
        }
    }

    void navigateToSelected() {
        Marker marker = (Marker) buttonContainer.getTag(R.id.tag_marker);
        SLocation location = null;
        if(marker != null) {
            location = markerLocations.get(marker);
        }
        if(location != null) {
            navigateTo(location);
        }
    }

    /**
     * Empty text becomes null, which makes searchAddress do nothing, but the keyboard is hidden
     * either way.
     */
    void searchFromInput() {
        String query = locationInput.getText().toString();
        searchAddress(TextUtils.isEmpty(query) ? null : query);
        hideKeyboard();
    }

    /**
     * Created in onViewCreated, and cleared and refilled by each showLocations call.
     */
    HashMap<Marker, SLocation> markerLocations;
    /**
     * Set by the info window adapter whenever it builds a window, and cleared by a handled back
     * press.
     */
    Marker selectedMarker;
    Locator locator;
    private AlertDialog settingsDialog;
    /**
     * Set only by moveToLocation and read by the my-location button.
     */
    private Location lastLocation;

    /**
     * Set when inflation fails; onViewCreated and onResume then skip all map work.
     */
    private boolean mapUnavailable = false;

    /**
     * Needs map and locationInput to be non-null, so it is called only after the map is built.
     */
    private void setUpListeners() {
        map.setOnMarkerClickListener(new MarkerClickListener(this));
        map.setOnMyLocationButtonClickListener(new MyLocationButtonClickListener(this));

        locationInput.setOnEditorActionListener(new SearchActionListener(this));

        map.setOnMapClickListener(new MapClickListener(this));
    }

    // Fits the camera so that both the given point and the closest location are visible.
    private void zoomToNearest(final LatLng latLng, Collection<SLocation> locations) {
        if(latLng == null) return;
        if(locations == null || locations.size() == 0) return;
        ParseGeoPoint myPoint = new ParseGeoPoint(latLng.latitude, latLng.longitude);
        ParseGeoPoint nearest = null;
        // A linear scan by great-circle distance: with kiosks at 2 km and 5 km the 2 km one wins,
        // and the strict comparison keeps the first of equal distances.
        double dist, min = Double.MAX_VALUE;
        for(SLocation location : locations) {
            ParseGeoPoint point = location.getCoordinates();
            dist = point.distanceInKilometersTo(myPoint);
            if(dist < min) {
                min = dist;
                nearest = point;
            }
        }
        // Stays null when no distance was below Double.MAX_VALUE.
        if(nearest == null) return;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(latLng);
        builder.include(new LatLng(nearest.getLatitude(), nearest.getLongitude()));
        final LatLngBounds bounds = builder.build();
        // Posting to a view runs the camera move later on the UI thread, after pending layout,
        // since fitting bounds with padding needs a map that has a size.
        locationInput.post(new FitBoundsTask(this, bounds));
    }

    @Override
    public int getTitleResId() {
        return R.string.set_kiosk;
    }

    /**
     * Any exception thrown by inflation is caught, and the result is then a white-on-black message
     * view instead of the map layout.
     */
    View createMapView(LayoutInflater inflater) {
        View result;
        try {
            result = inflater.inflate(R.layout.fragment_map_kiosk, null);
        } catch(Exception exc) {
            mapUnavailable = true;
            TextView tv = new TextView(inflater.getContext());
            tv.setText(R.string.unable_to_init_google_maps);
            tv.setBackgroundColor(Color.BLACK);
            tv.setTextColor(Color.WHITE);
            result = tv;
        }
        return result;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Injection is skipped for the message view, which has none of the required ids.
        View result = createMapView(inflater);
        if(!mapUnavailable) {
            ButterKnife.inject(this, result);
        }

        return result;
    }

    /**
     * Returns null for a location without coordinates, and callers then skip that location.
     */
    protected MarkerOptions buildMarkerOptions(SLocation location, boolean isSelectedKiosk) {
        MarkerOptions opts = null;
        ParseGeoPoint coordinates = location.getCoordinates();
        if(coordinates != null)
            opts = new MarkerOptions().position(new LatLng(coordinates.getLatitude(), coordinates.getLongitude()))
                    .icon(BitmapDescriptorFactory.fromResource(isSelectedKiosk ? R.drawable.pin2_your_kiosk: R.drawable.pin1_common_kiosk));
        return opts;
    }

    /**
     * The radius in miles and the result limit come from resources. When useLocation is false, lat
     * and lng are ignored and the query returns up to the limit with no area filter.
     * searchLocation is passed through only so the results can be zoomed around it.
     */
    public void searchNearby(double lat, double lng, boolean useLocation, final LatLng searchLocation) {
        Resources res = getResources();
        int distance = res.getInteger(R.integer.search_distance_miles);
        int limit = res.getInteger(R.integer.search_locations_limit);
        ParseQuery<SLocation> query = ParseQuery.getQuery(SLocation.class);
        query.setLimit(limit);
        // Asks Parse to fetch the nested Configuration.HeaderPromoProduct pointer with each
        // location.
        query.include("Configuration.HeaderPromoProduct");
        if(useLocation)
            query.whereWithinMiles("Coordinates", new ParseGeoPoint(lat, lng), distance);
        findObjects(query, new LocationsFoundCallback(this, searchLocation));
    }

    public void showMessage(int messageId) {
        setNavigationItem(messageId);
    }

    public void moveToAddress(Address address, LatLng searchLatLng) {
        // The address's own coordinates drive the query, while searchLatLng is used for the camera
        // fit.
        searchNearby(address.getLatitude(), address.getLongitude(), true, searchLatLng);
    }

    /**
     * A null location is ignored, so lastLocation and the camera keep their previous values.
     */
    public void moveToLocation(Location location) {
        if(location != null) {
            lastLocation = location;
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            CameraPosition camera = CameraPosition.fromLatLngZoom(latLng, 13);
            map.applyCameraUpdate(CameraUpdateFactory.newCameraPosition(camera));
        }
    }

    public void searchNearLocation(Location location, LatLng searchLocation) {
        // Without a location, the query runs unfiltered instead of near coordinate 0,0.
        if(location == null) {
            searchNearby(0, 0, false, searchLocation);
        } else {
            searchNearby(location.getLatitude(), location.getLongitude(), true, searchLocation);
        }
    }

    /**
     * Tags the marker so the kiosk buttons act on it and labels the button UNSET when its
     * location's id equals the stored kiosk id. The marker must be present in markerLocations.
     */
    public void selectMarker(Marker marker) {
        buttonContainer.setVisibility(View.VISIBLE);
        buttonContainer.setTag(R.id.tag_marker, marker);
        SampleItPreferences settings = getPreferences();
        String kioskId = settings.getKioskObjectId();
        SLocation location = markerLocations.get(marker);
        boolean isKiosk = (kioskId != null && kioskId.equals(location.getObjectId()));
        setKioskButton.setText(isKiosk ? R.string.UNSET_KIOSK : R.string.SET_KIOSK);
    }

    protected void configureMap(GMap map) {
        map.setMyLocationEnabled(true);
        map.setInfoWindowAdapter(infoWindowAdapter);
        map.setZoomControlsEnabled(false);
    }

    /**
     * String.format with %s writes each double through its toString, so a point at 47.6, -122.3
     * gives google.navigation:q=47.6,-122.3 in any locale. Any exception, including no app
     * handling the intent, is logged and reported.
     */
    protected void navigateTo(SLocation location) {
        try {
            ParseGeoPoint coords = location.getCoordinates();
            String url = String.format("google.navigation:q=%s,%s", coords.getLatitude(), coords.getLongitude());
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(mapIntent);
        } catch (Exception e) {
            e.printStackTrace();
            setNavigationItem(R.string.unable_to_finish_operation);
        }
    }

    /**
     * A null address shows no progress; the progress indicator is cleared later by
     * AddressSearchCallback.
     */
    public void searchAddress(String address) {
        if(address != null) {
            showProgress();
            geocode(address, new AddressSearchCallback(this));
        }
    }

    // Geocoding runs on a background thread; the result is delivered on the UI thread.
    void geocode(final String query, final GeoCoderCallback callback) {
        // The thread is not kept, so a running lookup cannot be cancelled.
        new Thread(new GeocodeTask(this, query, callback), "BranchFinder_GeoLocation").start();
    }

    /**
     * Clears markerLocations and the map first, so markers from an earlier search never resolve to
     * a location. The button state is then set from the user's own kiosk, if it is among the
     * results.
     */
    public void showLocations(Collection<SLocation> locations, LatLng searchLocation) {
        markerLocations.clear();
        map.clear();
        // This local is separate from the field; only the tag and button label are set from it.
        Marker selectedMarker = null;
        boolean selectedIsKiosk = false;
        if(locations == null || locations.size() == 0) {
            showMessage(R.string.no_kiosks_found);
        } else {
            MarkerOptions opts;
            Marker marker;
            boolean isKiosk;
            SampleItPreferences settings = getPreferences();
            // Null preferences leave kioskId null, so no marker counts as the user's kiosk.
            String kioskId = settings == null ? null : settings.getKioskObjectId();
            for(SLocation location : locations) {
                isKiosk = (kioskId != null && location.getObjectId().equals(kioskId));
                opts = buildMarkerOptions(location, isKiosk);
                if(opts != null) {
                    marker = map.addMarker(opts);
                    markerLocations.put(marker, location);

                    // the user's own kiosk gets its info window opened and becomes the selection
                    if(marker != null && isKiosk) {
                        selectedMarker = marker;
                        marker.showInfoWindow();
                        selectedIsKiosk = true;
                    }
                }
            }

            // toggleKiosk passes null here, so redrawing after a toggle leaves the camera where it
            // is.
            if(searchLocation != null)
                zoomToNearest(searchLocation, locations);


        }

        // With results but not the user's kiosk, or with no results, the buttons are hidden and
        // the tag is cleared.
        buttonContainer.setVisibility(selectedMarker == null ? View.INVISIBLE : View.VISIBLE);
        buttonContainer.setTag(R.id.tag_marker, selectedMarker);
        setKioskButton.setText(selectedIsKiosk ? R.string.UNSET_KIOSK : R.string.SET_KIOSK);

    }

    /**
     * Tapping the stored kiosk clears it, and tapping any other sets it. If kiosk A is stored,
     * toggling A stores null and posts a null location, while toggling B stores B's id and posts
     * B.
     */
    protected void toggleKiosk(SLocation location) {
        SampleItPreferences settings = getPreferences();
        if(settings != null) {
            String kioskId = settings.getKioskObjectId();
            boolean isKiosk = location.getObjectId().equals(kioskId);
            if(isKiosk) location = null;
            settings.setKioskObjectId(location == null ? null : location.getObjectId());
            // The values are copied first because showLocations clears markerLocations before
            // reading the collection; every marker is rebuilt so its icon matches the new setting.
            showLocations(new ArrayList<>(markerLocations.values()), null);
            BusProvider.post(new SetMyKioskEvent(location, this));
        }
    }

    /**
     * Built when the fragment is constructed and installed on the map by configureMap.
     */
    private GoogleMap.InfoWindowAdapter infoWindowAdapter = new KioskInfoWindowAdapter(this);

    /**
     * Looks up the map fragment in the fragment manager first and then in the child fragment
     * manager, and wraps it once.
     */
    GMap getGMap() {
        if(map == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.map);
            if(mapFragment == null) {
                mapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.map);
            }
            GoogleMap googleMap = mapFragment.getMap();

            map = new GMap(googleMap);
        }
        return map;
    }

    /**
     * Does nothing until moveToLocation has stored a location, and it fits the camera to the
     * nearest marker shown.
     */
    public void moveToCurrentLocation() {
        if(lastLocation != null) {
            zoomToNearest(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()),
                    markerLocations.values());
        }
    }

    public boolean isLocationEnabled() {
        return locator.updateProvider();
    }

    /**
     * Back is consumed only while the selected marker's info window is open; it closes the window
     * and hides the buttons.
     */
    @Override
    public boolean handleBackPressed() {
        if(selectedMarker != null) {
            if(selectedMarker.isInfoWindowShown()) {
                selectedMarker.hideInfoWindow();
                selectedMarker = null;
                buttonContainer.setVisibility(View.GONE);
                return true;
            }
        }
        return super.handleBackPressed();
    }

    /**
     * The dialog is dismissed so it does not outlive the paused fragment, and the reference is
     * dropped so showGpsDialog builds a new one.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(settingsDialog != null) {
            settingsDialog.dismiss();
            settingsDialog = null;
        }
    }

    /**
     * Runs on every resume, so the location check and the nearby search repeat each time the
     * fragment returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(!mapUnavailable) {
            if(!isLocationEnabled()) {
                showGpsDialog();
                // With location off, the camera moves to a fixed point at zoom 3 and no query
                // runs.
                getGMap().moveCamera(38.932803, -98.557052, 3);
            } else {
                Location location = locator.findLocation(null);
                moveToLocation(location);
                // The device position serves both as the query centre and as the point for fitting
                // the camera.
                searchNearLocation(location, location != null ?
                        new LatLng(location.getLatitude(), location.getLongitude()): null);
            }
        }
    }

    /**
     * The activity is read before super, and markerLocations and locator exist before
     * setUpListeners lets any callback fire.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        FragmentActivity activity = getActivity();
        super.onViewCreated(view, savedInstanceState);
        if(!mapUnavailable) {
            markerLocations = new HashMap<>();
            locator = new Locator(activity);
            map = getGMap();
            configureMap(map);
            setUpListeners();
        }
    }

    /**
     * The positive button is labelled cancel and only closes the dialog, while the negative button
     * opens location settings.
     */
    protected void showGpsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.enable_gps_settings);
        builder.setPositiveButton(R.string.action_cancel, null);
        builder.setNegativeButton(R.string.action_settings, new LocationSettingsClickListener(this));
        settingsDialog = builder.show();
    }

    /**
     * Returns false so the map's default marker handling still runs after the buttons are shown.
     */
    private static class MarkerClickListener
        implements GoogleMap.OnMarkerClickListener
    {

        @Override
        public boolean onMarkerClick(Marker marker)
        {
            fragment.selectMarker(marker);
            return false;
        }

        MarkerClickListener(MapFragment fragment)
        {
            this.fragment = fragment;
        }

        final MapFragment fragment;
    }

    /**
     * Returns true to consume the click, so the map's own recentring is replaced by
     * moveToCurrentLocation.
     */
    private static class MyLocationButtonClickListener
        implements GoogleMap.OnMyLocationButtonClickListener
    {

        @Override
        public boolean onMyLocationButtonClick()
        {
            fragment.moveToCurrentLocation();
            return true;
        }

        MyLocationButtonClickListener(MapFragment fragment)
        {
            this.fragment = fragment;
        }

        final MapFragment fragment;
    }

    /**
     * Only the search action is consumed; other editor actions return false and keep their default
     * handling.
     */
    private static class SearchActionListener
        implements TextView.OnEditorActionListener
    {

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
        {
            if(actionId == EditorInfo.IME_ACTION_SEARCH)
            {
                fragment.searchFromInput();
                return true;
            } else
            {
                return false;
            }
        }

        SearchActionListener(MapFragment fragment)
        {
            this.fragment = fragment;
        }

        final MapFragment fragment;
    }

    private static class MapClickListener
        implements GoogleMap.OnMapClickListener
    {

        @Override
        public void onMapClick(LatLng latlng)
        {
            // A map tap hides the buttons only while they are visible and the selected marker fails
            // this check. The tag is cleared so the buttons act on nothing.
            if(fragment.selectedMarker != null && !fragment.selectedMarker.isInfoWindowShown() && fragment.buttonContainer.getVisibility() == View.VISIBLE)
            {
                fragment.buttonContainer.setVisibility(View.INVISIBLE);
                fragment.buttonContainer.setTag(R.id.tag_marker, null);
            }
        }

        MapClickListener(MapFragment fragment)
        {
            this.fragment = fragment;
        }

        final MapFragment fragment;
    }

    /**
     * A query error with a null list changes nothing on screen.
     */
    private static class LocationsFoundCallback implements FindCallback<SLocation>
    {

        LocationsFoundCallback(MapFragment fragment, LatLng searchLocation)
        {
            this.fragment = fragment;
            this.searchLocation = searchLocation;
        }

        @Override
        public void done(List<SLocation> locations, ParseException e)
        {
            if(locations != null)
                fragment.showLocations(locations, searchLocation);
        }

        final LatLng searchLocation;
        final MapFragment fragment;
    }

    /**
     * Opens the system location settings by action string; a failure to start it is logged and
     * reported.
     */
    private static class LocationSettingsClickListener
        implements DialogInterface.OnClickListener
    {

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            try
            {
                Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                fragment.startActivity(intent);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                fragment.setNavigationItem(R.string.unable_to_finish_operation);
            }
        }

        LocationSettingsClickListener(MapFragment fragment)
        {
            this.fragment = fragment;
        }

        final MapFragment fragment;
    }

    /**
     * Fits the camera to the bounds with gap_extra_large pixels of padding, and it reads
     * fragment.map when it runs.
     */
    private static class FitBoundsTask
        implements Runnable
    {

        FitBoundsTask(MapFragment fragment, LatLngBounds bounds)
        {
            this.fragment = fragment;
            this.bounds = bounds;
        }

        @Override
        public void run()
        {
            fragment.map.applyCameraUpdate(CameraUpdateFactory.newLatLngBounds(bounds, fragment.getResources().getDimensionPixelSize(R.dimen.gap_extra_large)));
        }

        final LatLngBounds bounds;
        final MapFragment fragment;
    }

    /**
     * The else pairs with the inner if, so the nothing-found message and moveToAddress both need
     * the fragment to be added, while progress is always hidden.
     */
    private static class AddressSearchCallback
        implements GeoCoderCallback
    {

        AddressSearchCallback(MapFragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        public void onGeocodeResult(String query, List<Address> addresses, long elapsed)
        {
            if(fragment.isAdded())
                if(addresses != null && addresses.size() > 0)
                {
                    // Only the first geocoder match is used.
                    Address address = addresses.get(0);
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

    /**
     * Runs off the UI thread. An IOException leaves addresses null, which the callback shows as
     * nothing found.
     */
    private static class GeocodeTask
        implements Runnable
    {

        GeocodeTask(MapFragment fragment, String query, GeoCoderCallback callback)
        {
            this.fragment = fragment;
            this.query = query;
            this.callback = callback;
        }

        @Override
        public void run()
        {
            List addresses = null;
            long dt = System.currentTimeMillis();
            try
            {
                addresses = fragment.locator.geocode(query);
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            // dt ends as the lookup time in milliseconds and is passed to the callback as elapsed.
            dt = System.currentTimeMillis() - dt;
            // The activity is read once: a detach between the check and the call would leave null.
            Activity activity = fragment.getActivity();
            if(fragment.isAdded() && activity != null)
                activity.runOnUiThread(new ResultDelivery(this, addresses, dt));
        }

        final GeoCoderCallback callback;
        final String query;
        final MapFragment fragment;

        /**
         * Runs on the UI thread and hands the task's query and callback the stored result.
         */
        private static class ResultDelivery
            implements Runnable
        {

            ResultDelivery(GeocodeTask task, List addresses, long dt)
            {
                this.task = task;
                this.addresses = addresses;
                this.dt = dt;
            }

            @Override
            public void run()
            {
                task.callback.onGeocodeResult(task.query, addresses, dt);
            }

            final List addresses;
            final long dt;
            final GeocodeTask task;
        }
    }

    /**
     * Returning a view from getInfoWindow replaces the whole info window, so getInfoContents is
     * used only for markers without a location. The layout is inflated once and then reused.
     */
    private static class KioskInfoWindowAdapter
        implements GoogleMap.InfoWindowAdapter
    {

        @Override
        public View getInfoWindow(Marker marker)
        {
            // Any marker whose window is built becomes the fragment's selectedMarker, including
            // one without a location.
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

        KioskInfoWindowAdapter(MapFragment fragment)
        {
            this.fragment = fragment;
        }

        final MapFragment fragment;
    }

    /**
     * Called on the UI thread with the query, the matches (possibly null) and the lookup time in
     * milliseconds.
     */
    interface GeoCoderCallback
    {

        public abstract void onGeocodeResult(String query, List<Address> addresses, long elapsed);
    }
}

/*
 * Runs the kiosk map screen against a seeded Parse server and a fixed geocoder. A simulated GPS
 * location brings up nearby kiosk markers, one is chosen as the user's kiosk, and navigation is
 * started from it. With location off, the screen offers the location settings and shows a wide
 * default view. An address search moves the markers to kiosks near the geocoded point, or reports
 * that nothing was found. Markers are tied back to their location objects through the fragment's
 * markerLocations map.
 */
package com.nortanix.sampleit.map;

import static com.nortanix.sampleit.SampleItTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.nortanix.sampleit.SampleItApp;
import com.outerwall.sampleit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.nortanix.sampleit.SampleItTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

/** Needs the Parse server of stubs/parse-server, seeded. */
@RunWith(SampleItTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class MapFragmentTest {

    /**
     * The GPS provider is enabled and a location simulated before the activity is built, so the
     * map starts from that position.
     */
    private MapFragment openMapAt(double latitude, double longitude) {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(locationManager).simulateLocation(location);
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        return (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Reaches the Google map held by the child SupportMapFragment in R.id.map.
     */
    private static GoogleMap mapOf(MapFragment fragment) {
        return ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    @Test
    public void findsKiosksNearbyAndSetsOne() {
        final MapFragment fragment = openMapAt(41.8827, -87.6233);
        final GoogleMap map = mapOf(fragment);
        // Three kiosks are expected near the simulated location; markers arrive asynchronously,
        // hence the wait.
        waitFor(() -> map.getMarkers().size() == 3);

        Marker stateStreet = null;
        for (Marker marker : map.getMarkers()) {
            // Before any kiosk is set, every marker uses the common kiosk pin.
            assertEquals(R.drawable.pin1_common_kiosk, marker.getIcon().resourceId);
            if ("locStateStreet".equals(fragment.markerLocations.get(marker).getObjectId())) {
                stateStreet = marker;
            }
        }
        // Clicking a marker opens its info window and labels the button to set that kiosk.
        map.clickMarker(stateStreet);
        assertTrue(stateStreet.isInfoWindowShown());
        assertEquals(fragment.getString(R.string.SET_KIOSK), fragment.setKioskButton.getText().toString());
        fragment.setKioskButton.performClick();

        final SampleItApp app = (SampleItApp) fragment.getActivity().getApplication();
        // Setting the kiosk stores its id in preferences and its location on the app, and flips
        // the button to unset. Only the chosen marker's pin is swapped, and only its info window
        // stays open.
        assertEquals("locStateStreet", app.getAppPreferences().getKioskObjectId());
        assertEquals("locStateStreet", app.getKioskLocation().getObjectId());
        assertEquals(fragment.getString(R.string.UNSET_KIOSK), fragment.setKioskButton.getText().toString());
        for (Marker marker : map.getMarkers()) {
            boolean kiosk = "locStateStreet".equals(fragment.markerLocations.get(marker).getObjectId());
            assertEquals(kiosk ? R.drawable.pin2_your_kiosk : R.drawable.pin1_common_kiosk, marker.getIcon().resourceId);
            assertEquals(kiosk, marker.isInfoWindowShown());
        }
        // The configuration is loaded after the kiosk is set, so the test waits for it before
        // checking the seeded id.
        waitFor(() -> app.getConfiguration() != null);
        assertEquals("cfgDowntown", app.getConfiguration().getObjectId());

        fragment.getView().findViewById(R.id.btn_navigate).performClick();
        Intent navigation = shadowOf(fragment.getActivity()).getNextStartedActivity();
        // The navigation intent carries a google.navigation query with a latitude,longitude pair
        // that differs from the simulated location.
        assertEquals("google.navigation:q=41.884,-87.6278", navigation.getDataString());

        // back closes the kiosk's open info window first
        fragment.getActivity().onBackPressed();
        // Back is consumed by closing the info window, so the activity keeps running.
        assertFalse(fragment.getActivity().isFinishing());
        for (Marker marker : map.getMarkers()) {
            assertFalse(marker.isInfoWindowShown());
        }
    }

    @Test
    public void withoutLocationOffersSettingsAndShowsTheCountry() {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Location turned off before launch makes the screen show a dialog.
        shadowOf(locationManager).setLocationEnabled(false);
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        MapFragment fragment = (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The negative button leads to the system location settings.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        // With no location, the camera holds a wide view at zoom 3 centred on the asserted point.
        assertEquals(3f, mapOf(fragment).getCameraPosition().zoom, 0f);
        assertEquals(38.932803, mapOf(fragment).getCameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void searchesAnAddress() {
        final MapFragment fragment = openMapAt(41.8827, -87.6233);
        final GoogleMap map = mapOf(fragment);
        waitFor(() -> map.getMarkers().size() == 3);

        Address miami = new Address(Locale.US);
        miami.setLatitude(25.7617);
        miami.setLongitude(-80.1918);
        // Set before the search, so the shadow answers with this one address.
        GeocoderShadow.addresses = Collections.singletonList(miami);
        fragment.locationInput.setText("Miami");
        // Acts as the keyboard's search key on the address field.
        fragment.locationInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The markers are replaced by the single kiosk near the geocoded address.
        waitFor(() -> map.getMarkers().size() == 1);
        assertEquals("locMiami", fragment.markerLocations.get(map.getMarkers().get(0)).getObjectId());

        // An empty geocoder answer; here the near-kiosks button starts the search, and a
        // nothing_found toast is expected.
        GeocoderShadow.addresses = Collections.emptyList();
        fragment.locationInput.setText("Atlantis");
        fragment.getView().findViewById(R.id.near_kiosks).performClick();
        // Polls the latest toast, since the lookup result arrives through the listener and the
        // toast follows it.
        waitFor(() -> fragment.getString(R.string.nothing_found).equals(ShadowToast.getTextOfLatestToast()));
    }
}

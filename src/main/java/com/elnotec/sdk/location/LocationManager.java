/*
 * Wraps Google Play Services location and geofencing in a singleton. The constructor builds a fine
 * request (high accuracy, 5 s interval) and a coarse one (low power, hourly), creates the API
 * client and the geofence PendingIntent, and registers a local geofence receiver. Once
 * setAutoStart or enableLocationUpdates asks for it and the client is connected, a fine burst
 * starts. The burst ends 30 seconds later or at the first fix more accurate than 20 m, and coarse
 * updates take over. Every fix goes to NearbyManager.checkLocationDelta, and getCurrentLocation
 * returns the last known fix.
 */
package com.elnotec.sdk.location;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.api.LocationReporter;
import com.elnotec.sdk.api.NearbyManager;
import com.elnotec.sdk.api.UpdateReason;
import com.elnotec.sdk.regions.geo.GeofenceRegion;
import com.elnotec.sdk.state.EngineState;
import com.elnotec.system.clapis.GeofenceReceiver;
import com.elnotec.system.logging.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationManager implements
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private LocationRequest fineRequest;
    /**
     * Asks for a fix hourly but takes fixes as often as every 60 s when they are available sooner.
     */
    private LocationRequest coarseRequest;

    private static LocationManager instance = null;
    private PendingIntent geofencePendingIntent;
    /**
     * Created with the first burst's stop task and cleared by stopFineUpdates. While it is
     * non-null, no second stop task is posted.
     */
    private Handler fineUpdateHandler;
    private boolean fineUpdatesActive = false;
    private boolean keepFineUpdates = false;

    /**
     * Read in onConnected: when true, each successful connection starts a fine burst.
     */
    boolean startOnConnect = false;

    private Location lastLocation = null;

    private GoogleApiClient apiClient;
    private GeofencingApi geofencingApi;

    public static LocationManager getInstance() {
        if(instance == null) {
            instance = new LocationManager();
        }

        return instance;
    }

    /**
     * Needs ELNOTECService.appContext set before the first getInstance.
     */
    protected LocationManager() {
        fineRequest = LocationRequest.create();
        // Asks for a fix every 5 s and takes fixes as often as every 1 s.
        fineRequest.setInterval(5000L);
        fineRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        fineRequest.setFastestInterval(1000L);

        coarseRequest = LocationRequest.create();
        coarseRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        coarseRequest.setInterval(3600000L);
        coarseRequest.setFastestInterval(60000L);

        startOnConnect = false;
        // The client is built but not connected here. setAutoStart calls connect.
        apiClient = (new GoogleApiClient.Builder(ELNOTECService.appContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this))
                .build();
        geofencingApi = LocationServices.GeofencingApi;

        IntentFilter mIntentFilter = new IntentFilter();

        // Action for broadcast Intents that report successful addition of geofences
        mIntentFilter.addAction("com.example.android.geofence.ACTION_GEOFENCES_ADDED");

        // Action for broadcast Intents that report successful removal of geofences
        mIntentFilter.addAction("com.example.android.geofence.ACTION_GEOFENCES_DELETED");

        // Action for broadcast Intents containing various types of geofencing errors
        mIntentFilter.addAction("com.example.android.geofence.ACTION_GEOFENCES_ERROR");

        // All Location Services intent categories
        mIntentFilter.addCategory("com.example.android.geofence.CATEGORY_LOCATION_SERVICES");

        GeofenceReceiver mGeofenceBroadcastReceiver = new GeofenceReceiver();

        LocalBroadcastManager.getInstance(ELNOTECService.appContext)
                .registerReceiver(mGeofenceBroadcastReceiver, mIntentFilter);

        Intent intent = new Intent("com.elnotec.sdk.ACTION_RECEIVE_GEOFENCE");
        // Geofence transitions come back as broadcasts with action
        // com.elnotec.sdk.ACTION_RECEIVE_GEOFENCE. The fixed request code with FLAG_UPDATE_CURRENT
        // means repeat calls reuse the same PendingIntent.
        geofencePendingIntent = PendingIntent.getBroadcast(ELNOTECService.appContext, 189572, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    }

    /**
     * Does nothing while EngineState.locationActivated is false. Otherwise it registers this
     * object for fine updates and posts a 30000 ms stop task on the calling thread's Looper. The
     * client must be connected, which both callers ensure.
     */
    private void startFineUpdates() {
        if(!EngineState.locationActivated) {
            AppLog.info("Location is deactivated, will not start location update");
        }
        else
        {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, fineRequest, this);
            fineUpdatesActive = true;

            if (fineUpdateHandler == null) {
                fineUpdateHandler = new Handler();
                fineUpdateHandler.postDelayed(new StopFineUpdatesTask(this), 1000 * 30);
            }
        }

    }

    // Switches from fine updates back to the coarse request
    final void stopFineUpdates() {
        // Acts only during a burst, so the timer and an accurate fix can both call this without
        // repeating the switch.
        if (fineUpdatesActive && !keepFineUpdates) {
            AppLog.trace("Stopping fine location updates");
            fineUpdatesActive = false;
            // Removing this listener drops the fine request first. The coarse request is then
            // registered for the same listener.
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);

            // The pending stop task goes too, so it can't end the next burst early.
            fineUpdateHandler.removeCallbacksAndMessages(null);
            fineUpdateHandler = null;

            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, coarseRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        AppLog.trace("Location has changed: " + location.toString());
        // A fix under 20 m ends the burst early. A 12 m fix stops fine updates, while a 35 m fix
        // lets them run until the 30 s timer. Coarse fixes also reach this call, which does
        // nothing outside a burst.
        if(location.getAccuracy() < 20) {
            stopFineUpdates();
        }

        // Every fix, fine or coarse, is passed on wrapped in a RoxLocation.
        NearbyManager.getInstance().checkLocationDelta(new RoxLocation(location));
    }

    @Override
    public void onConnected(Bundle bundle) {
        AppLog.trace("Location services connected");
        if(startOnConnect) {
            startFineUpdates();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        AppLog.warning("Connection to location manager has failed");
    }

    @Override
    public void onDisconnected() {
        AppLog.warning("Location manager has disconnected");
    }

    public void addGeofence(GeofenceRegion region) {
        // Uses the one shared PendingIntent, so every region's transitions reach the same
        // broadcast.
        geofencingApi.addGeofences(apiClient, region.geofences, geofencePendingIntent);
    }

    /**
     * Connects on every call. The flag decides whether the later onConnected starts a fine burst.
     */
    public void setAutoStart(boolean autoStart) {
        startOnConnect = autoStart;

        apiClient.connect();
    }


    public void removeGeofence(GeofenceRegion region) {
        List<String> geofencesToRemove = new ArrayList<>();
        geofencesToRemove.add(region.regionId);

        // Removal is by the single id regionId.
        geofencingApi.removeGeofences(apiClient, geofencesToRemove);
    }

    /**
     * Returns null when no last location is available. When EngineState.consumeLocationReportRequest()
     * returns true, the fix is also reported with reason REMOTEREQUEST, and the reporter is
     * created on first use.
     */
    public RoxLocation getCurrentLocation() {
        // Also returns null while the client is disconnected. Each call wraps the fix in a new
        // RoxLocation.
        if (apiClient.isConnected()) {
            Location loc = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            if (loc != null) {
                // Any caller can trigger this report, including BeaconRanger's per-sighting
                // logging.
                if (EngineState.consumeLocationReportRequest()) {
                    if (LocationReporter.instance == null) {
                        LocationReporter.instance = new LocationReporter();
                    }
                    LocationReporter.instance.reportLocation(new RoxLocation(loc), UpdateReason.REMOTEREQUEST, 1);
                }

                return new RoxLocation(loc);
            }
        }

        return null;
    }

    /**
     * Returns null when there is no location or when serialization fails, and the failure is
     * logged.
     */
    public JSONObject getLocationJson() {
        RoxLocation location = getCurrentLocation();
        if(location != null) {
            try {
                return location.toJson();
            } catch (JSONException e) {
                AppLog.error("Couldn't create ROX Location from current location, json exception", e);
            }
        }

        return null;
    }

    /**
     * Before the client connects, this only sets the flag and leaves the start to onConnected.
     * Unlike setAutoStart, it never calls connect.
     */
    public void enableLocationUpdates() {
        startOnConnect = true;
        if(apiClient.isConnected()) {
            startFineUpdates();
        }
    }
}

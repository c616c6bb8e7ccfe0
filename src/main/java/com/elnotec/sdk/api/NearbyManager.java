package com.elnotec.sdk.api;

import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.actions.ActionManager;
import com.elnotec.sdk.beacons.BeaconRegistry;
import com.elnotec.sdk.location.RoxLocation;
import com.elnotec.sdk.regions.RegionManager;
import com.elnotec.sdk.regions.beacon.BeaconRegionMonitor;
import com.elnotec.sdk.regions.geo.GeofenceRegionMonitor;
import com.elnotec.sdk.state.EngineState;
import com.elnotec.sdk.state.Feature;
import com.elnotec.sdk.state.FeatureSet;
import com.elnotec.system.logging.AppLog;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class responsible for calling nearby and all responses from nearby.
 */
public final class NearbyManager {
  /**
   * Created on the first getInstance call.
   */
  private static NearbyManager instance = null;
  private long lastCallTime = 0;
  private RoxLocation lastLocation;
  private long creationTime = System.currentTimeMillis();
  /**
   * Replaced by any nonzero radius_meters from a nearby response.
   */
  private int radiusMeters = 5000;
  private String cachedJson;
  private long cachedTime;
  private RoxLocation cachedLocation;

  protected NearbyManager() {
    // The cache is restored only when the OS restarted the service. Otherwise it stays empty, and
    // the first call goes to the server.
    if (ELNOTECService.restartedByOs) {
      String lastNearbyJson =
          PreferenceManager.getDefaultSharedPreferences(ELNOTECService.appContext).getString("last_nearby_json", null);
      double last_nearby_lat =
          PreferenceManager.getDefaultSharedPreferences(ELNOTECService.appContext).getFloat("last_nearby_lat", 0);
      double last_nearby_lon =
          PreferenceManager.getDefaultSharedPreferences(ELNOTECService.appContext).getFloat("last_nearby_lon", 0);
      long last_nearby_time = PreferenceManager.getDefaultSharedPreferences(ELNOTECService.appContext).getLong("last_nearby_time", 0);
      // A zero latitude or longitude counts as no stored position, since 0 is the default read
      // back.
      if (last_nearby_lat != 0 && last_nearby_lon != 0) {
        RoxLocation loc = new RoxLocation(new Location("stored"));
        loc.setLatitude(last_nearby_lat);
        loc.setLongitude(last_nearby_lon);
        this.cachedLocation = loc;
      }
      if (last_nearby_time != 0) {
        this.cachedTime = last_nearby_time;
      }
      if (lastNearbyJson != null) {
        this.cachedJson = lastNearbyJson;
      }
    }
  }

  public static NearbyManager getInstance() {
    if (instance == null) {
      instance = new NearbyManager();
    }
    return instance;
  }

  /**
   * Sends nearby call to the server with specified parameters
   *
   * @param loc                   Current device location to report
   * @param beaconsJson           Current ranged major and minor data
   * @param reason                Reason for nearby call
   * @param numberOfAttemptsLeft: Current number of attempts left to send nearby
   */
  public final void callNearby(final RoxLocation loc, final JSONArray beaconsJson,
                               final NearbyReason reason, final int numberOfAttemptsLeft) {
    if (!EngineState.locationActivated) {
      AppLog.info("Not going to call nearby, location deactivated");
      return;
    }
    boolean omitted = false;
    // All three cache parts must be present. The cache is served only if it lies within
    // updateDistanceMeters of loc and is at most cacheExpiryMinutes minutes old. loc must be
    // non-null here.
    if (this.cachedJson != null && this.cachedLocation != null && this.cachedTime != 0) {
      AppLog.trace("Loaded nearby cache available");
      double dist = loc.distanceTo(this.cachedLocation);
      if (dist > EngineState.updateDistanceMeters) {
        AppLog.trace("Loaded nearby cache too distant from current location. Won't use. Distance: " + dist + " greater " +
            "than " + EngineState.updateDistanceMeters + " threshold");
        omitted = false;
      } else {

        AppLog.trace("Loaded nearby cache within threshold of " + EngineState.updateDistanceMeters + " at " + dist);
        // Whole minutes by integer division, so 119,999 ms gives 1.
        long deltaT = (System.currentTimeMillis() - this.cachedTime) / (60 * 1000);
        if (deltaT > EngineState.cacheExpiryMinutes) {
          AppLog.trace("Nearby cache has expired. " + deltaT + " exceeds" + EngineState.cacheExpiryMinutes + " threshold");
          omitted = false;
        } else {
          AppLog.trace("Nearby cache within time threshold of " + EngineState.cacheExpiryMinutes + " at " + deltaT);
          omitted = true;
        }
      }
    } else {
      AppLog.trace("No nearby cache to load from");
    }
    // A cache hit skips the once-per-minute limit and the network call.
    if (omitted) {
      try {
        handleNearbyResponse(new JSONObject(this.cachedJson), loc);
      } catch (JSONException njex) {
        AppLog.error("Couldn't handle persisted JSON nearby", njex);
      }
      // The restored cache is served at most once, then dropped so later calls reach the server.
      this.cachedJson = null;
      return;
    }
    // If this is not a explicit, do not call more than once per minute
    if (reason != NearbyReason.FORCED &&
        this.lastCallTime != 0 &&
        (System.currentTimeMillis() - this.lastCallTime) < (1000 * 60)) {
      AppLog.trace("Nearby was called < 1 minute ago. Won't call again");
      return;
    }

    final JSONObject data = new JSONObject();
    try {
      // Without a location, the loc key is left out.
      if (loc != null) {
        data.putOpt("loc", loc.toJson());
      }
      // putOpt leaves out ranged_beacons when beaconsJson is null, as in location-triggered calls.
      data.putOpt("ranged_beacons", beaconsJson);
      data.putOpt("reason", reason);
      ApiClient api = ApiClient.getInstance();
      // The handler carries location, beacons, reason and attempts so a failure can repeat this
      // exact call.
      final NearbyResponseHandler response = new NearbyResponseHandler(
          this, numberOfAttemptsLeft, loc, beaconsJson, reason);
      data.put("device_id", EngineState.deviceId);
      data.put("application_id", EngineState.applicationId);
      final StringEntity entity = new StringEntity(data.toString());
      entity.setContentType("application/json");

      String nearbyPath = ApiClient.resolveUrl("/api/v4/beacons/nearby");

      AppLog.trace("Nearby path: " + nearbyPath);
      AppLog.trace("Nearby PUT json: " + data.toString(4));
      api.httpClient.put(null, nearbyPath,
          entity, "application/json", response);
    } catch (JSONException jex) {
      AppLog.error("Couldn't post requested nearby, json exception",
          jex);
    } catch (UnsupportedEncodingException e) {
      AppLog.error("Coudn't post requested nearby, encoding exception", e);
    }
  }

  /**
   * Process the response from the server after making nearby call
   *
   * @param data      {@link JSONObject} JSON response from the server
   * @param reference {@link RoxLocation} current device location
   * @throws JSONException Thrown if error occurs while reading data
   */
  public final void handleNearbyResponse(final JSONObject data,
                                         final RoxLocation reference) throws JSONException {
    // reference is null for a call made without a location: the stored coordinates are then 0,
    // which the constructor reads back as no stored position.
    AppLog.trace("Nearby success: " + data.toString(4));
    // Recorded first, so the minute limit and the distance check apply even if parsing fails
    // further down.
    this.lastLocation = reference;
    this.lastCallTime = System.currentTimeMillis();

    SharedPreferences.Editor edit =
        PreferenceManager.getDefaultSharedPreferences(ELNOTECService.appContext).edit();

    edit.putString("last_nearby_json", data.toString()).commit();
    // Coordinates are narrowed to float, matching how the constructor reads them back.
    edit.putFloat("last_nearby_lat", reference == null ? 0 : (float) reference.getLatitude());
    edit.putFloat("last_nearby_lon", reference == null ? 0 : (float) reference.getLongitude());
    edit.putLong("last_nearby_time", System.currentTimeMillis());
    edit.commit();
    // Each line of the pretty-printed JSON goes to longLog separately.
    String[] jsonLines = data.toString(4).split("\n");
    for (String line : jsonLines) {
      AppLog.longLog(line);
    }
    // getJSONArray throws when a key is missing. That skips every later step, including the
    // monitor restarts and the meta thresholds.
    ActionManager.getInstance().syncActions(data.getJSONArray("actions"));
    RegionManager.getInstance().updateIBeaconRegions(data.getJSONArray("beacons"));
    RegionManager.getInstance().updateGeoRegions(data.getJSONArray("geofences"));
    BeaconRegistry.getInstance().loadBeacons(data.getJSONArray("beacons"));
    BeaconRegionMonitor.getInstance().startMonitoringBeaconRegions();
    // Stopped before being started, so monitoring picks up the geofences just loaded.
    GeofenceRegionMonitor.getInstance().stopMonitoring();
    GeofenceRegionMonitor.getInstance().startMonitoring();
    JSONObject metaData = data.getJSONObject("meta");
    if (metaData != null) {
      int radius = metaData.getInt("radius_meters");
      int updateDistance = metaData.getInt("radius_update_meters");
      int expiration = metaData.getInt("expires_in_minutes");
      // A zero in any meta field keeps the current value. These thresholds drive the cache checks
      // and the distance check.
      if (updateDistance != 0) {
        EngineState.updateDistanceMeters = updateDistance;
      }
      if (radius != 0) {
        this.radiusMeters = radius;
      }
      if (expiration != 0) {
        EngineState.cacheExpiryMinutes = expiration;
      }
    }
  }

  /**
   * Called when a location update is provided to check if a "big" distance has been met and
   * a nearby call may be necessary
   *
   * @param loc Current location
   * @return boolean Whether a nearby call was made
   */
  public final boolean checkLocationDelta(final RoxLocation loc) {
    // Returns true whenever callNearby was invoked, even if that call then returned early.
    if (!FeatureSet.getInstance().isFeatureEnabled(Feature.NEARBY_LOCATION)) {
      AppLog.trace("Nearby location feature is disabled, ignoring");
    } else {
      // The first location with no successful nearby yet always triggers a call.
      if (this.lastLocation == null) {
        AppLog.trace("No previous successful nearby, updating automatically.");
        // 3 attempts means the first call plus up to three retries on failure.
        callNearby(loc, null, NearbyReason.LOCATION, 3);
        return true;
      } else {
        double distance = this.lastLocation.distanceTo(loc);
        if (distance > EngineState.updateDistanceMeters) {
          AppLog.trace("Distance delta threshold met. Delta is " + distance +
              " threshold is " + EngineState.updateDistanceMeters + ". Calling nearby");
          callNearby(loc, null, NearbyReason.LOCATION, 3);
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Called when beacons have been ranged, to call nearby with the ranged beacons
   *
   * @param loc     Current location
   * @param ranging Current beacons in range
   * @return boolean Whether a nearby call was made
   */
  public final boolean onBeaconsRanged(RoxLocation loc, JSONArray ranging) {
    if (!FeatureSet.getInstance().isFeatureEnabled(Feature.NEARBY_BEACONS)) {
      AppLog.trace("Nearby beacons feature is disabled, ignoring");
      return false;
    }
    callNearby(loc, ranging, NearbyReason.BEACONS, 3);
    return true;
  }
}

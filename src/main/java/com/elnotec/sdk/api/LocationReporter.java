/*
 * Posts the device location, tagged with a lowercased reason, to the devices update endpoint, and
 * skips the call when location is deactivated or no location is given. A LocationUpdateHandler
 * goes with each post. On failure it schedules a LocationRetryTask, which calls reportLocation
 * again with one fewer attempt.
 */
package com.elnotec.sdk.api;

import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.location.RoxLocation;
import com.elnotec.sdk.state.EngineState;
import com.elnotec.system.logging.AppLog;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports current location to the server
 */
public final class LocationReporter {
    public static LocationReporter instance;

    /**
     * Calls the server to report current location
     *
     * @param location         Current location of the device
     * @param reason           Reason for call
     * @param numberOfAttempts Number of retries left
     */
    public final void reportLocation(final RoxLocation location, final UpdateReason reason, final int numberOfAttempts) {
        if (!EngineState.locationActivated) {
            AppLog.info("Not going to call nearby, location deactivated");
            return;
        }

        if (location == null) {
            AppLog.info("Not going to call nearby, location null");
            return;
        }

        final JSONObject data = new JSONObject();
        JSONObject locJson;
        try {
            locJson = location.toJson();
            // For example, UpdateReason.FOREGROUND is sent as "opened".
            locJson.putOpt("loc_reason", reason.label.toLowerCase());
            data.putOpt("location", locJson);
            data.putOpt("application_id", EngineState.applicationId);
            ApiClient api = ApiClient.getInstance();
            // The handler holds this reporter, the location and the reason, which is all a retry
            // needs to rebuild the same request.
            final LocationUpdateHandler response = new LocationUpdateHandler(this, numberOfAttempts, location, reason);
            final StringEntity entity = new StringEntity(data.toString());
            entity.setContentType("application/json");
            // Resolves to the manifest host plus "/api/v3/devices/" plus the encoded device id
            // plus "/update".
            String updatePath = ApiClient.resolveUrl("<api_root>/devices/<device_id>/update");

            AppLog.trace("Location update path: " + updatePath);
            AppLog.trace("Location update POST json: " + data.toString());
            api.httpClient.post(ELNOTECService.appContext, updatePath, entity, "application/json", response);
        } catch (JSONException jex) {
            AppLog.error("Couldn't post requested nearby, json exception",
                jex);
        } catch (UnsupportedEncodingException e) {
            AppLog.error("Coudn't post requested nearby, encoding exception", e);
        }
    }
}

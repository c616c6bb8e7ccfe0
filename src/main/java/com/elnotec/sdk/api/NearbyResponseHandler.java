package com.elnotec.sdk.api;

import android.os.Handler;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.elnotec.sdk.location.RoxLocation;
import com.elnotec.system.logging.AppLog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles nearby responses from the server
 *
 */
final class NearbyResponseHandler extends JsonHttpResponseHandler {
    /**
     * Attempts left. Each failure reschedules with one fewer, stopping once the count would drop
     * below zero.
     */
    int attempt = 0;
    NearbyManager manager = null;
    NearbyReason reason = null;
    RoxLocation location = null;
    JSONArray beacons = null;

    /**
     * Creates a handler for one nearby call
     *
     * @param nearbyManager {@link NearbyManager} that made the call
     * @param attempts Number of attempts left
     * @param currentLocation {@link RoxLocation} current device location
     * @param currentBeacons {@link JSONArray} current ranged beacons
     * @param currentReason Codified reason for nearby call
     */
    NearbyResponseHandler(final NearbyManager nearbyManager, final int attempts,
        final RoxLocation currentLocation, final JSONArray currentBeacons,
        final NearbyReason currentReason) {
        this.manager = nearbyManager;
        this.attempt = attempts;
        this.location = currentLocation;
        this.beacons = currentBeacons;
        this.reason = currentReason;
    }

    /**
     * Logs encountered errors and retries if necessary
     *
     * @param statusCode {@link Integer} status code
     * @param headers {@link Header[]} Http headers
     * @param tblError Thrown errors from Http request
     * @param response JSON response from the server
     */
    @Override
    public final void onFailure(final int statusCode, final Header[] headers,
        final Throwable tblError, final JSONObject response) {
        String messageTxt = "";
        if (response != null) {
            messageTxt = ": " + response.toString();
        }
        String errorTxt = "";
        if (tblError != null) {
            errorTxt = ": " + tblError.getLocalizedMessage();
        }
        AppLog.warning("Nearby failure " + statusCode + " : " + messageTxt + " :");
        AppLog.trace("Retries remaining: " + attempt);
        AppLog.debug("Throwable message: " + errorTxt);

        // Delays are in milliseconds. Starting from 3, the retries run after 10, 20 and 30 ms.
        int newRetries = attempt - 1;
        if (newRetries >= 0) {
            // The no-argument Handler uses the current thread's Looper, so this must run on a
            // thread that has one.
            Handler handler = new Handler();
            int backoff = 30 - (10 * newRetries);
            // The retry reuses this call's location, beacons and reason. Unless the reason is
            // FORCED, it is skipped when a nearby succeeded within the last minute.
            final NearbyRetryTask runnable = new NearbyRetryTask(this, newRetries);
            handler.postDelayed(runnable, backoff);
        }
    }

    /**
     * Processes nearby response from the server
     *
     * @param statusCode {@link Integer} status code
     * @param headers {@link Header[]} http headers
     * @param response {@link JSONObject} JSON response from the server
     */
    @Override
    public final void onSuccess(final int statusCode, final Header[] headers,
        final JSONObject response) {
        try {
            // Parsing errors end the call with a log entry, and no retry follows a success.
            this.manager.handleNearbyResponse(response, this.location);
        } catch (JSONException jex) {
            AppLog.error("Couldn't parse nearby response, json exception",
                jex);
        }
    }
}

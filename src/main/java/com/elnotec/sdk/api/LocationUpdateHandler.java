package com.elnotec.sdk.api;

import android.os.Handler;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.elnotec.sdk.location.RoxLocation;
import com.elnotec.system.logging.AppLog;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Handles location update response from the server
 *
 */
final class LocationUpdateHandler extends JsonHttpResponseHandler {
    /**
     * Attempts still allowed after this one. Each failure reschedules with one fewer, until the
     * count would drop below zero.
     */
    int retriesLeft = 0;
    LocationReporter reporter = null;
    RoxLocation location = null;
    UpdateReason reason = null;

    /**
     * Creates a handler for one location update attempt
     *
     * @param reporter {@link LocationReporter} that sent the update
     * @param retries  Number of retries left
     * @param update Reported location
     * @param reason Reason for the update
     */
    LocationUpdateHandler(final LocationReporter reporter, final int retries, RoxLocation update, UpdateReason reason) {
        this.reporter = reporter;
        this.retriesLeft = retries;
        this.location = update;
        this.reason = reason;
    }

    /**
     * Log details regarding a failed location update request
     *
     * @param statusCode Http status code
     * @param headers Http headers
     * @param tblError Thrown errors during execution of Http request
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
        AppLog.trace("Retries remaining: " + retriesLeft);
        AppLog.debug("Throwable message: " + errorTxt);

        // Delays are in milliseconds. Starting from 3, the retries wait 10, then 20, then 30 ms
        // (newRetries 2, 1, 0), and a fourth failure ends the chain.
        int newRetries = retriesLeft - 1;
        if (newRetries >= 0) {
            // The no-argument Handler binds to the current thread's Looper, so this callback must
            // run on a thread that has one.
            Handler handler = new Handler();
            int backoff = 30 - (10 * newRetries);
            final LocationRetryTask runnable = new LocationRetryTask(this, newRetries);
            handler.postDelayed(runnable, backoff);
        }
    }

    /**
     * Process JSON response from the server
     *
     * @param statusCode {@link Integer} status code
     * @param headers {@link Header[]} Http headers
     * @param response {@link JSONObject} Response from the server
     */
    @Override
    public final void onSuccess(final int statusCode, final Header[] headers,
        final JSONObject response) {
        // A success is only logged, and the response body is not processed.
        AppLog.trace("Response: " + response.toString());
    }
}

/*
 * Records the result of the registration call on the shared RegistrationManager and applies the
 * configuration the server sends back. On success it sets the registered flag and the alias. It
 * then reads config_payload for push options and a feature bitmap, and loads keyed beacon regions
 * before starting to monitor them. On failure it clears the flag and logs the headers and the
 * error.
 */
package com.elnotec.sdk.api;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.elnotec.sdk.push.PushOptions;
import com.elnotec.sdk.regions.RegionManager;
import com.elnotec.sdk.regions.beacon.BeaconRegionMonitor;
import com.elnotec.sdk.state.FeatureSet;
import com.elnotec.system.logging.AppLog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public final class RegistrationResponseHandler extends JsonHttpResponseHandler {
    final RegistrationManager mgr;

    public RegistrationResponseHandler(final RegistrationManager regMgr) {
        mgr = regMgr;
    }

    @Override
    public final void onFailure(final int statusCode,
                                 final Header[] headers, final Throwable tblError, final JSONObject response) {
        // Only the flag is cleared; an alias stored by an earlier success stays in place.
        mgr.registered = false;
        if (headers != null) {
            AppLog.debug("Headers:");
            for (int i = 0; i < headers.length; i++) {
                AppLog.debug(headers[i].getName() + ", " + headers[i].getValue());
            }
        }

        String messageTxt = "";
        if (response != null) {
            messageTxt = ": " + response.toString();
        }
        String errorTxt = "";
        if (tblError != null) {
            errorTxt = ": " + tblError.getLocalizedMessage();
        }

        AppLog.warning("Registration failure " + statusCode + messageTxt);
        AppLog.trace("Registration failure throwable " + errorTxt);
    }

    @Override
    public final void onSuccess(final int statusCode, final Header[] headers,
                                final JSONObject response) {
        mgr.registered = true;
        AppLog.trace("Registration success!");
        AppLog.trace("Registration response: " + response.toString());
        // A missing alias is stored as null, so webhook posts leave it out.
        mgr.alias = response.optString("alias", null);
        JSONObject configPayload;
        try {
            // getJSONObject throws JSONException when config_payload is missing. Everything below
            // is then skipped, beacon regions included, while registered and alias stay set.
            configPayload = response.getJSONObject("config_payload");

            int pushOptions;
            int featureFlags;

            if (configPayload == null) {
                AppLog.trace("No payload found to process, bailing");
            }
            // optInt gives 0 when "o" is absent, and that 0 is still passed to applyOptions.
            pushOptions = configPayload.optInt("o");

            PushOptions.applyOptions(pushOptions);
            featureFlags = configPayload.optInt("f");
            // A nonzero bitmap replaces the whole enabled set; zero leaves the current features as
            // they were.
            if (featureFlags == 0) {
                AppLog.trace("No feature flags to process");
            } else {
                FeatureSet feats = FeatureSet.getInstance();
                AppLog.trace("Updating feature flags with bitmap: " + featureFlags);
                feats.enabledFeatures = featureFlags;
                feats.logFeatures();
            }

            // Load up and start monitoring beacon regions
            JSONObject beacons = response.optJSONObject("beacons");
            // beacons is optional; without it, the current regions and monitoring stay unchanged.
            if (beacons != null) {
                RegionManager.getInstance().updateKeyedBeaconRegions(beacons);
                BeaconRegionMonitor.getInstance().startMonitoringAllRegions();
            }
        } catch (JSONException jex) {
            AppLog.error(
                    "Couldn't handle registration response, json exception",
                    jex);
        }
    }
}

package com.elnotec.sdk.state;

import com.elnotec.system.logging.AppLog;

/**
 * ELNOTEC uses a feature set to turn capabilities off and on selectively.
 */
public final class FeatureSet {
    /**
     * The complete set of enabled features
     */
    public int enabledFeatures;
    /**
     * Singleton instance
     */
    private static FeatureSet instance;

    /**
     * Initialize feature set with defaults.
     */
    protected FeatureSet() {
        // The initial set holds only nearby beacons.
        enabledFeatures = Feature.NEARBY_BEACONS.bitmask;
        AppLog.trace("Initail feature set: ");
        logFeatures();
    }

    /**
     * Obtain the feature singleton.
     *
     * @return feature set
     */
    public static FeatureSet getInstance() {
        if (instance == null) {
            instance = new FeatureSet();
        }
        return instance;
    }

    /**
     * Returns true if the feature is currently enabled. Unlike other checks,
     * the NONE feature returns true only if the set equals NONE's bitmask.
     *
     * @param feature feature we want to check state for
     * @return true if the feature is on
     */
    public final boolean isFeatureEnabled(Feature feature) {
        // NONE is -1, with all bits set, so a bitwise test would match any non-empty set. For
        // example, 1 & -1 = 1. Equality is used instead.
        if (feature == Feature.NONE) {
            return enabledFeatures == Feature.NONE.bitmask;
        }
        // If the set equals NONE (-1), every feature reports enabled. For example, -1 & 4 = 4 > 0.
        return (enabledFeatures & feature.bitmask) > 0;
    }

    /**
     * Print out the features that are currently enabled.
     */
    public final void logFeatures() {
        AppLog.trace("Nearby beacons feature " + (isFeatureEnabled(Feature.NEARBY_BEACONS) ? "ENABLED" : "DISABLED"));
        AppLog.trace("Nearby timer feature " + (isFeatureEnabled(Feature.NEARBY_TIMER) ? "ENABLED" : "DISABLED"));
        AppLog.trace("Nearby locations feature " + (isFeatureEnabled(Feature.NEARBY_LOCATION) ? "ENABLED" : "DISABLED"));
        AppLog.trace("Dwell actions feature " + (isFeatureEnabled(Feature.DWELL_ACTIONS) ? "ENABLED" : "DISABLED"));
    }
}

package com.elnotec.sdk.state;

/**
 * Features that can be enabled in the engine.
 */
public enum Feature {
    /**
     * No features enabled.
     */
    NONE(-1),
    /**
     * Nearby beacons.
     */
    NEARBY_BEACONS(1),
    /**
     * Non-beacon (timed) events.
     */
    NEARBY_TIMER(2),
    /**
     * Nearby locations.
     */
    NEARBY_LOCATION(4),
    /**
     * Dwell actions.
     */
    DWELL_ACTIONS(8);

    /**
     * Bitmask of the feature
     */
    int bitmask;

    /**
     * Initialize the feature with a specific bitmask
     *
     * @param bitmask bitmask representing the feature
     */
    Feature(int bitmask) {
        // Real features use one distinct bit each (1, 2, 4, 8), so they can be OR-ed into
        // enabledFeatures.
        this.bitmask = bitmask;
    }
}

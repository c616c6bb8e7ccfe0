/*
 * Lets any beacon type be compared by the one string key it returns.
 */
package com.elnotec.sdk.beacons;

/**
 * Something that names one beacon by its key, UUID_MAJOR_MINOR in upper case.
 */
public interface BeaconIdentifier {
    String getKey();
}

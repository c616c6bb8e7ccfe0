package com.elnotec.sdk.regions.beacon;

import com.elnotec.sdk.beacons.BeaconIdentifier;

/**
 * Beacon region in ROX.
 */
public final class BeaconRegion extends com.elnotec.system.clapis.BeaconRegion implements BeaconIdentifier {
    /**
     * Cached identifier built from uuid, major and minor
     */
    private String cachedKey;

    /**
     * Set all criteria for matching a beacon.
     *
     * @param uuid  UUID
     * @param major major
     * @param minor minor
     */
    public BeaconRegion(String uuid, int major, int minor) {
        super(uuid, major, minor);
        // Must come after super(...) so uuid, major and minor are set before the key is built.
        regionId = getKey();
    }

    @Override
    public final String getKey() {
        // The cache keeps the original case, and upper case is applied on each return. For
        // example, "abc", 1, 2 gives "ABC_1_2".
        if (cachedKey == null) {
            cachedKey = uuid + "_" + major + "_" + minor;
        }
        return cachedKey.toUpperCase();
    }
}

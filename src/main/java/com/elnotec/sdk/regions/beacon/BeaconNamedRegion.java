package com.elnotec.sdk.regions.beacon;

/**
 * Beacon named region
 */
public final class BeaconNamedRegion extends com.elnotec.system.clapis.BeaconRegion {
    /**
     * Constructor from identifier
     *
     * @param identifier beacon region identifier
     */
    public BeaconNamedRegion(String identifier) {
        super(identifier);
        // The identifier is used as given, with no upper-casing as in BeaconRegion.
        regionId = identifier;
    }
}

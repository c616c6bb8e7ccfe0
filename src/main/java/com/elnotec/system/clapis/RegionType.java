package com.elnotec.system.clapis;

/**
 * Simple enum for denoting different types of Regions.
 */
public enum RegionType {
  /**
   * Default for a plain Region; BeaconRegion sets BEACON in its constructor.
   */
  NONE,
  BEACON,
  GEO
}

package com.elnotec.system.regionmonitoring;

/**
 * A piping interface used to propagate Region related events to whatever is using the ELNOTEC SDK.
 */
public interface RegionCallback {

  /**
   * Called when user enters a region they can see.
   */
  void onRegionEntered(String regionId);

  /**
   * Called when user exits a region.
   */
  void onRegionExited(String regionId);

  /**
   * Called on every scan batch that matches a beacon region, not only on a state change.
   */
  void onBeaconChanged(String regionId);
}

package com.elnotec.system.clapis;

/**
 * This interface which exposes handlers for region transitions.
 */
public interface RegionListener {
  /**
   * Ids the manager does not hold are ignored.
   */
  void onRegionEnter(String regionId);

  void onRegionExit(String regionId);
}

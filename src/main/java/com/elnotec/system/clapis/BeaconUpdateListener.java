package com.elnotec.system.clapis;

import com.elnotec.system.ble.BeaconSighting;

import java.util.Collection;

/**
 * Simple interface for receiving updates for scan results.
 */
public interface BeaconUpdateListener {
  /**
   * Called with each scan batch; RegionManager checks every batch against all beacon regions.
   */
  void onMonitoringUpdate(Collection<BeaconSighting> beaconSightings);
}

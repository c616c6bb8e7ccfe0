package com.elnotec.sdk.api;

/**
 * Reason enumeration for nearby call to the server
 *
 */
public enum NearbyReason {
  /**
   * Only FORCED bypasses the once-per-minute limit in callNearby.
   */
  UNKNOWN(-1), BEACONS(0), TIMER(1), LOCATION(2), FORCED(3);

  private int value;

  private NearbyReason(final int valueIn) {
    this.value = valueIn;
  }
}

package com.elnotec.system.clapis;

/**
 * The base monitorable area. Can be discover, entered and exited.
 */
public class Region {
  public RegionType regionType = RegionType.NONE;
  public RegionState state = RegionState.OUTSIDE;
  public boolean seen = false;
  public boolean pending = false;

  public String regionId;

  /**
   * Returns CHANGED for any move into INSIDE from another state; entering again while inside
   * returns UNCHANGED.
   */
  public int enter() {
    int enteredState = TriggerState.CHANGED; // Start off with entered.
    if (RegionState.INSIDE == state) {
      enteredState = TriggerState.UNCHANGED;
    }
    state = RegionState.INSIDE;
    return enteredState;
  }

  /**
   * Final, so the beacon timeout exit follows this same rule.
   */
  public final int exit() {
    int exitState = TriggerState.CHANGED; // Start off with exited.
    if (RegionState.OUTSIDE == state) {
      exitState = TriggerState.UNCHANGED;
    }
    state = RegionState.OUTSIDE;
    return exitState;
  }
}

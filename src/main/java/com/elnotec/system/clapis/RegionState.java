package com.elnotec.system.clapis;

/**
 * Simple enum denoting the states which a Region is associated with.
 */
public enum RegionState {
  /**
   * Region starts OUTSIDE; enter and exit both report CHANGED from UNKNOWN.
   */
  UNKNOWN,
  INSIDE,
  OUTSIDE
}

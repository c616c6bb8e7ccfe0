package com.elnotec.system.clapis;

import com.elnotec.system.logging.AppLog;

/**
 * Base class for any region type that can be discovered rather than spoken to.
 */
public class BeaconRegion extends Region {

  /**
   * major and minor stay null when built from a uuid alone.
   */
  public String uuid;
  public Integer major;
  public Integer minor;
  private Long lastSeen;

  public BeaconRegion(String uuid) {
    this(uuid, null, null);
  }

  public BeaconRegion(String uuid, Integer major, Integer minor) {
    lastSeen = System.currentTimeMillis();
    this.uuid = uuid;
    this.major = major;
    this.minor = minor;
    regionType = RegionType.BEACON;
  }

  /**
   * lastSeen is refreshed on every sighting, so checkExitState measures from the most recent one.
   */
  public final int enter() {
    // Update the last seen time...
    lastSeen = System.currentTimeMillis();
    seen = true;
    return super.enter();
  }

  /**
   * Returns NONE when not inside, UNCHANGED within the window, and exits only after more than 60
   * whole seconds unseen. Example: 61,999 ms gives 61 s and exits; 60,999 ms gives 60 s and stays.
   */
  public final int checkExitState() {
    int exitState = TriggerState.NONE; // Start off with nothing.
    if (state == RegionState.INSIDE) {
      Long currentTime = System.currentTimeMillis();
      Long msSinceLastSeen = currentTime - lastSeen;
      // Get in seconds.
      Long sSinceLastSeen = msSinceLastSeen / 1000;
      AppLog.debug("Seconds since " + regionId + "last seen: " + sSinceLastSeen);
      if (sSinceLastSeen > 60) {
        exitState = super.exit();
      } else {
        exitState = TriggerState.UNCHANGED;
      }
    }
    return exitState;
  }
}

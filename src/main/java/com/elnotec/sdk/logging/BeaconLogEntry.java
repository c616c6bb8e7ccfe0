package com.elnotec.sdk.logging;

import com.elnotec.sdk.beacons.RangedBeacon;
import com.elnotec.system.ble.BleDevice;
import com.elnotec.system.utils.TimeUtils;

/**
 * A log record for a ranged beacon.
 * 
 */
public final class BeaconLogEntry {

	/**
	 * Serialized as the t field; every entry starts at 4.
	 */
	int limit = 4;

	public BleDevice proximity;

	public int count;

	double firstSeen;

	public double lastSeen;

	/**
     * Creates an entry for a first sighting.
     * @param beacon The associated beacon.
     */
	public BeaconLogEntry(RangedBeacon beacon) {
		this.proximity = beacon.getProximity();
		// A new entry counts one sighting, with its first-seen and last-seen times taken at
		// creation.
		this.count = 1;
        this.firstSeen = TimeUtils.now();
        this.lastSeen = TimeUtils.now();
	}
}

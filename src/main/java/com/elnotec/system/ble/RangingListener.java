/*
 * Callback that StopScanTask invokes once per scan cycle with the beacons collected in that cycle;
 * the set may be empty.
 */
package com.elnotec.system.ble;

import java.util.Collection;

public interface RangingListener
{
    public abstract void onBeaconsRanged( Collection collection );
}

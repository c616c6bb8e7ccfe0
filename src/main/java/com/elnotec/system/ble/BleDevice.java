/*
 * Proximity buckets that BeaconSighting.getProximity chooses from its accuracy estimate.
 */
package com.elnotec.system.ble;

public enum BleDevice
{
    UNKNOWN, IMMEDIATE, NEAR, FAR
}

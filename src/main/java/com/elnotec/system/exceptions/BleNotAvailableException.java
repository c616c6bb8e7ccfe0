package com.elnotec.system.exceptions;

/**
 * Thrown when the device has no Bluetooth low energy.
 */
public class BleNotAvailableException extends Exception {
}

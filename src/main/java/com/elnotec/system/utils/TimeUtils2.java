package com.elnotec.system.utils;

/**
 * The current time stamp, in the same unit as TimeUtils.now().
 */
public final class TimeUtils2 {

    public static double currentTimestamp() {
        return TimeUtils.now();
    }

    public static double getTimestamp() {
        return TimeUtils.now();
    }
}

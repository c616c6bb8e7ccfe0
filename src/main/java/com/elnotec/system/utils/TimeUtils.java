/*
 * now divides the wall clock's milliseconds by 1000.0, so 1,500 ms gives 1.5 seconds; the other
 * two methods return exactly the value of now.
 */
package com.elnotec.system.utils;

/**
 * Time stamps in the form the server reads: seconds since the epoch, with the milliseconds as
 * the fraction.
 */
public final class TimeUtils {

    public static double now() {
        return System.currentTimeMillis() / 1000.0;
    }

    /**
     * The current time stamp, in the same unit as TimeUtils.now().
     */
    public static double currentTimestamp() {
        return TimeUtils.now();
    }

    public static double getTimestamp() {
        return TimeUtils.now();
    }
}

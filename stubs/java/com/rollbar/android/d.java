/*
 * Stand-in for Rollbar's static entry point: holds the client and hands it each report task.
 */
package com.rollbar.android;

public class d {
    public static a a;

    /** Whether a client was set. */
    public static boolean a() {
        return a != null;
    }

    /** Runs a report task against the client; without one the report is dropped. */
    public static void a(Runnable task) {
        if (a != null) {
            task.run();
        }
    }
}

/*
 * Stand-in for Rollbar's task that reports uncaught exceptions, then hands them on.
 */
package com.rollbar.android;

public class i implements Runnable {
    @Override
    public void run() {
        final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                d.a(new e(error, "critical", "uncaught"));
                if (next != null) {
                    next.uncaughtException(thread, error);
                }
            }
        });
    }
}

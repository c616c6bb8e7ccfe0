/*
 * Stand-in for Rollbar's exception report task.
 */
package com.rollbar.android;

public class e implements Runnable {
    private final Throwable error;
    private final String level;
    private final String message;

    public e(Throwable error, String level, String message) {
        this.error = error;
        this.level = level;
        this.message = message;
    }

    @Override
    public void run() {
        d.a.report(level, message + (error == null ? "" : " (" + error + ")"));
    }
}

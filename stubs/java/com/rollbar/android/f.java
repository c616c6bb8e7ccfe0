/*
 * Stand-in for Rollbar's message report task.
 */
package com.rollbar.android;

public class f implements Runnable {
    private final String message;
    private final String level;

    public f(String message, String level) {
        this.message = message;
        this.level = level;
    }

    @Override
    public void run() {
        d.a.report(level, message);
    }
}

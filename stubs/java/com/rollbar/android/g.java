/*
 * Stand-in for Rollbar's message report task with extra data.
 */
package com.rollbar.android;

import java.util.Map;

public class g implements Runnable {
    private final String message;
    private final String level;
    private final Map details;

    public g(String message, String level, Map details) {
        this.message = message;
        this.level = level;
        this.details = details;
    }

    @Override
    public void run() {
        d.a.report(level, message + " " + details);
    }
}

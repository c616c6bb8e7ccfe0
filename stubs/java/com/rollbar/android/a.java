/*
 * Stand-in for the Rollbar Android client (an error-reporting service whose server can't be had
 * here). It keeps every report it is given in memory instead of sending it.
 */
package com.rollbar.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class a {
    public final Context context;
    public final String accessToken;
    public final String environment;
    /** Reports in the order given: level, then message. */
    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    public String person;

    public a(Context context, String accessToken, String environment) {
        this.context = context;
        this.accessToken = accessToken;
        this.environment = environment;
    }

    void report(String level, String message) {
        reports.add(level + ": " + message);
    }
}

/*
 * Stand-in for the Facebook SDK's AppEventsLogger (an analytics service that can't be had here):
 * it records each app activation it is given instead of sending it.
 */
package com.facebook;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    /** Application ids of the activations, in order. */
    public static final List<String> activations = new ArrayList<String>();

    public static void activateApp(Context context, String applicationId) {
        // Only recorded here; the real SDK sends the activation to Facebook.
        activations.add(applicationId);
    }
}

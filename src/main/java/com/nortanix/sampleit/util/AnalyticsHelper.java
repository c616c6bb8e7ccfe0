/*
 * Every method funnels into logEvent, which writes one info line under the Analytics tag. The
 * session and product methods prefix a fixed label, and AnalyticsClickListener wraps another click
 * listener so the event is logged before that listener runs.
 */
package com.nortanix.sampleit.util;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.nortanix.sampleit.activity.KnowsScreenName;
import com.nortanix.sampleit.model.Product;

/**
 * Usage analytics: sessions with their screen names, and named events, written to the log.
 */
public final class AnalyticsHelper {

    private static final String TAG = "Analytics";

    private AnalyticsHelper() {
    }

    /** Event names that take one argument. */
    public static final class Keys {
        /**
         * Filled with a %s argument; for example, categoryViewedFormat with Snacks gives Category
         * Viewed: Snacks.
         */
        public static final String categoryViewedFormat = "Category Viewed: %s";
        public static final String rewardsTabSelectedFormat = "Rewards Tab Selected: %s";

        private Keys() {
        }
    }

    public static void startSession(Activity activity) {
        // Prefers the name a KnowsScreenName activity reports; a null name, or any other kind of
        // activity, falls back to the class's simple name.
        String screen = activity instanceof KnowsScreenName
                ? ((KnowsScreenName) activity).getScreenName(activity) : null;
        logEvent("Session Start: " + (screen != null ? screen : activity.getClass().getSimpleName()));
    }

    public static void endSession(Activity activity) {
        // Always uses the class's simple name, whether or not the activity reports a screen name.
        logEvent("Session End: " + activity.getClass().getSimpleName());
    }

    public static void logTabSelected(String tab) {
        logEvent("Tab Selected: " + tab);
    }

    public static void logProductViewed(Product product) {
        logEvent("Product Viewed: " + product.getProductName());
    }

    public static void logProductFavorited(Product product) {
        logEvent("Product Favorited: " + product.getProductName());
    }

    static void logEvent(String event) {
        Log.i(TAG, event);
    }

    /** Logs its event on each click, then hands the click on to the delegate, if any. */
    public static class AnalyticsClickListener implements View.OnClickListener {
        private final String event;
        private final View.OnClickListener delegate;

        public AnalyticsClickListener(String event, View.OnClickListener delegate) {
            this.event = event;
            this.delegate = delegate;
        }

        @Override
        public void onClick(View v) {
            // Logged before the delegate runs, so the event is written even if the delegate
            // throws; with a null delegate this is a log-only listener.
            logEvent(event);
            if (delegate != null) {
                delegate.onClick(v);
            }
        }
    }
}

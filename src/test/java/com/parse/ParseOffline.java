/*
 * Makes Parse requests fail with an IOException while the given context's ConnectivityManager
 * reports no active network, by adding an interceptor to Parse's REST client; otherwise the
 * interceptor passes each request on unchanged.
 */
package com.parse;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.IOException;

/**
 * Parse's requests fail, as on a device without a connection, while Android's ConnectivityManager
 * has no active network; Parse's retries of a failed request come after a millisecond.
 */
public final class ParseOffline {
    public static void followConnectivity(Context context) {
        final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ParseRequest.setDefaultInitialRetryDelay(1);
        ParsePlugins.get().restClient().addExternalInterceptor(chain -> {
            // The check runs on every request, so restoring the network lets the next request
            // through.
            if (connectivity.getActiveNetworkInfo() == null) {
                throw new IOException("no network");
            }
            return chain.proceed(chain.getRequest());
        });
    }
}

package com.elnotec.sdk.api;

/**
 * Reports location update retries to the server, with backoff
 *
 */
final class LocationRetryTask implements Runnable {
    LocationUpdateHandler h = null;
    int retryCount = 0;

    /**
     * Creates a retry of the given location update
     *
     * @param handler {@link LocationUpdateHandler}
     * @param count Number of attempts left
     */
    LocationRetryTask(final LocationUpdateHandler handler, final int count) {
        h = handler;
        retryCount = count;
    }

    @Override
    public final void run() {
        // Resends through the same reporter with the reduced count, so the chain ends when a
        // handler sees it would drop below zero.
        h.reporter.reportLocation(h.location, h.reason, this.retryCount);
    }
}

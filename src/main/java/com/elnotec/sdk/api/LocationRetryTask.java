package com.elnotec.sdk.api;

/**
 * Reports location update retries to the server, with backoff
 *
 */
final class LocationRetryTask implements Runnable {
    LocationUpdateHandler handler = null;
    int retryCount = 0;

    /**
     * Creates a retry of the given location update
     *
     * @param handler {@link LocationUpdateHandler}
     * @param count Number of attempts left
     */
    LocationRetryTask(final LocationUpdateHandler handler, final int count) {
        this.handler = handler;
        retryCount = count;
    }

    @Override
    public final void run() {
        // Resends through the same reporter with the reduced count, so the chain ends when a
        // handler sees it would drop below zero.
        handler.reporter.reportLocation(handler.location, handler.reason, this.retryCount);
    }
}

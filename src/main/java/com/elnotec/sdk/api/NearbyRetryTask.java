package com.elnotec.sdk.api;

/**
 * Retries a nearby call after a delay
 *
 */
final class NearbyRetryTask implements Runnable {
    NearbyResponseHandler handler = null;
    int retryCount = 0;

    /**
     * Creates a retry of the given nearby call
     *
     * @param handler {@link NearbyResponseHandler}
     * @param attempts Number of attempts left
     */
    NearbyRetryTask(final NearbyResponseHandler handler, final int attempts) {
        this.handler = handler;
        retryCount = attempts;
    }

    @Override
    public final void run() {
        // Repeats the call with the reduced count. The activation, cache and rate checks in
        // callNearby still apply.
        handler.manager.callNearby(handler.location, handler.beacons, handler.reason, this.retryCount);
    }
}

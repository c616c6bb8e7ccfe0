/*
 * prepare gives the current thread a Looper only when it has none, because Looper.prepare throws
 * on a thread that already has one.
 */
package com.elnotec.sdk.push;

import android.os.Looper;

/**
 * Readies the thread a push message is handled on: the work it starts (location, nearby calls and
 * their retries) posts to the current thread's Looper.
 */
public final class PushSetup {

    public static void prepare() {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
    }
}

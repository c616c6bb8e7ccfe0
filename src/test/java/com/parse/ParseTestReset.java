/*
 * The single static call, reset, sets Parse's eventuallyQueue field to null and then calls
 * Parse.destroy(), in that order.
 */
package com.parse;

/**
 * Parse keeps its state in statics, which live as long as Robolectric's sandbox: tests clear it
 * so that each test's Application can initialize Parse again. Its offline command queue, which
 * the app never uses, is dropped unstarted.
 */
public final class ParseTestReset {
    public static void reset() {
        Parse.eventuallyQueue = null;
        Parse.destroy();
    }
}

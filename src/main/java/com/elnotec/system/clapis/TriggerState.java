/*
 * Three int codes compared by value, with NONE as 0.
 */
package com.elnotec.system.clapis;

/**
 * What a region's enter, exit or exit check did to its state.
 */
public final class TriggerState {
    public static final int NONE = 0;
    public static final int CHANGED = 1;
    public static final int UNCHANGED = 2;
}

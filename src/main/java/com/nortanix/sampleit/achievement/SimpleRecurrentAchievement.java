/*
 * Counts any event whose type equals the configured id, ignoring its time and the running count;
 * recurringType and timesInRow go unchanged to RecurrentAchievement.
 */
package com.nortanix.sampleit.achievement;

import android.content.SharedPreferences;

public class SimpleRecurrentAchievement extends RecurrentAchievement {

    private int eventId;

    /**
     * Argument order differs from SimpleRecurrentInRowAchievement, which takes eventId before
     * recurringType.
     */
    public SimpleRecurrentAchievement(long key, SharedPreferences preferences, int recurringType, int eventId, int timesInRow) {
        super(key, preferences, recurringType, timesInRow);
        this.eventId = eventId;
    }

    @Override
    protected boolean matchesEvent(AppEvent event, long eventTimeMillis, int eventCount) {
        return this.eventId == event.getType();
    }
}

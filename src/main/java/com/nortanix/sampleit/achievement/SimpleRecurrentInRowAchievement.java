/*
 * In-row achievement whose filter accepts every event of one type; row timing and completion come
 * entirely from RecurrentInRowAchievement.
 */
package com.nortanix.sampleit.achievement;

import android.content.SharedPreferences;

public class SimpleRecurrentInRowAchievement extends RecurrentInRowAchievement {

    private int eventId;

    /**
     * Protected, and eventId comes before recurringType, the reverse of
     * SimpleRecurrentAchievement.
     */
    protected SimpleRecurrentInRowAchievement(long id, SharedPreferences preferences, int eventId, int recurringType, int inRowTarget) {
        super(id, preferences, recurringType, inRowTarget);
        this.eventId = eventId;
    }

    @Override
    protected boolean matchesEvent(AppEvent event, long eventTimeMillis) {
        return this.eventId == event.getType();
    }
}

/*
 * Counts type-1 events inside a half-open hour-of-day window, at most one per day through
 * recurrence type 2. RecurrentAchievement marks it done once its counter reaches the limit, for
 * example 5 for slots 7 to 12 of the manager.
 */
package com.nortanix.sampleit.achievement;

import android.content.SharedPreferences;

import org.joda.time.DateTime;

public class DayHourUseRecurringAchievement extends RecurrentAchievement {
    private final int startHour;
    private final int endHour;

    public DayHourUseRecurringAchievement(long flag, SharedPreferences prefs, int startHour, int endHour, int recurrenceLimit) {
        super(flag, prefs, 2, recurrenceLimit);
        this.startHour = startHour;
        this.endHour = endHour;
    }

    @Override
    protected boolean matchesEvent(AppEvent event, long currentTime, int recurrenceCount) {
        DateTime current = new DateTime(currentTime);
        int currentHour = current.getHourOfDay();
        return (1 == event.getType()) &&
                currentHour >= startHour && currentHour < endHour;
    }

}

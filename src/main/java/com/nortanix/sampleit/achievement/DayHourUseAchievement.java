/*
 * Done after one type-1 event inside a fixed hour-of-day window. Recurrence type 0 with limit 0
 * makes the first match due and reaches the limit at once.
 */
package com.nortanix.sampleit.achievement;

import android.content.SharedPreferences;

import org.joda.time.DateTime;

public class DayHourUseAchievement extends RecurrentAchievement {

    private int startHour;
    private int endHour;

    protected DayHourUseAchievement(long flag, SharedPreferences prefs, int startHour, int endHour) {
        super(flag, prefs, 0, 0);
        this.startHour = startHour;
        this.endHour = endHour;
    }

    @Override
    protected boolean matchesEvent(AppEvent event, long currentTime, int recurrenceCount) {
        DateTime current = new DateTime(currentTime);
        int currentHour = current.getHourOfDay();
        boolean matched = (1 == event.getType()) &&
                currentHour >= startHour && currentHour < endHour;
        // setDone also marks the achievement dirty, so a non-matching event still leads
        // saveIfDirty to write done as false.
        setDone(matched);
        return matched;
    }


}

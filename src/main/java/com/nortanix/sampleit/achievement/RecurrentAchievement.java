/*
 * Counts matching events that fall in a new period and marks the achievement done once the counter
 * reaches the limit. Subclasses decide what matches in matchesEvent. checkEvent applies the
 * recurrence rule against the time of the last counted match. The counter and that time are both
 * saved under prefixed keys.
 */
package com.nortanix.sampleit.achievement;

import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.nortanix.sampleit.util.TimeUtils;

public abstract class RecurrentAchievement extends Achievement {
    private long lastPositiveCheck;
    private int recurrenceType;
    private int limit;
    private int counter;

    protected RecurrentAchievement(long flag, SharedPreferences prefs, int recurrenceType, int recurrenceLimit) {
        super(flag, prefs);
        // Zero is allowed. The type is not checked here, and an unknown type throws only on the
        // first matching event.
        if (recurrenceLimit < 0) {
            throw new IllegalArgumentException("recurrenceLimit can be only non negative number and it's:" + recurrenceLimit);
        }
        this.recurrenceType = recurrenceType;
        this.limit = recurrenceLimit;
    }

    protected boolean isRecurrenceDue(int recurrenceType, long lastPositiveCheck, long currentTime) {
        boolean due = false;
        switch (recurrenceType) {
            case 0:
                due = true;
                break;
            case 1:
                // Type 1 needs a full hour since the last count: with the last count at 10:00, a
                // match at 10:40 is not due, but one at 11:00 is.
                due = currentTime - lastPositiveCheck >= DateUtils.HOUR_IN_MILLIS;
                break;
            case 2:
                due = TimeUtils.isDifferentDay(currentTime, lastPositiveCheck);
                break;
            case 3:
                due = TimeUtils.isDifferentWeek(currentTime, lastPositiveCheck);
                break;
            case 4:
                due = TimeUtils.isDifferentMonth(currentTime, lastPositiveCheck);
                break;
            default:
                throw new IllegalArgumentException(String.format("RecurrenceType:%s is not implemented", recurrenceType));
        }
        return due;
    }

    @Override
    protected boolean checkEvent(AppEvent event, long currentTime) {
        boolean match = matchesEvent(event, currentTime, counter);
        if (match) {
            boolean due = isRecurrenceDue(recurrenceType, lastPositiveCheck, currentTime);
            if (due) {
                lastPositiveCheck = currentTime;
                counter++;
                setDone(counter >= limit);
            }
            // A match in the same period returns false and leaves the counter and the time
            // unchanged.
            return due;
        }
        return false;
    }

    protected abstract boolean matchesEvent(AppEvent event, long currentTime, int recurrenceCount);

    @Override
    protected void save(SharedPreferences prefs) {
        super.save(prefs);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(keyPrefix + "RECURRENCE_COUNTER", counter);
        editor.putLong(keyPrefix + "LAST_POSITIVE_CHECK", lastPositiveCheck);
        editor.apply();
    }

    @Override
    protected void load(SharedPreferences prefs) {
        super.load(prefs);
        // With no saved value the counter starts at -1, so limit 0 is reached on the first due
        // match and limit 5 on the sixth.
        counter = prefs.getInt(keyPrefix + "RECURRENCE_COUNTER", -1);
        lastPositiveCheck = prefs.getLong(keyPrefix + "LAST_POSITIVE_CHECK", 0);
    }
}

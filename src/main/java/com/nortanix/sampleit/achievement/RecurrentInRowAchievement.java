/*
 * Tracks an achievement that completes when a matching event recurs in consecutive calendar
 * periods. checkEvent passes each event through the subclass's matchesEvent filter, then compares
 * its time with the last counted event. A repeat in the same period is ignored, an event in the
 * next period extends the row and re-tests completion, and any larger gap starts a new row. The
 * row state (start time, last time, count) lives in fields that save writes to SharedPreferences
 * under keyPrefix and load reads back. The recurring type chooses which TimeUtils period helpers
 * each step uses.
 */
package com.nortanix.sampleit.achievement;

import android.content.SharedPreferences;

import com.nortanix.sampleit.util.TimeUtils;

public abstract class RecurrentInRowAchievement extends Achievement {

    /**
     * Chooses the period helpers. Types 2, 5 and 6 step by day, 3 by week and 4 by month, while
     * completion is measured in days for 2, weeks for 3 and 5, and months for 4 and 6. Any other
     * value throws.
     */
    private final int recurringType;
    /**
     * The number of periods between the row's first and latest event that isRowFinished compares
     * against.
     */
    private final int inRowTarget;
    /**
     * Both times are in milliseconds. A lastInRowTime of 0 means no row has started; load also
     * returns 0 when nothing has been saved.
     */
    private long firstInRowTime;
    private long lastInRowTime;

    /**
     * Incremented once for each event that extends the row and reset to 0 by startRow.
     */
    private int nextInRowCount;

    protected RecurrentInRowAchievement(long key, SharedPreferences preferences, int recurrenceType, int nextInRowTarget) {
        super(key, preferences);

        this.recurringType = recurrenceType;
        this.inRowTarget = nextInRowTarget;

        // throws for an unsupported recurring type
        isRowFinished(0, 0, 0);
    }

    /**
     * True when the new time falls in the same period as the last counted event, as judged by
     * TimeUtils. checkEvent treats that as too soon and discards the event without changing any
     * state.
     */
    protected boolean isAcceptableTimeDifference(long newTimeMillis, long lastTimeMillis) {
        switch(this.recurringType) {
            case 2:
            case 5:
            case 6:
                return TimeUtils.isSameDay(newTimeMillis, lastTimeMillis);
            case 3:
                return TimeUtils.isSameWeek(newTimeMillis, lastTimeMillis);
            case 4:
                return TimeUtils.isSameMonth(newTimeMillis, lastTimeMillis);
            default:
                throw new IllegalStateException("isAcceptableTimeDifference is not implemented for recurringType:"+this.recurringType);
        }
    }
    /**
     * Compares the TimeUtils period difference between the latest event (first) and the row start
     * (last) with the negated target. Called with zeros from the constructor, it only serves to
     * reject unsupported types.
     */
    protected boolean isRowFinished(long first, long last, int nextInRowCount) {
        switch(this.recurringType) {
            case 2:
                return TimeUtils.getDayDifference(first, last) == -this.inRowTarget;
            case 3:
            case 5:
                return TimeUtils.getWeekDifference(first, last) == -this.inRowTarget;
            case 4:
            case 6:
                return TimeUtils.getMonthDifference(first, last) == -this.inRowTarget;
            default:
                throw new IllegalStateException("isRowFinished is not implemented for recurringType:"+this.recurringType);
        }
    }

    @Override
    protected boolean checkEvent(AppEvent event, long eventTimeMillis) {
        boolean match = matchesEvent(event, eventTimeMillis);
        if(!match) {
            // we don't actually do anything if the event has no match
            return false;

        } else if(this.lastInRowTime == 0) {
            // handle the first event specially - we always start the first row
            this.startRow(eventTimeMillis);

        } else {
            // The same-period test is checked before the next-period test, so at most one event
            // per period is counted.
            boolean tooSoon = this.isAcceptableTimeDifference(eventTimeMillis, this.lastInRowTime);
            boolean goodTime = this.isNextInRowDifference(eventTimeMillis, this.lastInRowTime);

            // Example for type 3: a row starts in week W. Another event in week W returns false,
            // an event in week W+1 extends the row with count 1, and an event in week W+3 restarts
            // the row there.
            if(tooSoon) {
                // in this case we received the event too soon, it does not count
                return false;
            } else {
                if(goodTime) {
                    // advance, possibly complete the row
                    this.lastInRowTime = eventTimeMillis;
                    ++this.nextInRowCount;

                    // finished is recomputed on every extending event and passed straight to
                    // setDone. Done therefore reflects whether this event's distance from the row
                    // start equals the target.
                    boolean finished = this.isRowFinished(eventTimeMillis, this.firstInRowTime, this.nextInRowCount);
                    setDone(finished);
                } else {
                    // restart row or begin from new state
                    startRow(eventTimeMillis);
                }
            }
        }

        // the event was counted
        return true;
    }

    /**
     * Starts the row at the given time and clears done, so breaking a row also undoes completion.
     * It is used for the first event and for any gap longer than one period.
     */
    protected void startRow(long firstRowTime) {
        setDone(false);
        this.lastInRowTime = firstRowTime;
        this.firstInRowTime = firstRowTime;
        this.nextInRowCount = 0;
    }

    @Override
    protected void save(SharedPreferences preferences) {
        // The base state is saved first. The three keys below must match those read in load.
        super.save(preferences);
        
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(this.keyPrefix + "FIRST_IN_ROW_CHECK", this.firstInRowTime);
        editor.putLong(this.keyPrefix + "LAST_IN_ROW_CHECK", this.lastInRowTime);

        editor.putInt(this.keyPrefix + "NEXT_IN_ROW_COUNT", this.nextInRowCount);
        // apply writes asynchronously and returns before the data reaches disk.
        editor.apply();
    }

    /**
     * True when the new time lies in the period right after the last counted event; only then does
     * checkEvent extend the row instead of restarting it. Unsupported types fall through to the
     * throw.
     */
    protected boolean isNextInRowDifference(long newTimeMillis, long lastTimeMillis) {
        switch(recurringType) {
            case 2:
            case 5:
            case 6:
                return TimeUtils.isNextDay(newTimeMillis, lastTimeMillis);
            case 3:
                return TimeUtils.isNextWeek(newTimeMillis, lastTimeMillis);
            case 4:
                return TimeUtils.isNextMonth(newTimeMillis, lastTimeMillis);
        }
        throw new IllegalStateException("isNextInRowDifference is not implemented for recurringType:"+recurringType);
    }

    /**
     * The subclass filter. Events it rejects never touch the row state and make checkEvent return
     * false.
     */
    protected abstract boolean matchesEvent(AppEvent event, long eventTimeMillis);

    @Override
    protected void load(SharedPreferences preferences) {
        super.load(preferences);
        // Defaults of 0 restore the no-row state, so the next matching event starts a fresh row.
        this.firstInRowTime = preferences.getLong(this.keyPrefix + "FIRST_IN_ROW_CHECK", 0l);
        this.lastInRowTime = preferences.getLong(this.keyPrefix + "LAST_IN_ROW_CHECK", 0l);
        this.nextInRowCount = preferences.getInt(this.keyPrefix + "NEXT_IN_ROW_COUNT", 0);
    }
}

/*
 * Matches one event type and, when an expected value was given, the event's payload too; it passes
 * 0 for both the recurring type and the count to RecurrentAchievement.
 */
package com.nortanix.sampleit.achievement;

import android.content.SharedPreferences;

public class SingleEventAchievement extends RecurrentAchievement {

    private int eventId;
    /**
     * Null means any payload matches; the three-argument constructor sets it to null.
     */
    private Object eventValue;

    public SingleEventAchievement(long id, SharedPreferences preferences, int eventId) {
        this(id, preferences, eventId, null);
    }

    public SingleEventAchievement(long id, SharedPreferences preferences, int eventId, Object eventValue) {
        super(id, preferences, 0, 0);
        this.eventId = eventId;
        this.eventValue = eventValue;
    }

    @Override
    protected boolean matchesEvent(AppEvent event, long eventTimeMillis, int recurrentEventCount) {
        boolean result = this.eventId == event.getType();
        // Once an expected value is set, a null payload never matches: equals(null) is false, and
        // the Integer branch needs both sides to be Integers. Example: expected Integer 3 matches
        // payload 3 but not Long 3L, which falls through to equals and is rejected.
        if(result && this.eventValue != null) {
            Object receivedEventValue = event.getPayload();
            // if we receive an instance of int, cast to Integer for comparison
            if(receivedEventValue instanceof Integer
                && this.eventValue instanceof Integer) {
                result = ((Integer)this.eventValue).intValue() == ((Integer) receivedEventValue).intValue();
            } else {
                // Any other payload matches when it equals the expected value.
                result = this.eventValue.equals(receivedEventValue);
            }
        }
        return result;
    }
}

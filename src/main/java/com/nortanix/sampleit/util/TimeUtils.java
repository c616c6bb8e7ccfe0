/*
 * Turns epoch-millisecond instants into Joda LocalDate values in the default time zone and
 * compares them by calendar day, by Monday-started week or by month. The same, different and next
 * predicates all reduce to the three difference methods. Changing how one difference is counted
 * therefore changes every predicate built on it. Each difference is second minus first, so it is
 * negative when second is the earlier time.
 */
package com.nortanix.sampleit.util;

import org.joda.time.DateTimeConstants;
import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * Calendar comparisons of two epoch-millisecond times in the device's time zone. Differences are
 * second minus first, counted in whole calendar days, weeks (Monday first) or months.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    private static LocalDate date(long millis) {
        return new LocalDate(millis);
    }

    /**
     * withDayOfWeek(MONDAY) stays inside the same ISO week, so a Sunday maps back six days to its
     * Monday, not forward to the next one.
     */
    private static LocalDate weekStart(long millis) {
        return date(millis).withDayOfWeek(DateTimeConstants.MONDAY);
    }

    /**
     * Gives consecutive integers across year ends: December 2023 is 2023*12+12 = 24288 and January
     * 2024 is 24289, so their difference is 1.
     */
    private static int monthIndex(long millis) {
        LocalDate date = date(millis);
        return date.getYear() * 12 + date.getMonthOfYear();
    }

    public static int daysBetween(long first, long second) {
        // Compares dates, not instants, so 23:59 and 00:01 of the next day give 1, while 00:01 and
        // 23:59 of one day give 0.
        return Days.daysBetween(date(first), date(second)).getDays();
    }

    public static int getDayDifference(long first, long second) {
        return daysBetween(first, second);
    }

    public static int getWeekDifference(long first, long second) {
        // Both ends are Mondays, so the day count is a multiple of 7 and the division is exact.
        return Days.daysBetween(weekStart(first), weekStart(second)).getDays() / 7;
    }

    public static int getMonthDifference(long first, long second) {
        return monthIndex(second) - monthIndex(first);
    }

    public static boolean isSameDay(long first, long second) {
        return getDayDifference(first, second) == 0;
    }

    public static boolean isSameWeek(long first, long second) {
        return getWeekDifference(first, second) == 0;
    }

    public static boolean isSameMonth(long first, long second) {
        return getMonthDifference(first, second) == 0;
    }

    public static boolean isDifferentDay(long first, long second) {
        return !isSameDay(first, second);
    }

    public static boolean isDifferentWeek(long first, long second) {
        return !isSameWeek(first, second);
    }

    public static boolean isDifferentMonth(long first, long second) {
        return !isSameMonth(first, second);
    }

    /** True when newTime falls in the day right after lastTime's. */
    public static boolean isNextDay(long newTime, long lastTime) {
        // lastTime goes first, so a newTime one day later gives +1 and an earlier newTime gives a
        // negative count, never 1.
        return getDayDifference(lastTime, newTime) == 1;
    }

    /**
     * True for any day of the Monday-started week after lastTime's, even if the two times are only
     * one day apart, for example Sunday then Monday.
     */
    public static boolean isNextWeek(long newTime, long lastTime) {
        return getWeekDifference(lastTime, newTime) == 1;
    }

    public static boolean isNextMonth(long newTime, long lastTime) {
        return getMonthDifference(lastTime, newTime) == 1;
    }
}

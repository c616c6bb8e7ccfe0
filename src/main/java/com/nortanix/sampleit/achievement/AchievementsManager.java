/*
 * Builds a fixed table of 31 achievements, feeds them app events from the Otto bus and reports
 * each unlock. initAchievements must run before events count, and register subscribes onEvent to
 * the bus. onEvent passes each event to every unfinished achievement and saves the achievement if
 * it changed. On an unlock it queues onAchievementFinished on the main thread, which posts a
 * FinishedAchievementEvent and records the index in the PENDING string set when no subscriber
 * marks the event finished. Category and editorial lists fill the member sets of the group
 * achievements in slots 24 and 25.
 */
package com.nortanix.sampleit.achievement;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.nortanix.sampleit.BusProvider;
import com.nortanix.sampleit.event.FinishedAchievementEvent;
import com.nortanix.sampleit.model.Category;
import com.nortanix.sampleit.model.Editorial;
import com.nortanix.sampleit.util.SampleItPreferences;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AchievementsManager {

    public static int levelCount = 13;
    public static int levelGroupCount = 4;
    private final SampleItPreferences preferences;
    private SharedPreferences prefs;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Achievement[] achievements;
    /**
     * Number of done achievements, set from saved state in initAchievements and raised by one per
     * unlock in onEvent.
     */
    int unlockedCount;

    public AchievementsManager(SharedPreferences prefs, SampleItPreferences preferences) {
        this.prefs = prefs;
        this.preferences = preferences;
    }

    private void savePending(Set<String> pending) {
        prefs.edit().putStringSet("PENDING", pending).apply();
    }

    /**
     * unlockedIndex is the running unlock count, not an achievement index. The two lists differ by
     * API level from their fifth entry on; for example, a count of 21 is a milestone from Jelly
     * Bean MR2 on, while 19 is one only before that level.
     */
    static boolean isMilestone(int unlockedIndex) {
        boolean milestone = false;
        if(isJellyBeanMr2OrLater()) {
            switch (unlockedIndex) {
                case 3:
                case 7:
                case 11:
                case 15:
                case 21:
                case 28:
                case 31:
                    milestone = true;
                    break;
            }
        } else {
            switch (unlockedIndex) {
                case 3:
                case 7:
                case 11:
                case 15:
                case 19:
                case 24:
                case 27:
                    milestone = true;
                    break;
            }
        }
        return milestone;
    }

    private void addPending(int index) {
        // Copies the stored set before adding to it, since the set returned by getStringSet must
        // not be modified in place; an index that is already pending is not duplicated.
        Set<String> pending = new HashSet<String>(prefs.getStringSet("PENDING", new HashSet<String>()));
        pending.add(String.valueOf(index));
        savePending(pending);
    }

    public static boolean isJellyBeanMr2OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    int countUnlocked(Achievement[] achievements) {
        int result = 0;
        for (Achievement achievement : achievements) {
            // Empty slots count as not done.
            result += achievement != null && achievement.isDone() ? 1 : 0;
        }
        return result;
    }

    @SuppressWarnings("PointlessBitwiseExpression")
    public void initAchievements() {
        // Only the first call builds the table, so later calls keep the same objects and the same
        // count.
        if(achievements == null) {
            achievements = new Achievement[31];
            // Slot i always gets flag 1 << i, which keeps getIndex equal to the slot and gives
            // each achievement its own key prefix.
            achievements[0] = new SingleEventAchievement(1 << 0, prefs, 1);

            // Hour windows are half-open in hour of day: 4 to 7 covers 04:00 through 06:59, and 0
            // to 4 covers the hours just after midnight.
            achievements[1] = new DayHourUseAchievement(1 << 1, prefs, 4, 7);
            achievements[2] = new DayHourUseAchievement(1 << 2, prefs, 7, 11);
            achievements[3] = new DayHourUseAchievement(1 << 3, prefs, 11, 13);
            achievements[4] = new DayHourUseAchievement(1 << 4, prefs, 13, 18);
            achievements[5] = new DayHourUseAchievement(1 << 5, prefs, 18, 24);
            achievements[6] = new DayHourUseAchievement(1 << 6, prefs, 0, 4);


            // Same windows as slots 1 to 6, but counted at most once per day through recurrence
            // type 2, and done only after enough due matches.
            achievements[7] = new DayHourUseRecurringAchievement(1 << 7, prefs, 4, 7, 5);
            achievements[8] = new DayHourUseRecurringAchievement(1 << 8, prefs, 7, 11, 5);
            achievements[9] = new DayHourUseRecurringAchievement(1 << 9, prefs, 11, 13, 5);
            achievements[10] = new DayHourUseRecurringAchievement(1 << 10, prefs, 13, 18, 5);
            achievements[11] = new DayHourUseRecurringAchievement(1 << 11, prefs, 18, 24, 5);
            achievements[12] = new DayHourUseRecurringAchievement(1 << 12, prefs, 0, 4, 5);

            achievements[13] = new SingleEventAchievement(1 << 13, prefs, 3);

            achievements[14] = new SimpleRecurrentInRowAchievement(1 << 14, prefs,
                    3, 5, 2);

            achievements[15] = new SimpleRecurrentInRowAchievement(1 << 15, prefs,
                    3, 6, 2);

            achievements[16] = new GroupCountAchievement(1 << 16, prefs,
                    3, 2);

            achievements[17] = new SimpleRecurrentInRowAchievement(1 << 17, prefs,
                    1, 2, 5);
            achievements[18] = new SimpleRecurrentInRowAchievement(1 << 18, prefs,
                    1, 5, 2);
            achievements[19] = new SimpleRecurrentInRowAchievement(1 << 19, prefs,
                    1, 6, 3);

            achievements[20] = new SimpleRecurrentAchievement(1 << 20, prefs,
                    4, 1, 1);
            achievements[21] = new SimpleRecurrentAchievement(1 << 21, prefs,
                    4, 1, 2);
            achievements[22] = new SimpleRecurrentAchievement(1 << 22, prefs,
                    4, 1, 3);


            achievements[23] = new SingleEventAchievement(1 << 23, prefs, 5);

            // Both start with no members, so their checks never match until onCategoriesUpdated or
            // onEditorialsUpdated fills slot 24 or 25.
            achievements[24] = new GroupAchievement(1 << 24, prefs,
                    new HashSet<String>());
            achievements[25] = new GroupAchievement(1 << 25, prefs,
                    new HashSet<String>());


            achievements[26] = new SingleEventAchievement(1 << 26, prefs,
                    4, 5);

            achievements[27] = new SingleEventAchievement(1 << 27, prefs,
                    2);

            achievements[28] = new SimpleRecurrentInRowAchievement(1 << 28, prefs,
                    2, 5, 2);
            achievements[29] = new SimpleRecurrentInRowAchievement(1 << 29, prefs,
                    2, 5, 5);

            achievements[30] = new SimpleRecurrentInRowAchievement(1 << 30, prefs,
                    2, 6, 3);

            // Each achievement loaded its done flag from prefs while it was built, so this count
            // includes unlocks from earlier sessions.
            unlockedCount = countUnlocked(achievements);
        }
    }

    protected void onAchievementFinished(int unlockedCount, final Achievement achievement) {
        // Otto delivers synchronously, so every subscriber has seen the event before isFinished is
        // read.
        FinishedAchievementEvent event = new FinishedAchievementEvent(achievement, isMilestone(unlockedCount));
        BusProvider.post(event);
        if (!event.isFinished()) {
            if (event.isNotifyUser()) {
                preferences.incrementPendingPromos();
            }
            // An unlock that no subscriber marked finished is kept by index in PENDING; the promo
            // counter is raised only when the event asks to notify the user.
            addPending(achievement.getIndex());
        }
    }

    public void onCategoriesUpdated(List<Category> list) {
        // Indexes the array directly, so this must run after initAchievements.
        final GroupAchievement achievement = (GroupAchievement) achievements[24];
        if (achievement == null) {
            return;
        }
        // Members are set only once: after slot 24 has groups, any later list is ignored, and a
        // null or empty list is ignored too.
        if (achievement.hasGroups() || list == null || list.size() <= 0) {
            return;
        }
        List<String> groups = new ArrayList<>();
        for (Category category : list) {
            groups.add(category.getName());
        }
        achievement.setGroups(groups);
    }

    /**
     * Returns false before initAchievements; an index outside 0 to 30 throws.
     */
    public boolean isUnlocked(int achievementIndex) {
        Achievement achievement = achievements != null ? achievements[achievementIndex] : null;
        return achievement != null && achievement.isDone();
    }

    public void register() {
        BusProvider.register(this);
    }

    public void onEditorialsUpdated(List<Editorial> list) {
        GroupAchievement achievement = (GroupAchievement) achievements[25];
        if (achievement == null) {
            return;
        }
        if (achievement.hasGroups() || list == null || list.size() <= 0) {
            return;
        }
        List<String> groups = new ArrayList<>();
        for (Editorial editorial : list) {
            groups.add(editorial.getTitle());
        }
        achievement.setGroups(groups);
    }

    @Subscribe
    public void onEvent(AppEvent event) {
        // Events that arrive before initAchievements are dropped, not queued.
        if (achievements == null) {
            return;
        }
        int achievCount = achievements.length;
        for (int i = 0; i < achievCount; i++) {
            final Achievement achievement = achievements[i];
            if (achievement == null) {
                continue;
            }
            if (achievement.isDone()) {
                continue;
            }
            // The return value is not used here; progress shows only through isDone and through
            // what saveIfDirty writes.
            achievement.processEvent(event);
            achievement.saveIfDirty(prefs);
            if (achievement.isDone()) {
                // Incremented on the posting thread; each runnable gets the count of its own
                // unlock, and the later achievements still see this event.
                final int count = ++unlockedCount;

                // The callback runs later on the main thread, after this loop has finished and the
                // state has been saved.
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        onAchievementFinished(count, achievement);
                    }
                });
            }
        }
    }
}

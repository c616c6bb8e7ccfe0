/*
 * Done when a set number of distinct payload strings have arrived with one event type; the
 * manager's instance needs two different type-3 payloads. Visited groups are kept in a HashSet
 * stored under the unprefixed VISITED_GROUPS key.
 */
package com.nortanix.sampleit.achievement;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class GroupCountAchievement extends Achievement {

    private HashSet<String> visitedGroups;
    private final int eventType;
    private int requiredCount;

    protected GroupCountAchievement(long flag, SharedPreferences prefs, int eventType, int requiredCount) {
        super(flag, prefs);
        this.eventType = eventType;
        this.requiredCount = requiredCount;
    }

    @Override
    protected boolean checkEvent(AppEvent event, long currentTime) {
        int eventType = event.getType();
        if (this.eventType != eventType) {
            return false;
        }
        String group = (String) event.getPayload();
        boolean added = visitedGroups.add(group);
        // The set grows by at most one per event, so the equality holds exactly when the count is
        // reached; the returned value tells whether the group was new.
        if (visitedGroups.size() == requiredCount) {
            setDirty(true);
            setDone(true);
        }
        return added;
    }

    @Override
    protected void save(SharedPreferences prefs) {
        super.save(prefs);
        prefs.edit().putStringSet("VISITED_GROUPS", visitedGroups).apply();
    }

    @Override
    protected void load(SharedPreferences prefs) {
        super.load(prefs);
        Set<String> visitedGroupsLoaded = prefs.getStringSet("VISITED_GROUPS", visitedGroups);
        if (visitedGroups == null) {
            visitedGroups = new HashSet<>();
        }
        if (visitedGroupsLoaded != null && visitedGroupsLoaded.size() > 0) {
            visitedGroups.addAll(visitedGroupsLoaded);
        }
    }

}

/*
 * Done once every member string has arrived as the payload of a type 6 or type 7 event. members is
 * the set passed to the constructor, and setGroups replaces its contents in place. achieved is
 * stored under the prefixed ACHIEVED key next to the done flag.
 */
package com.nortanix.sampleit.achievement;

import android.content.SharedPreferences;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class GroupAchievement extends Achievement {
    private Set<String> members;
    private Set<String> achieved;

    protected GroupAchievement(long flag, SharedPreferences prefs, Set<String> members) {
        super(flag, prefs);
        this.members = members;
        // The achieved set may already have been loaded by the super constructor.
        if (this.achieved == null) {
            this.achieved = new HashSet<String>();
        }
    }

    private boolean allAchieved() {
        boolean all = true;
        for (String member : members) {
            if (!achieved.contains(member)) {
                all = false;
                break;
            }
        }
        return all;
    }

    public void setGroups(Collection<String> collection) {
        members.clear();
        members.addAll(collection);
    }

    @Override
    protected boolean checkEvent(AppEvent event, long currentTime) {
        int eventType = event.getType();
        if (6 != eventType &&
                7 != eventType) {
            return false;
        }
        String category = (String) event.getPayload();
        // A repeated member makes add return false, so it neither marks the achievement dirty nor
        // counts as a match; for example, with members {A, B}, the events A, A, B finish it on the
        // third event.
        boolean matched = category != null && members.contains(category);
        if (matched) {
            matched = achieved.add(category);
            if (matched) {
                setDirty(true);
                setDone(allAchieved());
            }
        }
        return matched;
    }

    @Override
    protected void save(SharedPreferences prefs) {
        super.save(prefs);
        prefs.edit().putStringSet(keyPrefix + "ACHIEVED", achieved).apply();
    }

    @Override
    protected void load(SharedPreferences prefs) {
        super.load(prefs);
        Set<String> stored = prefs.getStringSet(keyPrefix + "ACHIEVED", null);
        // This runs inside the super constructor, while achieved is still unset, so if nothing is
        // stored it stays null for the constructor to fill.
        achieved = stored == null ? achieved : new HashSet<String>(stored);
    }

    public boolean hasGroups() {
        return members.size() > 0;
    }
}

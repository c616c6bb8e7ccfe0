/*
 * Announces an Achievement together with a flag saying whether the user should be told. finished
 * is the only field with a setter: it starts false and changes only through setFinished after
 * construction.
 */
package com.nortanix.sampleit.event;

import com.nortanix.sampleit.achievement.Achievement;

public class FinishedAchievementEvent {

    private Achievement achievement;

    private boolean notifyUser;

    private boolean finished;

    public FinishedAchievementEvent(Achievement achievement, boolean notifyUser) {
        this.achievement = achievement;
        this.notifyUser = notifyUser;
    }

    public Achievement getAchievement() {
        return achievement;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isNotifyUser() {
        return notifyUser;
    }

    public boolean isFinished() {
        return finished;
    }
}

package com.nortanix.sampleit.achievement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.nortanix.sampleit.BusProvider;
import com.nortanix.sampleit.SampleItApp;
import com.nortanix.sampleit.event.FinishedAchievementEvent;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.nortanix.sampleit.SampleItTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(SampleItTestRunner.class)
public class AchievementsManagerTest {
    private final List<FinishedAchievementEvent> finished = new ArrayList<>();

    @Subscribe
    public void onFinished(FinishedAchievementEvent event) {
        finished.add(event);
    }

    @Test
    public void appStartEventUnlocksAndIsKept() {
        SampleItApp app = (SampleItApp) RuntimeEnvironment.getApplication();
        AchievementsManager manager = app.getAchievementsManager();
        SharedPreferences prefs = app.getSharedPreferences("achievements", 0);
        BusProvider.register(this);

        BusProvider.post(new AppEvent(1));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, finished.size());
        assertEquals(0, finished.get(0).getAchievement().getIndex());
        assertFalse(finished.get(0).isNotifyUser());
        assertTrue(manager.isUnlocked(0));
        assertTrue(prefs.getBoolean("00_IS_DONE", false));
        // not handled by the subscriber: kept pending
        assertTrue(prefs.getStringSet("PENDING", null).contains("0"));

        AchievementsManager restarted = new AchievementsManager(prefs, app.getAppPreferences());
        restarted.initAchievements();
        assertTrue(restarted.isUnlocked(0));
        assertFalse(restarted.isUnlocked(27));
    }
}

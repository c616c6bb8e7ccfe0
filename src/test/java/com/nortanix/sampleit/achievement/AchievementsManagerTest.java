package com.nortanix.sampleit.achievement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.nortanix.sampleit.BusProvider;
import com.nortanix.sampleit.event.FinishedAchievementEvent;
import com.nortanix.sampleit.util.SampleItPreferences;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AchievementsManagerTest {
    private final List<FinishedAchievementEvent> finished = new ArrayList<>();
    private AchievementsManager manager;

    @Subscribe
    public void onFinished(FinishedAchievementEvent event) {
        finished.add(event);
    }

    @After
    public void tearDown() {
        BusProvider.unregister(this);
        if (manager != null) {
            BusProvider.unregister(manager);
        }
    }

    @Test
    public void appStartEventUnlocksAndIsKept() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("achievements", 0);
        SampleItPreferences preferences = new SampleItPreferences(context.getSharedPreferences("app", 0));
        manager = new AchievementsManager(prefs, preferences);
        manager.initAchievements();
        manager.register();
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

        AchievementsManager restarted = new AchievementsManager(prefs, preferences);
        restarted.initAchievements();
        assertTrue(restarted.isUnlocked(0));
        assertFalse(restarted.isUnlocked(27));
    }
}

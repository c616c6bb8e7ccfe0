/*
 * Opens MainActivity's rewards tab, switches its inner tab host to the achievements list, and
 * checks the rows against the achievement_names and achievement_descriptions arrays. It then posts
 * an AppEvent on the bus and checks that the matching row redraws enabled. Each tab switch or post
 * is followed by idle(), so the queued fragment transactions and redraws have run before the
 * asserts.
 */
package com.nortanix.sampleit.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nortanix.sampleit.BusProvider;
import com.nortanix.sampleit.achievement.AppEvent;
import com.nortanix.sampleit.activity.MainActivity;
import com.outerwall.sampleit.R;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.nortanix.sampleit.SampleItTestRunner;

import java.time.Duration;

@RunWith(SampleItTestRunner.class)
public class AchievementsListFragmentTest {

    private static void idle() {
        // Moves the main looper's clock ahead by 100 ms, which runs every task posted for that
        // window, delayed ones included, not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static View row(ListView list, int position) {
        // Turns an adapter position into a child index, because the ListView only holds views for
        // visible rows: if the first visible position is 20, position 23 is child 3.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void listsAllAchievementsAndRedrawsOnUnlock() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) activity.findViewById(R.id.fragment_tab_host)).setCurrentTabByTag(activity.getString(R.string.rewards));
        idle();
        RewardsTabFragment rewards = (RewardsTabFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.rewards));
        rewards.mTabHost.setCurrentTabByTag("AchievementsListFragment");
        idle();
        ListView list = (ListView) rewards.getChildFragmentManager().findFragmentByTag("AchievementsListFragment").getView();

        String[] names = activity.getResources().getStringArray(R.array.achievement_names);
        String[] descriptions = activity.getResources().getStringArray(R.array.achievement_descriptions);
        // There is one row per achievement, 31 in all, and the first row's texts come from index 0
        // of each array.
        assertEquals(31, list.getCount());
        assertEquals(names[0], ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());
        assertEquals(descriptions[0], ((TextView) row(list, 0).findViewById(R.id.description)).getText().toString());
        // the app's start unlocked the first, and the one for this hour of the day: 4 to 7 is the
        // second
        assertTrue(row(list, 0).isEnabled());
        int hour = new DateTime().getHourOfDay();
        assertEquals(hour >= 4 && hour < 7, row(list, 1).isEnabled());

        // Scrolling brings row 23 on screen, so that row() finds a child view for it.
        list.setSelection(23);
        idle();
        assertEquals(names[23], ((TextView) row(list, 23).findViewById(R.id.title)).getText().toString());
        assertFalse(row(list, 23).isEnabled());
        // a product viewed
        BusProvider.post(new AppEvent(5));
        idle();
        assertTrue(row(list, 23).isEnabled());
    }
}

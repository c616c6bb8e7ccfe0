/*
 * Drives the main screen through its lifecycle. One test checks the starting tab, then checks that
 * each tab switch brings the matching fragment and action-bar title to the front. The other cuts
 * network access before launch, checks that the offline banner is shown, and then checks that it
 * moves above its slot once connectivity returns and the activity resumes.
 */
package com.nortanix.sampleit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.nortanix.sampleit.SampleItApp;
import com.nortanix.sampleit.favorites.FavoritesMainFragment;
import com.nortanix.sampleit.fragment.SpinnerFragment;
import com.nortanix.sampleit.rewards.RewardsTabFragment;
import com.nortanix.sampleit.samples.SamplesMainFragment;
import com.outerwall.sampleit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.nortanix.sampleit.SampleItTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(SampleItTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithFourTabsAndSwitches() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SampleItApp);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(activity.getString(R.string.samples), activity.tabHost.getCurrentTabTag());
        assertTrue(activity.getCurrentFragment() instanceof SamplesMainFragment);

        Class<?>[] tabs = {SamplesMainFragment.class, SpinnerFragment.class, RewardsTabFragment.class,
                FavoritesMainFragment.class};
        // the action bar shows the title of the screen in front; Rewards has an empty one
        int[] titles = {R.string.samples, R.string.SPINit, R.string.empty, R.string.favorites};
        // Walks the tabs from last to first so that every step is a real switch away from the tab
        // before it, including index 0; setting index 0 first while Samples is already current
        // would change nothing.
        for (int i = tabs.length - 1; i >= 0; i--) {
            activity.tabHost.setCurrentTab(i);
            // Runs the queued main-looper work so the tab's fragment transaction is committed
            // before the fragment is inspected.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(tabs[i].isInstance(activity.getCurrentFragment()));
            assertEquals(activity.getString(titles[i]), activity.getActionBar().getTitle().toString());
        }
    }

    @Test
    public void bannerShowsWithoutConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the connected network the shadow reports so it can be put back later in the test.
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        TextView banner = activity.errorMessage;
        assertEquals(activity.getString(R.string.err_no_internet), banner.getText().toString());
        // A translation of zero means the banner sits in its visible place.
        assertEquals(0f, banner.getTranslationY(), 0f);

        shadowOf(connectivity).setActiveNetworkInfo(connected);
        // The pause and resume give the activity its chance to read connectivity again; the idle
        // below lets the resulting banner change run.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Height must be positive, otherwise the next check would pass with -0 equal to 0 even if
        // the banner never moved.
        assertTrue(banner.getHeight() > 0);
        assertEquals(-banner.getHeight(), banner.getTranslationY(), 0f);
    }
}

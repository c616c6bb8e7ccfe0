/*
 * Checks that, with the app in front, hearing the kiosk beacon after a nearby sync both unlocks
 * app achievement 13 and shows an alert dialog.
 */
package com.elnotec.sdk;

import static com.elnotec.EngineTestSupport.KIOSK;
import static com.elnotec.EngineTestSupport.idleUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.elnotec.EngineTestSupport;
import com.nortanix.sampleit.SampleItApp;
import com.nortanix.sampleit.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Needs both servers of stubs/. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SampleItApp.class)
public class AppHearsBeaconsTest {

    @Test
    public void rangedKioskBeaconIsAVisitAndItsMessageShows() throws Exception {
        EngineTestSupport.startEngineByApp();
        EngineTestSupport.syncNearby();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SampleItApp app = (SampleItApp) activity.getApplication();
        // Checking the achievement is locked first shows that the unlock below comes from the
        // beacon and not from startup.
        assertFalse(app.getAchievementsManager().isUnlocked(13));

        EngineTestSupport.advertise(KIOSK, 100, 2, -59);
        // Waits for the dialog and the unlock together, since either one can appear first across
        // looper rounds.
        idleUntil(() -> ShadowAlertDialog.getLatestDialog() != null && app.getAchievementsManager().isUnlocked(13));
        assertTrue(((AlertDialog) ShadowAlertDialog.getLatestDialog()).isShowing());
    }
}

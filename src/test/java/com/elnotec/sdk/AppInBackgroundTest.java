/*
 * Runs the sample app with its main screen stopped and another task on top. It checks that a
 * beacon visit still unlocks achievement 13 and that the exit message becomes a notification.
 * Tapping that notification goes through ELNOTECIntentLauncher to MainActivity. A message shown on
 * that second main screen must leave no dialog fragment on the first screen once it resumes.
 */
package com.elnotec.sdk;

import static com.elnotec.EngineTestSupport.KIOSK;
import static com.elnotec.EngineTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.elnotec.EngineTestSupport;
import com.elnotec.sdk.messages.ELNOTECIntentLauncher;
import com.nortanix.sampleit.SampleItApp;
import com.nortanix.sampleit.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Needs both servers of stubs/. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SampleItApp.class)
public class AppInBackgroundTest {

    @Test
    public void inTheBackgroundAVisitCountsAndAMessageIsANotificationThatOpensTheMainScreen() throws Exception {
        EngineTestSupport.startEngineByApp();
        EngineTestSupport.syncNearby();
        // setup, pause and stop leave the first main screen stopped, as when the user leaves the
        // app; it is resumed later.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        MainActivity activity = first.get();
        SampleItApp app = (SampleItApp) activity.getApplication();
        // Another task on top makes the SDK treat the app as backgrounded for the messages below.
        EngineTestSupport.inFront(false);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The entrance beacon is seen, then unseen for a minute: its exit message has no url.
        EngineTestSupport.advertise(KIOSK, 100, 1, -70);
        idleUntil(() -> app.getAchievementsManager().isUnlocked(13));
        // The notification id is the action id's String.hashCode, so the lookup depends on that id
        // matching the server's action.
        idleUntil(() -> shadowOf(notifications).getNotification("a-exit-message".hashCode()) != null);
        Notification shown = shadowOf(notifications).getNotification("a-exit-message".hashCode());
        assertEquals("Thanks for visiting the kiosk!", shadowOf(shown).getContentTitle());

        // The saved intent inside the PendingIntent is what a tap would deliver; it is fed to the
        // launcher below.
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        ELNOTECIntentLauncher launcher = Robolectric.buildActivity(ELNOTECIntentLauncher.class, tapped).create().get();
        // The activity the launcher starts next is the screen the tap opens.
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());

        // The opened main screen shows the next message; back from it, the first one resumes.
        EngineTestSupport.inFront(true);
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class, opened).setup();
        EngineTestSupport.advertise(KIOSK, 100, 2, -59);
        // The tag must match the one the app uses for its message dialog, or the wait times out.
        idleUntil(() -> second.get().getSupportFragmentManager().findFragmentByTag("Message Dialog Fragment") != null);
        // The order follows a back press: second pauses, first restarts and resumes, then second
        // stops and is destroyed, so the first screen is checked after the full handover.
        second.pause();
        first.restart().resume();
        second.stop().destroy();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Message Dialog Fragment"));
    }
}

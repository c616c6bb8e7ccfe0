/*
 * Simulates an engine started by the OS rather than by the app, with a last activity stored
 * beforehand. It checks that a fired message then appears as a notification instead of a dialog.
 * The notification is found by the hash code of its action id, and its content intent is replayed
 * into the SDK's launcher activity. That activity must start a view of the link with the message
 * data attached, finish itself, and log an opened event.
 */
package com.elnotec.sdk.messages;

import static com.elnotec.EngineTestSupport.KIOSK;
import static com.elnotec.EngineTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.elnotec.EngineTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageNotificationTest {

    @Test
    public void afterAnOsRestartAMessageIsANotificationThatOpensItsUrl() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The last activity is stored before the restart so the engine can read it when it starts;
        // commit() writes it at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("last_activity", "com.elnotec.Home").commit();
        EngineTestSupport.restartEngineByOs();
        EngineTestSupport.syncNearby();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        EngineTestSupport.advertise(KIOSK, 100, 2, -59);
        // The notification id is the action id's hashCode(), so the test derives the same id to
        // look it up.
        idleUntil(() -> shadowOf(notifications).getNotification("a-near-message".hashCode()) != null);
        Notification shown = shadowOf(notifications).getNotification("a-near-message".hashCode());
        assertEquals("Free samples on this shelf - tap to see today's picks", shadowOf(shown).getContentTitle());

        // The saved intent of the pending intent is what a tap on the notification would deliver.
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        ELNOTECIntentLauncher launcher = Robolectric.buildActivity(ELNOTECIntentLauncher.class, tapped).create().get();
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals("https://sampleit.example/samples/today", opened.getDataString());
        // message_data carries the beacon that triggered the message, here b-kiosk-shelf.
        assertTrue(opened.getStringExtra("message_data").contains("\"id\":\"b-kiosk-shelf\""));
        // The launcher only forwards the tap: it starts the view and is already finishing.
        assertTrue(launcher.isFinishing());
        EngineTestSupport.assertUploaded("\"action_id\":\"a-near-message\",\"type\":\"opened\"");
    }
}

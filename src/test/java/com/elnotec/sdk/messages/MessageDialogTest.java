/*
 * Runs the engine as the app's Application starts it, together with MainActivity, and checks how
 * fired messages become dialogs. A message fired while the main screen is stopped shows no dialog
 * until the screen resumes, and its positive button starts a view of the message's link. A second
 * message, fired while the main screen is in front, is dismissed with the negative button. The
 * uploaded log must then hold both foreground shows and the cancel. Dialogs are found by fragment
 * tag after the main looper has run.
 */
package com.elnotec.sdk.messages;

import static com.elnotec.EngineTestSupport.KIOSK;
import static com.elnotec.EngineTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.elnotec.EngineTestSupport;
import com.nortanix.sampleit.SampleItApp;
import com.nortanix.sampleit.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The app's main screen shows the messages fired while the app is in front. Needs both servers of stubs/. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SampleItApp.class)
public class MessageDialogTest {

    @Test
    public void messageFiredInFrontShowsADialog() throws Exception {
        EngineTestSupport.startEngineByApp();
        EngineTestSupport.syncNearby();
        List<Intent> fired = EngineTestSupport.heard("com.elnotec.sdk.message_fired");
        // setup() takes the activity through create, start and resume, so it begins in front.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        // Another of the app's screens (the map) is in front: the message waits for the main screen.
        main.pause().stop();
        // The shelf beacon at -59 fires a-near-message while the main screen is stopped.
        EngineTestSupport.advertise(KIOSK, 100, 2, -59);
        idleUntil(() -> fired.size() == 1);
        // The message fired but no dialog exists yet, because the main screen is not in front.
        assertNull(ShadowAlertDialog.getLatestDialog());
        // Restarting and resuming the main screen lets the waiting message show its dialog.
        main.restart().resume();
        click(messageDialog(main.get()), AlertDialog.BUTTON_POSITIVE);
        // The positive button opens the message's link as an ACTION_VIEW intent started from the
        // main activity.
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://sampleit.example/samples/today", opened.getDataString());

        // A stronger signal of -30 on the third beacon fires a-immediate-webhook-message, as the
        // uploaded events below name it.
        EngineTestSupport.advertise(KIOSK, 100, 3, -30);
        idleUntil(() -> fired.size() == 2);
        click(messageDialog(main.get()), AlertDialog.BUTTON_NEGATIVE);
        // Both messages count as shown in front; only the second, dismissed with the negative
        // button, is logged as cancelled.
        EngineTestSupport.assertUploaded("\"action_id\":\"a-near-message\",\"type\":\"foreground\"",
                "\"action_id\":\"a-immediate-webhook-message\",\"type\":\"foreground\"",
                "\"action_id\":\"a-immediate-webhook-message\",\"type\":\"cancelled\"");
    }

    /** The message's dialog; the app's own dialogs (an unlock, a promo code) may come after it. */
    private static AlertDialog messageDialog(MainActivity activity) {
        // Idling first runs pending fragment transactions, so the tagged dialog fragment has been
        // added before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("Message Dialog Fragment")).getDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        // Idling after the click runs whatever the click posted to the main looper, such as a
        // dismissal or a started activity.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

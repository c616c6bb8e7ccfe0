package com.elnotec.sdk.messages;

import static com.elnotec.EngineTestSupport.KIOSK;
import static com.elnotec.EngineTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.elnotec.EngineTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

    @Test
    public void messageFiredInFrontShowsADialog() throws Exception {
        EngineTestSupport.startEngine();
        EngineTestSupport.syncNearby();
        List<Intent> fired = EngineTestSupport.heard("com.elnotec.sdk.message_fired");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        EngineTestSupport.advertise(KIOSK, 100, 2, -59);
        idleUntil(() -> fired.size() == 1);
        click(show(fired.get(0), activity), AlertDialog.BUTTON_POSITIVE);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://sampleit.example/samples/today", opened.getDataString());

        EngineTestSupport.advertise(KIOSK, 100, 3, -30);
        idleUntil(() -> fired.size() == 2);
        click(show(fired.get(1), activity), AlertDialog.BUTTON_NEGATIVE);
        EngineTestSupport.assertUploaded("\"action_id\":\"a-near-message\",\"type\":\"foreground\"",
                "\"action_id\":\"a-immediate-webhook-message\",\"type\":\"foreground\"",
                "\"action_id\":\"a-immediate-webhook-message\",\"type\":\"cancelled\"");
    }

    private static AlertDialog show(Intent fired, FragmentActivity activity) throws Exception {
        ((MessageParcel) fired.getParcelableExtra("message_parcel")).show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

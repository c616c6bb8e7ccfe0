package com.elnotec.sdk.actions;

import static com.elnotec.EngineTestSupport.KIOSK;
import static com.elnotec.EngineTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elnotec.EngineTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionFrequencyTest {

    @Test
    public void firedActionIsMutedForItsFrequencyInMinutes() throws Exception {
        EngineTestSupport.startEngine();
        EngineTestSupport.syncNearby();
        List<Intent> ranged = EngineTestSupport.heard("com.elnotec.sdk.beacon_range_updated");
        List<Intent> fired = EngineTestSupport.heard("com.elnotec.sdk.message_fired");

        // a-near-message, frequency 30
        EngineTestSupport.advertise(KIOSK, 100, 2, -59);
        idleUntil(() -> ranged.size() == 1);
        EngineTestSupport.advertise(KIOSK, 100, 2, -59);
        idleUntil(() -> ranged.size() == 2);
        assertEquals(1, fired.size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        EngineTestSupport.advertise(KIOSK, 100, 2, -59);
        idleUntil(() -> fired.size() == 2);
    }
}

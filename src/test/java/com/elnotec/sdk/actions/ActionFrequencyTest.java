/*
 * Checks that a proximity action does not fire again within its frequency and fires once the
 * looper clock has passed it. It also checks that a validity window written in UTC is judged right
 * when the default zone is not UTC.
 */
package com.elnotec.sdk.actions;

import static com.elnotec.EngineTestSupport.KIOSK;
import static com.elnotec.EngineTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elnotec.EngineTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ActionFrequencyTest {

    @Test
    public void firedActionIsMutedForItsFrequencyInMinutes() throws Exception {
        EngineTestSupport.startEngine();
        EngineTestSupport.syncNearby();
        // Registered after syncNearby, so only the advertisements below are counted.
        List<Intent> ranged = EngineTestSupport.heard("com.elnotec.sdk.beacon_range_updated");
        List<Intent> fired = EngineTestSupport.heard("com.elnotec.sdk.message_fired");

        // a-near-message, frequency 30
        EngineTestSupport.advertise(KIOSK, 100, 2, -59);
        // Waiting for each range update makes sure the second advertisement was handled before
        // firing is counted; one fire after two ranges shows the mute.
        idleUntil(() -> ranged.size() == 1);
        EngineTestSupport.advertise(KIOSK, 100, 2, -59);
        idleUntil(() -> ranged.size() == 2);
        assertEquals(1, fired.size());

        // With the idleUntil rounds, at least 30 minutes of looper time have now passed since the
        // first fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        EngineTestSupport.advertise(KIOSK, 100, 2, -59);
        idleUntil(() -> fired.size() == 2);

        // Valid times are UTC on a device in any zone: a window that opened two hours ago is open.
        String opened = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
                .format(Instant.ofEpochMilli(ShadowSystem.currentTimeMillis() - 2 * 3600 * 1000));
        // The default zone is restored in finally, so later tests do not run in the changed zone.
        TimeZone zone = TimeZone.getDefault();
        // Example: at 12:00Z the start is 10:00Z; read as Los Angeles local time it would be
        // 17:00Z or later, in the future, so canFire would be false.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        try {
            assertTrue(new ProximityAction(new JSONObject("{\"id\": \"a-window\", \"event\": \"near\", \"valid_times\": [{\"s\": \""
                    + opened + "\", \"e\": \"\"}]}")).canFire());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}

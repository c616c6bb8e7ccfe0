/*
 * Sends a simulated beacon advertisement through the started engine and checks three results: the
 * proximity action fires, the range-update broadcast carries the ranged beacon at NEAR, and the
 * current log batch records exactly one entry under the beacon's key. The second half shows that a
 * batch with no proximity match keeps ranging after the app leaves the front. It moves the main
 * looper's clock past the extra ranging time, sends a screen-on broadcast and advertises again.
 * The heard list keeps intents of the two listened actions in arrival order, and the index-based
 * asserts rely on that order.
 */
package com.elnotec.sdk.beacons;

import static com.elnotec.EngineTestSupport.KIOSK;
import static com.elnotec.EngineTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elnotec.EngineTestSupport;
import com.elnotec.sdk.logging.LogManager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BeaconRangingTest {

    @Test
    public void rangedBeaconIsLoggedBroadcastAndFiresItsProximityAction() throws Exception {
        EngineTestSupport.startEngine();
        EngineTestSupport.syncNearby();
        // Listening starts before anything is advertised, so neither the fired message nor the
        // range update can be missed.
        List<Intent> heard = EngineTestSupport.heard("com.elnotec.sdk.beacon_range_updated", "com.elnotec.sdk.message_fired");

        // The shelf beacon is advertised as KIOSK with 100 and 2, which is also the log key
        // KIOSK_100_2 checked below.
        EngineTestSupport.advertise(KIOSK, 100, 2, -59);
        idleUntil(() -> heard.size() >= 2);

        // The fired message arrives before the range update, so the ranging data is read from
        // index 1.
        assertEquals("com.elnotec.sdk.message_fired", heard.get(0).getAction());
        JSONArray ranged = new JSONArray(heard.get(1).getStringExtra("ranging_data"));
        assertEquals("b-kiosk-shelf", ranged.getJSONObject(0).getString("id"));
        assertEquals("NEAR", ranged.getJSONObject(0).getString("proximity"));
        List entries = (List) LogManager.getInstance().getCurrentBatch().beacons.get(KIOSK + "_100_2");
        assertEquals(1, entries.size());

        // A batch without a proximity match keeps ranging 10 s more: in front, and in the
        // background once the screen has come on.
        Callable<Long> entrance = () -> heard.stream()
                .filter(i -> String.valueOf(i.getStringExtra("ranging_data")).contains("b-kiosk-entrance")).count();
        // The entrance beacon at -70 gives a batch without a proximity match; the count reaching 1
        // shows ranging ran while the app was in front.
        EngineTestSupport.advertise(KIOSK, 100, 1, -70);
        idleUntil(() -> entrance.call() == 1);
        EngineTestSupport.inFront(false);
        // Twenty seconds of looper time pass in the background, twice the ten seconds of extra
        // ranging the comment above describes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        EngineTestSupport.advertise(KIOSK, 100, 1, -70);
        idleUntil(() -> entrance.call() == 2);
        // After the background ranging, sleepUntil lies ahead of the shadow clock, so the ranger
        // is set to pause until then.
        assertTrue(BeaconRanger.getInstance().sleepUntil > ShadowSystem.currentTimeMillis());
    }
}

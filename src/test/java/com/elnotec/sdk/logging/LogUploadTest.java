/*
 * Checks that a log batch is sent to the stub server once ten minutes of looper time have passed,
 * and that the manager's batch list is then emptied. Results are read back from the server's state
 * endpoint, which lists the requests it received. The webhook entry shows the region entry was
 * handled before the clock jumps. The uploaded body must carry the device id, one proximity entry,
 * the enter event and the posted webhook action.
 */
package com.elnotec.sdk.logging;

import static com.elnotec.EngineTestSupport.KIOSK;
import static com.elnotec.EngineTestSupport.idleUntil;
import static com.elnotec.EngineTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elnotec.EngineTestSupport;
import com.elnotec.sdk.state.EngineState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    @Test
    public void tenMinuteOldBatchIsUploadedAndDropped() throws Exception {
        EngineTestSupport.startEngine();
        EngineTestSupport.syncNearby();
        EngineTestSupport.advertise(KIOSK, 100, 1, -70);
        // Waiting for the webhook first means the enter event and its posted action are already in
        // the batch when the clock moves.
        idleUntil(() -> server("GET", "/_/state").getJSONArray("webhooks").length() == 1);

        // Ten minutes on the main looper age the batch; the upload is only awaited after the
        // second advertisement.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        EngineTestSupport.advertise(KIOSK, 100, 1, -70);
        idleUntil(() -> server("GET", "/_/state").getJSONArray("logs").length() == 1);

        JSONObject batch = server("GET", "/_/state").getJSONArray("logs").getJSONObject(0).getJSONObject("body");
        assertEquals(EngineState.deviceId, batch.getString("device_id"));
        // Only one proximity entry is expected in the uploaded body, although the beacon was
        // advertised twice.
        assertEquals(1, batch.getJSONObject("beacons").getJSONObject(KIOSK + "_100_1").getJSONArray("proximity_data").length());
        assertTrue(batch.getJSONArray("region_events").toString().contains("\"type\":\"enter\""));
        assertTrue(batch.getJSONArray("action_events").toString().contains("\"action_id\":\"a-entry-webhook\",\"type\":\"posted\""));
        // The batch list is checked last and awaited, since it may empty only after the upload
        // request is recorded.
        idleUntil(() -> LogManager.getInstance().batches.isEmpty());
    }
}

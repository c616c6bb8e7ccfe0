/*
 * Checks both webhook outcomes. A beacon heard at close range posts a webhook whose body names the
 * trigger beacon, the action, the last location, the device and a time, and a local broadcast
 * announces it. Leaving a geofence fires a webhook the server refuses, which is tried three times.
 * The SDK's log batches must record both the post and the failure.
 */
package com.elnotec.sdk.actions;

import static com.elnotec.EngineTestSupport.KIOSK;
import static com.elnotec.EngineTestSupport.idleUntil;
import static com.elnotec.EngineTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elnotec.EngineTestSupport;
import com.elnotec.sdk.state.EngineState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebhookActionTest {

    @Test
    public void webhookIsPostedOrRetriedAndLogged() throws Exception {
        EngineTestSupport.startEngine();
        EngineTestSupport.syncNearby();
        // Registered before the advertisement, so the broadcast cannot be missed.
        List<Intent> posted = EngineTestSupport.heard("com.elnotec.sdk.webhook_posted");

        EngineTestSupport.advertise(KIOSK, 100, 3, -30);
        idleUntil(() -> posted.size() == 1);
        JSONObject hook = server("GET", "/_/state").getJSONArray("webhooks").getJSONObject(0);
        assertEquals("kiosk-checkout", hook.getString("name"));
        JSONObject body = hook.getJSONObject("body");
        assertEquals("b-kiosk-checkout", body.getJSONObject("trigger").getString("id"));
        assertEquals("a-immediate-webhook-message", body.getJSONObject("action").getString("id"));
        // 47.61 is the fix from syncNearby, showing the body carries the last location.
        assertEquals(47.61, body.getJSONObject("location").getDouble("lat"), 1e-6);
        assertEquals(EngineState.deviceId, body.getString("device_id"));
        assertTrue(body.getDouble("ts") > 0);
        assertTrue(posted.get(0).getStringExtra("broadcast_json").contains("a-immediate-webhook-message"));

        // Leaving the waterfront geofence fires a webhook the server refuses: three tries.
        EngineTestSupport.moveTo(47.6050, -122.3400);
        EngineTestSupport.moveTo(47.6100, -122.3321);
        // Splitting gives one more piece than there are occurrences: three entries marked fail
        // give 4 pieces, meaning three tries.
        idleUntil(() -> server("GET", "/_/state").getJSONArray("webhooks").toString().split("\"fail\"").length == 4);
        // Written in compact JSON form to match as substrings of the uploaded log text.
        EngineTestSupport.assertUploaded("\"action_id\":\"a-immediate-webhook-message\",\"type\":\"posted\"",
                "\"action_id\":\"a-geo-exit-fail\",\"type\":\"failed\"");
    }
}

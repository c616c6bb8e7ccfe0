package com.elnotec.sdk.regions;

import static com.elnotec.EngineTestSupport.idleUntil;
import static com.elnotec.EngineTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnotec.EngineTestSupport;
import com.elnotec.sdk.logging.LogManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeaconRegionEntryExitTest {
    private static final String ENTRANCE = "74DCFCB1-AA14-4C72-98D4-95C7463263BA_100_1";

    @Test
    public void firstSightingEntersAndAMinuteUnseenExits() throws Exception {
        EngineTestSupport.startEngine();
        EngineTestSupport.syncNearby();

        EngineTestSupport.advertise("74DCFCB1-AA14-4C72-98D4-95C7463263BA", 100, 1, -70);
        idleUntil(() -> server("GET", "/_/state").getJSONArray("webhooks").length() > 0);
        JSONObject hook = server("GET", "/_/state").getJSONArray("webhooks").getJSONObject(0);
        assertEquals("kiosk-entry", hook.getString("name"));
        assertEquals("b-kiosk-entrance", hook.getJSONObject("body").getJSONObject("trigger").getString("id"));
        assertTrue(RegionManager.getInstance().isInside(ENTRANCE));

        idleUntil(() -> !RegionManager.getInstance().isInside(ENTRANCE));
        LogManager.getInstance().flush();
        idleUntil(() -> server("GET", "/_/state").getJSONArray("logs").length() > 0);
        JSONObject logs = server("GET", "/_/state").getJSONArray("logs").getJSONObject(0).getJSONObject("body");
        String regionEvents = logs.getJSONArray("region_events").toString();
        assertTrue(regionEvents.contains("{\"type\":\"enter\",\"ts\":") && regionEvents.contains("\"type\":\"exit\""));
        assertTrue(logs.getJSONArray("action_events").toString().contains("\"action_id\":\"a-exit-message\",\"type\":\"fired\""));
    }
}

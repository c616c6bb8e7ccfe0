/*
 * Checks one beacon region's whole cycle. The first sighting enters the region keyed by the beacon
 * and posts the kiosk-entry webhook. With nothing more advertised, the region is later left. The
 * uploaded log must then hold an enter event, an exit event and the fired exit message action.
 */
package com.elnotec.sdk.regions;

import static com.elnotec.EngineTestSupport.KIOSK;
import static com.elnotec.EngineTestSupport.idleUntil;
import static com.elnotec.EngineTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnotec.EngineTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeaconRegionEntryExitTest {

    @Test
    public void firstSightingEntersAndAMinuteUnseenExits() throws Exception {
        EngineTestSupport.startEngine();
        EngineTestSupport.syncNearby();

        EngineTestSupport.advertise(KIOSK, 100, 1, -70);
        idleUntil(() -> server("GET", "/_/state").getJSONArray("webhooks").length() > 0);
        // The webhook body's trigger names the beacon whose sighting caused the entry.
        JSONObject hook = server("GET", "/_/state").getJSONArray("webhooks").getJSONObject(0);
        assertEquals("kiosk-entry", hook.getString("name"));
        assertEquals("b-kiosk-entrance", hook.getJSONObject("body").getJSONObject("trigger").getString("id"));
        // The region id is the beacon's key, KIOSK_100_1.
        assertTrue(RegionManager.getInstance().isInside(KIOSK + "_100_1"));

        // Nothing is advertised again, so the exit can come only from time passing with the beacon
        // unseen.
        idleUntil(() -> !RegionManager.getInstance().isInside(KIOSK + "_100_1"));
        EngineTestSupport.assertUploaded("{\"type\":\"enter\",", "{\"type\":\"exit\",",
                "\"action_id\":\"a-exit-message\",\"type\":\"fired\"");
    }
}

package com.elnotec.sdk.regions.geo;

import static com.elnotec.EngineTestSupport.idleUntil;
import static com.elnotec.EngineTestSupport.server;
import static org.junit.Assert.assertEquals;

import com.elnotec.EngineTestSupport;
import com.elnotec.sdk.regions.RegionManager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeofenceEntryExitTest {

    @Test
    public void geofenceBroadcastsFireTheGeofencesActions() throws Exception {
        EngineTestSupport.startEngine();
        EngineTestSupport.syncNearby();

        EngineTestSupport.moveTo(47.6062, -122.3321);
        idleUntil(() -> RegionManager.getInstance().isInside("g-downtown"));
        EngineTestSupport.moveTo(47.6050, -122.3400);
        idleUntil(() -> RegionManager.getInstance().isInside("g-waterfront"));
        EngineTestSupport.moveTo(47.6100, -122.3321);
        idleUntil(() -> server("GET", "/_/state").getJSONArray("webhooks").length() >= 2);

        JSONArray hooks = server("GET", "/_/state").getJSONArray("webhooks");
        assertEquals("downtown-entry", hooks.getJSONObject(0).getString("name"));
        assertEquals("g-downtown", hooks.getJSONObject(0).getJSONObject("body").getJSONObject("trigger").getString("id"));
        assertEquals("fail", hooks.getJSONObject(1).getString("name"));
        assertEquals("g-waterfront", hooks.getJSONObject(1).getJSONObject("body").getJSONObject("trigger").getString("id"));
    }
}

/*
 * Checks geofence handling by two routes. One is a transition broadcast that reaches the process
 * before the engine starts. The other is location moves fed after the engine has synced. Moving to
 * the downtown point, then the waterfront point, then a third point must mark each fence as inside
 * in turn and post the webhooks in the order of the entries. The asserts read the stub server's
 * recorded webhooks by index.
 */
package com.elnotec.sdk.regions.geo;

import static com.elnotec.EngineTestSupport.idleUntil;
import static com.elnotec.EngineTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elnotec.EngineTestSupport;
import com.elnotec.sdk.regions.RegionManager;
import com.google.android.gms.location.GeofencingEvent;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeofenceEntryExitTest {

    @Test
    public void geofenceBroadcastsFireTheGeofencesActions() throws Exception {
        // A transition from the last run's fences reaches the process before the engine starts.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.elnotec.sdk.ACTION_RECEIVE_GEOFENCE")
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, 1)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new ArrayList<>(List.of("g-downtown"))));
        // Idling delivers the early broadcast, with transition value 1, the Play services code for
        // entering, before any engine exists.
        shadowOf(Looper.getMainLooper()).idle();

        EngineTestSupport.startEngine();
        EngineTestSupport.syncNearby();

        // Each move is awaited before the next, so the fences are entered in move order and the
        // webhooks follow that order.
        EngineTestSupport.moveTo(47.6062, -122.3321);
        idleUntil(() -> RegionManager.getInstance().isInside("g-downtown"));
        EngineTestSupport.moveTo(47.6050, -122.3400);
        idleUntil(() -> RegionManager.getInstance().isInside("g-waterfront"));
        // After the last move the test waits for two webhooks rather than a region change.
        EngineTestSupport.moveTo(47.6100, -122.3321);
        idleUntil(() -> server("GET", "/_/state").getJSONArray("webhooks").length() >= 2);

        JSONArray hooks = server("GET", "/_/state").getJSONArray("webhooks");
        assertEquals("downtown-entry", hooks.getJSONObject(0).getString("name"));
        assertEquals("g-downtown", hooks.getJSONObject(0).getJSONObject("body").getJSONObject("trigger").getString("id"));
        // The second webhook, triggered by g-waterfront, is expected under the name fail.
        assertEquals("fail", hooks.getJSONObject(1).getString("name"));
        assertEquals("g-waterfront", hooks.getJSONObject(1).getJSONObject("body").getJSONObject("trigger").getString("id"));
    }
}

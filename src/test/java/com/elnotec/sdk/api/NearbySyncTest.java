/*
 * Follows the nearby sync in three steps. A beacon heard before any location fix sends a nearby
 * request without location, and its answer registers the shelf beacon and its action. A later fix
 * sends a request with reason LOCATION, whose answer sets the geofences and iBeacon regions and is
 * cached as JSON. A direct syncActions call then moves an action from one beacon to another,
 * replacing the earlier proximity match.
 */
package com.elnotec.sdk.api;

import static com.elnotec.EngineTestSupport.KIOSK;
import static com.elnotec.EngineTestSupport.idleUntil;
import static com.elnotec.EngineTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.elnotec.EngineTestSupport;
import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.actions.ActionManager;
import com.elnotec.sdk.beacons.BeaconRegistry;
import com.elnotec.sdk.regions.RegionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NearbySyncTest {

    @Test
    public void locationSendsNearbyAndSyncsTheAnswer() throws Exception {
        EngineTestSupport.startEngine();
        // Heard before any fix, the shelf beacon's nearby call goes without loc; its answer is applied.
        EngineTestSupport.advertise(KIOSK, 100, 2, -59);
        idleUntil(() -> BeaconRegistry.getInstance().findById("b-kiosk-shelf") != null);
        // Entry 0 is the beacon-triggered request, made before any moveTo, so its body must lack
        // loc.
        assertFalse(server("GET", "/_/state").getJSONArray("nearby").getJSONObject(0).getJSONObject("body").has("loc"));
        assertTrue(ActionManager.getInstance().hasProximityMatch(BeaconRegistry.getInstance().findById("b-kiosk-shelf")));

        // A fix a minute later syncs as usual.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        EngineTestSupport.moveTo(47.6100, -122.3321);
        // Two geo regions show the location answer was applied, so entry 1 below is the request
        // the fix caused.
        idleUntil(() -> RegionManager.getInstance().getGeoRegions().size() == 2);

        JSONObject sent = server("GET", "/_/state").getJSONArray("nearby").getJSONObject(1).getJSONObject("body");
        assertEquals("LOCATION", sent.getString("reason"));
        assertEquals(47.61, sent.getJSONObject("loc").getDouble("lat"), 1e-6);
        assertTrue(ActionManager.getInstance().hasProximityMatch(BeaconRegistry.getInstance().findById("b-kiosk-shelf")));
        // Three iBeacon regions match the three beacons in the cached answer checked below.
        assertEquals(3, RegionManager.getInstance().getIBeaconRegions().size());
        // This system-level RegionManager is a different class from the sdk.regions one imported
        // above, and the geofence must reach it too.
        assertTrue(com.elnotec.system.clapis.RegionManager.getInstance().regionsById.containsKey("g-downtown"));
        // The same preference key that OsRestartTest seeds to stand for a previous run.
        String cached = PreferenceManager.getDefaultSharedPreferences(ELNOTECService.appContext).getString("last_nearby_json", null);
        assertNotNull(cached);
        assertEquals(3, new JSONObject(cached).getJSONArray("beacons").length());

        // A later answer moves a-near-message from the shelf to the checkout.
        ActionManager.getInstance().syncActions(new JSONArray("[{\"id\": \"a-near-message\", \"event\": \"near\", \"beacons\": [\"b-kiosk-checkout\"]}]"));
        assertFalse(ActionManager.getInstance().hasProximityMatch(BeaconRegistry.getInstance().findById("b-kiosk-shelf")));
        assertTrue(ActionManager.getInstance().hasProximityMatch(BeaconRegistry.getInstance().findById("b-kiosk-checkout")));
    }
}

/*
 * Simulates a process restart. It writes the region-state file and the cached nearby answer that a
 * previous run would leave, then restarts the service with a null intent. The INSIDE state must be
 * restored. A fix at the cached spot must be served from the cache, with no nearby request
 * reaching the server.
 */
package com.elnotec.sdk;

import static com.elnotec.EngineTestSupport.idleUntil;
import static com.elnotec.EngineTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.elnotec.EngineTestSupport;
import com.elnotec.sdk.beacons.BeaconRegistry;
import com.elnotec.sdk.regions.RegionManager;
import com.elnotec.system.clapis.RegionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ObjectOutputStream;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class OsRestartTest {
    /**
     * The region-state map and the cached beacon are both keyed by this string.
     */
    private static final String UUID = EngineTestSupport.KIOSK;

    @Test
    public void restartByTheOsRestoresRegionStatesAndTheNearbyCache() throws Exception {
        // What the last process left: region states and a nearby answer cached near the kiosk.
        Context app = RuntimeEnvironment.getApplication();
        HashMap<String, RegionState> states = new HashMap<>();
        states.put(UUID, RegionState.INSIDE);
        // Java serialization of a HashMap keyed by uuid, written to the file the SDK restores;
        // mode 0 is MODE_PRIVATE.
        try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("persistedRegions.dat", 0))) {
            out.writeObject(states);
        }
        // b-cached appears only in this cache, so finding it later proves the cache was used;
        // commit writes before the restart reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("last_nearby_json", "{\"actions\": [], \"geofences\": [], \"beacons\": [{\"id\": \"b-cached\","
                        + " \"name\": \"Cached\", \"monitoring\": \"enabled\", \"tags\": [], \"ibeacon\": {\"uuid\": \"" + UUID
                        + "\", \"major\": 7, \"minor\": 7}}], \"meta\": {\"radius_meters\": 0, \"radius_update_meters\": 0,"
                        + " \"expires_in_minutes\": 0}}")
                .putFloat("last_nearby_lat", 47.61f).putFloat("last_nearby_lon", -122.3321f)
                .putLong("last_nearby_time", System.currentTimeMillis()).commit();

        // The restart resets the server, so its nearby list starts empty here.
        EngineTestSupport.restartEngineByOs();
        assertTrue(RegionManager.getInstance().isInside(UUID));

        // Same spot as the cached latitude and longitude, which were stored as floats.
        EngineTestSupport.moveTo(47.6100, -122.3321);
        idleUntil(() -> BeaconRegistry.getInstance().findById("b-cached") != null);
        // No recorded nearby request means the fix was answered from the cache alone.
        assertEquals(0, server("GET", "/_/state").getJSONArray("nearby").length());
    }
}

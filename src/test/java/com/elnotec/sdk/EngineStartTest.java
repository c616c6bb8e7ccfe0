/*
 * Starts the engine directly with a recording listener and checks the registration round trip. The
 * server must hold the device record, and the nearby-location feature must be on. The kiosk beacon
 * region must be loaded from the answer, and exactly one started callback must arrive.
 */
package com.elnotec.sdk;

import static com.elnotec.EngineTestSupport.idleUntil;
import static com.elnotec.EngineTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnotec.EngineTestSupport;
import com.elnotec.sdk.api.RegistrationManager;
import com.elnotec.sdk.regions.RegionManager;
import com.elnotec.sdk.state.EngineState;
import com.elnotec.sdk.state.Feature;
import com.elnotec.sdk.state.FeatureSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EngineStartTest {
    /**
     * Holds listener calls in their arrival order; JUnit makes a new instance per test, so it
     * starts empty.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void startRegistersTheDeviceAndAppliesTheAnswer() throws Exception {
        EngineTestSupport.startEngine(new ELNOTECEngineListener() {
            public void onEngineStarted() { events.add("started"); }
            public void onEngineStopped() { events.add("stopped"); }
        });
        // startEngine returns on the alias alone, so this also waits for a keyed beacon region
        // before the region assertions run.
        idleUntil(() -> RegistrationManager.getInstance().alias != null
                && !RegionManager.getInstance().getKeyedBeaconRegions().isEmpty());

        JSONObject device = server("GET", "/_/state").getJSONObject("devices").getJSONObject(EngineState.deviceId);
        assertEquals("sampleit-beacons", device.getString("application_id"));
        assertEquals("Android OS", device.getJSONObject("device_info").getString("system_name"));
        assertEquals(device.getString("alias"), RegistrationManager.getInstance().alias);
        assertTrue(FeatureSet.getInstance().isFeatureEnabled(Feature.NEARBY_LOCATION));
        // The first keyed region's id is the kiosk UUID string, the same value the other tests
        // advertise.
        assertEquals("74DCFCB1-AA14-4C72-98D4-95C7463263BA",
                ((com.elnotec.system.clapis.BeaconRegion) RegionManager.getInstance().getKeyedBeaconRegions().get(0)).regionId);
        // Comparing with a one-element list also proves no stopped callback came during the start.
        assertEquals(List.of("started"), events);
    }
}

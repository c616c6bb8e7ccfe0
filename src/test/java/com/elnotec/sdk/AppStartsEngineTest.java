/*
 * Verifies that the sample app starts the SDK engine on its own startup. The server's device
 * record must carry the app id and the same alias the SDK stored. EngineState must keep
 * MainActivity as the screen to open.
 */
package com.elnotec.sdk;

import static com.elnotec.EngineTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.elnotec.EngineTestSupport;
import com.elnotec.sdk.api.RegistrationManager;
import com.elnotec.sdk.state.EngineState;
import com.nortanix.sampleit.SampleItApp;
import com.nortanix.sampleit.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Needs both servers of stubs/: the app's backend turns the beacon features on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SampleItApp.class)
public class AppStartsEngineTest {

    @Test
    public void appStartRegistersTheDevice() throws Exception {
        EngineTestSupport.startEngineByApp();

        // A non-null service shows the engine got hold of the bound service.
        assertNotNull(ELNOTECEngine.service);
        // Devices are keyed by the SDK's device id, so the lookup throws if registration used
        // another id.
        JSONObject device = server("GET", "/_/state").getJSONObject("devices").getJSONObject(EngineState.deviceId);
        assertEquals("sampleit-beacons", device.getString("application_id"));
        assertEquals(device.getString("alias"), RegistrationManager.getInstance().alias);
        // messages tapped in a notification open the app's main screen
        assertEquals(MainActivity.class.getName(), EngineState.lastActivity);
    }
}

package com.elnotec.sdk.beacons;

import static com.elnotec.EngineTestSupport.KIOSK;
import static com.elnotec.EngineTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.elnotec.EngineTestSupport;
import com.elnotec.sdk.logging.LogManager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BeaconRangingTest {

    @Test
    public void rangedBeaconIsLoggedBroadcastAndFiresItsProximityAction() throws Exception {
        EngineTestSupport.startEngine();
        EngineTestSupport.syncNearby();
        List<Intent> heard = EngineTestSupport.heard("com.elnotec.sdk.beacon_range_updated", "com.elnotec.sdk.message_fired");

        EngineTestSupport.advertise(KIOSK, 100, 2, -59);
        idleUntil(() -> heard.size() >= 2);

        assertEquals("com.elnotec.sdk.message_fired", heard.get(0).getAction());
        JSONArray ranged = new JSONArray(heard.get(1).getStringExtra("ranging_data"));
        assertEquals("b-kiosk-shelf", ranged.getJSONObject(0).getString("id"));
        assertEquals("NEAR", ranged.getJSONObject(0).getString("proximity"));
        List entries = (List) LogManager.getInstance().getCurrentBatch().beacons.get(KIOSK + "_100_2");
        assertEquals(1, entries.size());
    }
}

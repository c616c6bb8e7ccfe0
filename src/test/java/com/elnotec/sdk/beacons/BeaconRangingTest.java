package com.elnotec.sdk.beacons;

import static com.elnotec.EngineTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.elnotec.EngineTestSupport;
import com.elnotec.sdk.logging.LogManager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BeaconRangingTest {
    private final List<Intent> heard = new ArrayList<>();

    @Test
    public void rangedBeaconIsLoggedBroadcastAndFiresItsProximityAction() throws Exception {
        EngineTestSupport.startEngine();
        EngineTestSupport.syncNearby();
        IntentFilter filter = new IntentFilter("com.elnotec.sdk.beacon_range_updated");
        filter.addAction("com.elnotec.sdk.message_fired");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { heard.add(intent); }
        }, filter);

        EngineTestSupport.advertise("74DCFCB1-AA14-4C72-98D4-95C7463263BA", 100, 2, -59);
        idleUntil(() -> heard.size() >= 2);

        assertEquals("com.elnotec.sdk.message_fired", heard.get(0).getAction());
        JSONArray ranged = new JSONArray(heard.get(1).getStringExtra("ranging_data"));
        assertEquals("b-kiosk-shelf", ranged.getJSONObject(0).getString("id"));
        assertEquals("NEAR", ranged.getJSONObject(0).getString("proximity"));
        List entries = (List) LogManager.getInstance().getCurrentBatch().beacons.get("74DCFCB1-AA14-4C72-98D4-95C7463263BA_100_2");
        assertEquals(1, entries.size());
    }
}

/*
 * Delivers a push message as a GCM receive broadcast and checks the notification it shows and the
 * options its o field selects. Those options are a forced nearby call and a location report with
 * reason remote_requested. Location reports already on the stub server are counted first, so only
 * the report added by the push is compared. Then, once a registration id is stored, the engine is
 * started again and its service is handed the next start intent by hand. That start must make a
 * second registration whose device_token is the stored id.
 */
package com.elnotec.sdk.push;

import static com.elnotec.EngineTestSupport.idleUntil;
import static com.elnotec.EngineTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.elnotec.EngineTestSupport;
import com.elnotec.sdk.ELNOTECEngine;
import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.state.EngineState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void pushShowsItsMessageAndAppliesItsOptions() throws Exception {
        // The service is kept so the later start command can be passed to it directly; Robolectric
        // records started services but does not run them.
        ELNOTECService service = EngineTestSupport.startEngine();
        EngineTestSupport.syncNearby();
        Application app = RuntimeEnvironment.getApplication();
        // Baseline count of location reports before the push.
        int updates = server("GET", "/_/state").getJSONArray("updates").length();

        // o = 17: bit 0 reports the location, bit 4 forces a nearby call
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("com.elnotec.remote", "{\"message\": \"Samples restocked\", \"o\": 17}"));
        // Two nearby calls: the one from syncNearby and the forced one, which is therefore at
        // index 1.
        idleUntil(() -> server("GET", "/_/state").getJSONArray("nearby").length() == 2);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Samples restocked", shadowOf(shadowOf(notifications).getNotification(25828181)).getContentTitle());
        JSONObject state = server("GET", "/_/state");
        assertEquals("FORCED", state.getJSONArray("nearby").getJSONObject(1).getJSONObject("body").getString("reason"));
        JSONArray reports = state.getJSONArray("updates");
        assertEquals(updates + 1, reports.length());
        // The push's report is the first one after the baseline, so it sits at index updates.
        assertEquals("remote_requested", reports.getJSONObject(updates).getJSONObject("body").getJSONObject("location").getString("loc_reason"));

        // The next start registers again, with the GCM registration id as device_token.
        idleUntil(() -> !GcmRegistrationHelper.getRegistrationId(app).isEmpty());
        // Starting again records a new service start intent in the shadow application, which the
        // next line takes and runs with start id 2.
        ELNOTECEngine.start(app, android.R.drawable.ic_dialog_info, new HashMap(), EngineTestSupport.QUIET, "com.elnotec.Home");
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        // Two registrations: one from the first start and one from this start, which carries the
        // GCM registration id.
        idleUntil(() -> server("GET", "/_/state").getJSONObject("devices").getJSONObject(EngineState.deviceId).getInt("registrations") == 2);
        assertEquals(GcmRegistrationHelper.getRegistrationId(app),
                server("GET", "/_/state").getJSONObject("devices").getJSONObject(EngineState.deviceId).getString("device_token"));
    }
}

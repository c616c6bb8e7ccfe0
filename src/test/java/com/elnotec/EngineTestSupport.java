package com.elnotec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.elnotec.sdk.ELNOTECEngine;
import com.elnotec.sdk.ELNOTECEngineListener;
import com.elnotec.sdk.ELNOTECService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Starts the engine as an Application would, against the SDK's stand-in server
 * (stubs/elnotec-server on 127.0.0.1:8085), and waits on its answers.
 */
public final class EngineTestSupport {
    public static final String SERVER = "http://127.0.0.1:8085";

    public static JSONObject server(String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setRequestMethod(method);
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new JSONObject(out.toString("UTF-8"));
        }
    }

    /** Runs the main looper, its clock moving on, until done answers true (at most 20 s). */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue("timed out waiting", done.call());
    }

    /**
     * ELNOTECEngine.start with the Application; the service it starts and binds is run by
     * Robolectric. Returns once the device is registered with the server.
     */
    public static ELNOTECService startEngine(ELNOTECEngineListener listener) throws Exception {
        server("POST", "/_/reset");
        Application app = RuntimeEnvironment.getApplication();
        // A device always has the sticky battery broadcast the registration reads.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        ServiceController<ELNOTECService> controller = Robolectric.buildService(ELNOTECService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ELNOTECService.class), controller.get().onBind(null));
        ELNOTECEngine.start(app, android.R.drawable.ic_dialog_info, new HashMap(), listener, "com.elnotec.Home");
        Intent started = shadowOf(app).getNextStartedService();
        controller.withIntent(started).startCommand(0, 1);
        idleUntil(() -> server("GET", "/_/state").getJSONObject("devices").length() > 0);
        return controller.get();
    }
}

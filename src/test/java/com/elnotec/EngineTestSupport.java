/*
 * Drives the SDK engine under Robolectric for end-to-end tests. It prepares a device with
 * Bluetooth LE, a battery broadcast and the app in front, and it hands the engine a service
 * instance it binds to. It then starts that service the way the app or the OS would, and feeds it
 * beacon advertisements and location fixes. Progress is observed by polling the test server's
 * state or SDK singletons through idleUntil, which moves the main looper's clock between checks.
 * serviceReadyToBind must run before anything idles the looper, and runStarted then takes the
 * start request the engine queued.
 */
package com.elnotec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.elnotec.sdk.ELNOTECEngine;
import com.elnotec.sdk.ELNOTECEngineListener;
import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.api.RegistrationManager;
import com.elnotec.sdk.beacons.BeaconRegistry;
import com.elnotec.sdk.logging.LogManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Starts the engine as an Application would, against the SDK's stand-in server
 * (stubs/elnotec-server on 127.0.0.1:8085), and waits on its answers.
 */
public final class EngineTestSupport {
    public static final String SERVER = "http://127.0.0.1:8085";
    public static final String KIOSK = "74DCFCB1-AA14-4C72-98D4-95C7463263BA";

    /**
     * Reads the whole answer body as UTF-8 and parses it as one JSON object. getInputStream throws
     * on an error status, and a body that is not an object throws JSONException, so either one
     * fails the calling test.
     */
    public static JSONObject server(String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setRequestMethod(method);
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new JSONObject(out.toString("UTF-8"));
        }
    }

    /**
     * Runs the main looper, its clock moving a second for each 50 ms waited for the server, until
     * done answers true (at most 20 s).
     */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        // 400 rounds of 50 ms sleep give about 20 s of real time, while the looper clock moves up
        // to 400 s. done is checked first, so a condition that is already true returns without
        // idling.
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        // One more check after the last round, so the assertion reports the real final outcome and
        // not just the loop's exit.
        assertTrue("timed out waiting", done.call());
    }

    /** Collects the SDK's local broadcasts with these actions. */
    public static List<Intent> heard(String... actions) {
        // Filled on the main thread as broadcasts are delivered, so callers read its size inside
        // idleUntil rather than once.
        final List<Intent> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { heard.add(intent); }
        }, filter);
        return heard;
    }

    /** Flushes the SDK's log until the batches the server got hold every expected piece of text. */
    public static void assertUploaded(String... expected) throws Exception {
        idleUntil(() -> {
            // Flushing on every poll sends logs queued since the last round before the server
            // state is read.
            LogManager.getInstance().flush();
            // The array is matched as compact JSON text, so expected pieces must be written
            // without spaces after colons, as the callers do.
            String logs = server("GET", "/_/state").getJSONArray("logs").toString();
            return Arrays.stream(expected).allMatch(logs::contains);
        });
    }

    /** Puts the app's task on top, or another app's. */
    public static void inFront(boolean appInFront) {
        // Only the package of the single top task decides whether the app is seen as in front. The
        // class part of the name is not what the flag switches.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(appInFront ? "com.outerwall.sampleit" : "com.android.launcher", "Main");
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** The Bluetooth LE scan, at its next window, hears an iBeacon advertisement (tx power -59). */
    public static void advertise(String uuid, int major, int minor, int rssi) {
        UUID id = UUID.fromString(uuid);
        // Nine fixed header bytes, then the UUID's 16 bytes big-endian, then major and minor as
        // 16-bit values and the tx power byte: 9+16+2+2+1 = 30, the allocated size.
        ByteBuffer ad = ByteBuffer.allocate(30).put(new byte[] {2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0, 2, 0x15})
                .putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) -59);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Idles up to 200 × 100 ms of looper time until the engine has registered a scan. The
        // advertisement can only be delivered to a callback that exists.
        for (int i = 0; i < 200 && shadowOf(adapter).getLeScanCallbacks().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Delivers the advertisement to the one registered scan callback, from a fixed device
        // address and with the caller's rssi.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), rssi, ad.array());
    }

    /** The device goes 420 m north of the downtown kiosk; waits until the nearby answer is synced. */
    public static void syncNearby() throws Exception {
        moveTo(47.6100, -122.3321);
        // The shelf beacon only enters the registry from the server's nearby answer, so its
        // presence shows the answer was applied.
        idleUntil(() -> BeaconRegistry.getInstance().findById("b-kiosk-shelf") != null);
    }

    /** The device's GPS and network providers report a fix at the given place. */
    public static void moveTo(double lat, double lon) {
        LocationManager system = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers get the same fix, so the engine receives it whichever provider it listens
        // to.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(lat);
            fix.setLongitude(lon);
            fix.setAccuracy(10);
            fix.setTime(System.currentTimeMillis());
            shadowOf(system).simulateLocation(fix);
        }
    }

    /** A listener for tests that don't look at it. */
    public static final ELNOTECEngineListener QUIET = new ELNOTECEngineListener() {
        public void onEngineStarted() { }
        public void onEngineStopped() { }
    };

    public static ELNOTECService startEngine() throws Exception {
        // Same start with QUIET, for tests that ignore the listener.
        return startEngine(QUIET);
    }

    /**
     * ELNOTECEngine.start with the Application; the service it starts and binds is run by
     * Robolectric. Returns once the device is registered with the server.
     */
    public static ELNOTECService startEngine(ELNOTECEngineListener listener) throws Exception {
        // Must come before ELNOTECEngine.start, so the bind target and the emptied server exist
        // when the engine binds and registers.
        ServiceController<ELNOTECService> controller = serviceReadyToBind();
        ELNOTECEngine.start(RuntimeEnvironment.getApplication(), android.R.drawable.ic_dialog_info,
                new HashMap(), listener, "com.elnotec.Home");
        return runStarted(controller);
    }

    /** The app's own start (SampleItApp, once its backend says beacons are on) starts the engine. */
    public static ELNOTECService startEngineByApp() throws Exception {
        ServiceController<ELNOTECService> controller = serviceReadyToBind();
        // peek leaves the queued start request in place for runStarted to take.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        return runStarted(controller);
    }

    /**
     * A device with Bluetooth LE, the app in front and the server emptied; returns the SDK's
     * service, created but not started, its binder there before anything runs the looper.
     */
    private static ServiceController<ELNOTECService> serviceReadyToBind() throws Exception {
        ServiceController<ELNOTECService> controller = Robolectric.buildService(ELNOTECService.class);
        Application app = RuntimeEnvironment.getApplication();
        // Any bindService to ELNOTECService receives this controller's binder, so the engine and
        // the test share one service object.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ELNOTECService.class), controller.get().onBind(null));
        // Clears server state from earlier tests, so index-based lookups such as the first nearby
        // or webhook entry see only this test's calls.
        server("POST", "/_/reset");
        // The SDK's clock is Robolectric's (see robolectric.properties here); set it to today.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        inFront(true);
        // A device always has the sticky battery broadcast the registration reads.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        // Runs onCreate only; onStartCommand comes later from runStarted or restartEngineByOs.
        return controller.create();
    }

    /** Runs the start the app asked for; returns once the device is registered with the server. */
    private static ELNOTECService runStarted(ServiceController<ELNOTECService> controller) throws Exception {
        // Takes the start request the engine or app queued and replays it into the controller with
        // start id 1.
        controller.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 1);
        // The alias is set once the server answers the registration, so it marks the point where
        // startEngine may return.
        idleUntil(() -> RegistrationManager.getInstance().alias != null);
        return controller.get();
    }

    /** The OS restarts the SDK's service (a null intent), as after the process was killed. */
    public static ELNOTECService restartEngineByOs() throws Exception {
        // serviceReadyToBind resets the server and the device setup again. onStartCommand is then
        // called directly with a null intent instead of replaying a queued request.
        ELNOTECService service = serviceReadyToBind().get();
        service.onStartCommand(null, 0, 1);
        idleUntil(() -> RegistrationManager.getInstance().alias != null);
        return service;
    }

}

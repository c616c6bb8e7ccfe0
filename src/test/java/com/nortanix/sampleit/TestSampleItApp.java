package com.nortanix.sampleit;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.fail;

import android.Manifest;
import android.os.Looper;

import com.nortanix.sampleit.event.SetMyKioskEvent;
import com.parse.ParseTestReset;
import com.squareup.otto.Subscribe;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The app as tests run it: with the manifest's permissions granted, as Android grants them at
 * install, and with the process-wide state (Parse, the bus) cleared after each test.
 */
public class TestSampleItApp extends SampleItApp implements TestLifecycleApplication {

    /** Runs the main looper, as Android would, until the condition holds; fails after 20 s. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        super.onCreate();
    }

    /** Otto finds subscribers on the registered object's own class only. */
    @Subscribe
    @Override
    public void onSetMyKiosk(SetMyKioskEvent event) {
        super.onSetMyKiosk(event);
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        for (Object registered : new ArrayList<Object>(BusProvider.registered)) {
            BusProvider.unregister(registered);
        }
        ParseTestReset.reset();
    }
}

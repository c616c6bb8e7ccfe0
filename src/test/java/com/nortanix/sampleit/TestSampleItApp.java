package com.nortanix.sampleit;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.parse.ParseTestReset;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * The app as tests run it: with the manifest's permissions granted, as Android grants them at
 * install, and with the process-wide state (Parse, the bus) cleared after each test.
 */
public class TestSampleItApp extends SampleItApp implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        super.onCreate();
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

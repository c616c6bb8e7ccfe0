/*
 * Installs a Robolectric test lifecycle for the app's tests and offers a polling wait. Before each
 * test, binding to the SDK's service is made to fail. After each test every bus subscriber is
 * unregistered and Parse is reset, so one test's subscribers and Parse setup don't carry into the
 * next. waitFor mixes looper idling with short real-time sleeps, so work on other threads can
 * finish between checks.
 */
package com.nortanix.sampleit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.elnotec.sdk.ELNOTECService;

import com.parse.ParseTestReset;

import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycle;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Runs a test with the manifest's Application, as Robolectric does, and clears the process-wide
 * state (the bus, Parse) that outlives each test in Robolectric's sandbox.
 */
public class SampleItTestRunner extends RobolectricTestRunner {

    public SampleItTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        // Robolectric creates the returned lifecycle class and calls its hooks around each test.
        return Lifecycle.class;
    }

    public static class Lifecycle extends DefaultTestLifecycle {
        /** The beacon engine's service is left to the SDK's tests: it doesn't bind here. */
        @Override
        public void beforeTest(Method method) {
            Application app = RuntimeEnvironment.getApplication();
            // For a component declared unbindable, Robolectric makes bindService return false.
            shadowOf(app).declareComponentUnbindable(new ComponentName(app, ELNOTECService.class));
        }

        @Override
        public void afterTest(Method method) {
            // Iterating over a copy keeps the loop independent of unregister changing registered.
            for (Object registered : new ArrayList<Object>(BusProvider.registered)) {
                BusProvider.unregister(registered);
            }
            // The Parse client's process-wide state is cleared so the next test can set it up
            // again.
            ParseTestReset.reset();
        }
    }

    /** Runs the main looper, as Android would, until the condition holds; fails after 20 s. */
    public static void waitFor(Callable<Boolean> condition) {
        // The deadline is in real time, twenty seconds from the first call.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                // The deadline is only checked after the condition fails, so a condition that
                // already holds returns at once without idling.
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                // idle runs only the tasks due now on the main looper; the 20 ms sleep gives other
                // threads time to post their results.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // fail throws an AssertionError, which is an Error and passes this catch; only
            // exceptions from the condition or the sleep are wrapped here.
            throw new AssertionError(e);
        }
    }
}

/*
 * Checks the app's first initialize() against a seeded Parse server. A kiosk id is set in
 * preferences first, and initialization must then load the editorials, the header image and that
 * kiosk's configuration. It must also post bus events for the editorials and the configuration.
 * The test registers itself on the bus before initializing, so its two subscriber methods record
 * the events in one list that the last asserts search.
 */
package com.nortanix.sampleit;

import static com.nortanix.sampleit.SampleItTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nortanix.sampleit.event.ConfigLoadedEvent;
import com.nortanix.sampleit.event.EditorialsLoadedEvent;
import com.nortanix.sampleit.model.Editorial;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Needs the Parse server of stubs/parse-server, seeded. */
@RunWith(SampleItTestRunner.class)
public class SampleItAppTest {
    /**
     * Holds editorial events themselves but, for config events, the configuration they carry, so
     * it can be compared with app.getConfiguration().
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onEditorials(EditorialsLoadedEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onConfig(ConfigLoadedEvent event) {
        events.add(event.getConfiguration());
    }

    @Test
    public void startLoadsEditorialsHeaderAndKioskConfiguration() {
        final SampleItApp app = (SampleItApp) RuntimeEnvironment.getApplication();
        // The kiosk id is set before initialize, since the configuration and kiosk location
        // checked below belong to that kiosk.
        app.getAppPreferences().setKioskObjectId("locStateStreet");
        BusProvider.register(this);

        // Asserting the app is not yet initialized makes sure the whole load happens inside this
        // test.
        assertFalse(app.isInitialized());
        app.initialize();
        // The three parts may finish at different times, so the wait lasts until all three are
        // non-null.
        waitFor(() -> app.getEditorials() != null && app.getHeaderImage() != null && app.getConfiguration() != null);

        List<String> titles = new ArrayList<>();
        for (Editorial editorial : app.getEditorials()) {
            titles.add(editorial.getTitle());
            // Every seeded editorial has exactly three products.
            assertEquals(3, editorial.getProducts().size());
        }
        assertTrue(titles.contains("New This Week") && titles.contains("Summer Picks"));
        assertEquals("State Street Market", app.getKioskLocation().getStoreName());
        assertEquals("cfgDowntown", app.getConfiguration().getObjectId());
        assertTrue(app.getConfiguration().containsProductId("prodLipBalm"));
        // the kiosk's configuration names its own header promo
        assertEquals("prodTea", app.getPromoProduct().getObjectId());
        assertTrue(app.getHeaderImage().length > 0);
        // contains uses equals, so the configuration posted on the bus must equal the one the app
        // keeps.
        assertTrue(events.contains(app.getConfiguration()));
        assertTrue(events.stream().anyMatch(e -> e instanceof EditorialsLoadedEvent));
    }
}

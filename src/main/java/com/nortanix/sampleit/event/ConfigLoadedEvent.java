/*
 * Carries a newly loaded Configuration to @Subscribe methods such as
 * FavoritesFragment.onConfigChanged, which hands it to the adapter.
 */
package com.nortanix.sampleit.event;

import com.nortanix.sampleit.model.Configuration;

public class ConfigLoadedEvent {

    private final Configuration configuration;

    public ConfigLoadedEvent(Configuration configuration) {
        this.configuration = configuration;
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}

/*
 * onCreate builds the preferences, the achievements manager, the Volley queue and Parse, then
 * registers this object on the bus and checks the backend settings before starting the beacon
 * engine. initialize then fires three independent background loads, whose results land in the
 * fields the getters read. Each finished load is announced on the bus, and a failed global or
 * editorial load clears initialized. The kiosk load also travels over the bus: loadKiosk posts
 * SetMyKioskEvent, and onSetMyKiosk, which receives any such event posted on the bus, loads that
 * configuration's products.
 */
package com.nortanix.sampleit;

import android.app.Application;
import android.preference.PreferenceManager;

import com.elnotec.sdk.ELNOTECEngine;
import com.elnotec.sdk.ELNOTECEngineListener;
import com.elnotec.system.exceptions.GooglePlayServicesMissingException;
import com.elnotec.system.exceptions.IncorrectContextException;
import com.elnotec.system.logging.AppLog;
import com.nortanix.sampleit.achievement.AchievementsManager;
import com.nortanix.sampleit.activity.MainActivity;
import com.nortanix.sampleit.event.ConfigLoadedEvent;
import com.nortanix.sampleit.event.EditorialsLoadedEvent;
import com.nortanix.sampleit.event.SetMyKioskEvent;
import com.nortanix.sampleit.model.AppSettings;
import com.nortanix.sampleit.model.Configuration;
import com.nortanix.sampleit.model.Editorial;
import com.nortanix.sampleit.model.GlobalConfiguration;
import com.nortanix.sampleit.model.ParseHelper;
import com.nortanix.sampleit.model.Product;
import com.nortanix.sampleit.model.SLocation;
import com.nortanix.sampleit.util.MyVolley;
import com.nortanix.sampleit.util.SampleItPreferences;
import com.outerwall.sampleit.R;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Creates the app's parts at start and, once a screen asks for it, loads the data every screen
 * shares: the global header, the editorials with their products, and the kiosk with its
 * configuration's products.
 */
public class SampleItApp extends Application {

    private SampleItPreferences preferences;
    private AchievementsManager achievementsManager;
    /**
     * Set true by initialize and set back to false when the global configuration or editorials
     * query returns nothing.
     */
    private boolean initialized;
    private GlobalConfiguration globalConfiguration;
    /**
     * Raw bytes of the global configuration's header promo file; null until loaded, or when that
     * fetch returns no data.
     */
    private byte[] headerImage;
    private List<Editorial> editorials;
    private SLocation kioskLocation;
    /**
     * Stays null while a kiosk's products load, so getPromoProduct falls back to the global promo
     * in the meantime.
     */
    private Configuration configuration;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created first because the achievements manager below takes it.
        preferences = new SampleItPreferences(PreferenceManager.getDefaultSharedPreferences(this));
        achievementsManager = new AchievementsManager(getSharedPreferences("achievements", MODE_PRIVATE), preferences);
        achievementsManager.initAchievements();
        achievementsManager.register();
        // Must run before any screen asks MyVolley for its image loader, which stays null until
        // this runs.
        MyVolley.init(this);
        ParseHelper.initialize(this, getString(R.string.parse_application_id), getString(R.string.parse_client_key));
        // Registering here, before initialize can call loadKiosk, lets onSetMyKiosk receive the
        // event that the load posts.
        BusProvider.register(this);
        loadAppSettings();
    }

    /** Starts the beacon engine when the backend's AppSettings turn the beacon features on. */
    void loadAppSettings() {
        // A failed query gives null settings, which leaves the engine off.
        ParseQuery.getQuery(AppSettings.class).getFirstInBackground(new GetCallback<AppSettings>() {
            @Override
            public void done(AppSettings settings, ParseException e) {
                if (settings != null && settings.isIBeaconEnabled()) {
                    startBeaconEngine();
                }
            }
        });
    }

    void startBeaconEngine() {
        try {
            // Passes the Application, as start requires, and an empty options map, so every
            // OptionsParser.getOption call on that map returns its default.
            ELNOTECEngine.start(this, R.drawable.action_bar_logo, new HashMap(), new ELNOTECEngineListener() {
                @Override
                public void onEngineStarted() {
                    AppLog.info("Beacon engine started");
                }

                @Override
                public void onEngineStopped() {
                    AppLog.info("Beacon engine stopped");
                }
            }, MainActivity.class.getName());
        } catch (GooglePlayServicesMissingException | IncorrectContextException e) {
            // Either failure is only logged, and the app runs on without beacon features.
            AppLog.error("Couldn't start the beacon engine", e);
        }
    }

    public SampleItPreferences getAppPreferences() {
        return preferences;
    }

    public AchievementsManager getAchievementsManager() {
        return achievementsManager;
    }

    public String getFacebookAppId() {
        return getString(R.string.facebook_app_id);
    }

    public boolean isAppEnabled() {
        return getApplicationInfo().enabled;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void initialize() {
        // Set before the loads start, because each load runs in the background and they may finish
        // in any order; a failing load sets the flag back to false.
        initialized = true;
        loadGlobalConfiguration();
        loadEditorials();
        // With no kiosk id stored, loadKiosk returns at once and this path posts no
        // ConfigLoadedEvent.
        loadKiosk(preferences.getKioskObjectId());
    }

    /** The kiosk's configuration once its products are loaded; null without a kiosk. */
    public Configuration getConfiguration() {
        return configuration;
    }

    public byte[] getHeaderImage() {
        return headerImage;
    }

    public List<Editorial> getEditorials() {
        return editorials;
    }

    public SLocation getKioskLocation() {
        return kioskLocation;
    }

    /** The kiosk configuration's promo product when it names one, else the global one. */
    public Product getPromoProduct() {
        Product product = configuration != null ? configuration.getHeaderPromoProduct() : null;
        // For example, a kiosk configuration without a promo gives a null product, so the global
        // configuration's promo is returned when that configuration is loaded; with neither one
        // loaded the result is null.
        return product != null || globalConfiguration == null ? product : globalConfiguration.getHeaderPromoProduct();
    }

    void loadGlobalConfiguration() {
        ParseQuery<GlobalConfiguration> query = ParseQuery.getQuery(GlobalConfiguration.class);
        // Fetches the promo product the configuration points to in the same query, so
        // getHeaderPromoProduct needs no further query.
        query.include("HeaderPromoProduct");
        query.getFirstInBackground(new GetCallback<GlobalConfiguration>() {
            @Override
            public void done(GlobalConfiguration global, ParseException e) {
                // Null means the query failed or found no row.
                if (global == null) {
                    initialized = false;
                    return;
                }
                globalConfiguration = global;
                // The header image is fetched before the announcement, so ConfigLoadedEvent
                // subscribers find getHeaderImage filled, unless this fetch returned null data.
                global.getHeaderPromoImage().getDataInBackground(new GetDataCallback() {
                    @Override
                    public void done(byte[] data, ParseException e) {
                        headerImage = data;
                        // Carries whatever kiosk configuration is set at this moment, which is
                        // null when no kiosk's products have arrived yet.
                        BusProvider.post(new ConfigLoadedEvent(configuration));
                    }
                });
            }
        });
    }

    void loadEditorials() {
        ParseQuery.getQuery(Editorial.class).findInBackground(new FindCallback<Editorial>() {
            @Override
            public void done(final List<Editorial> list, ParseException e) {
                if (list == null) {
                    initialized = false;
                    return;
                }
                // An empty list starts no products queries, so no callback would ever publish it;
                // it is published here instead.
                if (list.isEmpty()) {
                    setEditorials(list);
                }
                // A one-element array lets the anonymous callbacks count down a shared number.
                // With three editorials it goes 3, 2, 1, 0, and only the callback that reaches 0
                // publishes the list.
                final int[] pending = {list.size()};
                for (final Editorial editorial : list) {
                    editorial.getProductsRelation().getQuery().findInBackground(new FindCallback<Product>() {
                        @Override
                        public void done(List<Product> products, ParseException e) {
                            // A failed products query still counts down, with an empty product
                            // list, so one error does not hold back the whole list.
                            editorial.setProducts(products != null ? products : new ArrayList<Product>());
                            if (--pending[0] == 0) {
                                setEditorials(list);
                            }
                        }
                    });
                }
            }
        });
    }

    private void setEditorials(List<Editorial> list) {
        editorials = list;
        // The achievements manager learns of the new list before subscribers to the event are
        // told.
        achievementsManager.onEditorialsUpdated(list);
        BusProvider.post(new EditorialsLoadedEvent(list));
    }

    void loadKiosk(String kioskObjectId) {
        // With no stored kiosk there is nothing to load, and configuration and kioskLocation keep
        // their current values.
        if (kioskObjectId == null) {
            return;
        }
        ParseQuery<SLocation> query = ParseQuery.getQuery(SLocation.class);
        // Includes the location's configuration and that configuration's promo product, so
        // onSetMyKiosk can read both without more queries.
        query.include("Configuration.HeaderPromoProduct");
        query.getInBackground(kioskObjectId, new GetCallback<SLocation>() {
            @Override
            public void done(SLocation location, ParseException e) {
                if (location != null) {
                    // Goes out on the bus and comes back to onSetMyKiosk, the same path as any
                    // other kiosk choice posted there.
                    BusProvider.post(new SetMyKioskEvent(location, null));
                }
            }
        });
    }

    @Subscribe
    public void onSetMyKiosk(SetMyKioskEvent event) {
        kioskLocation = event.getLocation();
        // Cleared at once so the previous kiosk's configuration is not used while the new one
        // loads.
        configuration = null;
        final Configuration kioskConfiguration = kioskLocation != null ? kioskLocation.getConfiguration() : null;
        // A null location, or a kiosk without a configuration, announces null right away.
        if (kioskConfiguration == null) {
            BusProvider.post(new ConfigLoadedEvent(null));
            return;
        }
        kioskConfiguration.getProductsRelation().getQuery().findInBackground(new FindCallback<Product>() {
            @Override
            public void done(List<Product> products, ParseException e) {
                // On a failed query nothing is posted and configuration stays null.
                if (products != null) {
                    kioskConfiguration.setProducts(products);
                    configuration = kioskConfiguration;
                    BusProvider.post(new ConfigLoadedEvent(configuration));
                }
            }
        });
    }
}

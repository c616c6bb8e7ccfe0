/*
 * Merges server region lists (iBeacon, keyed beacon and geofence JSON) into one shared map,
 * keeping existing Region objects so that a refresh does not reset whether the device is inside.
 * Entry and exit callbacks from the system region monitor look up the region, move its state,
 * notify listeners and save all states, while ExitCheckRunnable finds beacon exits on a timer.
 * After an OS restart, saved states are loaded into a side map and applied to regions as they are
 * re-added.
 */
package com.elnotec.sdk.regions;

import android.content.Context;
import android.os.Handler;

import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.regions.beacon.BeaconNamedRegion;
import com.elnotec.sdk.regions.beacon.BeaconRegionListener;
import com.elnotec.sdk.regions.geo.GeofenceRegion;
import com.elnotec.sdk.regions.geo.GeofenceRegionListener;
import com.elnotec.system.clapis.BeaconRegion;
import com.elnotec.system.clapis.Region;
import com.elnotec.system.clapis.RegionState;
import com.elnotec.system.clapis.TriggerState;
import com.elnotec.system.logging.AppLog;
import com.elnotec.system.regionmonitoring.RegionCallback;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that keeps every monitored region keyed by regionId. It receives system RegionManager
 * callbacks, notifies listeners only on real state transitions, and saves region states to
 * persistedRegions.dat.
 */
public final class RegionManager implements RegionCallback {

    /**
     * Created lazily by getInstance, which has no locking.
     */
    private static RegionManager instance = null;
    /**
     * Values are Region objects of all three kinds; the typed getters below filter this single map
     * by class.
     */
    public HashMap regions = new HashMap();
    public List beaconRegionListeners = new ArrayList();
    public List geoRegionListeners = new ArrayList();
    /**
     * Holds states read from disk after an OS restart until a region with the same ID is added;
     * each entry is used once and then removed.
     */
    private HashMap persistedRegionStates = new HashMap();

    protected RegionManager() {

        // Registers for system callbacks before any region exists, so callbacks for unknown IDs
        // are logged and dropped.
        com.elnotec.system.clapis.RegionManager.getInstance().listeners.add(this);
        // Starts the exit-check cycle; each ExitCheckRunnable schedules the next one.
        this.schedulePeriodicExitCheck();

        // Saved state is read only after an OS restart; on any other start, regions keep whatever
        // state they are created with.
        if (ELNOTECService.restartedByOs) {

            FileInputStream fis = null;
            try {

                fis = ELNOTECService.appContext.openFileInput("persistedRegions.dat");
                ObjectInputStream ois = new ObjectInputStream(fis);
                // Unchecked cast: the file holds the regionId-to-RegionState map written by
                // persistRegionStates.
                this.persistedRegionStates = (HashMap) ois.readObject();
                ois.close();
                fis.close();

            } catch (FileNotFoundException e) {

                AppLog.debug("No persisted regions file found");
            } catch (IOException e) {

                AppLog.error("Can't read persisted region state file", e);
            } catch (ClassNotFoundException e) {

                e.printStackTrace();
            } finally {

                // Closed again here, for a file that could not be read to the end.
                try {
                    if (fis != null) fis.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The first call runs the constructor, which registers the callback, schedules the exit check
     * and may read the state file.
     */
    public static RegionManager getInstance() {

        if (RegionManager.instance == null) {

            RegionManager.instance = new RegionManager();
        }

        return RegionManager.instance;
    }

    /**
     * For a known ID, the existing Region object and its state are kept and the new object is
     * dropped; clearing pending only spares the old object from removeStaleRegions.
     */
    private void addRegion(Region region) {

        final Region r = (Region) this.regions.get(region.regionId);

        if (r == null) {

            // A restored state is applied only to the first region added with that ID.
            if (this.persistedRegionStates != null) {

                RegionState state = (RegionState) this.persistedRegionStates.get(region.regionId);

                if (state != null) {

                    region.state = state;
                    this.persistedRegionStates.remove(region.regionId);
                }
            }

            this.regions.put(region.regionId, region);
        } else {

            AppLog.trace("Region already exists in manager, setting again would erroneously erase state");
            r.pending = false;
        }
    }

    /**
     * Shared by the beacon and geofence entry callbacks; the enter() result is returned so callers
     * notify listeners only on CHANGED.
     */
    private static int updateRegionStatus(Region region) {

        int status = region.enter();

        if (status == TriggerState.CHANGED) {

            AppLog.trace("Region status updated, now inside: " + region.regionId);
        } else if (status == TriggerState.UNCHANGED) {

            AppLog.trace("Region status not updated, still inside: " + region.regionId);
        }

        return status;
    }

    private Region getRegion(String regionId) {

        return (Region) this.regions.get(regionId);
    }

    /**
     * Collects IDs first and removes them afterwards, because removing from the HashMap while
     * iterating its values would throw ConcurrentModificationException. Any pending region of any
     * kind is removed.
     */
    private void removeStaleRegions() {

        ArrayList staleRegions = new ArrayList();
        Collection regionStates = this.regions.values();

        for (Object rs : regionStates) {

            Region r = (Region) rs;

            if (r.pending) {

                staleRegions.add(r.regionId);
            }
        }

        for (Object regionId : staleRegions) {

            this.regions.remove(regionId);
        }
    }

    final void schedulePeriodicExitCheck() {

        final RegionManager regionManager = this;
        // new Handler() binds to the calling thread's Looper, so exit checks run on that thread; a
        // thread without a Looper makes this throw.
        new Handler().postDelayed(new ExitCheckRunnable(regionManager), 10000);
    }

    /**
     * Mark-and-sweep refresh: current iBeacon regions are marked pending, each entry in the array
     * clears its mark through addRegion, and the sweep drops the rest. For example, if A and B are
     * held and the array has B and C, then A is removed, B keeps its state and C is added.
     */
    public final void updateIBeaconRegions(JSONArray regions) throws JSONException {

        final List iRegions = this.getIBeaconRegions();

        for (Object region : iRegions) {

            ((com.elnotec.sdk.regions.beacon.BeaconRegion) region).pending = true;
        }

        // A JSONException on any entry exits the method before the sweep, leaving the marks set
        // until the next removeStaleRegions call from any update.
        for (int i = 0; i < regions.length(); i++) {

            JSONObject jsonObject = regions.getJSONObject(i);
            JSONObject regionObject = jsonObject.getJSONObject("ibeacon");

            String uuid = regionObject.getString("uuid");
            int major = regionObject.getInt("major");
            int minor = regionObject.getInt("minor");

            Region region = new com.elnotec.sdk.regions.beacon.BeaconRegion(uuid, major, minor);
            this.addRegion(region);
        }

        this.removeStaleRegions();
    }

    /**
     * Only the object's keys are used as region IDs; their values are ignored. The same
     * mark-and-sweep applies as in updateIBeaconRegions.
     */
    public final void updateKeyedBeaconRegions(JSONObject regions) {

        Iterator<?> keys = regions.keys();

        List kRegions = this.getKeyedBeaconRegions();

        for (Object region : kRegions) {

            ((BeaconNamedRegion) region).pending = true;
        }

        while (keys.hasNext()) {

            String key = (String) keys.next();

            Region region = new BeaconNamedRegion(key);
            this.addRegion(region);
        }

        this.removeStaleRegions();
    }

    /**
     * Unknown IDs count as not inside.
     */
    public final boolean isInside(String regionId) {

        Region r = (Region) this.regions.get(regionId);
        return r != null && r.state == RegionState.INSIDE;
    }

    /**
     * Builds a new list on each call, so callers can iterate it while the map changes.
     */
    public final List getKeyedBeaconRegions() {

        List regionList = new ArrayList();
        Collection regionStates = this.regions.values();

        for (Object rs : regionStates) {

            Region r = (Region) rs;

            if (r instanceof BeaconNamedRegion) {

                regionList.add((BeaconNamedRegion) r);
            }
        }

        return regionList;
    }

    @Override
    public final void onBeaconChanged(String regionId) {

        BeaconRegion region = (BeaconRegion) this.getRegion(regionId);

        if (region == null) {

            AppLog.debug("InsideBeaconRegion: Couldn't find a region manager match for " + regionId);
            return;
        }

        // Only entry is applied here; beacon exits are detected by ExitCheckRunnable.
        int status = RegionManager.updateRegionStatus(region);

        if (status == TriggerState.CHANGED) {

            for (Object listener : this.beaconRegionListeners) {

                ((BeaconRegionListener) listener).onRegionEntered(region);
            }

            // Every transition rewrites the whole state file.
            this.persistRegionStates();
        }
    }

    /**
     * Unlike the iBeacon update, a bad entry is logged and skipped and the sweep still runs, so a
     * region whose entry failed to parse is removed as stale.
     */
    public final void updateGeoRegions(JSONArray regions) {

        List gRegions = this.getGeoRegions();

        for (Object region : gRegions) {

            ((GeofenceRegion) region).pending = true;
        }

        for (int i = 0; i < regions.length(); i++) {

            try {

                JSONObject regionObject = regions.getJSONObject(i);
                Region region = new GeofenceRegion(regionObject);
                this.addRegion(region);
            } catch (JSONException e) {

                AppLog.error("Couldn't create geo region, json exception", e);
            }
        }

        this.removeStaleRegions();
    }

    /**
     * Filters by the sdk BeaconRegion subclass, not the system BeaconRegion type that the
     * callbacks cast to.
     */
    public final List getIBeaconRegions() {

        List regionList = new ArrayList();
        Collection regionStates = this.regions.values();

        for (Object rs : regionStates) {

            Region r = (Region) rs;

            if (r instanceof com.elnotec.sdk.regions.beacon.BeaconRegion) {

                regionList.add((com.elnotec.sdk.regions.beacon.BeaconRegion) r);
            }
        }

        return regionList;
    }

    @Override
    public final void onRegionEntered(String regionId) {

        GeofenceRegion region = (GeofenceRegion) this.getRegion(regionId);

        if (region == null) {

            AppLog.debug("InsideGeoRegion: Couldn't find a region manager match for " + regionId);
            return;
        }

        int status = RegionManager.updateRegionStatus(region);

        if (status == TriggerState.CHANGED) {

            for (Object listener : this.geoRegionListeners) {

                ((GeofenceRegionListener) listener).onRegionEntered(region);
            }

            this.persistRegionStates();
        }
    }

    public final List getGeoRegions() {

        List regionList = new ArrayList();
        Collection regionStates = this.regions.values();

        for (Object rs : regionStates) {

            Region r = (Region) rs;

            if (r instanceof GeofenceRegion) {

                regionList.add((GeofenceRegion) r);
            }
        }

        return regionList;
    }

    @Override
    public final void onRegionExited(String regionId) {

        GeofenceRegion region = (GeofenceRegion) this.getRegion(regionId);

        if (region == null) {

            AppLog.debug("OutsideGeoRegion: Couldn't find a region manager match for " + regionId);
            return;
        }

        // Geofence exits arrive through this system callback, whereas beacon exits are found by
        // ExitCheckRunnable.
        int status = region.exit();

        if (status == TriggerState.CHANGED) {

            AppLog.trace("Region status updated, now inside: " + region.regionId);
        } else if (status == TriggerState.UNCHANGED) {

            AppLog.trace("Region status not updated, still inside: " + region.regionId);
        }

        if (status == TriggerState.CHANGED) {

            for (Object listener : this.geoRegionListeners) {

                ((GeofenceRegionListener) listener).onRegionExited(region);
            }

            this.persistRegionStates();
        }
    }

    /**
     * Writes a full snapshot of every region's current state and replaces the file; restored
     * states not yet applied from the side map are not included, so they are absent from the file
     * written.
     */
    public final void persistRegionStates() {

        HashMap regionStates = new HashMap();

        for (Object rs : this.regions.keySet()) {

            String key = (String) rs;
            // writeObject needs each RegionState to be serializable; otherwise
            // NotSerializableException, an IOException, is logged below.
            regionStates.put(key, ((Region) this.regions.get(rs)).state);
        }

        FileOutputStream fos = null;
        try {

            // MODE_PRIVATE replaces any existing file rather than appending to it.
            fos = ELNOTECService.appContext.openFileOutput("persistedRegions.dat", Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(regionStates);
            oos.flush();
            oos.close();
            fos.close();
        } catch (IOException e) {

            AppLog.error("Can't persist regionState", e);
        } finally {

            // Closed again here, for a write that failed before the closes above.
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
            }
        }
    }
}

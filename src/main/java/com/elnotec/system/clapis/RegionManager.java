/*
 * Keeps every added region in one map keyed by region id and passes region events on to the
 * registered callbacks. addRegion hands geofences to the location manager and beacon uuids to the
 * shared BLE scanner. Geofence transitions come back through onRegionEnter and onRegionExit, and
 * scan results come back through onMonitoringUpdate, because the constructor installs this manager
 * as the scanner's listener. Each entry in listeners must be a RegionCallback, since all three
 * dispatch methods cast to it.
 */
package com.elnotec.system.clapis;

import com.elnotec.sdk.beacons.BeaconRanger;
import com.elnotec.sdk.location.LocationManager;
import com.elnotec.sdk.regions.beacon.BeaconNamedRegion;
import com.elnotec.sdk.regions.geo.GeofenceRegion;
import com.elnotec.system.ble.BeaconSighting;
import com.elnotec.system.ble.BleScanner;
import com.elnotec.system.exceptions.BleNotAvailableException;
import com.elnotec.system.logging.AppLog;
import com.elnotec.system.regionmonitoring.RegionCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Manager that wraps up and handles all region functions such as starting and stopping monitoring.
 */
public final class RegionManager implements BeaconUpdateListener, RegionListener {

  /**
   * Created lazily by getInstance; getListener returns it as it stands, so it is null until
   * getInstance has run once.
   */
  private static RegionManager instance = null;

  /**
   * Raw map from region id to Region; adding a second region with the same id replaces the first.
   */
  public HashMap regionsById = new HashMap();
  public List listeners = new ArrayList();

  /**
   * The scanner is wired on creation, so scan results reach this manager only once the singleton
   * exists.
   */
  protected RegionManager() {
    // Set our listener on the BLE scanner as the CLAPIS listener.
    BleScanner.getInstance().clapisListener = this;
    BleScanner.getInstance().rangingCallback = BeaconRanger.getInstance();
  }

  public static RegionManager getInstance() {
    if(instance == null) {
      instance = new RegionManager();
    }
    return instance;
  }

  public static void addRegions(List<Region> regions) {
    for(Region current : regions) {
      RegionManager.getInstance().addRegion(current);
    }
  }

  // Used to give access to just the listener part of the RegionManager.
  public static RegionListener getListener() {
    return (RegionListener) instance;
  }

  public static void startMonitoring() throws BleNotAvailableException {
    BleScanner.getInstance().setFastMode();
  }

  /**
   * Only switches the shared scanner to its slow mode, the counterpart of the fast mode set by
   * startMonitoring.
   */
  public static void stopMonitoring() throws BleNotAvailableException {
    BleScanner.getInstance().setSlowMode();
  }

  public final void onRegionEnter(String regionId) {
    // Only ids of regions added through addRegion reach the callbacks; an unknown id is dropped
    // without any call.
    GeofenceRegion rawRegion = (GeofenceRegion) regionsById.get(regionId);
    if (rawRegion != null) {
      for (Object listener : listeners) {
        RegionCallback downCaster = (RegionCallback) listener;
        downCaster.onRegionEntered(rawRegion.regionId);
      }
    }
  }

  public final void onRegionExit(String regionId) {
    GeofenceRegion rawRegion = (GeofenceRegion) regionsById.get(regionId);
    if (rawRegion != null) {
      for (Object listener : listeners) {
        RegionCallback downCaster = (RegionCallback) listener;
        downCaster.onRegionExited(rawRegion.regionId);
      }
    }
  }

  /**
   * BeaconNamedRegion matches on uuid, the SDK BeaconRegion needs uuid, major and minor, and any
   * other BeaconRegion matches every sighting.
   */
  public final void onMonitoringUpdate(Collection<BeaconSighting> beaconSightings) {
    AppLog.debug("Received monitoring updates for beacons");
    for(Region regionObj : (Collection<Region>) regionsById.values()) {
      if (regionObj instanceof BeaconRegion){
        // Sightings are tested in order until one matches, and the break then ends the loop, so a
        // region gets at most one onBeaconChanged per update however many sightings match it.
        for(BeaconSighting beaconSighting : beaconSightings) {
          BeaconRegion beaconRegion = (BeaconRegion)regionObj;
          boolean match = true;
          if(beaconRegion instanceof BeaconNamedRegion
              && !beaconSighting.uuid.equals(beaconRegion.uuid)) {
            match = false;
          } else if(beaconRegion instanceof com.elnotec.sdk.regions.beacon.BeaconRegion) {
            match = beaconSighting.uuid.equals(beaconRegion.uuid) &&
                beaconSighting.major == beaconRegion.major.intValue() &&
                beaconSighting.minor == beaconRegion.minor.intValue();
          }
          if (match) {
            BeaconRegion beaconRegionObj = (BeaconRegion)regionObj;
            for (Object object : listeners) {
              RegionCallback listener = (RegionCallback) object;
              listener.onBeaconChanged(beaconRegionObj.regionId);
            }
            break;
          }
        }
      }
    }
  }

  public final boolean addRegion(Region region) {
    regionsById.put(region.regionId, region);
    // Geofences are checked first; a beacon region adds only its uuid to the scanner's uuids
    // collection, not its major or minor.
    if (region instanceof GeofenceRegion) {
      LocationManager.getInstance().addGeofence((GeofenceRegion) region);
    } else if (region instanceof BeaconRegion) {
      BleScanner.getInstance().uuids.add(((BeaconRegion) region).uuid);
    }
    return true;
  }
}

package com.elnotec.system.clapis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.elnotec.system.logging.AppLog;

import java.util.List;

/**
 * Receives geofence broadcasts and forwards each triggered fence id to the region listener.
 */
public class GeofenceReceiver extends BroadcastReceiver {

  /**
   * A transition value of 1 is forwarded as enter and 2 as exit; any other value forwards nothing
   * and is only logged.
   */
  private static void handleTransition(GeofencingEvent event) {
    int transitionType = event.getGeofenceTransition();
    List<Geofence> triggeredFences = event.getTriggeringGeofences();
    if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER) {
      for (Geofence fence : triggeredFences) {
        // getListener returns the stored instance without creating one, so
        // RegionManager.getInstance must have run before a transition arrives.
        RegionManager.getListener().onRegionEnter(fence.getRequestId());
      }
    } else if (transitionType == Geofence.GEOFENCE_TRANSITION_EXIT) {
      for (Geofence fence : triggeredFences) {
        RegionManager.getListener().onRegionExit(fence.getRequestId());
      }
    } else {
      AppLog.warning("Geofence error, transition was not of type enter or exit");
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    GeofencingEvent event = GeofencingEvent.fromIntent(intent);
    intent.getAction();
    // On the error branch nothing is forwarded; the logged status is an intent extra and is null
    // when absent. Nor is anything forwarded before the engine has created the region manager (a
    // process this broadcast started): no regions are loaded there to match the fences.
    if (event.hasError()) {
      String errorMessage = intent
          .getStringExtra("com.example.android.geofence.EXTRA_GEOFENCE_STATUS");
      AppLog.warning("Geofence receiver has error: " + errorMessage);
    } else if (RegionManager.getListener() != null) {
      handleTransition(event);
    }
  }
}

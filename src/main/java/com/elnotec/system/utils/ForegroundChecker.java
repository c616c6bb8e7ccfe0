package com.elnotec.system.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.state.EngineState;

public final class ForegroundChecker {

  /**
   * Looks only at the top task: the host package, or any package containing "com.elnotec", counts
   * as foreground. Assumes at least one running task, or get(0) throws.
   */
  public static boolean isAppInForeground() {
    ActivityManager activityManager = (ActivityManager) ELNOTECService.appContext
        .getSystemService(Context.ACTIVITY_SERVICE);
    String packageName = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
    boolean inForeground = false;
    if (packageName.equalsIgnoreCase(EngineState.packageName)) {
      inForeground = true;
    } else if (packageName.contains("com.elnotec")) {
      inForeground = true;
    }
    return inForeground;
  }
}

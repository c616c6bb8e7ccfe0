/*
 * Shares the GCM client and the last registration ID with RegistrationTask through static fields,
 * and decides whether the ID saved in default shared preferences is still usable. A saved ID
 * counts only when the stored app version code matches the installed one, so after an app update
 * it reads as empty.
 */
package com.elnotec.sdk.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.elnotec.system.logging.AppLog;

public final class GcmRegistrationHelper {

    /**
     * Written by RegistrationTask after each successful register call; getRegistrationId reads
     * preferences instead and shadows this field with a local.
     */
    static String registrationId = null;
    /**
     * Created lazily by RegistrationTask on first use and reused by later tasks.
     */
    static GoogleCloudMessaging gcm;

    public static String getRegistrationId(Context context) {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String registrationId = prefs.getString("registration_id", "");

        // An empty string serves as the "not registered" result, and a missing key also reads as
        // empty.
        if (registrationId.isEmpty()) {
            AppLog.trace("GCM Registration not found.");
            return "";
        } else if (prefs.getInt("appVersion", Integer.MIN_VALUE) != getAppVersion(context)) {

            AppLog.trace("App version changed. GCM Registration invalid.");
            return "";
        }

        return registrationId;
    }

    static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Wraps the checked exception so callers such as getRegistrationId need not declare
            // it; the failure still propagates.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}

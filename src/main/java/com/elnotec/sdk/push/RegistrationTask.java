/*
 * Registers the device with GCM on an AsyncTask worker thread and saves the resulting ID with the
 * current app version code under the preference keys that GcmRegistrationHelper.getRegistrationId
 * reads and validates. The client and the ID are kept in GcmRegistrationHelper's static fields,
 * and the task's result is a status message string.
 */
package com.elnotec.sdk.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.elnotec.system.logging.AppLog;

import java.io.IOException;

public final class RegistrationTask extends AsyncTask {

    final Context context;

    public RegistrationTask(Context context) {

        this.context = context;
    }

    private String registerWithGcm() {

        String message;

        try {

            if (GcmRegistrationHelper.gcm == null) {

                // Created once and then shared by every later task through the static field.
                GcmRegistrationHelper.gcm = GoogleCloudMessaging.getInstance(this.context);
            }

            GcmRegistrationHelper.registrationId = GcmRegistrationHelper.gcm.register("YOUR_GCM_SENDER_ID");
            message = "Device registered, registration ID=" + GcmRegistrationHelper.registrationId;

            Context context = this.context;
            String regId = GcmRegistrationHelper.registrationId;

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int appVersion = GcmRegistrationHelper.getAppVersion(context);
            AppLog.trace("Saving gcm registration on app version " + appVersion);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("registration_id", regId);
            editor.putInt("appVersion", appVersion);
            // commit writes synchronously; this is acceptable here because doInBackground runs off
            // the main thread.
            editor.commit();

        } catch (IOException e) {

            // register threw before assigning, so neither the static ID nor the preferences change
            // and the previous ID stays in place.
            message = "Error :" + e.getMessage();
        }

        return message;
    }

    @Override
    protected final Object doInBackground(Object[] params) {

        return registerWithGcm();
    }
}

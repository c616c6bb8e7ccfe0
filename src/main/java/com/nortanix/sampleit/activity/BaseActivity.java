/*
 * Shared base for the app's fragment activities. It shows long toasts from any thread and exposes
 * the application's preferences and achievements manager through SampleItApp. It styles the action
 * bar on creation and activates Facebook app events on every resume when an app id is set. It also
 * pairs an analytics session start in onStart with its end in onStop. refreshActionBar is an empty
 * hook for subclasses, and getScreenName from KnowsScreenName is left for them to implement.
 */
package com.nortanix.sampleit.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.outerwall.sampleit.R;
import com.nortanix.sampleit.SampleItApp;
import com.nortanix.sampleit.achievement.AchievementsManager;
import com.nortanix.sampleit.util.AnalyticsHelper;
import com.nortanix.sampleit.util.SampleItPreferences;

public abstract class BaseActivity
    extends FragmentActivity
    implements KnowsScreenName
{

    public void showToast(int stringRes) {
        showToastMessage(getString(stringRes));
    }

    public void showToastMessage(final String message) {
        // Toasts are made on the main thread. From any other thread the call is posted with
        // runOnUiThread, which is why message is final.
        if(Looper.getMainLooper() != Looper.myLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseActivity.this, message, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    public SampleItPreferences getAppPreferences() {
        // The cast requires SampleItApp to be the application class; any other Application throws
        // ClassCastException here.
        return ((SampleItApp) getApplication()).getAppPreferences();
    }

    public void refreshActionBar() {

    }

    public AchievementsManager getAchievementsManager() {
        return ((SampleItApp)getApplication()).getAchievementsManager();
    }

    protected void activateAppEvents() {
        String applicationId = ((SampleItApp) getApplication()).getFacebookAppId();
        // Skips activation when the id is null or empty, since TextUtils.isEmpty covers both.
        if(!TextUtils.isEmpty(applicationId))
            AppEventsLogger.activateApp(this, applicationId);
    }

    protected boolean isAppEnabled() {
        return ((SampleItApp) getApplication()).isAppEnabled();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if(actionBar != null) {
            // Clears the background and sets the logo; getActionBar returns null when the theme
            // has no action bar.
            actionBar.setBackgroundDrawable(null);
            actionBar.setIcon(R.drawable.action_bar_logo);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        activateAppEvents();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsHelper.startSession(this);
    }

    @Override
    protected void onStop() {
        // The session ends before super.onStop, the reverse of the order in onStart.
        AnalyticsHelper.endSession(this);
        super.onStop();
    }
}

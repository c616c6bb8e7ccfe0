/*
 * Hosts MapFragment once Google Play Services is confirmed available. onCreate checks quietly and
 * shows the map if services are ready; onResume checks again and, on failure, shows the Play
 * Services error dialog with request code 255. When that dialog's flow returns through
 * onActivityResult under code 255, services are checked again and the map is shown on success. The
 * back key is offered to the map fragment first, which may consume it.
 */
package com.nortanix.sampleit.map;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Window;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.outerwall.sampleit.R;
import com.nortanix.sampleit.activity.BaseActivity;

public class MapActivity extends BaseActivity {

    @Override
    protected void onResume() {
        super.onResume();

        // Shows the resolution dialog when services are missing; the map itself is only added from
        // onCreate or onActivityResult.
        boolean playServicesAvailable = checkPlayServices(true);
        if(!playServicesAvailable){

        }

    }

    @Override
    public void onBackPressed() {
        MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        // Falls back to normal back handling when no map fragment is present or it does not
        // consume the press.
        if (mapFragment == null || !mapFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 255 is the request code of the Play Services error dialog
        if (255 == requestCode) {
            // Checked without a dialog so a still-missing service does not reopen the dialog from
            // here; onResume shows it again.
            boolean playServicesAvailable = checkPlayServices(false);
            if (playServicesAvailable) {
                showMapFragment();
            }
        }
    }

    @Override
    public String getScreenName(Context context) {
        return getString(R.string.flurry_set_my_kiosk_map);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Enable the progress bar icon.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        boolean playServicesAvailable = checkPlayServices(false);
        if (playServicesAvailable) {
            showMapFragment();
        }
    }

    private boolean checkPlayServices(boolean showErrorDialog) {
        boolean playServicesAvailable = false;

        // Any result other than SUCCESS, including ones the user could fix by updating, counts as
        // unavailable.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (ConnectionResult.SUCCESS != resultCode) {
            if (showErrorDialog) {
                Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 255);
                // The dialog cannot be dismissed by cancelling, so the user has to act on it. The
                // result comes back under request code 255. An error the user can't resolve gives
                // no dialog.
                if (errorDialog != null) {
                    errorDialog.setCancelable(false);
                    errorDialog.show();
                }
            }
        } else {
            playServicesAvailable = true;
        }

        return playServicesAvailable;
    }

    private void showMapFragment() {
        // Content is set only here, so the screen stays without the fragment container until
        // services are available.
        setContentView(R.layout.fragment_container);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        final Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
        // A fragment restored after recreation is reused, so a second call does not stack a second
        // MapFragment.
        if (fragment == null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, new MapFragment())
                    .commit();
        }
    }
}

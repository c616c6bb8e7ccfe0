package com.nortanix.sampleit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.elnotec.sdk.messages.MessageParcel;
import com.elnotec.system.logging.AppLog;
import com.nortanix.sampleit.BusProvider;
import com.nortanix.sampleit.achievement.AppEvent;
import com.nortanix.sampleit.model.RangeUpdate;

import org.json.JSONException;

/**
 * Base of the app's main screen: while in front it hears the beacon SDK's local broadcasts, shows
 * the messages it fires, and posts each beacon range update as a kiosk visit (AppEvent 3).
 */
public abstract class ElnotecActivity extends BaseActivity {

    private final BroadcastReceiver sdkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.elnotec.sdk.message_fired".equals(intent.getAction())) {
                try {
                    ((MessageParcel) intent.getParcelableExtra("message_parcel")).show(ElnotecActivity.this);
                } catch (JSONException e) {
                    AppLog.error("Couldn't show the beacon message", e);
                }
            } else {
                RangeUpdate update = RangeUpdate.parseFirst(intent.getStringExtra("ranging_data"));
                if (update != null) {
                    BusProvider.post(new AppEvent(3, update.getId()));
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.elnotec.sdk.message_fired");
        filter.addAction("com.elnotec.sdk.beacon_range_updated");
        LocalBroadcastManager.getInstance(this).registerReceiver(sdkReceiver, filter);
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sdkReceiver);
        super.onPause();
    }
}

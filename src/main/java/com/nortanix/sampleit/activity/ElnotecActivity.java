/*
 * Keeps one local broadcast receiver per instance, live from onCreate to onDestroy, so the screen
 * still hears the SDK while it is stopped. A static field marks the one live instance that handles
 * messages: onStart sets it and onDestroy clears it. A per-instance list holds messages that
 * arrive while the screen is stopped until onResume shows them.
 */
package com.nortanix.sampleit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.elnotec.sdk.messages.MessageParcel;
import com.elnotec.system.logging.AppLog;
import com.elnotec.system.utils.ForegroundChecker;
import com.nortanix.sampleit.BusProvider;
import com.nortanix.sampleit.achievement.AppEvent;
import com.nortanix.sampleit.model.RangeUpdate;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's main screen: for as long as it lives it hears the beacon SDK's local
 * broadcasts, shows the messages it fires (a dialog in front, a notification in the background),
 * and posts each beacon range update as a kiosk visit (AppEvent 3).
 */
public abstract class ElnotecActivity extends BaseActivity {

    /** Messages fired while another of the app's screens is in front; shown once this one is back. */
    private final List<MessageParcel> waitingMessages = new ArrayList<>();

    /**
     * The main screen started last, on top of any other (as one opened from a notification): the
     * only one that takes the messages fired, since each message can be taken once.
     */
    private static ElnotecActivity topScreen;

    private final BroadcastReceiver sdkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.elnotec.sdk.message_fired".equals(intent.getAction())) {
                // Every live main screen registers its own receiver, so this check lets only the
                // instance in topScreen handle a message while the others ignore it.
                if (topScreen != ElnotecActivity.this) {
                    return;
                }
                MessageParcel message = intent.getParcelableExtra("message_parcel");
                // A stopped screen can't show a dialog: with the app in front, the message waits.
                if (getSupportFragmentManager().isStateSaved() && ForegroundChecker.isAppInForeground()) {
                    waitingMessages.add(message);
                } else {
                    show(message);
                }
            } else {
                // The only other action the filter admits is the range update; a null update means
                // nothing could be read, and no event is posted.
                RangeUpdate update = RangeUpdate.parseFirst(intent.getStringExtra("ranging_data"));
                if (update != null) {
                    BusProvider.post(new AppEvent(3, update.getId()));
                }
            }
        }
    };

    private void show(MessageParcel message) {
        try {
            message.show(this);
        } catch (JSONException e) {
            AppLog.error("Couldn't show the beacon message", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("com.elnotec.sdk.message_fired");
        filter.addAction("com.elnotec.sdk.beacon_range_updated");
        // Registered here and removed in onDestroy, so broadcasts still arrive while the screen is
        // stopped, which is when messages have to wait.
        LocalBroadcastManager.getInstance(this).registerReceiver(sdkReceiver, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start claims topScreen, so the screen brought to the front most recently takes the
        // messages.
        topScreen = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows, in arrival order, every message that came while the screen was stopped, then
        // empties the list so none is shown twice.
        for (MessageParcel message : waitingMessages) {
            show(message);
        }
        waitingMessages.clear();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sdkReceiver);
        // Clears only its own claim, so destroying an older screen does not drop a newer screen's
        // claim.
        if (topScreen == this) {
            topScreen = null;
        }
        super.onDestroy();
    }
}

package com.elnotec.system;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.elnotec.sdk.ELNOTECService;
import com.elnotec.system.logging.AppLog;

/**
 * Only logs the incoming message and hands the intent to ELNOTECService unchanged; no parsing
 * happens here.
 */
public class GCMReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.trace("ELNOTEC Received GCM Broadcast: " + intent.getExtras().toString());
        ELNOTECService.handleGcmMessage(intent);
    }
}

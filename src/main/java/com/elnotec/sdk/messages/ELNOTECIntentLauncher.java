/*
 * Short-lived activity that a notification tap opens: it copies the message data onto the wrapped
 * target intent, starts that intent, records an "opened" action event in the current log batch and
 * then finishes. It never shows a screen of its own.
 */
package com.elnotec.sdk.messages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnotec.sdk.actions.ActionSource;
import com.elnotec.sdk.logging.LogManager;
import com.elnotec.system.logging.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ELNOTECIntentLauncher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent starter = getIntent();

        Intent target = (Intent)starter.getParcelableExtra("notification_intent");
        target.putExtra("message_data", starter.getStringExtra("message_data"));

        try {
            // If trigger_json fails to parse, both the launch and the log entry are skipped, but
            // finish() below still runs.
            JSONObject triggerJson = new JSONObject(starter.getStringExtra("trigger_json"));
            String actionId = starter.getStringExtra("action_id");

            startActivity(target);

            LogManager logManager = LogManager.getInstance();
            ActionSource trigger = new ActionSource(triggerJson);
            logManager.getCurrentBatch().addActionEvent("opened", actionId, trigger);
        }

        catch(JSONException exception) {
            AppLog.error("Couldn't log opened action, json exception", exception);
        }

        finish();

    }

}

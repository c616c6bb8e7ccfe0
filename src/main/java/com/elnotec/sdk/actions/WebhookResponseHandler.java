/*
 * Receives the asynchronous result of an action's webhook post and logs a failed or posted action
 * event against the trigger's state. On success it also sends a local
 * com.elnotec.sdk.webhook_posted broadcast carrying the action and trigger as JSON. Firing and
 * muting have already happened in ActionManager before either callback runs.
 */
package com.elnotec.sdk.actions;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.logging.LogManager;
import com.elnotec.system.logging.AppLog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class WebhookResponseHandler extends JsonHttpResponseHandler
{

    final ActionManager manager;
    final Action action;
    final Trigger trigger;

    WebhookResponseHandler(ActionManager manager, Action action, Trigger trigger)
    {
        super();
        this.manager = manager;
        this.action = action;
        this.trigger = trigger;
    }

    /**
     * The status code and response body go to the warning log, and the throwable's message goes
     * only to the trace log. Either part may be absent, and then it adds nothing.
     */
    @Override
    public final void onFailure(int statusCode, Header headers[], Throwable throwable, JSONObject response)
    {
        String responseText;
        if(response != null)
            responseText = ": " + response.toString();
        else
            responseText = "";
        String throwableText;
        if(throwable != null)
            throwableText = ": " + throwable.getLocalizedMessage();
        else
            throwableText = "";
        AppLog.warning("Webhook post failure " + statusCode + responseText);
        AppLog.trace("Webhook post failure throwable:" + throwableText);
        LogManager.getInstance().getCurrentBatch().addActionEvent("failed", action.actionId, trigger.getState());
    }

    @Override
    public final void onSuccess(int statusCode, Header headers[], JSONObject response)
    {
        AppLog.trace("Webhook posted success!");
        AppLog.trace("Webhook response: " + response.toString());
        LogManager.getInstance().getCurrentBatch().addActionEvent("posted", action.actionId, trigger.getState());
        Intent intent = new Intent("com.elnotec.sdk.webhook_posted");
        try
        {
            // The trigger here is serialized with its own toJson, while the webhook payload used
            // the trigger's state.
            JSONObject payload = new JSONObject();
            payload.put("action", action.toJson());
            payload.put("trigger", trigger.toJson());
            // The payload is nested under "com.elnotec.broadcast" and attached as a JSON string
            // in the "broadcast_json" extra.
            JSONObject broadcast = new JSONObject();
            broadcast.put("com.elnotec.broadcast", payload);
            intent.putExtra("broadcast_json", broadcast.toString());
            LocalBroadcastManager.getInstance(ELNOTECService.appContext).sendBroadcast(intent);
            return;
        }
        catch(JSONException jsonexception)
        {
            // On a JSON error the broadcast is not sent, though the posted event was already
            // logged.
            AppLog.warning("Couldn't create webhookPosted json to be broadcast");
        }
    }
}

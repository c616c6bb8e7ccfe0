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

/**
 * Handles the webhook POST result for one action and trigger, logging "failed" or "posted" against
 * the action id.
 */
final class WebhookResponseHandler extends JsonHttpResponseHandler
{

    final ActionManager manager;
    final Action action;
    final Trigger trigger;

    WebhookResponseHandler(ActionManager actionmanager, Action action1, Trigger trigger1)
    {
        super();
        manager = actionmanager;
        action = action1;
        trigger = trigger1;
    }

    @Override
    public final void onFailure(int i, Header aheader[], Throwable throwable, JSONObject jsonobject)
    {
        // The response body and error text are optional; absent ones add nothing to the log line.
        String s;
        if(jsonobject != null)
            s = (new StringBuilder()).append(": ").append(jsonobject.toString()).toString();
        else
            s = "";
        String s1;
        if(throwable != null)
            s1 = (new StringBuilder()).append(": ").append(throwable.getLocalizedMessage()).toString();
        else
            s1 = "";
        AppLog.warning((new StringBuilder()).append("Webhook post failure ").append(i).append(s).toString());
        // The throwable text goes to trace only, not to the warning.
        AppLog.trace((new StringBuilder()).append("Webhook post failure throwable:").append(s1).toString());
        LogManager.getInstance().getCurrentBatch().addActionEvent("failed", action.actionId, trigger.getState());
    }

    @Override
    public final void onSuccess(int i, Header aheader[], JSONObject jsonobject)
    {
        AppLog.trace("Webhook posted success!");
        AppLog.trace((new StringBuilder()).append("Webhook response: ").append(jsonobject.toString()).toString());
        LogManager.getInstance().getCurrentBatch().addActionEvent("posted", action.actionId, trigger.getState());
        Intent intent = new Intent("com.elnotec.sdk.webhook_posted");
        try
        {
            JSONObject jsonobject1 = new JSONObject();
            jsonobject1.put("action", action.toJson());
            jsonobject1.put("trigger", trigger.toJson());
            // The payload is nested under "com.elnotec.broadcast" and attached as a JSON string
            // in the "broadcast_json" extra.
            JSONObject jsonobject2 = new JSONObject();
            jsonobject2.put("com.elnotec.broadcast", jsonobject1);
            intent.putExtra("broadcast_json", jsonobject2.toString());
            LocalBroadcastManager.getInstance(ELNOTECService.appContext).sendBroadcast(intent);
            return;
        }
        catch(JSONException jsonexception)
        {
            AppLog.warning("Couldn't create webhookPosted json to be broadcast");
        }
    }
}

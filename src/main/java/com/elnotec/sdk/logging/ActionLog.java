package com.elnotec.sdk.logging;

import com.elnotec.sdk.actions.ActionSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
  A record for the events in the lifetime of a notification.
  */
public final class ActionLog extends LogEntry {
    private String actionId;
    private String triggerId;
    private String triggerType;

    /**
     * trigger must not be null; its id and type are read once, here.
     */
    public ActionLog(String type, String actionId, ActionSource trigger) {
        super(type);
        this.actionId = actionId;
        this.triggerId = trigger.triggerId;
        this.triggerType = trigger.triggerType;
    }

    /**
     * putOpt skips null values, so a missing trigger id, trigger type or action id leaves that key
     * out instead of writing null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.putOpt("trigger_id", this.triggerId);
        json.putOpt("trigger_type", this.triggerType);
        json.putOpt("action_id", this.actionId);

        json.putOpt("type", this.type);
        json.putOpt("ts", this.timestamp);

        return json;
    }

}

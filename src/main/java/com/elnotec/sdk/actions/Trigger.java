/*
 * Contract for the event source an action fires on: JSON and state.
 */
package com.elnotec.sdk.actions;

import org.json.JSONException;
import org.json.JSONObject;

public interface Trigger
{

    public abstract JSONObject toJson()
        throws JSONException;

    public abstract ActionSource getState();
}

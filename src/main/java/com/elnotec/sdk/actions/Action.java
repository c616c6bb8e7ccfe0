package com.elnotec.sdk.actions;

import android.preference.PreferenceManager;

import com.elnotec.sdk.ELNOTECService;
import com.elnotec.system.logging.AppLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An action parsed from server JSON. It holds the targets it matches, the times it may fire, and a
 * mute deadline persisted per action id.
 */
public class Action
{
    public boolean pendingRemoval;
    String action;
    public String actionId;
    protected int frequency;
    protected String message;
    protected List beacons = new ArrayList();
    protected List tags = new ArrayList();
    protected List geofences = new ArrayList();
    protected List validTimes = new ArrayList();
    protected long mutedUntil;
    private String adIconImageUrl;
    private String backgroundColor;
    private String event;
    private String heroImageUrl;
    private String textColor;
    String url;

    public Action(JSONObject jsonobject)
        throws JSONException
    {
        actionId = jsonobject.optString("id");
        // A never-fired action defaults to the current time, so by the next canFire call it is
        // already unmuted.
        mutedUntil = PreferenceManager.getDefaultSharedPreferences(ELNOTECService.appContext).getLong(actionId, System.currentTimeMillis());
        parse(jsonobject);
    }

    // True when the current time lies in every valid time window and the action is not muted
    public final boolean canFire()
    {
        boolean flag = false;
        boolean flag1 = true;
        // An empty list leaves flag1 true, so an action with no valid times is always in time.
        Iterator iterator = validTimes.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            TimeWindow timewindow = (TimeWindow)iterator.next();
            boolean flag2;
            boolean flag3;
            // A missing bound is open. Both bounds are exclusive, so a window starting exactly now
            // does not match yet.
            if(timewindow.start == null)
                flag2 = flag1;
            else
            if(timewindow.start.longValue() - System.currentTimeMillis() < 0L)
                flag2 = flag1;
            else
                flag2 = false;
            if(timewindow.end == null)
                flag3 = flag1;
            else
            if(timewindow.end.longValue() - System.currentTimeMillis() > 0L)
                flag3 = flag1;
            else
                flag3 = false;
            if(!flag3 || !flag2)
                flag1 = false;
        } while(true);
        if(flag1)
        {
            AppLog.trace("   current time is valid");
            // Seconds until unmute. Zero or negative means the mute has expired.
            double d = (mutedUntil - System.currentTimeMillis()) / 1000D;
            if(d > 0.0D)
                AppLog.trace((new StringBuilder()).append("   muted due to frequency, unmuted in ").append(d / 60D).append(" minutes").toString());
            else
            {
                AppLog.trace("   trigger not muted");
                flag = true;
            }
        } else
        {
            AppLog.trace("   not a valid time");
        }
        return flag;
    }

    /**
     * Missing strings become "" and a missing frequency becomes 0. Targets and valid times replace
     * those of an earlier parse. A bad valid_times entry throws JSONException to the caller.
     */
    public final void parse(JSONObject jsonobject)
        throws JSONException
    {
        beacons.clear();
        geofences.clear();
        tags.clear();
        validTimes.clear();
        url = jsonobject.optString("url");
        action = jsonobject.optString("action");
        event = jsonobject.optString("event");
        textColor = jsonobject.optString("text_color");
        backgroundColor = jsonobject.optString("background_color");
        heroImageUrl = jsonobject.optString("hero_image_url");
        adIconImageUrl = jsonobject.optString("ad_icon_image_url");
        frequency = jsonobject.optInt("frequency");
        message = jsonobject.optString("message");
        JSONArray jsonarray = jsonobject.optJSONArray("beacons");
        if(jsonarray != null)
        {
            for(int i = 0; i < jsonarray.length(); i++)
                beacons.add(jsonarray.getString(i));

        }
        JSONArray jsonarray1 = jsonobject.optJSONArray("geofences");
        if(jsonarray1 != null)
        {
            for(int j = 0; j < jsonarray1.length(); j++)
                geofences.add(jsonarray1.getString(j));

        }
        JSONArray jsonarray2 = jsonobject.optJSONArray("tags");
        if(jsonarray2 != null)
        {
            for(int k = 0; k < jsonarray2.length(); k++)
                tags.add(jsonarray2.getString(k));

        }
        JSONArray jsonarray3 = jsonobject.optJSONArray("valid_times");
        if(jsonarray3 != null)
        {
            for(int l = 0; l < jsonarray3.length(); l++)
            {
                JSONObject jsonobject1 = jsonarray3.getJSONObject(l);
                validTimes.add(new TimeWindow(jsonobject1));
            }
        }

    }

    // Mutes the action for its frequency in minutes and persists the mute end time
    public void recordFire()
    {
        // Frequency is in minutes, so 15 gives 900000 ms. A frequency of 0 lets the action fire
        // again at once.
        mutedUntil = System.currentTimeMillis() + frequency * 60L * 1000;
        // Stored under the action id, which the constructor reads back, so muting survives a
        // restart.
        PreferenceManager.getDefaultSharedPreferences(ELNOTECService.appContext).edit().putLong(actionId, mutedUntil).commit();
    }

    /**
     * Only display fields are written; targets and valid times are left out. Unset strings appear
     * as "".
     */
    public final JSONObject toJson()
        throws JSONException
    {
        JSONObject jsonobject = new JSONObject();
        jsonobject.putOpt("event", event);
        jsonobject.putOpt("id", actionId);
        jsonobject.putOpt("message", message);
        jsonobject.putOpt("frequency", frequency);
        jsonobject.putOpt("url", url);
        jsonobject.putOpt("ad_icon_image_url", adIconImageUrl);
        jsonobject.putOpt("hero_image_url", heroImageUrl);
        jsonobject.putOpt("background_color", backgroundColor);
        jsonobject.putOpt("text_color", textColor);
        return jsonobject;
    }
}

/*
 * Holds one server-defined action: its delivery fields, the beacon, geofence and tag ids it
 * targets, its valid time windows and a mute deadline. The constructor reads the last saved mute
 * end for the action id from default shared preferences and then fills the rest through parse,
 * which can be called again to refresh the action. canFire gates firing on the time windows and
 * the mute. recordFire pushes the mute forward and saves it, so the mute survives a restart.
 * toJson gives the subset of fields sent in webhook payloads and broadcasts.
 */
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

public class Action
{
    /**
     * ActionManager.syncActions sets this to mark the action for deletion during a sync, and
     * clears it when the server list still contains the action.
     */
    public boolean pendingRemoval;
    String action;
    public String actionId;
    protected int frequency;
    protected String message;
    protected List beacons = new ArrayList();
    protected List tags = new ArrayList();
    protected List geofences = new ArrayList();
    protected List validTimes = new ArrayList();
    /**
     * Epoch milliseconds before which canFire refuses to fire. The preference default of the
     * current time means an action with no saved mute can fire at once.
     */
    protected long mutedUntil;
    private String adIconImageUrl;
    private String backgroundColor;
    private String event;
    private String heroImageUrl;
    private String textColor;
    String url;

    public Action(JSONObject json)
        throws JSONException
    {
        actionId = json.optString("id");
        // Only the id is needed to read the mute, so a recreated action with the same id picks up
        // the deadline saved by an earlier recordFire.
        mutedUntil = PreferenceManager.getDefaultSharedPreferences(ELNOTECService.appContext).getLong(actionId, System.currentTimeMillis());
        parse(json);
    }

    // True when the current time lies in every valid time window and the action is not muted
    public final boolean canFire()
    {
        boolean canFire = false;
        boolean inValidTime = true;
        // An empty list leaves inValidTime true, so an action with no valid times is always in time.
        Iterator iterator = validTimes.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            TimeWindow window = (TimeWindow)iterator.next();
            boolean afterStart;
            boolean beforeEnd;
            // A null start or end leaves that side open. Otherwise the current time must be
            // strictly after start and strictly before end, so a window from 10:00 to 11:00 admits
            // 10:30 but not 11:00 exactly.
            if(window.start == null)
                afterStart = inValidTime;
            else
            if(window.start.longValue() - System.currentTimeMillis() < 0L)
                afterStart = inValidTime;
            else
                afterStart = false;
            if(window.end == null)
                beforeEnd = inValidTime;
            else
            if(window.end.longValue() - System.currentTimeMillis() > 0L)
                beforeEnd = inValidTime;
            else
                beforeEnd = false;
            // Each side copies inValidTime rather than true, so once one window fails every later
            // window also reads false. The result is therefore the intersection of all windows.
            if(!beforeEnd || !afterStart)
                inValidTime = false;
        } while(true);
        if(inValidTime)
        {
            AppLog.trace("   current time is valid");
            // A positive value means the action is still muted: a deadline 90 seconds ahead logs
            // 1.5 minutes, and a deadline equal to now counts as unmuted.
            double secondsUntilUnmuted = (mutedUntil - System.currentTimeMillis()) / 1000D;
            if(secondsUntilUnmuted > 0.0D)
                AppLog.trace("   muted due to frequency, unmuted in " + secondsUntilUnmuted / 60D + " minutes");
            else
            {
                AppLog.trace("   trigger not muted");
                canFire = true;
            }
        } else
        {
            AppLog.trace("   not a valid time");
        }
        return canFire;
    }

    /**
     * Missing strings become "" and a missing frequency becomes 0. Targets and valid times replace
     * those of an earlier parse. A bad valid_times entry throws JSONException to the caller.
     */
    public final void parse(JSONObject json)
        throws JSONException
    {
        // Because the lists are cleared first, an exception partway through leaves the action with
        // only the targets and windows read so far.
        beacons.clear();
        geofences.clear();
        tags.clear();
        validTimes.clear();
        url = json.optString("url");
        action = json.optString("action");
        event = json.optString("event");
        textColor = json.optString("text_color");
        backgroundColor = json.optString("background_color");
        heroImageUrl = json.optString("hero_image_url");
        adIconImageUrl = json.optString("ad_icon_image_url");
        frequency = json.optInt("frequency");
        message = json.optString("message");
        JSONArray beaconIds = json.optJSONArray("beacons");
        if(beaconIds != null)
        {
            for(int i = 0; i < beaconIds.length(); i++)
                beacons.add(beaconIds.getString(i));

        }
        JSONArray geofenceIds = json.optJSONArray("geofences");
        if(geofenceIds != null)
        {
            for(int j = 0; j < geofenceIds.length(); j++)
                geofences.add(geofenceIds.getString(j));

        }
        JSONArray tagNames = json.optJSONArray("tags");
        if(tagNames != null)
        {
            for(int k = 0; k < tagNames.length(); k++)
                tags.add(tagNames.getString(k));

        }
        JSONArray validTimeWindows = json.optJSONArray("valid_times");
        if(validTimeWindows != null)
        {
            for(int l = 0; l < validTimeWindows.length(); l++)
            {
                validTimes.add(new TimeWindow(validTimeWindows.getJSONObject(l)));
            }
        }

    }

    // Mutes the action for its frequency in minutes and persists the mute end time
    public void recordFire()
    {
        // The 60L promotes the product to long. Frequency 15 gives 15 × 60 × 1000 = 900000 ms of
        // mute, while frequency 0 sets the deadline to now and so leaves the action unmuted.
        mutedUntil = System.currentTimeMillis() + frequency * 60L * 1000;
        // commit writes synchronously under the action id, which is the same key the constructor
        // reads.
        PreferenceManager.getDefaultSharedPreferences(ELNOTECService.appContext).edit().putLong(actionId, mutedUntil).commit();
    }

    /**
     * putOpt drops null values, but these strings come from optString and so appear even when
     * empty. Targets, valid times and the action type are not included.
     */
    public final JSONObject toJson()
        throws JSONException
    {
        JSONObject json = new JSONObject();
        json.putOpt("event", event);
        json.putOpt("id", actionId);
        json.putOpt("message", message);
        json.putOpt("frequency", frequency);
        json.putOpt("url", url);
        json.putOpt("ad_icon_image_url", adIconImageUrl);
        json.putOpt("hero_image_url", heroImageUrl);
        json.putOpt("background_color", backgroundColor);
        json.putOpt("text_color", textColor);
        return json;
    }
}

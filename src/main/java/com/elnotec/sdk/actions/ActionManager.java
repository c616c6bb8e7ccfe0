package com.elnotec.sdk.actions;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.api.ApiClient;
import com.elnotec.sdk.beacons.Beacon;
import com.elnotec.sdk.location.LocationManager;
import com.elnotec.sdk.location.RoxLocation;
import com.elnotec.sdk.logging.LogManager;
import com.elnotec.sdk.messages.MessageNotification;
import com.elnotec.sdk.messages.MessageParcel;
import com.elnotec.sdk.regions.geo.GeofenceRegion;
import com.elnotec.sdk.state.EngineState;
import com.elnotec.system.logging.AppLog;
import com.elnotec.system.utils.TimeUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds server-defined actions split by trigger type and dispatches beacon and geofence events to
 * them.
 */
public final class ActionManager
{
    private static ActionManager instance = null;
    private List entryActions;
    private List exitActions;
    private Map pendingMessages;
    private List proximityActions;

    protected ActionManager()
    {
        pendingMessages = new HashMap();
        proximityActions = new ArrayList();
        entryActions = new ArrayList();
        exitActions = new ArrayList();
    }

    /**
     * Returns a fresh list, so callers may add to or remove from the three lists while iterating
     * the result.
     */
    private List getAllActions()
    {
        ArrayList arraylist = new ArrayList();
        arraylist.addAll(proximityActions);
        arraylist.addAll(entryActions);
        arraylist.addAll(exitActions);
        return arraylist;
    }

    /**
     * Created lazily on first call and kept afterwards.
     */
    public static ActionManager getInstance()
    {
        if(instance == null)
            instance = new ActionManager();
        return instance;
    }

    /**
     * An action may both post a webhook and show a message. Failures in either are only logged.
     */
    private void fireAction(final Action action, final Trigger trigger)
    {
        // action.action is never null, because parse uses optString.
        if(action.action.equalsIgnoreCase("webhook"))
            try
            {
                // An empty or bad url throws MalformedURLException, which skips only the webhook.
                URL url = new URL(action.url);
                JSONObject jsonobject = new JSONObject();
                jsonobject.putOpt("trigger", trigger.getState().toJson());
                jsonobject.putOpt("action", action.toJson());
                jsonobject.putOpt("ts", TimeUtils.getTimestamp());
                jsonobject.putOpt("location", (new RoxLocation(LocationManager.getInstance().getCurrentLocation())).toJson());
                ApiClient.getInstance().postWebhook(url, jsonobject, 3, new WebhookResponseHandler(this, action, trigger));
            }
            catch(MalformedURLException malformedurlexception)
            {
                AppLog.error((new StringBuilder()).append("Couldn't post webhook, ").append(action.url).append(" is malformed").toString(), malformedurlexception);
            }
            catch(JSONException jsonexception)
            {
                AppLog.error("Couldn't post webhook, error converting to json", jsonexception);
            }
            catch(UnsupportedEncodingException unsupportedencodingexception)
            {
                AppLog.error("Couldn't post webhook, unsupported encoding", unsupportedencodingexception);
            }
        // An empty message means no notification and no broadcast.
        if(action.message != null && !action.message.equals(""))
            if (ELNOTECService.restartedByOs) {
                try {
                    MessageNotification notification = new MessageNotification(action, trigger);

                    Intent intent;
                    String lastActivity;

                    lastActivity = EngineState.lastActivity;
                    intent = new Intent();

                    AppLog.trace("Launching with default class name: " + ELNOTECService.appContext.getPackageName() + "/" + lastActivity);
                    notification.showNotification(intent.setClassName(ELNOTECService.appContext.getPackageName(), lastActivity));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                Intent intent1 = new Intent("com.elnotec.sdk.message_fired");
                try
                {
                    // The notification stays here under a random UUID and only the UUID goes into
                    // the intent; the receiver redeems it with takeMessage.
                    UUID uuid = UUID.randomUUID();
                    pendingMessages.put(uuid, new MessageNotification(action, trigger));
                    intent1.putExtra("message_parcel", new MessageParcel(uuid));
                    LocalBroadcastManager.getInstance(ELNOTECService.appContext).sendBroadcast(intent1);
                }
                catch(JSONException jsonexception1)
                {
                    AppLog.error("Couldn't deliver message broadcast", jsonexception1);
                }
            }
        // Runs whatever the webhook or message outcome was, so a failed delivery still mutes the
        // action for its frequency.
        LogManager.getInstance().getCurrentBatch().addActionEvent("fired", action.actionId, trigger.getState());
        action.recordFire();
    }

    /**
     * Each message can be taken once. An unknown or already taken UUID returns null, and untaken
     * entries stay in the map.
     */
    public final MessageNotification takeMessage(UUID uuid)
    {
        MessageNotification messagenotification = (MessageNotification)pendingMessages.get(uuid);
        pendingMessages.remove(uuid);
        return messagenotification;
    }

    public final void onBeaconEntered(Beacon beacon)
    {
        for(Iterator iterator = entryActions.iterator(); iterator.hasNext();)
        {
            EntryAction entryaction = (EntryAction)iterator.next();
            if(entryaction.matchesBeacon(beacon))
                fireAction(entryaction, beacon);
        }

    }

    public final void onGeoRegionEntered(GeofenceRegion goefenceregion)
    {
        for(Iterator iterator = entryActions.iterator(); iterator.hasNext();)
        {
            EntryAction entryaction = (EntryAction)iterator.next();
            if(entryaction.matchesGeoRegion(goefenceregion))
                fireAction(entryaction, goefenceregion);
        }

    }

    /**
     * Mark-and-sweep sync: all known actions are marked, ids still present are re-parsed and
     * unmarked, new ids are added, and marked ones are dropped.
     */
    public final void syncActions(JSONArray jsonarray)
    {
        Iterator iterator = getAllActions().iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            ((Action)iterator.next()).pendingRemoval = true;
        } while(true);
        for(int i = 0; i < jsonarray.length(); i++)
            try
            {
                // A missing id throws and skips this entry, so an existing action with that id
                // stays marked and is removed.
                String s = jsonarray.getJSONObject(i).getString("id");
                Action action = null;
                // A repeated id in the array re-parses the action created by its first occurrence.
                Iterator iterator1 = getAllActions().iterator();
                do
                {
                    if(!iterator1.hasNext())
                        break;
                    Action action4 = (Action)iterator1.next();
                    if(!action4.actionId.equals(s))
                        continue;
                    action = action4;
                    break;
                } while(true);
                // Only new ids consult the event; an existing action keeps its list even if its
                // event changed.
                if(action != null)
                {
                    Action action1 = action;
                    action1.parse(jsonarray.getJSONObject(i));
                    action1.pendingRemoval = false;
                } else
                {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    Action action2 = null;
                    try
                    {
                        String s3 = jsonobject.getString("event");
                        // Matching is case-insensitive. Far, near and immediate go to proximity
                        // actions; any other event is discarded.
                        if(!s3.equalsIgnoreCase("far") && !s3.equalsIgnoreCase("near") && !s3.equalsIgnoreCase("immediate"))
                            if(s3.equalsIgnoreCase("entry"))
                                action2 = new EntryAction(jsonobject);
                            else
                            if(s3.equalsIgnoreCase("exit"))
                                action2 = new ExitAction(jsonobject);
                            else
                                action2 = null;
                        else
                            action2 = new ProximityAction(jsonobject);
                    }
                    catch(JSONException jsonexception)
                    {
                        AppLog.error("Couldn't create action from JSON", jsonexception);
                    }
                    // A null from an unknown event or a failed constructor matches no branch and
                    // is not stored. New actions start unmarked, so the sweep keeps them.
                    if(action2 instanceof ProximityAction)
                        proximityActions.add((ProximityAction)action2);
                    else
                    if(action2 instanceof EntryAction)
                        entryActions.add((EntryAction)action2);
                    else
                    if(action2 instanceof ExitAction)
                        exitActions.add((ExitAction)action2);
                }
            }
            catch(JSONException jsonexception1)
            {
                AppLog.error("Couldn't get actions array json", jsonexception1);
            }

        // Iterates a copy from getAllActions, so removing from the underlying lists here is
        // allowed.
        Iterator iterator2 = getAllActions().iterator();
        do
        {
            if(!iterator2.hasNext())
                break;
            Action action3 = (Action)iterator2.next();
            if(action3.pendingRemoval)
                if(action3 instanceof ProximityAction)
                    proximityActions.remove((ProximityAction)action3);
                else
                if(action3 instanceof EntryAction)
                    entryActions.remove((EntryAction)action3);
                else
                if(action3 instanceof ExitAction)
                    exitActions.remove((ExitAction)action3);
        } while(true);
    }

    public final void onBeaconExited(Beacon beacon)
    {
        for(Iterator iterator = exitActions.iterator(); iterator.hasNext();)
        {
            ExitAction exitaction = (ExitAction)iterator.next();
            if(exitaction.matchesBeaconExit(beacon))
                fireAction(exitaction, beacon);
        }

    }

    public final void onGeoRegionExited(GeofenceRegion goefenceregion)
    {
        for(Iterator iterator = exitActions.iterator(); iterator.hasNext();)
        {
            ExitAction exitaction = (ExitAction)iterator.next();
            if(exitaction.matchesGeoRegionExit(goefenceregion))
                fireAction(exitaction, goefenceregion);
        }

    }

    public final void onProximityChanged(Beacon beacon)
    {
        for(Iterator iterator = proximityActions.iterator(); iterator.hasNext();)
        {
            ProximityAction proximityaction = (ProximityAction)iterator.next();
            if(proximityaction.matchesProximity(beacon))
                fireAction(proximityaction, beacon);
        }

    }

    /**
     * Checks beacon ids only, ignoring valid times and muting.
     */
    public final boolean hasProximityMatch(Beacon beacon)
    {
        for(Iterator iterator = proximityActions.iterator(); iterator.hasNext();)
        {
            if(((ProximityAction)iterator.next()).containsBeacon(beacon))
                return true;
        }
        return false;
    }
}

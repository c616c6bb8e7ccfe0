/*
 * Keeps the live set of actions split by kind into proximity, entry and exit lists, rebuilds them
 * from server JSON in syncActions, and fires them when region or beacon callbacks report an event.
 * Each on* callback walks only the list for its kind, asks each action whether it matches, and
 * hands matches to fireAction. fireAction posts a webhook, shows or broadcasts a message, logs a
 * fired event and mutes the action. Messages broadcast to the app wait in pendingMessages under a
 * random UUID until takeMessage claims them. One lazily created instance holds all this state.
 */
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

public final class ActionManager
{
    /**
     * Created on the first getInstance call; the lists stay empty until syncActions runs.
     */
    private static ActionManager instance = null;
    private List entryActions;
    private List exitActions;
    /**
     * Maps the UUID sent in a message_fired broadcast to its notification; entries leave only
     * through takeMessage.
     */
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
     * Returns a fresh list, so callers may remove actions from the underlying lists while
     * iterating it, as the sweep in syncActions does.
     */
    private List getAllActions()
    {
        ArrayList allActions = new ArrayList();
        allActions.addAll(proximityActions);
        allActions.addAll(entryActions);
        allActions.addAll(exitActions);
        return allActions;
    }

    public static ActionManager getInstance()
    {
        if(instance == null)
            instance = new ActionManager();
        return instance;
    }

    /**
     * One action can do both: a webhook when its action type is "webhook" in any case, and a
     * message whenever its message text is non-empty. The fired event and the mute are recorded
     * after both, whatever the webhook's outcome, which arrives later through
     * WebhookResponseHandler.
     */
    private void fireAction(final Action action, final Trigger trigger)
    {
        if(action.action.equalsIgnoreCase("webhook"))
            try
            {
                URL url = new URL(action.url);
                // Payload keys: trigger holds the trigger's state as JSON, action holds the action
                // fields, ts holds a timestamp and location holds the current location.
                JSONObject payload = new JSONObject();
                payload.putOpt("trigger", trigger.getState().toJson());
                payload.putOpt("action", action.toJson());
                payload.putOpt("ts", TimeUtils.getTimestamp());
                payload.putOpt("location", new RoxLocation(LocationManager.getInstance().getCurrentLocation()).toJson());
                ApiClient.getInstance().postWebhook(url, payload, 3, new WebhookResponseHandler(this, action, trigger));
            }
            catch(MalformedURLException malformedurlexception)
            {
                AppLog.error("Couldn't post webhook, " + action.url + " is malformed", malformedurlexception);
            }
            catch(JSONException jsonexception)
            {
                AppLog.error("Couldn't post webhook, error converting to json", jsonexception);
            }
            catch(UnsupportedEncodingException unsupportedencodingexception)
            {
                AppLog.error("Couldn't post webhook, unsupported encoding", unsupportedencodingexception);
            }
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
                Intent intent = new Intent("com.elnotec.sdk.message_fired");
                try
                {
                    // The broadcast carries only the UUID; the receiver must pass it to
                    // takeMessage to get the notification, and an unclaimed notification stays in
                    // the map.
                    UUID uuid = UUID.randomUUID();
                    pendingMessages.put(uuid, new MessageNotification(action, trigger));
                    intent.putExtra("message_parcel", new MessageParcel(uuid));
                    LocalBroadcastManager.getInstance(ELNOTECService.appContext).sendBroadcast(intent);
                }
                catch(JSONException e)
                {
                    AppLog.error("Couldn't deliver message broadcast", e);
                }
            }
        LogManager.getInstance().getCurrentBatch().addActionEvent("fired", action.actionId, trigger.getState());
        action.recordFire();
    }

    /**
     * Returns null for an unknown UUID and for a second call with the same UUID, since the first
     * call removes the entry.
     */
    public final MessageNotification takeMessage(UUID uuid)
    {
        MessageNotification message = (MessageNotification)pendingMessages.get(uuid);
        pendingMessages.remove(uuid);
        return message;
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

    public final void onGeoRegionEntered(GeofenceRegion geofenceRegion)
    {
        for(Iterator iterator = entryActions.iterator(); iterator.hasNext();)
        {
            EntryAction entryaction = (EntryAction)iterator.next();
            if(entryaction.matchesGeoRegion(geofenceRegion))
                fireAction(entryaction, geofenceRegion);
        }

    }

    /**
     * Syncs by mark and sweep: every known action is first marked for removal, and each incoming
     * object either refreshes the known action with the same id or creates a new one by event
     * type. Whatever stays marked is then dropped. A refreshed action keeps its list and class,
     * since only creation looks at the event. Example: known A and B with incoming A and C leaves
     * A reparsed, C added and B removed.
     */
    public final void syncActions(JSONArray actionArray)
    {
        Iterator iterator = getAllActions().iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            ((Action)iterator.next()).pendingRemoval = true;
        } while(true);
        for(int i = 0; i < actionArray.length(); i++)
            try
            {
                // An object without an id throws here and is skipped by the outer catch. If the
                // array repeats an id, the second copy finds the action created or refreshed by
                // the first and reparses it.
                String actionId = actionArray.getJSONObject(i).getString("id");
                Action action = null;
                Iterator knownIterator = getAllActions().iterator();
                do
                {
                    if(!knownIterator.hasNext())
                        break;
                    Action known = (Action)knownIterator.next();
                    if(!known.actionId.equals(actionId))
                        continue;
                    action = known;
                    break;
                } while(true);
                if(action != null)
                {
                    // If parse throws here, pendingRemoval stays set, so the sweep below removes
                    // the action.
                    action.parse(actionArray.getJSONObject(i));
                    action.pendingRemoval = false;
                } else
                {
                    JSONObject actionJson = actionArray.getJSONObject(i);
                    Action newAction = null;
                    try
                    {
                        String event = actionJson.getString("event");
                        // far, near and immediate make a proximity action, and entry and exit make
                        // their own kinds. Any other event creates nothing.
                        if(!event.equalsIgnoreCase("far") && !event.equalsIgnoreCase("near") && !event.equalsIgnoreCase("immediate"))
                            if(event.equalsIgnoreCase("entry"))
                                newAction = new EntryAction(actionJson);
                            else
                            if(event.equalsIgnoreCase("exit"))
                                newAction = new ExitAction(actionJson);
                            else
                                newAction = null;
                        else
                            newAction = new ProximityAction(actionJson);
                    }
                    catch(JSONException jsonexception)
                    {
                        // A constructor failure, such as a bad valid time, leaves newAction null,
                        // so nothing is added.
                        AppLog.error("Couldn't create action from JSON", jsonexception);
                    }
                    // pendingRemoval defaults to false on a new action, so the sweep keeps it.
                    if(newAction instanceof ProximityAction)
                        proximityActions.add(newAction);
                    else
                    if(newAction instanceof EntryAction)
                        entryActions.add(newAction);
                    else
                    if(newAction instanceof ExitAction)
                        exitActions.add(newAction);
                }
            }
            catch(JSONException e)
            {
                AppLog.error("Couldn't get actions array json", e);
            }

        Iterator sweepIterator = getAllActions().iterator();
        do
        {
            if(!sweepIterator.hasNext())
                break;
            Action existing = (Action)sweepIterator.next();
            if(existing.pendingRemoval)
                if(existing instanceof ProximityAction)
                    proximityActions.remove(existing);
                else
                if(existing instanceof EntryAction)
                    entryActions.remove(existing);
                else
                if(existing instanceof ExitAction)
                    exitActions.remove(existing);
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

    public final void onGeoRegionExited(GeofenceRegion geofenceRegion)
    {
        for(Iterator iterator = exitActions.iterator(); iterator.hasNext();)
        {
            ExitAction exitaction = (ExitAction)iterator.next();
            if(exitaction.matchesGeoRegionExit(geofenceRegion))
                fireAction(exitaction, geofenceRegion);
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
     * Checks only beacon ids, ignoring valid times and mute, so it tells whether any proximity
     * action targets this beacon at all.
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

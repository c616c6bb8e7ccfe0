package com.elnotec.sdk.messages;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.actions.Action;
import com.elnotec.sdk.actions.ActionSource;
import com.elnotec.sdk.actions.Trigger;
import com.elnotec.sdk.logging.LogManager;
import com.elnotec.sdk.state.EngineState;
import com.elnotec.system.logging.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Stores information necessary to reconstruct a message notification for later use
 * by action manager.
 * 
 */
public final class MessageNotification implements DialogActionListener {

    public JSONObject actionJson;
    private JSONObject triggerJson;
    public ActionSource triggerInfo;
    /**
     * Guards the three dialog callbacks so only the first one acts; the dismiss that follows a
     * button click then logs nothing.
     */
    private boolean handled = false;

    public String actionId;

    public Context context;

    /**
     * Basic constructor for first initialization of a new MessageNotification
     * object.
     * @param action The action.
     * @param trigger The trigger.
     */
    public MessageNotification(Action action, Trigger trigger) throws JSONException {
        this.actionJson = action.toJson();
        // The action JSON must have an id. It names the action event and the notification.
        this.actionId = this.actionJson.getString("id");
        this.triggerJson = trigger.toJson();
        this.triggerInfo = trigger.getState();
    }

    /**
     * Shows the message in the top bar. The given intent is opened when the
     * notification is tapped, unless the action has a url.
     * @param intent The intent.
     */
    public final void showNotification(Intent intent) throws JSONException {

        Intent mIntent = new Intent(ELNOTECService.appContext, ELNOTECIntentLauncher.class);

        // The launcher gets the message, the action id and the trigger state, so it can log the
        // opened event without this object.
        mIntent.putExtra("message_data", this.toJson().toString());
        mIntent.putExtra("action_id", this.actionId);
        mIntent.putExtra("trigger_json", triggerInfo.toJson().toString());

        Intent notificationIntent = intent;

        // optString returns an empty string for a missing key, so the non-empty check decides. A
        // url replaces the given intent with a view intent for it.
        if (this.actionJson.optString("url") != null &&
                ! this.actionJson.optString("url").equalsIgnoreCase("")) {

            notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.actionJson.optString("url")));

        }

        mIntent.putExtra("notification_intent", notificationIntent);

        Uri notificationSound = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder  mBuilder =
                new NotificationCompat.Builder(ELNOTECService.appContext)
                        .setSmallIcon(EngineState.lastResource)
                        .setContentTitle(this.actionJson.getString("message"))
                        .setSound(notificationSound)
                        .setContentText(this.actionJson.getString("message"))
                        .setAutoCancel(true);

        // The request code is the trigger JSON hash. With FLAG_UPDATE_CURRENT, two messages from
        // the same trigger share one PendingIntent, and the later one replaces its extras.
        mBuilder.setContentIntent(PendingIntent.getActivity(ELNOTECService.appContext,
        		triggerJson.hashCode(), mIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationManager mNotificationManager =
                    (NotificationManager) ELNOTECService.appContext.getSystemService(
                    Context.NOTIFICATION_SERVICE);
        // The id allows the notification to be updated later on.
        mNotificationManager.notify(this.actionJson.getString("id").hashCode(), mBuilder.build());

    }

    @Override
    public final void onPositive() {

        AppLog.trace("Dialog positive clicked");

        // Positive opens the url, if any, and logs nothing.
        if (this.handled != true) {
            // Open a link, if present.

            if (this.actionJson.optString("url") != null &&
                    ! this.actionJson.optString("url").equalsIgnoreCase("")) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.actionJson.optString("url")));
                // context is set in MessageParcel.show before the dialog appears.
                context.startActivity(intent);

            }
	        // Note that this will never be performed if onNegative was triggered first.
	        this.handled = true;
        }
    	
    }

    @Override
    public final void onNegative() {

        AppLog.trace("Dialog negative clicked");

        if (this.handled != true) {
            // Negative and dismiss both log cancelled, at most once per message.
            LogManager.getInstance().onCancelled(this.actionId, triggerInfo);
            this.handled = true;
        }

    }

    @Override
    public final void onDismiss() {

        AppLog.trace("Dialog dismissed");

        if (this.handled != true) {
           	LogManager.getInstance().onCancelled(this.actionId, triggerInfo);
            this.handled = true;
        }

    }

    /**
     * The JSON encoding of this object contains the JSON representation of
     * both the action and the trigger this message corresponds to.
     * @return A JSON object.
     * @throws JSONException
     */
    public final JSONObject toJson() throws JSONException {
    	JSONObject json = new JSONObject();
		json.put("action", this.actionJson);
		json.put("trigger", this.triggerJson);
		return json;
	}

}

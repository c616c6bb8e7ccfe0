package com.elnotec.sdk.messages;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;

import com.elnotec.sdk.actions.ActionManager;
import com.elnotec.sdk.actions.ActionSource;
import com.elnotec.sdk.logging.LogManager;
import com.elnotec.system.logging.AppLog;
import com.elnotec.system.utils.ForegroundChecker;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Parcelable for when a trigger is ready to use a message as an action.
 * The message can be handled either as a dialog box or as a
 * system-wide notification.
 * 
 */
public class MessageParcel implements Parcelable {
	
	private UUID messageId = null;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		AppLog.trace("Writing Action Parcel");
		// messageId must be set before writing; the parcel holds only its string form.
		parcel.writeString(this.messageId.toString());
	}

    /**
     * Creates a MessageParcel()
     *
     * <p>This is used internally by the Android framework when unpacking
     * Parcelables.
     */
    public static final Parcelable.Creator CREATOR = new MessageParcelCreator();

    /**
     * Reads back the single string written by writeToParcel; the two must stay in step.
     */
    MessageParcel(Parcel parcel) {
        this.messageId = UUID.fromString(parcel.readString());
    }

    public MessageParcel(UUID messageId) {
        this.messageId = messageId;
    }

    /**
     * If the action is a Message action, then the message is written as a
     * "delivered" activity to the logs, and the original action JSON is
     * returned.
     * @return the original action JSON.
     * @throws JSONException
     */
    public JSONObject markDelivered() throws JSONException {

        // The lines below assume takeMessage returns a notification for this id.
        MessageNotification notification = ActionManager.getInstance().takeMessage(this.messageId);
        ActionSource triggerInfo = notification.triggerInfo;
        String actionId = notification.actionId;
        // Logged into the current batch, so it goes out on the next flush.
        LogManager.getInstance().getCurrentBatch().addActionEvent("delivered", actionId, triggerInfo);
        return notification.toJson();
    }

    /**
     * If the action is a Message action and the app is in the foreground,
     * then the message is shown as a dialog. If the app is in the background,
     * then the message is shown as a system-wide notification.
     *
     * When shown as a dialog, the message is written to the logs as such.
     *
     * @param activity Activity to present this dialog
     * @return always true
     * @throws JSONException
     */
    public boolean show(FragmentActivity activity) throws JSONException {

        MessageNotification message = ActionManager.getInstance().takeMessage(this.messageId);
        message.context = activity;

        // If the app is in the foreground, show as an dialog alert.
        if (ForegroundChecker.isAppInForeground()) {

            MessageDialogFragment dialog = new MessageDialogFragment();
            // getString throws JSONException if message, id or url is missing, so a foreground
            // message needs a url key even when it is empty.
            dialog.message = message.actionJson.getString("message");
            dialog.positiveText = "OK!";
            dialog.listener = message;

            String actionId = message.actionJson.getString("id");

            String url = message.actionJson.getString("url");
            // A non-empty url adds the Not now button, which logs cancelled through the listener.
            if (url != null && ! url.equalsIgnoreCase("")) {
                dialog.negativeText = "Not now";
            }

            // The dialog is shown before the foreground event is logged; a throw above leaves both
            // undone.
            dialog.show(activity.getSupportFragmentManager(), "Message Dialog Fragment");

            LogManager logManager = LogManager.getInstance();
            ActionSource triggerInfo = message.triggerInfo;
            logManager.getCurrentBatch().addActionEvent("foreground", actionId, triggerInfo);

        }

        // If the app is in the background, show as an OS notification.
        else {
            // Tapping the notification reopens this activity's own class unless the message has a
            // url.
            Intent intent = new Intent(activity, activity.getClass());
            message.showNotification(intent);
        }

        // Always true; failures surface only as JSONException.
        return true;

    }

}

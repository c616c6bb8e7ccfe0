/*
 * Records a click on a dialog button: the DialogFragment it came from, the button's id and a
 * Bundle of data. The fragment is reachable both through the public field and through its getter.
 */
package com.nortanix.sampleit.event;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class DialogButtonClickEvent {

    private int buttonId;

    private Bundle data;

    public DialogFragment dialogFragment;

    public DialogButtonClickEvent(DialogFragment dialogFragment, int buttonId, Bundle data) {
        this.dialogFragment = dialogFragment;
        this.buttonId = buttonId;
        this.data = data;
    }

    public DialogFragment getDialogFragment() {
        return dialogFragment;
    }

    public Bundle getData() {
        return data;
    }
}

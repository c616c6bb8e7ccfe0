/*
 * Builds an alert dialog from public fields that must be set before it is shown. The positive
 * button defaults to "OK", and a negative button appears only when negativeText is set. Button
 * clicks and dismissal are passed on to listener.
 */
package com.elnotec.sdk.messages;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public final class MessageDialogFragment extends DialogFragment {

    public String message;
    public String positiveText;
    public String negativeText;
    private String title;
    public DialogActionListener listener;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(this.message);

        if (this.title != null) {
            builder.setTitle(this.title);
        }

        // The default is written back to the field, so later onCreateDialog calls reuse it.
        if (this.positiveText == null) {
            this.positiveText = "OK";
        }

        builder.setPositiveButton(this.positiveText,
                new PositiveClickListener(this));

        if (this.negativeText != null) {
            builder.setNegativeButton(this.negativeText,
                    new NegativeClickListener(this));
        }

        return builder.create();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // listener must be non-null by the time the dialog is dismissed.
        listener.onDismiss();
    }

}

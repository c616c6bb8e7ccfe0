/*
 * Passes a click on the dialog's negative button to the fragment's listener through onNegative,
 * without looking at which button was pressed.
 */
package com.elnotec.sdk.messages;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener {
    final MessageDialogFragment dialog;
    NegativeClickListener(MessageDialogFragment dialog) {
        this.dialog = dialog;
    }
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialog.listener.onNegative();
    }
}

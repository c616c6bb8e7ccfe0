/*
 * The three callbacks match a positive button, a negative button and a dismissal.
 */
package com.elnotec.sdk.messages;

/**
 * Told by MessageDialogFragment which way its dialog was closed.
 */
public interface DialogActionListener {
    void onPositive();

    void onNegative();

    void onDismiss();
}

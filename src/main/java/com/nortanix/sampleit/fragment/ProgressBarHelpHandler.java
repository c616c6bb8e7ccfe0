package com.nortanix.sampleit.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/*
 * Class for implementing the delayed display of a progress bar (particularly in
 * this case with respect to infinite progress).
 *
 * Progress is shown only after a delay and only while requests are pending.
 *
 * Wherever this class is used, it must include logic to hide the progress once
 * the request that it wants to display called on has completed.
 */
class ProgressBarHelpHandler extends Handler {
    private static final int DEFAULT_DELAY_MILLIS = 500;
    private static final int DELAYED_SHOW_PROGRESS_MESSAGE = 1;

    private int delayMillis;
    private ProgressBarHelpHandlerDelegate delegate;

  ProgressBarHelpHandler(Looper looper, ProgressBarHelpHandlerDelegate delegate) {
    this(looper, delegate, DEFAULT_DELAY_MILLIS);
  }

  /*
   * Constructor
   *
   * Parameters:
   *      looper - Looper object for this handler to use (must be the main thread looper)
   *      delegate - object that will respond to the display of
   *              the progress bar.
   *      delayMillis - delay in showing the progress bar
   */
    ProgressBarHelpHandler(Looper looper, ProgressBarHelpHandlerDelegate delegate, int delayMillis) {
        super(looper);
        // Negative delays are clamped to 0, which means immediate display whenever requests are
        // pending.
        this.delayMillis = Math.max(0, delayMillis);

        // Progress callbacks change views, so they must be delivered on the main thread.
        if (looper != Looper.getMainLooper()) {
            throw new IllegalStateException("Looper must be main thread looper!");
        }

        this.delegate = delegate;
    }

  /*
   * Shows progress by posting a delayed message on the handler with the set delay.
   */
    public void showProgress() {
        showProgressDelayed(delayMillis);
    }

  /*
   * Shows progress by posting a delayed message on the handler with the delay
   * that is provided in the method, or right away if the delay is zero.
   */
    public void showProgressDelayed(int delay) {
        if (this.delegate == null) {
            throw new IllegalStateException("Handler has been already disposed!");
        }

        // With zero pending requests, even a zero delay posts the message, and handleMessage
        // checks the count again.
        if ((delay == 0) && (delegate.getPendingRequestCount() > 0)) {
            delegate.setProgressVisible(true);
        } else {
            sendEmptyMessageDelayed(DELAYED_SHOW_PROGRESS_MESSAGE, delay);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // The count is rechecked when the message fires, so a request finishing within the delay
        // (500 ms by default) never shows the indicator. Other queued show messages are removed,
        // since one display is enough.
        if (DELAYED_SHOW_PROGRESS_MESSAGE == msg.what && delegate != null && delegate.getPendingRequestCount() > 0) {
            delegate.setProgressVisible(true);
            removeMessages(DELAYED_SHOW_PROGRESS_MESSAGE);
        }
    }

    public interface ProgressBarHelpHandlerDelegate {

        void setProgressVisible(boolean visible);
        int getPendingRequestCount();
    }
}

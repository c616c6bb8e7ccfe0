/*
 * Wraps Parse queries and cloud function calls for fragments and counts the requests in flight,
 * which drives the activity's indeterminate progress spinner. Each request raises the count when
 * it starts and lowers it in its background callback. When the count reaches zero the spinner is
 * hidden, and ProgressBarHelpHandler shows the spinner only if requests are still pending after
 * its delay. Results reach the caller's callback only while the subclass reports itself resumed,
 * and errors become an unable-to-load banner instead of being passed on.
 */
package com.nortanix.sampleit.fragment;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.outerwall.sampleit.R;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.nortanix.sampleit.SampleItApp;

import java.util.List;
import java.util.Map;

public abstract class ParseFragment extends Fragment implements ProgressBarHelpHandler.ProgressBarHelpHandlerDelegate {

  /**
   * Shared by queries and cloud calls; the progress handler reads it to decide whether a delayed
   * show still applies.
   */
  int pendingRequestCount = 0;
  ProgressBarHelpHandler progressHandler = new ProgressBarHelpHandler(Looper.getMainLooper(), this);

  protected ParseFragment() {
  }

  private void showLoadError() {
    showErrorBanner(R.string.err_unable_to_load);
  }

  protected abstract boolean isFragmentResumed();

  protected abstract void showErrorBanner(int resId);

  protected abstract void hideErrorBanner(int resId);

  protected <T extends ParseObject> void findObjects(final ParseQuery<T> target, final FindCallback<T> callback) {
    findObjects(target, callback, true);
  }

  public <T extends ParseObject> void findObjects(final ParseQuery<T> target, final FindCallback<T> callback, final boolean showProgress) {
    findObjects(target, callback, showProgress, ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
  }

  protected <T extends ParseObject> void findObjects(final ParseQuery<T> target, final FindCallback<T> callback, final boolean showProgress, final ParseQuery.CachePolicy cachePolicy) {
    // The count goes up before showProgress, so a handler with zero delay already sees this
    // request as pending.
    ++pendingRequestCount;
    if (showProgress && progressHandler != null) {
      progressHandler.showProgress();
    }
    target.setCachePolicy(cachePolicy);
    target.findInBackground(new FindCallback<T>() {
      @Override
      public void done(List<T> list, ParseException exception) {
        --pendingRequestCount;
        // Only requests that showed progress hide it, and only when they are the last one
        // outstanding. Example: with two queries in flight, the first to finish leaves the count
        // at 1 and the spinner stays.
        if (showProgress && pendingRequestCount == 0) {
          setProgressVisible(false);
        }
        // Callbacks arriving while the fragment is not resumed are dropped, errors included, so
        // neither the caller's callback nor the error banner runs.
        if (isFragmentResumed()) {  // only proceed if this fragment's view is in resumed state
          if (exception != null) {
            showLoadError();
          } else {
            callback.done(list, exception);
          }
        }
      }
    });
  }

  protected <T extends ParseObject> void getObject(final String id, final ParseQuery<T> target, final GetCallback<T> callback) {
    getObject(id, target, callback, true);
  }
  
  protected <T extends ParseObject> void getObject(final String id, final ParseQuery<T> target, final GetCallback<T> callback, final boolean showProgress) {
    // Narrows the caller's query to one objectId and goes through findObjects, so caching,
    // counting and the resumed check apply as for a list query.
    target.whereEqualTo("objectId", id);
    findObjects(target, new FindCallback<T>() {
      @Override
      public void done(List<T> list, ParseException error) {
        if (error != null) {
          showLoadError();
        } else {
          // Anything but exactly one match, including an empty or null list, is delivered as a
          // null object with a null error.
          callback.done(list != null && list.size() == 1 ? list.get(0) : null, error);
        }
      }
    }, showProgress);
  }

  protected <T> void callFunction(final String function, final Map<String, ?> params,
      final FunctionCallback<T> callback) {
    callFunction(function, params, callback, true);
  }

  protected <T> void callFunction(final String function, final Map<String, ?> params,
      final FunctionCallback<T> callback, final boolean showProgress) {
    // Follows the same counting and resumed rules as findObjects, but it calls a named Parse cloud
    // function with the given parameters.
    if (showProgress) {
      progressHandler.showProgress();
    }
    ++pendingRequestCount;
    ParseCloud.callFunctionInBackground(function, params, new FunctionCallback<T>() {
      @Override
      public void done(T result, ParseException e) {
        --pendingRequestCount;
        if (showProgress && pendingRequestCount == 0) {
          setProgressVisible(false);
        }
        if (isFragmentResumed()) {  // only proceed if this fragment's view is in resumed state
          if (showProgress && pendingRequestCount == 0) {
            setProgressVisible(false);
          }
          if (e != null) {
            showLoadError();
          } else {
            callback.done(result, e);
          }
        }
      }
    });
  }

  @Override
  public void setProgressVisible(boolean visible) {
    FragmentActivity activity = getActivity();
    if (activity != null) {
      activity.setProgressBarIndeterminateVisibility(visible);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Any unable-to-load banner is cleared when the fragment pauses.
    hideErrorBanner(R.string.err_unable_to_load);
  }

  @Override
  public void onStart() {
    super.onStart();
    // The application is initialised lazily on the first start of any fragment of this kind that
    // finds it uninitialised.
    SampleItApp app = (SampleItApp) getActivity().getApplication();

    // initialize the application if that has not been done yet
    if (!app.isInitialized())
      app.initialize();
  }
  
  /**
   * Starts the delayed spinner without counting a request, so it appears only if some request is
   * pending when the delay ends.
   */
  public final void showProgress() {
    progressHandler.showProgress();
  }

  @Override
  public int getPendingRequestCount() {
    return pendingRequestCount;
  }
}

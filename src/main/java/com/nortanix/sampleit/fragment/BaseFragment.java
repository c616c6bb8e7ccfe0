/*
 * Common base for the app's screen fragments, built on ParseFragment's request tracking. It keeps
 * one content view across view destruction and registers with the event bus for its whole created
 * lifetime. It also keeps a resumed flag that request callbacks check before they deliver results.
 * On start it refreshes the action bar title from getTitleResId, and on resume it shows or hides
 * the no-internet banner, which appears only inside MainActivity. Subclasses supply the title and
 * the content view.
 */
package com.nortanix.sampleit.fragment;

import android.app.ActionBar;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;

import com.outerwall.sampleit.R;
import com.nortanix.sampleit.BusProvider;
import com.nortanix.sampleit.SampleItApp;
import com.nortanix.sampleit.achievement.AchievementsManager;
import com.nortanix.sampleit.activity.BaseActivity;
import com.nortanix.sampleit.activity.KnowsScreenName;
import com.nortanix.sampleit.activity.MainActivity;
import com.nortanix.sampleit.util.SampleItPreferences;

public abstract class BaseFragment extends ParseFragment implements KnowsScreenName {

  /**
   * Set true at the end of onResume and false at the start of onPause; ParseFragment drops request
   * results while it is false.
   */
  private boolean resumed;
  /**
   * Built by createContentView on the first onCreateView and then reused, so later view creations
   * return this same view.
   */
  private View contentView;

  @Override
  public String getScreenName(Context context) {
    return String.valueOf(getTitle());
  }

  /**
   * Forwards a click to the child in the child container, cast to BaseChildFragment. That child
   * runs this same method on its own child manager, so the call descends level by level and yields
   * false at the first level with no child, unless a subclass overrides it.
   */
  public boolean dispatchChildClick(View v, int id) {
    BaseChildFragment baseChildFragment = ((BaseChildFragment) getChildFragmentManager()
        .findFragmentById(R.id.child_fragment_container));
    if (baseChildFragment != null) {
      return baseChildFragment.dispatchChildClick(v, id);
    }
    return false;
  }

  public int getNavigationId() {
    return 0;
  }

  /**
   * Hands the id to BaseActivity.showToast; does nothing when the fragment has no activity.
   */
  public void setNavigationItem(int id) {
    BaseActivity activity = (BaseActivity) getActivity();
    if (activity != null) activity.showToast(id);
  }

  /**
   * Hides the given error banner if the fragment is shown inside the main activity
   * @param errorId
   */
  @Override
  protected void hideErrorBanner(int errorId) {
    final FragmentActivity activity = getActivity();
    if (activity != null && activity instanceof MainActivity) {
      ((MainActivity) activity).hideErrorIfShowing(errorId);
    }
  }

  @Override
  protected void showErrorBanner(int errorId) {
    final FragmentActivity activity = getActivity();
    if (activity != null && activity instanceof MainActivity) {
      ((MainActivity) activity).showErrorMessage(errorId);
    }
  }

  /**
   * Returns null when getTitleResId is 0, and updateActionBar then leaves the action bar title as
   * it is; getScreenName turns that null into the string "null".
   */
  public CharSequence getTitle() {
    int titleResId = getTitleResId();
    return titleResId == 0 ? null : getString(titleResId);
  }

  /**
   * Needs an attached BaseActivity. The action bar is refreshed first, and its title is replaced
   * only when getTitle is non-null.
   */
  protected void updateActionBar() {
    BaseActivity activity = (BaseActivity) getActivity();

    activity.refreshActionBar();

    if (getTitle() != null) {
      final ActionBar actionBar = activity.getActionBar();

      if (actionBar != null) {
        actionBar.setTitle(getTitle());
      }
    }
  }

  public abstract int getTitleResId();

  public boolean handleBackPressed() {
    // no-op; override in subclass
    return false;
  }

  @Override
  public boolean isFragmentResumed() {
    return resumed;
  }

  public SampleItPreferences getPreferences() {
    return getSampleItApp().getAppPreferences();
  }

  protected SampleItApp getSampleItApp() {
    return (SampleItApp) getActivity().getApplication();
  }

  public MainActivity getMainActivity() {
    return (MainActivity) getActivity();
  }

  protected AchievementsManager getAchievementsManager() {
    MainActivity activity = getMainActivity();
    return activity != null ? activity.getAchievementsManager() : null;
  }

  /**
   * Reports the network as available whenever ConnectivityManager returns active network info.
   */
  protected boolean isNetworkAvailable() {
    ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    return activeNetworkInfo != null;
  }

  public boolean isAccessibilityEnabled() {
    AccessibilityManager am =
        (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);

    // Below Ice Cream Sandwich an enabled accessibility manager is enough; from that version on,
    // touch exploration must also be on. When this is true, child fragments skip their slide-in
    // and BaseParentFragment replaces children instead of stacking them.
    return am != null && am.isEnabled() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH || am.isTouchExplorationEnabled());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Paired with the unregister in onDestroy, so a fragment whose view is gone but which still
    // exists, such as one on the back stack, still receives bus events.
    BusProvider.register(this);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Only the first call builds the view; later calls, such as after popping back to this
    // fragment, return the cached one that onDestroyView detached.
    if (contentView == null) {
      contentView = createContentView(inflater, container, savedInstanceState);
    }
    return contentView;
  }

  protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

  @Override
  public void onDestroy() {
    BusProvider.unregister(this);
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The cached view must leave its old container, because the next onCreateView returns it
    // again, and adding a view that already has a parent throws.
    final ViewParent parent = contentView.getParent();
    if (parent != null && parent instanceof ViewGroup) {
      ((ViewGroup)parent).removeView(contentView);
    }
  }

  @Override
  public void onPause() {
    resumed = false;
    // Hides the activity spinner on pause; pending requests still count down in ParseFragment's
    // callbacks.
    setProgressVisible(false);
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    resumed = true;

    if (!isNetworkAvailable()) {
      showErrorBanner(R.string.err_no_internet);
    }
    else {
      hideErrorBanner(R.string.err_no_internet);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    updateActionBar();
  }

  protected void hideKeyboard() {
    // Hide keyboard
    Context context = getActivity();
    if (context != null) {
      InputMethodManager imm =
          (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
        View view = getView();
        View focusedView = view != null ? view.findFocus() : null;
        // With no focused view, it falls back to hideSoftInputFromInputMethod with a null token.
        if (focusedView == null) {
          imm.hideSoftInputFromInputMethod(null,0);
        }
        else {
          // First asks for an implicit-only hide, and if that returns false it hides again with
          // flags 0.
          if (!imm.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY)) {
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
          }
        }
      }
    }
  }
}

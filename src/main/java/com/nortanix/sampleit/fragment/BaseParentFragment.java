/*
 * Turns a fragment into a container for a stack of child fragments held in its child fragment
 * manager. Its content view is a bare FrameLayout carrying the child container id. showChild puts
 * children into it and names each back stack entry after the child's class. Screen name and
 * navigation id come from whichever child is in the container, and back presses pop the stack
 * while more than one child remains.
 */
package com.nortanix.sampleit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.outerwall.sampleit.R;
import com.nortanix.sampleit.activity.KnowsScreenName;

import java.util.List;

public abstract class BaseParentFragment extends BaseFragment implements ParentFragment {

  private FrameLayout childContainer;

  /**
   * Counts only the non-null entries, since the list may hold nulls; a null list counts as 0.
   */
  static int countFragments(List<? extends Fragment> fragments) {
    int count = 0;
    if (fragments != null) {
      for (int i = fragments.size() - 1; i >= 0; i--) {
        Fragment fragment = fragments.get(i);
        if (fragment != null) {
          count++;
        }
      }
    }
    return count;
  }

  @Override
  protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    childContainer = new FrameLayout(inflater.getContext());
    childContainer.setId(R.id.child_fragment_container);
    return childContainer;
  }

  @Override
  public String getScreenName(Context context) {
    final Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.child_fragment_container);
    String screenName = null;
    if (currentFragment instanceof KnowsScreenName) {
      screenName = ((KnowsScreenName) currentFragment).getScreenName(context);
    }
    return screenName;
  }

  @Override
  public void showChild(BaseChildFragment child, boolean addToBackStack) {
    FragmentManager fragmentManager = getChildFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    // With accessibility on, the new child replaces the current one and leaves a single child in
    // the container. Otherwise it is added over the previous child, which stays in the view
    // hierarchy beneath it.
    if (isAccessibilityEnabled()) {
      transaction.replace(R.id.child_fragment_container, child);
    } else {
      transaction.add(R.id.child_fragment_container, child);
    }
    if (addToBackStack) {
      // We add fragment class names as back stack entry names to be able to pop to
      // a given root fragment later
      transaction.addToBackStack(child.getClass().getName());
    }
    transaction.commit();
  }

  @Override
  public int getNavigationId() {
    final Fragment currentFragment =
        getChildFragmentManager().findFragmentById(R.id.child_fragment_container);

    int id = 0;
    if (currentFragment instanceof BaseFragment) {
      id = ((BaseFragment) currentFragment).getNavigationId();
    }

    return id;
  }

  public abstract void resetToRoot();

  @Override
  public boolean handleBackPressed() {
    FragmentManager fragmentManager = getChildFragmentManager();
    List<Fragment> fragments = fragmentManager.getFragments();

    // Example: the root plus one pushed child count as 2, so back pops the child; with only the
    // root left this returns false and the caller handles back.
    if (countFragments(fragments) > 1) {
      fragmentManager.popBackStack(); // go back
      return true; // we've handled the "back" press
    }

    return false; // pass through; we didn't handle this one
  }
}

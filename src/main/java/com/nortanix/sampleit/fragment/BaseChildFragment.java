package com.nortanix.sampleit.fragment;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.outerwall.sampleit.R;

public abstract class BaseChildFragment extends BaseFragment {

  private boolean shouldAnimate = true;

  /**
   * Requires this fragment to be nested inside a ParentFragment; with any other parent, or none,
   * the cast or the call fails.
   */
  public void showChild(BaseChildFragment child, boolean addToBackStack) {
    final ParentFragment parentFragment = (ParentFragment) getParentFragment();
    parentFragment.showChild(child, addToBackStack);
  }

  /**
   * By default all child fragments slide in when they are started.
   * Override this method to disable the animation
   *
   * @return true if this fragment should slide in, false otherwise
   */
  public boolean isAnimationEnabled() {
    return true;
  }

  @Override
  public void onStart() {
    super.onStart();
    // shouldAnimate limits the slide-in to the first start of this instance, so later starts show
    // no animation. It is also skipped while accessibility is active.
    if (isAnimationEnabled() && shouldAnimate && !isAccessibilityEnabled()) {
      final Animation slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
      getView().startAnimation(slideIn);
      shouldAnimate = false;
    }
  }
}

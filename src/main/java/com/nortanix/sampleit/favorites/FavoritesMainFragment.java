/*
 * Hosts the favorites tab as a parent fragment that shows a FavoritesFragment as its root child
 * the first time its view is created. resetToRoot pops every child entry above the
 * FavoritesFragment entry and keeps that entry, because flags 0 leave the named entry in place.
 */
package com.nortanix.sampleit.favorites;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.outerwall.sampleit.R;
import com.nortanix.sampleit.fragment.BaseParentFragment;
import com.nortanix.sampleit.fragment.ParentFragment;

import java.util.List;

public class FavoritesMainFragment extends BaseParentFragment implements ParentFragment {

  @Override
  public int getTitleResId() {
    return R.string.favorites;
  }

  @Override
  public void resetToRoot() {
    // Pops the child back stack back to the root favorites entry
    getChildFragmentManager().popBackStack(FavoritesFragment.class.getName(), 0);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    final List<Fragment> fragments = getChildFragmentManager().getFragments();
    // Children already exist when the view is recreated or state is restored, and adding the root
    // again would stack a second copy.
    if (fragments == null || fragments.size() == 0) {
      showChild(new FavoritesFragment(), true);
    }
  }
}

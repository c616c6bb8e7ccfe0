/*
 * Hosts the samples tab as a parent of child fragments. It starts with SamplesFragment when its
 * child manager holds none, and pops back to that entry on reset.
 */
package com.nortanix.sampleit.samples;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.nortanix.sampleit.fragment.BaseParentFragment;
import com.nortanix.sampleit.fragment.ParentFragment;

import java.util.List;

public class SamplesMainFragment extends BaseParentFragment implements ParentFragment {
    @Override
    public void resetToRoot() {
        final String tag = SamplesFragment.class.getName();

        // Flag 0 pops everything above the newest entry with this name and leaves that entry in
        // place. If no entry has the name, nothing is popped.
        getChildFragmentManager().popBackStack(tag, 0);
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List<Fragment> fragments = getChildFragmentManager().getFragments();
        // A null list and an empty list both count as no children. A recreated view that still has
        // children keeps them.
        if (fragments == null || fragments.size() == 0) {
            showChild(new SamplesFragment(), true);
        }
    }
}

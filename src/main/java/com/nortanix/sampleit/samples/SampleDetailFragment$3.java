package com.nortanix.sampleit.samples;

import android.view.View;

/**
 * Connects the pager adapter's media clicks to the fragment, dropping the view argument.
 */
class SampleDetailFragment$3 implements SampleDetailViewPagerAdapter$OnSampleMediaClickListener {
    final SampleDetailFragment fragment;

    SampleDetailFragment$3(SampleDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMediaClick(View view, String url, int type) {
        fragment.onMediaClick(url, type);
    }
}

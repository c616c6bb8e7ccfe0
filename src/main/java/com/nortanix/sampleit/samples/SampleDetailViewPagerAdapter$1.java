package com.nortanix.sampleit.samples;

import android.view.View;
import android.widget.ImageView;

import com.outerwall.sampleit.R;

/**
 * Shared click listener for all pages. The view must come from createView, because a missing
 * tag_type fails when unboxed.
 */
class SampleDetailViewPagerAdapter$1 implements View.OnClickListener {
    final SampleDetailViewPagerAdapter adapter;

    SampleDetailViewPagerAdapter$1(SampleDetailViewPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        String url = (String)view.getTag(R.id.tag_url);
        int type = ((Integer)view.getTag(R.id.tag_type)).intValue();
        // Both page kinds are ImageViews, since ImageButton extends ImageView, so this cast holds
        // for either.
        adapter.dispatchMediaClick((ImageView)view, url, type);
    }
}

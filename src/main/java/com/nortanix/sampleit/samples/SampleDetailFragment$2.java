package com.nortanix.sampleit.samples;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import com.outerwall.sampleit.R;

/**
 * Enlarges the set-kiosk button's touch area by installing a TouchDelegate on its parent.
 */
class SampleDetailFragment$2 implements Runnable {
    final SampleDetailFragment fragment;
    final Resources resources;
    final View view;

    SampleDetailFragment$2(SampleDetailFragment fragment, Resources resources, View view) {
        this.fragment = fragment;
        this.resources = resources;
        this.view = view;
    }

    // enlarges the touch area of the set-kiosk button through its parent
    @Override
    public void run() {
        int minHeight = resources.getDimensionPixelSize(R.dimen.button_min_height);
        Rect rect = new Rect();
        // The hit rect is in the parent's coordinates, which is what the TouchDelegate on that
        // parent expects.
        fragment.setKioskButton.getHitRect(rect);
        rect.bottom = Math.max(minHeight + rect.top, rect.bottom);
        view.setTouchDelegate(new TouchDelegate(rect, fragment.setKioskButton));
    }
}

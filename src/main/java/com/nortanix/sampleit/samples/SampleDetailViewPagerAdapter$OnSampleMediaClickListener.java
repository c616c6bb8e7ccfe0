package com.nortanix.sampleit.samples;

import android.view.View;

/**
 * Receives the tapped page, its media url, and its type, 1 for image or 2 for video.
 */
public abstract interface SampleDetailViewPagerAdapter$OnSampleMediaClickListener
{
  public abstract void onMediaClick(View view, String url, int type);
}

package com.nortanix.sampleit.samples;

import android.view.View;

/**
 * Click handler for the set-kiosk button; every click opens the map.
 */
final class SampleDetailFragment$$ViewInjector$1 implements View.OnClickListener {
  final SampleDetailFragment fragment;

  SampleDetailFragment$$ViewInjector$1(SampleDetailFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onClick(android.view.View view) {
    fragment.openMap();
  }
}

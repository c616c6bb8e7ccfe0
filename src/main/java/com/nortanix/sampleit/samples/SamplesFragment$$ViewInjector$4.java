package com.nortanix.sampleit.samples;

/**
 * Forwards a tap on the my-kiosk button to openMyKiosk, which may open the map.
 */
final class SamplesFragment$$ViewInjector$4 implements android.view.View.OnClickListener {
  SamplesFragment$$ViewInjector$4(com.nortanix.sampleit.samples.SamplesFragment parentFragment) {
    this.parentFragment = parentFragment;
  }

  final com.nortanix.sampleit.samples.SamplesFragment parentFragment;

  @Override
  public void onClick(android.view.View view) {
    parentFragment.openMyKiosk();
  }
}

package com.nortanix.sampleit.samples;

/**
 * Forwards a tap on the categories button to the fragment's openCategories.
 */
final class SamplesFragment$$ViewInjector$3 implements android.view.View.OnClickListener {
  SamplesFragment$$ViewInjector$3(com.nortanix.sampleit.samples.SamplesFragment parentFragment) {
    this.parentFragment = parentFragment;
  }

  final com.nortanix.sampleit.samples.SamplesFragment parentFragment;

  @Override
  public void onClick(android.view.View view) {
    parentFragment.openCategories();
  }
}

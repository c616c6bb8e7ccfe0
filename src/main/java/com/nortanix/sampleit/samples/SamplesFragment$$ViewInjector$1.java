package com.nortanix.sampleit.samples;

/**
 * Tapping the logo image opens the promo product, the same as the promo text.
 */
final class SamplesFragment$$ViewInjector$1 implements android.view.View.OnClickListener {
  SamplesFragment$$ViewInjector$1(com.nortanix.sampleit.samples.SamplesFragment parentFragment) {
    this.parentFragment = parentFragment;
  }

  final com.nortanix.sampleit.samples.SamplesFragment parentFragment;

  @Override
  public void onClick(android.view.View view) {
    parentFragment.openPromoProduct();
  }
}

package com.nortanix.sampleit.samples;

/**
 * Tapping the promo product text opens the promo product, the same as the logo.
 */
final class SamplesFragment$$ViewInjector$2 implements android.view.View.OnClickListener {
  SamplesFragment$$ViewInjector$2(com.nortanix.sampleit.samples.SamplesFragment parentFragment) {
    this.parentFragment = parentFragment;
  }

  final com.nortanix.sampleit.samples.SamplesFragment parentFragment;

  @Override
  public void onClick(android.view.View view) {
    parentFragment.openPromoProduct();
  }
}

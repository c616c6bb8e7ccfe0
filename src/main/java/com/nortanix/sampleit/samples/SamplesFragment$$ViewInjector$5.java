package com.nortanix.sampleit.samples;

/**
 * Forwards a tap on the privacy link, passing the tapped view to showPrivacyPolicy.
 */
final class SamplesFragment$$ViewInjector$5 implements android.view.View.OnClickListener {
  SamplesFragment$$ViewInjector$5(com.nortanix.sampleit.samples.SamplesFragment parentFragment) {
    this.parentFragment = parentFragment;
  }

  final com.nortanix.sampleit.samples.SamplesFragment parentFragment;

  @Override
  public void onClick(android.view.View view) {
    parentFragment.showPrivacyPolicy(view);
  }
}

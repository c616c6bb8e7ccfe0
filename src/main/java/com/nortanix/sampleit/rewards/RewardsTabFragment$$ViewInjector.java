/*
 * inject finds the tab host in source by id and casts it; findRequiredView fails, naming mTabHost,
 * when the id is absent, and reset nulls the field.
 */
package com.nortanix.sampleit.rewards;

import android.support.v4.app.FragmentTabHost;

import butterknife.ButterKnife.Finder;

import com.outerwall.sampleit.R;

public class RewardsTabFragment$$ViewInjector {
  /**
   * Fills the tab host field from the fragment_rewards layout.
   */
  public static void inject(Finder finder, final RewardsTabFragment target, Object source) {
    target.mTabHost = (FragmentTabHost) finder.findRequiredView(source, R.id.fragment_tab_host, "field 'mTabHost'");
  }

  public static void reset(RewardsTabFragment target) {
    target.mTabHost = null;
  }
}

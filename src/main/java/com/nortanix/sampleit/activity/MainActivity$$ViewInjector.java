/*
 * Binds MainActivity's four view fields through a Butter Knife Finder and clears them again.
 * inject looks up each view by id in the source and casts it; findRequiredView fails rather than
 * returning null when the id is absent. reset sets the same fields back to null so the views can
 * be released.
 */
package com.nortanix.sampleit.activity;

import android.support.v4.app.FragmentTabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.outerwall.sampleit.R;

public class MainActivity$$ViewInjector {
  /**
   * Each lookup is cast to the field's type, so a layout that uses a different view class for one
   * of these ids fails here with ClassCastException.
   */
  public static void inject(Finder finder, final com.nortanix.sampleit.activity.MainActivity target, Object source) {
    target.tabHost = (FragmentTabHost) finder.findRequiredView(source, R.id.fragment_tab_host, "field 'mTabHost'");
    target.tabWidget = (TabWidget) finder.findRequiredView(source, android.R.id.tabs, "field 'mTabWidget'");
    target.highlighter = finder.findRequiredView(source, R.id.highlighter, "field 'mHighlighter'");
    target.errorMessage = (TextView) finder.findRequiredView(source, R.id.err_message, "field 'mErrorMessage'");
  }

  public static void reset(com.nortanix.sampleit.activity.MainActivity target) {
    target.tabHost = null;
    target.tabWidget = null;
    target.highlighter = null;
    target.errorMessage = null;
  }
}

/*
 * Binds the three views that SpinnerFragment uses from an inflated layout, and clears them again;
 * each lookup fails if its view is absent.
 */
package com.nortanix.sampleit.fragment;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.outerwall.sampleit.R;
import com.nortanix.sampleit.widget.RouletteView;

public class SpinnerFragment$$ViewInjector
{
  /**
   * Each cast assumes the view under that id has the matching widget type.
   */
  public static void inject(ButterKnife.Finder finder, SpinnerFragment target, Object source)
  {
    target.roulette = (RouletteView)finder.findRequiredView(source, R.id.roulette, "field 'mRouletteView'");
    target.spinnerDetail = (TextView)finder.findRequiredView(source, R.id.spinner_detail, "field 'mSpinnerDetail'");
    target.spinnerWheelText = (TextView)finder.findRequiredView(source, R.id.spinner_wheel_text, "field 'mSpinnerWheelText'");
  }

  /**
   * Drops the view references so they do not outlive the layout.
   */
  public static void reset(SpinnerFragment target)
  {
    target.roulette = null;
    target.spinnerDetail = null;
    target.spinnerWheelText = null;
  }
}

/*
 * Binds SIDialogFragment's three view fields from an inflated dialog view and wires the action
 * button's clicks to onButtonClick; reset sets those fields back to null. Each lookup is required,
 * so a missing view id fails during inject.
 */
package com.nortanix.sampleit.fragment;

import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.outerwall.sampleit.R;

public class SIDialogFragment$$ViewInjector {

  public static void inject(ButterKnife.Finder finder, final SIDialogFragment target, Object source) {
    target.viewStub = (ViewStub) finder.findRequiredView(source, R.id.view_stub, "field 'mViewStub'");
    target.dialogTitle = (TextView) finder.findRequiredView(source, R.id.dialog_title, "field 'mDialogTitle'");
    View view;
    view = finder.findRequiredView(source, android.R.id.button1, "field 'mButton' and method 'onButtonClick'");
    target.actionButton = (Button) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        target.onButtonClick(view);
      }
    });
  }

  public static void reset(SIDialogFragment target) {
    target.viewStub = null;
    target.dialogTitle = null;
    target.actionButton = null;
  }
}

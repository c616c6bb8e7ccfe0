/*
 * Binds SamplesRow's title and content views by id from the given source, and reset clears both
 * fields.
 */
package com.nortanix.sampleit.widget;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.outerwall.sampleit.R;

public class SamplesRow$$ViewInjector {

	public static void inject(Finder finder, SamplesRow target, Object source) {
		target.title = (TextView) finder.findRequiredView(source, R.id.title, "field 'mTitle'");
		target.content = (LinearLayout) finder.findRequiredView(source, R.id.content, "field 'mContent'");
	}

	public static void reset(SamplesRow target) {
		target.title = null;
		target.content = null;
	}
}

/*
 * Fills SampleTile's six view fields by looking up their ids in the given source, and reset nulls
 * the same six fields again.
 */
package com.nortanix.sampleit.widget;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.android.volley.toolbox.CustomNetworkImageView;
import com.outerwall.sampleit.R;

/**
 * This class acts as a Butterknife ViewInjector for SampleTile, and is usually called by the ButterKnife class via reflection.
 */
public class SampleTile$$ViewInjector {

	public static void inject(Finder finder, SampleTile target, Object source) {
		// findRequiredView fails when the id is absent, and the quoted text names the field in
		// that error; each cast must match the view type in the layout.
		target.icon = (CustomNetworkImageView) finder.findRequiredView(source, R.id.sample_icon, "field 'mImageView'");
		target.bullet = finder.findRequiredView(source, R.id.bullet, "field 'mBullet'");
		target.row1 = (TextView) finder.findRequiredView(source, R.id.sample_row1, "field 'mRow1'");
		target.row2 = (TextView) finder.findRequiredView(source, R.id.sample_row2, "field 'mRow2'");
		target.price = (TextView) finder.findRequiredView(source, R.id.sample_price, "field 'mPrice'");
		target.checkMark = (ImageView) finder.findRequiredView(source, R.id.sample_check_mark, "field 'mSampleCheckMark'");
	}

	public static void reset(SampleTile target) {
		target.icon = null;
		target.bullet = null;
		target.row1 = null;
		target.row2 = null;
		target.price = null;
		target.checkMark = null;
	}
}

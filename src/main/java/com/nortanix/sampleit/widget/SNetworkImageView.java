/*
 * Shows a network image over a placeholder drawable and cross-fades from the placeholder to the
 * bitmap once it arrives. Each constructor either receives a placeholder or builds one from a
 * loading icon on a gray background. init then registers a marker default-image id and reads the
 * fade duration. setImageResource turns that marker into the placeholder, and setImageBitmap fades
 * only when the placeholder is the drawable currently shown.
 */
package com.nortanix.sampleit.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.CustomNetworkImageView;
import com.outerwall.sampleit.R;
import com.nortanix.sampleit.drawable.IconBackgroundDrawable;

public class SNetworkImageView extends CustomNetworkImageView {

	private int transitionTime;

	private Resources resources;

	private int loadingIconResId = R.drawable.product_list_loading_icon;

	private Drawable placeholder;

	public SNetworkImageView(final Context context) {
		// Delegates to the icon-id constructor, so this placeholder gets the loading_gray
		// background rather than the light_gray one built in init.
		this(context, R.drawable.product_list_loading_icon);
	}

	public SNetworkImageView(final Context context, Drawable placeHolder) {
		super(context);
		// A null drawable here leaves the field null, so init builds the default light_gray
		// placeholder in its place (except in edit mode).
		this.placeholder = placeHolder;
		init(null);
	}

	public SNetworkImageView(final Context context, final int loadingIconId) {
		super(context);
		this.loadingIconResId = loadingIconId;

		Resources res = getResources();

		// The placeholder is set before init runs, so init's null check keeps it.
		this.placeholder = new IconBackgroundDrawable(res.getColor(R.color.loading_gray),
				res.getDrawable(loadingIconResId));

		init(null);
	}

	public SNetworkImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public SNetworkImageView(final Context context, final AttributeSet attrs,
							 final int defaultStyle) {
		super(context, attrs, defaultStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		// marker resource id that stands for the placeholder drawable
		setDefaultImageResId(4090);

		resources = getResources();

		// Duration in milliseconds, passed to startTransition when a bitmap replaces the
		// placeholder.
		transitionTime = resources.getInteger(R.integer.product_image_loaded_transition_time);

		if (this.placeholder == null && !isInEditMode()) {
			this.placeholder = new IconBackgroundDrawable(resources.getColor(R.color.light_gray),
					resources.getDrawable(loadingIconResId));
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// This compares object identity, so only a bitmap that replaces the placeholder is faded
		// in; a bitmap that replaces another bitmap is set at once.
		if (getDrawable() == this.placeholder) {
			TransitionDrawable transition = new TransitionDrawable(new Drawable[]
					{this.placeholder, new IconBackgroundDrawable(resources.getColor(R.color.white),
							new BitmapDrawable(resources, bm), true)});
			super.setImageDrawable(transition);
			transition.startTransition(transitionTime);
		} else {
			super.setImageBitmap(bm);
		}
	}

	@Override
	public void setImageResource(int resId) {
		// The value matches the one registered in init; it is swapped for the placeholder drawable
		// and never looked up as a resource.
		if (resId == 4090) {
			setImageDrawable(this.placeholder);
		} else {
			super.setImageResource(resId);
		}
	}
}

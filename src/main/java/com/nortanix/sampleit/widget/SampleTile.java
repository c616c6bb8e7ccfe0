package com.nortanix.sampleit.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.toolbox.CustomNetworkImageView;
import com.android.volley.toolbox.ImageLoader;
import com.outerwall.sampleit.R;
import com.parse.ParseFile;
import com.nortanix.sampleit.model.Product;

/**
 * Shows one product as a tile with image, name, brand and price, and acts either as a click target
 * or as a checkable item. init inflates the layout, binds the view fields, applies the imageHeight
 * attribute and installs its own click listener. Each click goes through handleClick, which calls
 * the outside listener in normal mode and calls toggle in checkable mode. toggle is the single
 * path that changes the checked state, updates the check mark and notifies the selection listener.
 * setImageLoader must be called before setProduct.
 */
public class SampleTile extends RelativeLayout implements Checkable {

	/** The image loader to fetch the actual images for the tile */
	private ImageLoader imageLoader;

	/**
	 * Package-private so the injector can assign it; the view fields stay null until
	 * ButterKnife.inject runs in init.
	 */
	CustomNetworkImageView icon;

	View bullet;

	TextView row1;

	TextView row2;

	TextView price;

	ImageView checkMark;

	private Product product;

	private boolean checkableMode;

	private boolean checked;

	private View.OnClickListener clickListener;

	private OnSelectionChangedListener selectionListener;

	/**
	 * Registered on the base class in init, so the setOnClickListener override below never
	 * replaces it.
	 */
	private View.OnClickListener internalClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			handleClick();
		}
	};

	public SampleTile(Context context) {
		super(context);
		init(null);
	}

	public SampleTile(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public SampleTile(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SampleTile(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(attrs);
	}

	public void setExtrasVisible(boolean bullet, boolean price){
		setBulletVisible(bullet);
		setPriceVisible(price);
	}

	public Product getProduct() {
		return product;
	}

	private void init(AttributeSet attrs) {

		View.inflate(getContext(), R.layout.sample_tile, this);

		// Must run after the inflate so that icon is bound before the attribute loop resizes it.
		ButterKnife.inject(this);

		TypedArray a = getContext().obtainStyledAttributes(attrs, com.nortanix.sampleit.R.styleable.SampleTile);
		int indexCount = a.getIndexCount();

		for (int i=0; i<indexCount; i++) {
			int attr = a.getIndex(i);
			switch (attr) {
				// image height attribute
				case com.nortanix.sampleit.R.styleable.SampleTile_imageHeight:
					// Integer.MIN_VALUE is a sentinel for an unresolved value, which leaves the
					// layout's own image height in place.
					int sz = a.getDimensionPixelSize(attr, Integer.MIN_VALUE);
					if (sz != Integer.MIN_VALUE) {
						icon.getLayoutParams().height = sz;
						icon.requestLayout();
					}
					break;
			}
		}

		a.recycle();
		// Calls super, since this class's own setOnClickListener only stores the listener.
		super.setOnClickListener(internalClickListener);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	public void setBulletVisible(boolean visible){
		bullet.setVisibility(visible? VISIBLE : INVISIBLE);
	}

	public void setCheckableMode(boolean checkableMode) {
		// Setting the same mode again does nothing, so the check mark keeps whatever visibility
		// the layout gave it until the mode first changes.
		if (checkableMode != this.checkableMode) {
			this.checkableMode = checkableMode;

			checkMark.setVisibility(this.checkableMode ? VISIBLE : INVISIBLE);
		}
	}

	@Override
	public void setChecked(boolean checked) {
		// Goes through toggle so the selection listener fires only on a real change; calling it
		// with the current state does nothing.
		if (this.checked != checked) {
			toggle();
		}
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// The stored listener receives clicks only while checkable mode is off.
		clickListener = l;
	}

	public void setOnSelectionChangedListener(OnSelectionChangedListener l) {
		selectionListener = l;
	}

	/**
	 * Shows or hides the price.
	 *
	 * @param visible - true to show the price
	 */
	public void setPriceVisible(boolean visible){
		price.setVisibility( visible? View.VISIBLE: View.GONE);
	}

	public void setProduct(Product product) {

		// The product is stored before the loader check, so a call that throws still replaces it;
		// a null product is stored but leaves the views showing the previous one.
		this.product = product;

		if (imageLoader == null) {
			throw new IllegalStateException("ImageLoader is not set!");
		}

		if (product != null) {
			bind(product, imageLoader);
		}
	}

	public void setTextSize(float sz){
		row1.setTextSize(TypedValue.COMPLEX_UNIT_PX, sz);
		row2.setTextSize(TypedValue.COMPLEX_UNIT_PX, sz);
	}

	@Override
	public void toggle() {

		// Notifies on every call, including calls made by setChecked and by clicks in checkable
		// mode.
		checked = !checked;

		checkMark.setSelected(checked);

		if (selectionListener != null) {
			selectionListener.onSelectionChanged(this, checked);
		}
	}

	protected void bind(Product product, ImageLoader imageLoader) {

		ParseFile parseFile = product.getImage();
		// A product without an image passes a null URL on to the image view.
		icon.setImageUrl(parseFile == null? null : parseFile.getUrl(), imageLoader);

		row1.setText(product.getProductName());

		row2.setText(product.getBrandName());

		price.setText(product.getPrice());
	}

	protected void handleClick() {
		if (! checkableMode) {
			if (clickListener != null) {
				clickListener.onClick(this);
			}
		} else {
			toggle();
		}
	}

	public interface OnSampleTileClickListener {
		void onTileClicked(SampleTile tile);
	}

	public interface OnSampleTileLongClickListener {
		boolean onTileLongClicked(SampleTile tile);
	}

	public interface OnSelectionChangedListener {
		void onSelectionChanged(SampleTile tile, boolean selected);
	}
}

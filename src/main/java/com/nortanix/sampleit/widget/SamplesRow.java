package com.nortanix.sampleit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.toolbox.ImageLoader;
import com.outerwall.sampleit.R;
import com.nortanix.sampleit.model.Configuration;
import com.nortanix.sampleit.model.Editorial;
import com.nortanix.sampleit.model.Product;

/**
 * Shows an editorial's title and one SampleTile per product, and forwards tile clicks to one
 * row-level listener. setEditorial stores the editorial and calls populateTiles, which clears the
 * content layout and adds a fixed-width tile for each product. The row remembers the price flag so
 * tiles built later take it on. It also loops over the existing tiles to change bullets and
 * prices.
 */
public class SamplesRow extends LinearLayout {

	TextView title;

	LinearLayout content;

	private Editorial editorial;

	private SampleTile.OnSampleTileClickListener tileClickListener;

	private boolean priceVisible;

	/**
	 * The cast holds because this handler is registered only on tiles created in buildTile.
	 */
	private View.OnClickListener tileClickHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dispatchTileClick((SampleTile)v);
		}
	};

	public SamplesRow(Context context) {
		super(context);
		init(null);
	}

	public SamplesRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs){
		inflate(getContext(), R.layout.sample_row, this);
		ButterKnife.inject(this);
	}

	SampleTile createTile(Context context){
		return new SampleTile(context);
	}

	protected SampleTile buildTile(Context context, Product product, ImageLoader loader){

		SampleTile tile = createTile(context);

		// The loader must be set before setProduct, which throws when no loader is present.
		tile.setImageLoader(loader);
		tile.setProduct(product);
		// Bullets start hidden here; setBulletVisibility turns them on afterwards per product.
		tile.setExtrasVisible(false, priceVisible);
		tile.setOnClickListener(tileClickHandler);

		// The pixel size goes to SampleTile.setTextSize, which applies it in COMPLEX_UNIT_PX, so
		// it is not scaled a second time.
		tile.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_small));

		return tile;
	}

	public Editorial getEditorial() {
		return editorial;
	}

	public void setBulletVisibility(Configuration configuration){

		int sz = content.getChildCount();

		for(int i=0; i<sz; ++i){

			SampleTile tile = (SampleTile)content.getChildAt(i);

			// A null configuration hides every bullet; otherwise a tile shows one only when its
			// product's object id is listed.
			boolean visible = configuration != null && configuration.containsProductId(tile.getProduct().getObjectId());
			tile.setBulletVisible(visible);
		}
	}

	public void setEditorial(Editorial editorial, ImageLoader loader) {
		this.editorial = editorial;
		populateTiles(editorial, loader);
	}

	public void setOnSampleTileClickListener(SampleTile.OnSampleTileClickListener tileClickListener) {
		this.tileClickListener = tileClickListener;
	}

	/**
	 * Shows or hides the price on every tile of the row.
	 *
	 * @param visible - true to show the price
	 */
	public void setPriceVisibility(boolean visible){

		// Stored so that tiles built by a later populateTiles get the same setting.
		priceVisible = visible;

		int sz = content.getChildCount();
		for(int i=0; i<sz; ++i){
			((SampleTile)content.getChildAt(i)).setPriceVisible(visible);
		}
	}

	protected void dispatchTileClick(SampleTile tile){
		if(tileClickListener != null){
			tileClickListener.onTileClicked(tile);
		}
	}

	protected void populateTiles(Editorial editorial, ImageLoader loader) {
		title.setText(editorial.getTitle());

		Context context = getContext();

		// Clearing first means a repeated setEditorial replaces the tiles instead of adding to
		// them.
		content.removeAllViews();

		int width = getResources().getDimensionPixelSize(R.dimen.sample_mini_width);

		for (Product product : editorial.getProducts()) {

			SampleTile tile = buildTile(context, product, loader);
			content.addView(tile);
			// Set after addView because a view created in code gets its layout params only when it
			// is added to a parent.
			tile.getLayoutParams().width = width;
		}
	}
}

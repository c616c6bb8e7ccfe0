/*
 * Lays out a product list as rows of two tiles for an adapter-backed list. Row p shows products 2p
 * and 2p+1, and the row count held in count is recomputed by setProducts and removeProduct
 * whenever the list changes. getView reuses each row's two SampleTile views through a Tag stored
 * on the row. It sets each tile's product and kiosk extras from the current Configuration, and
 * hides the right tile for an odd last product. Tile clicks pass through one shared listener to
 * the OnSampleTileClickListener, if set.
 */
package com.nortanix.sampleit.samples;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.outerwall.sampleit.R;
import com.nortanix.sampleit.model.Configuration;
import com.nortanix.sampleit.model.Product;
import com.nortanix.sampleit.widget.SampleTile;
import com.nortanix.sampleit.widget.SampleTile.OnSampleTileClickListener;

import java.util.Collection;
import java.util.List;

public class Samples2ColumnAdapter extends BaseAdapter {

    private final ImageLoader imageLoader;
    private final Context context;
    // number of rows, two products per row
    private int count;
    private List<Product> products;
    private Configuration configuration;
    private OnSampleTileClickListener tileClickListener;
    
    private View.OnClickListener clickListener = new TileClickListener(this);

    public Samples2ColumnAdapter(Context context, List<Product> products, ImageLoader imageLoader, Configuration configuration) {
        this.context = context;
        this.products = products;
        this.imageLoader = imageLoader;
        this.configuration = configuration;
        // setProducts sets count; without it the adapter would report zero rows.
        setProducts(products);
    }

    private void updateCount(List<Product> products) {
        int size = null == products ? 0 : products.size();
        // This rounds up: 5 products give 2 + 1 = 3 rows, 4 give 2, and a null list gives 0.
        count = size / 2 + size % 2;
    }

    protected View createRowView(Context context) {
        return View.inflate(context, R.layout.sample_2tiles, null);
    }

    public Product getProduct(int position) {
        // A row's item is its left product only.
        return getLeftProduct(position);
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
        notifyDataSetChanged();
    }

    protected void removeProduct(Product product, boolean notify) {
        // The product is removed from the same list object the adapter was given, so the caller's
        // list changes too. A product not in the list leaves it as it is.
        products.remove(product);
        updateCount(products);
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void setTileClickListener(OnSampleTileClickListener tileClickListener) {
        this.tileClickListener = tileClickListener;
    }
    
    protected void dispatchTileClick(SampleTile sampleTile) {
        if (tileClickListener != null) {
            tileClickListener.onTileClicked(sampleTile);
        }
    }
    
    /**
     * Removals skip notification one by one and notify once at the end.
     */
    public void removeProducts(Collection<Product> deleted) {
        for (Product product : deleted) {
            removeProduct(product, false);
        }
        notifyDataSetChanged();
    }

    public void setProducts(List<Product> products) {
        this.products = products;
        updateCount(products);
        notifyDataSetChanged();
    }

    protected boolean isOnKiosk(Configuration configuration, Product product) {
        // A null product, such as an empty right slot, or a null configuration yields false.
        return null == product || null == configuration ? false : configuration.containsProductId(product.getObjectId());
    }
    
    public Product getLeftProduct(int position) {
        return products.get(position * 2);
    }

    public Product getRightProduct(int position) {
        final int index = position * 2 + 1;
        // An index past the end gives null. With 5 products, row 2 has left index 4 and right
        // index 5, so its right product is null.
        return index < products.size() ? products.get(index) : null;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return getProduct(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        Tag tag; 
        // A new row looks up its tiles once and gives them the loader and the shared listener. A
        // recycled row gets them back from its R.id.tag tag.
        if (null == view) {
            view = createRowView(context);
            tag = new Tag();
            view.setTag(R.id.tag, tag);
            tag.left = (SampleTile) view.findViewById(R.id.tile_left);
            tag.right = (SampleTile) view.findViewById(R.id.tile_right);
            tag.left.setImageLoader(imageLoader);
            tag.left.setOnClickListener(clickListener);
            tag.right.setImageLoader(imageLoader);
            tag.right.setOnClickListener(clickListener);
        } else {
            tag = (Tag) view.getTag(R.id.tag);
        }

        Product leftProduct = getLeftProduct(position);
        Product rightProduct = getRightProduct(position);

        tag.left.setProduct(leftProduct);
        tag.left.setExtrasVisible(isOnKiosk(configuration, leftProduct), true);
        tag.right.setProduct(rightProduct);
        tag.right.setExtrasVisible(isOnKiosk(configuration, rightProduct), true);
        // INVISIBLE rather than GONE keeps the right tile's space in the row.
        tag.right.setVisibility(null == rightProduct ? View.INVISIBLE : View.VISIBLE);

        return view;
    }

    private static class TileClickListener implements View.OnClickListener {
        final Samples2ColumnAdapter adapter;

        TileClickListener(Samples2ColumnAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View view) {
            // The cast holds because this listener is attached only to the SampleTile tiles in
            // getView.
            adapter.dispatchTileClick((SampleTile)view);
        }
    }

    protected static class Tag {
        public SampleTile left;
        public SampleTile right;

        protected Tag() {
        }
    }
}

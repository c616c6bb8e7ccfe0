/*
 * Extends the two-column sample adapter with multi-select for editing favorites. Each row's left
 * and right SampleTile report check changes to selectionListener, which keeps selectedProducts
 * keyed by object id. getView re-applies those checks and the edit mode to recycled rows, so the
 * selection survives scrolling. Leaving edit mode clears the selection, and removing a product
 * also drops it from the selection.
 */
package com.nortanix.sampleit.favorites;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.outerwall.sampleit.R;
import com.nortanix.sampleit.model.Configuration;
import com.nortanix.sampleit.model.Product;
import com.nortanix.sampleit.samples.Samples2ColumnAdapter;
import com.nortanix.sampleit.widget.SampleTile;
import com.nortanix.sampleit.widget.SampleTile.OnSampleTileLongClickListener;
import com.nortanix.sampleit.widget.SampleTile.OnSelectionChangedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavoritesAdapter extends Samples2ColumnAdapter {

    /**
     * Set by the fragment; while it is null, long clicks return false and are not consumed.
     */
    OnSampleTileLongClickListener onTileLongClickListener;

    private boolean editMode;

    private View.OnLongClickListener longClickListener =
            new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    if (onTileLongClickListener != null) {
                        return onTileLongClickListener.onTileLongClicked((SampleTile) view);
                    }
                    return false;
                }
            };

    /**
     * Keyed by objectId, so selecting the same product twice keeps only one entry.
     */
    HashMap<String, Product> selectedProducts = new HashMap<>();

    private OnSelectionChangedListener selectionListener = new OnSelectionChangedListener() {
        @Override
        public void onSelectionChanged(SampleTile sampleTile, boolean selected) {
            Product product = sampleTile.getProduct();
            // A tile without a product leaves the selection unchanged.
            if (product != null) {
                String id = product.getObjectId();
                if (selected) {
                    selectedProducts.put(id, product);
                } else {
                    selectedProducts.remove(id);
                }
            }
        }
    };

    public FavoritesAdapter(Context context, List<Product> products, ImageLoader imageLoader, Configuration config) {
        super(context, products, imageLoader, config);
    }

    @Override
    protected View createRowView(Context context) {
        // Each row holds two tiles, and both get the same listeners, so selection behaves the same
        // in either column.
        View view = super.createRowView(context);
        SampleTile tile = (SampleTile) view.findViewById(R.id.tile_left);
        tile.setOnSelectionChangedListener(selectionListener);
        tile.setOnLongClickListener(longClickListener);
        tile = (SampleTile) view.findViewById(R.id.tile_right);
        tile.setOnSelectionChangedListener(selectionListener);
        tile.setOnLongClickListener(longClickListener);
        return view;
    }

    public List<Product> getSelectedProducts() {
        // Returns a copy, so callers can keep it while the selection changes; its order comes from
        // the HashMap and is not defined.
        return new ArrayList<>(selectedProducts.values());
    }

    @Override
    protected void removeProduct(Product product, boolean fireData) {
        super.removeProduct(product, fireData);
        if (product != null) {
            selectedProducts.remove(product.getObjectId());
        }
    }

    public void setOnTileLongClickListener(OnSampleTileLongClickListener listener) {
        onTileLongClickListener = listener;
    }

    void setEditMode(boolean edit) {
        editMode = edit;

        if (!editMode) {
            clearSelection();
        }
    }

    void clearSelection() {
        selectedProducts.clear();
        // Rebinds the rows so their check marks match the now-empty selection.
        notifyDataSetChanged();
    }

    public void removeSelected() {
        // A copy: removeProduct drops each product from the map as it goes.
        removeProducts(new ArrayList<>(selectedProducts.values()));
        // Guarantees the selection is empty afterwards, whatever removeProducts did.
        selectedProducts.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // The row's tiles come from the tag the superclass attaches to each row view.
        Tag tag = (Tag) view.getTag(R.id.tag);

        Product leftProduct = getLeftProduct(position);
        // Check state is taken from the map, because a recycled tile may still show another
        // product's state. Only the right product can be null.
        tag.left.setChecked(selectedProducts.containsKey(leftProduct.getObjectId()));

        Product rightProduct = getRightProduct(position);
        if (rightProduct != null) {
            tag.right.setChecked(selectedProducts.containsKey(rightProduct.getObjectId()));
        }
        // Both tiles get the mode, even when the right one has no product.
        tag.left.setCheckableMode(editMode);
        tag.right.setCheckableMode(editMode);

        return view;
    }
}

/*
 * A ListView that accepts only a FavoritesAdapter and tracks an edit mode. Mode changes go both to
 * the adapter, which applies them to rows bound later in getView, and directly to the rows already
 * on screen. getSelectedItems reads the selection from the adapter.
 */
package com.nortanix.sampleit.favorites;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nortanix.sampleit.model.Product;
import com.nortanix.sampleit.widget.SampleTile;

import java.util.List;

public class FavoritesListView extends ListView {

    private boolean editMode;

    public FavoritesListView(Context context) {
        super(context);
    }

    public FavoritesListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoritesListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FavoritesListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void updateEditMode(boolean editMode) {

        final FavoritesAdapter adapter = (FavoritesAdapter) getAdapter();
        if (adapter != null) {
            adapter.setEditMode(editMode);
        }

        // Only the attached rows are touched; rows scrolled in later get their state from
        // FavoritesAdapter.getView. Each row's first two children are its left and right tiles.
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            ViewGroup viewGroup = (ViewGroup) getChildAt(i);
            SampleTile leftTile = (SampleTile) viewGroup.getChildAt(0);
            SampleTile rightTile = (SampleTile) viewGroup.getChildAt(1);
            leftTile.setCheckableMode(editMode);
            // Visible checks are cleared on every call, whether entering or leaving edit mode; the
            // adapter's selection map is cleared only when leaving.
            leftTile.setChecked(false);
            rightTile.setCheckableMode(editMode);
            rightTile.setChecked(false);
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    public List<Product> getSelectedItems() {
        FavoritesAdapter adapter = (FavoritesAdapter) getAdapter();
        // Returns null when no adapter is set; deleteSelected checks for that.
        return adapter != null ? adapter.getSelectedProducts() : null;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // isInEditMode is View's layout-editor preview check, unrelated to the editMode field; in
        // the preview, and for null, any adapter is accepted.
        if (adapter != null && !(adapter instanceof FavoritesAdapter) && !isInEditMode()) {
            throw new IllegalArgumentException("Only FavoriteAdapter is allowed");
        }
        super.setAdapter(adapter);
    }

    public void setEditMode(boolean edit) {
        // Nothing is skipped when the mode is unchanged, so visible checks are cleared again on
        // each call.
        editMode = edit;
        updateEditMode(editMode);
    }
}

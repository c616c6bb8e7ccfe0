/*
 * Shows the user's favorite samples, stored as object ids in preferences, as a two-column list
 * with an edit mode for deleting several at once. loadFavorites reads the ids and fetches the
 * matching Product objects with a Parse query, then hands them to updateAdapter, which creates the
 * adapter on first use. actionFlags, returned from getNavigationId, tells the main activity which
 * action-bar buttons to show. It is EDIT when the list has items and CANCEL plus DELETE while
 * editing. A SetFavoriteItem event reloads the list, and a ConfigLoadedEvent passes the new
 * configuration to the adapter.
 */
package com.nortanix.sampleit.favorites;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.outerwall.sampleit.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.nortanix.sampleit.SampleItApp;
import com.nortanix.sampleit.activity.MainActivity;
import com.nortanix.sampleit.activity.MainActivity.ABFlags;
import com.nortanix.sampleit.event.ConfigLoadedEvent;
import com.nortanix.sampleit.event.SetFavoriteItem;
import com.nortanix.sampleit.fragment.BaseChildFragment;
import com.nortanix.sampleit.model.Configuration;
import com.nortanix.sampleit.model.Product;
import com.nortanix.sampleit.samples.SampleDetailFragment;
import com.nortanix.sampleit.util.CharSeqUtils;
import com.nortanix.sampleit.util.MyVolley;
import com.nortanix.sampleit.util.SampleItPreferences;
import com.nortanix.sampleit.widget.SampleTile;
import com.nortanix.sampleit.widget.SampleTile.OnSampleTileClickListener;
import com.nortanix.sampleit.widget.SampleTile.OnSampleTileLongClickListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class FavoritesFragment extends BaseChildFragment {

    private FavoritesAdapter adapter;

    /**
     * Stays NOTHING until a load shows whether there is anything to edit.
     */
    private int actionFlags = ABFlags.NOTHING;

    private OnSampleTileClickListener tileClickListener = new OnSampleTileClickListener() {

        @Override
        public void onTileClicked(SampleTile view) {
            showDetail(view.getProduct());
        }
    };

    private OnSampleTileLongClickListener tileLongClickListener = new OnSampleTileLongClickListener() {
        @Override
        public boolean onTileLongClicked(SampleTile view) {
            return onTileLongPress(view);
        }
    };

    @Override
    public int getTitleResId() {
        return R.string.favorites;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, null);
        ButterKnife.inject(this, view);

        // The empty view is shown in place of the list whenever the adapter has no rows.
        mListView.setEmptyView(mNoDataView);
        mNoFavoritesDetail.setText(CharSeqUtils.buildNoFavsMessage(view.getContext()));
        return view;
    }

    FavoritesAdapter createAdapter(List<Product> list) {
        Activity activity = getActivity();
        // The configuration is read from the application object.
        Configuration config = ((SampleItApp) activity.getApplication()).getConfiguration();
        FavoritesAdapter adapter = new FavoritesAdapter(activity, list, MyVolley.getImageLoader(), config);
        adapter.setTileClickListener(tileClickListener);
        adapter.setOnTileLongClickListener(tileLongClickListener);
        return adapter;
    }

    protected void setActionFlags(int flags) {
        actionFlags = flags;
        // The action bar reads the new flags back through getNavigationId when it refreshes.
        getMainActivity().refreshActionBar();
    }

    public void showDetail(Product product) {
        showChild(SampleDetailFragment.newInstanceForProduct(product), true);
    }

    protected void loadFavoritesById(Collection<String> ids, final boolean updateActionFlags) {
        ParseQuery query = ParseQuery.getQuery(Product.class);
        // Fetches only the products whose objectId is in the stored set.
        query.whereContainedIn("objectId", ids);
        findObjects(query, new FindCallback<Product>() {
            @Override
            public void done(List<Product> list, ParseException e) {
                // The result is passed on whether or not e is set; a null list leads updateAdapter
                // to pick NOTHING for the flags.
                updateAdapter(list, updateActionFlags);
            }
        });
    }

    protected void updateAdapter(List<Product> list, boolean updateActionFlags) {

        // The first call builds the adapter and attaches it to the list; later calls only swap the
        // products.
        if (adapter != null) {
            adapter.setProducts(list);
        } else {
            adapter = createAdapter(list);
            mListView.setAdapter(adapter);
        }

        // The flags follow whether the list is empty: 3 products give EDIT, while 0 or null gives
        // NOTHING.
        if (updateActionFlags) {
            int flags = ABFlags.NOTHING;
            if (list != null && list.size() != 0) {
                flags = ABFlags.EDIT;
            }
            setActionFlags(flags);
        }
    }

    protected void loadFavorites(boolean updateActionFlags) {

        SampleItPreferences prefs = getPreferences();
        Set<String> ids = prefs.getFavoriteSamples();
        // An empty or missing set skips the query and shows the empty view straight away.
        if (ids == null || ids.size() == 0) {
            updateAdapter(new ArrayList<Product>(), updateActionFlags);
        } else {
            loadFavoritesById(ids, updateActionFlags);
        }
    }

    @Override
    public boolean dispatchChildClick(View v, int id) {
        boolean handled = super.dispatchChildClick(v, id);

        switch (id) {
            case R.id.btn_edit: {
                enterEditMode();
                handled = true;
            }
            break;
            // With no break, delete falls through to cancel. After removing the selection, the
            // list leaves edit mode and the flags are recomputed from the remaining count.
            case R.id.btn_delete: {
                deleteSelected();
            }
            case R.id.btn_cancel: {
                mListView.setEditMode(false);
                // For example, 5 favorites with 2 deleted leave 3, giving EDIT; deleting all of
                // them gives NOTHING.
                actionFlags = adapter.getCount() != 0 ? ABFlags.EDIT : ABFlags.NOTHING;
                handled = true;
            }
            break;
        }

        return handled;
    }

    public boolean onTileLongPress(SampleTile view) {
        boolean handled = false;

        // A long press while already editing is not consumed.
        if (!mListView.isEditMode()) {

            enterEditMode();

            // The tile is checked after enterEditMode, so the clearing done by setEditMode does
            // not undo it.
            view.setChecked(true);

            // Rebinds the visible rows so they pick up checkable mode and the selection held by
            // the adapter.
            adapter.notifyDataSetChanged();

            MainActivity activity = getMainActivity();
            if (activity != null) {
                activity.refreshActionBar();
            }

            handled = true;
        }

        return handled;
    }

    @Override
    public boolean isAnimationEnabled() {
        return false;
    }

    @Override
    public int getNavigationId() {
        // The navigation id is the current set of action-bar flags.
        return actionFlags;
    }

    @Subscribe
    public void onConfigChanged(ConfigLoadedEvent event) {
        if (adapter != null) {
            adapter.setConfiguration(event.getConfiguration());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadFavorites(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen exits edit mode, which also clears the selection and its buttons.
        mListView.setEditMode(false);
        // Uses the same count rule as cancel; adapter may still be null if the fragment pauses
        // before the first load finishes.
        actionFlags = adapter != null && adapter.getCount() != 0 ? ABFlags.EDIT : ABFlags.NOTHING;
    }

    protected void enterEditMode() {
        mListView.setEditMode(true);
        // While editing, the bar shows cancel and delete instead of edit.
        actionFlags = ABFlags.CANCEL | ABFlags.DELETE;
    }

    protected void deleteSelected() {
        // The selection is read before removeSelected empties it, so the ids are still available
        // to remove from preferences.
        List<Product> toDelete = mListView.getSelectedItems();
        if (toDelete != null && toDelete.size() > 0) {
            adapter.removeSelected();
            SampleItPreferences prefs = getPreferences();
            for (Product p : toDelete) {
                prefs.removeFavorite(p.getObjectId());
            }
        }
    }

    @Subscribe
    public void onSetFavoriteItem(SetFavoriteItem event) {
        // Passes false so a reload does not change the action-bar buttons, for instance while
        // editing.
        loadFavorites(false);
    }

    /**
     * Bound by ButterKnife.inject in createContentView; it is null before that runs.
     */
    @InjectView(R.id.list_view)
    FavoritesListView mListView;

    @InjectView(R.id.no_data_container)
    View mNoDataView;

    @InjectView(R.id.no_favorites_detail)
    TextView mNoFavoritesDetail;
}

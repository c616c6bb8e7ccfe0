/*
 * Base for screens that show products in a two-column ListView. onViewCreated calls the subclass's
 * loadProducts only while no adapter exists. setProducts builds a Samples2ColumnAdapter with the
 * app configuration and the shared tile listener, then puts it on the list. Tile taps open
 * SampleDetailFragment for the tapped product, and configuration events are passed on to the
 * current adapter.
 */
package com.nortanix.sampleit.samples;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.outerwall.sampleit.R;
import com.nortanix.sampleit.SampleItApp;
import com.nortanix.sampleit.event.ConfigLoadedEvent;
import com.nortanix.sampleit.fragment.BaseChildFragment;
import com.nortanix.sampleit.model.Configuration;
import com.nortanix.sampleit.model.Product;
import com.nortanix.sampleit.util.MyVolley;
import com.nortanix.sampleit.widget.SampleTile;
import com.nortanix.sampleit.widget.SampleTile.OnSampleTileClickListener;
import com.squareup.otto.Subscribe;

import java.util.List;

public abstract class SamplesListFragment extends BaseChildFragment {

    private Samples2ColumnAdapter adapter;
    private ListView listView;

    /**
     * One listener instance serves every adapter this fragment creates.
     */
    private OnSampleTileClickListener tileClickListener = new TileClickListener(this);

    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        // The layout's root must itself be a ListView, or this cast fails.
        View view = inflater.inflate(R.layout.fragment_samples_list, null);
        listView = (ListView)view;

        return view;
    }

    public void onSampleTileClicked(SampleTile tile) {
        SampleDetailFragment fragment = SampleDetailFragment.newInstanceForProduct(tile.getProduct());
        showChild(fragment, true);
    }

    protected void setProducts(List<Product> products) {
        // listView must already be set, so this works only after createContentView. Each call
        // replaces the adapter, and onViewCreated checks that field to skip reloading when the
        // view is recreated.
        adapter = createAdapter(products);
        listView.setAdapter(adapter);
    }

    protected Samples2ColumnAdapter createAdapter(List<Product> products) {
        FragmentActivity activity = getActivity();
        Configuration config = ((SampleItApp)activity.getApplication()).getConfiguration();
        Samples2ColumnAdapter adapter = new Samples2ColumnAdapter(activity, products,
                MyVolley.getImageLoader(), config);
        adapter.setTileClickListener(tileClickListener);
        return adapter;
    }

    @Subscribe
    public void onConfigChanged(ConfigLoadedEvent event) {
        // Events that arrive before the first setProducts are dropped. The adapter created later
        // reads the configuration from the app instead.
        if (adapter != null) {
            adapter.setConfiguration(event.getConfiguration());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (adapter == null) {
            loadProducts();
        }
    }

    public abstract void loadProducts();

    private static class TileClickListener implements OnSampleTileClickListener {
        final SamplesListFragment fragment;

        TileClickListener(SamplesListFragment fragment) {
            this.fragment = fragment;

        }

        @Override
        public void onTileClicked(SampleTile sampleTile) {
            this.fragment.onSampleTileClicked(sampleTile);
        }
    }
}

package com.nortanix.sampleit.map;

import android.view.View;

/**
 * Navigate button handler: starts navigation to the tagged marker's location.
 */
final class MapFragment$$ViewInjector$2 implements View.OnClickListener {
    final MapFragment fragment;

    MapFragment$$ViewInjector$2(MapFragment mapfragment) {
        fragment = mapfragment;
    }

    @Override
    public void onClick(View view) {
        fragment.navigateToSelected();
    }
}

package com.nortanix.sampleit.map;

import android.view.View;

/**
 * Near-kiosks button handler: runs the same search as the keyboard search action.
 */
final class MapFragment$$ViewInjector$3 implements View.OnClickListener {
    final MapFragment fragment;

    MapFragment$$ViewInjector$3(MapFragment mapfragment) {
        fragment = mapfragment;
    }

    @Override
    public void onClick(View view) {
        fragment.searchFromInput();
    }
}

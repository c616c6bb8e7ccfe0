package com.nortanix.sampleit.map;

import android.view.View;

/**
 * Set-kiosk button handler: toggles the kiosk for the marker in the button container's tag.
 */
final class MapFragment$$ViewInjector$1 implements View.OnClickListener {
    final MapFragment fragment;

    MapFragment$$ViewInjector$1(MapFragment mapfragment) {
        fragment = mapfragment;
    }

    @Override
    public void onClick(View view) {
        fragment.toggleSelectedKiosk();
    }
}

/*
 * Stand-in for the Google Maps CameraUpdate: a position, or bounds to fit.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final CameraPosition position;
    final LatLngBounds bounds;

    CameraUpdate(CameraPosition position, LatLngBounds bounds) {
        this.position = position;
        this.bounds = bounds;
    }

    /** The position after the update: bounds are fitted by their centre and span. */
    CameraPosition toPosition() {
        if (position != null) {
            return position;
        }
        double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                bounds.northeast.longitude - bounds.southwest.longitude);
        // Zoom is log2(360 / span) held to 2–21, with no screen size; a 1.40625-degree span gives
        // 8.
        float zoom = (float) Math.max(2, Math.min(21, Math.log(360 / Math.max(span, 1e-6)) / Math.log(2)));
        return new CameraPosition(bounds.getCenter(), zoom);
    }
}

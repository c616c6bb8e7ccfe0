/*
 * Binds views from the map layout to MapFragment's fields and wires three buttons to its
 * kiosk-toggle, navigate and nearby-search methods. inject must run on the inflated layout before
 * the fragment uses those fields, and reset nulls them again. Each listener keeps the fragment it
 * was built with and forwards a click to one method.
 */
package com.nortanix.sampleit.map;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.outerwall.sampleit.R;

public class MapFragment$$ViewInjector
{

    /**
     * Each lookup goes through findRequiredView, which fails for a missing id, and the description
     * string names the field or method in that error.
     */
    public static void inject(ButterKnife.Finder finder, final MapFragment target, Object source)
    {
        target.buttonContainer = finder.findRequiredView(source, R.id.button_container, "field 'mButtonContainer'");
        target.locationInput = (EditText) finder.findRequiredView(source, R.id.location, "field 'mLocation'");
        // This view is both stored as setKioskButton and given a listener, so it is looked up once
        // and reused.
        View view = finder.findRequiredView(source, R.id.btn_set_kiosk, "field 'mSetKiosk' and method 'onSetMyKioskClick'");
        target.setKioskButton = (Button) view;
        view.setOnClickListener(new SetKioskClickListener(target));
        // The navigate and nearby buttons get only listeners, so the fragment holds no reference
        // to them.
        finder.findRequiredView(source, R.id.btn_navigate, "method 'onNavigateClick'").setOnClickListener(new NavigateClickListener(target));
        finder.findRequiredView(source, R.id.near_kiosks, "method 'onNearKiosksClick'").setOnClickListener(new NearKiosksClickListener(target));
    }

    /**
     * The listeners set in inject stay on the views.
     */
    public static void reset(MapFragment target)
    {
        target.buttonContainer = null;
        target.locationInput = null;
        target.setKioskButton = null;
    }

    private static final class SetKioskClickListener implements View.OnClickListener {
        final MapFragment fragment;

        SetKioskClickListener(MapFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            fragment.toggleSelectedKiosk();
        }
    }

    private static final class NavigateClickListener implements View.OnClickListener {
        final MapFragment fragment;

        NavigateClickListener(MapFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            fragment.navigateToSelected();
        }
    }

    private static final class NearKiosksClickListener implements View.OnClickListener {
        final MapFragment fragment;

        NearKiosksClickListener(MapFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            fragment.searchFromInput();
        }
    }
}

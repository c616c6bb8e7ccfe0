package com.nortanix.sampleit.map;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.outerwall.sampleit.R;

/**
 * Binds the layout's views and click handlers onto a MapFragment. Every id is required, so a
 * missing view fails here rather than later.
 */
public class MapFragment$$ViewInjector
{

    public static void inject(ButterKnife.Finder finder, final MapFragment target, Object source)
    {
        target.buttonContainer = finder.findRequiredView(source, R.id.button_container, "field 'mButtonContainer'");
        target.locationInput = (EditText) finder.findRequiredView(source, R.id.location, "field 'mLocation'");
        View view = finder.findRequiredView(source, R.id.btn_set_kiosk, "field 'mSetKiosk' and method 'onSetMyKioskClick'");
        target.setKioskButton = (Button) view;
        view.setOnClickListener(new MapFragment$$ViewInjector$1(target));
        finder.findRequiredView(source, R.id.btn_navigate, "method 'onNavigateClick'").setOnClickListener(new MapFragment$$ViewInjector$2(target));
        finder.findRequiredView(source, R.id.near_kiosks, "method 'onNearKiosksClick'").setOnClickListener(new MapFragment$$ViewInjector$3(target));
    }

    /**
     * Clears the bound view fields so the fragment no longer references the old view tree. Click
     * listeners stay set on the old views.
     */
    public static void reset(MapFragment target)
    {
        target.buttonContainer = null;
        target.locationInput = null;
        target.setKioskButton = null;
    }
}

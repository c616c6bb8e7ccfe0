package com.nortanix.sampleit.map;

import android.content.DialogInterface;
import android.content.Intent;

import com.outerwall.sampleit.R;

class MapFragment$6
    implements DialogInterface.OnClickListener
{

    /**
     * Opens the system location settings. On a device without that screen, startActivity throws.
     * The error is logged and reported through the navigation item.
     */
    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        try
        {
            Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
            fragment.startActivity(intent);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            fragment.setNavigationItem(R.string.unable_to_finish_operation);
        }
    }

    MapFragment$6(MapFragment mapfragment)
    {
        fragment = mapfragment;
    }

    final MapFragment fragment;
}

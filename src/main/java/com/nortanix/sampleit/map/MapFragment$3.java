package com.nortanix.sampleit.map;

import android.view.KeyEvent;
import android.widget.TextView;

class MapFragment$3
    implements TextView.OnEditorActionListener
{

    @Override
    public boolean onEditorAction(TextView textview, int i, KeyEvent keyevent)
    {
        // 3 is the IME "search" action
        if(i == 3)
        {
            fragment.searchFromInput();
            return true;
        } else
        {
            return false;
        }
    }

    MapFragment$3(MapFragment mapfragment)
    {
        fragment = mapfragment;
    }

    final MapFragment fragment;
}

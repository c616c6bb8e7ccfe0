package com.nortanix.sampleit.map;

import android.app.Activity;

import java.io.IOException;
import java.util.List;

class MapFragment$9
    implements Runnable
{

    MapFragment$9(MapFragment mapfragment, String s, MapFragment$GeoCoderCallback geocodercallback)
    {
        fragment = mapfragment;
        query = s;
        callback = geocodercallback;
    }

    /**
     * Runs off the UI thread. An IOException leaves the list null, which the callback reports as
     * nothing found. The elapsed time covers only the geocode call. Nothing is delivered if the
     * fragment was detached in the meantime.
     */
    @Override
    public void run()
    {
        List list = null;
        long l = System.currentTimeMillis();
        try
        {
            list = fragment.locator.geocode(query);
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        l = System.currentTimeMillis() - l;
        // The activity is read once: a detach between the check and the call would leave null.
        Activity activity = fragment.getActivity();
        if(fragment.isAdded() && activity != null)
            activity.runOnUiThread(new MapFragment$9$1(this, list, l));
    }

    final MapFragment$GeoCoderCallback callback;
    final String query;
    final MapFragment fragment;
}

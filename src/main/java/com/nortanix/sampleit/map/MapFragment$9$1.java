package com.nortanix.sampleit.map;

import java.util.List;

/**
 * Delivers the geocode result on the UI thread: the query, the list and the elapsed milliseconds.
 */
class MapFragment$9$1
    implements Runnable
{

    MapFragment$9$1(MapFragment$9 geocodeTask, List list, long l)
    {
        task = geocodeTask;
        copy = list;
        dt = l;
    }

    @Override
    public void run()
    {
        task.callback.onGeocodeResult(task.query, copy, dt);
    }

    final List copy;
    final long dt;
    final MapFragment$9 task;
}

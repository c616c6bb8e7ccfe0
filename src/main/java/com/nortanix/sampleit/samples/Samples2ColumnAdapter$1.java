package com.nortanix.sampleit.samples;

import android.view.View;

import com.nortanix.sampleit.widget.SampleTile;

/**
 * Shared tile click listener; it is only attached to SampleTile views, so the cast holds.
 */
class Samples2ColumnAdapter$1 implements View.OnClickListener {
    final Samples2ColumnAdapter adapter;

    Samples2ColumnAdapter$1(Samples2ColumnAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        adapter.dispatchTileClick((SampleTile)view);
    }
}

package com.nortanix.sampleit.samples;

import com.nortanix.sampleit.widget.SampleTile;

/**
 * Holds a row's two tiles under R.id.tag so reused rows skip findViewById.
 */
public class Samples2ColumnAdapter$Tag {
    public SampleTile left;
    public SampleTile right;

    protected Samples2ColumnAdapter$Tag() {
    }
}

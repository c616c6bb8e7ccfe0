package com.nortanix.sampleit.widget;

/**
 * Called after every checked-state change of a tile, with the new state.
 */
public interface SampleTile$OnSelectionChangedListener {
	void onSelectionChanged(SampleTile tile, boolean selected);
}

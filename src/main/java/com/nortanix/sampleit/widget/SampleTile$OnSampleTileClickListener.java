package com.nortanix.sampleit.widget;

/**
 * Receives clicks on tiles of a SamplesRow, which routes each tile click here.
 */
public interface SampleTile$OnSampleTileClickListener {
	void onTileClicked(SampleTile tile);
}

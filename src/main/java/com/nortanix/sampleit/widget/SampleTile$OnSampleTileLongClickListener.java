package com.nortanix.sampleit.widget;

/**
 * Long-click counterpart. The return value reports whether the long click was consumed.
 */
public interface SampleTile$OnSampleTileLongClickListener {
	boolean onTileLongClicked(SampleTile tile);
}

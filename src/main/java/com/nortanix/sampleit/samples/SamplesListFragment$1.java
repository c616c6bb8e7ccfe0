package com.nortanix.sampleit.samples;

import com.nortanix.sampleit.widget.SampleTile;
import com.nortanix.sampleit.widget.SampleTile.OnSampleTileClickListener;

/**
 * Sends tile clicks to the fragment, which opens the detail screen for the tile's product.
 */
class SamplesListFragment$1 implements OnSampleTileClickListener {
  final com.nortanix.sampleit.samples.SamplesListFragment fragment;

  SamplesListFragment$1(com.nortanix.sampleit.samples.SamplesListFragment fragment) {
    this.fragment = fragment;
    
  }

  @Override
  public void onTileClicked(SampleTile sampleTile) {
    this.fragment.onSampleTileClicked(sampleTile);
  }
}

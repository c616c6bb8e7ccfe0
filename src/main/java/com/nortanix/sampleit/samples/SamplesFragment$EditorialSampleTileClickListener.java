package com.nortanix.sampleit.samples;

import com.nortanix.sampleit.widget.SampleTile;
import com.nortanix.sampleit.widget.SampleTile.OnSampleTileClickListener;

/**
 * Remembers which editorial a row belongs to, so tile clicks reach the fragment together with that
 * editorial's title.
 */
class SamplesFragment$EditorialSampleTileClickListener implements OnSampleTileClickListener {
  final com.nortanix.sampleit.samples.SamplesFragment fragment;
  private String editorialId;

  SamplesFragment$EditorialSampleTileClickListener(com.nortanix.sampleit.samples.SamplesFragment fragment, String editorialId) {
    this.fragment = fragment;
    
    this.editorialId = editorialId;
  }

  @Override
  public void onTileClicked(SampleTile sampleTile) {
    this.fragment.onSampleTileClicked(sampleTile, editorialId);
  }
}

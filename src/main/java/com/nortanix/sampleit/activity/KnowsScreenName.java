package com.nortanix.sampleit.activity;

import android.content.Context;

/**
 * Implemented by Activities or Fragments that can report a screen name.
 */
public interface KnowsScreenName {

    /**
     * May return null; MainActivity does when no tab fragment is present.
     */
    public String getScreenName(Context context);

}

package com.nortanix.sampleit.rewards;

import android.graphics.drawable.LevelListDrawable;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row view holder, so recycled rows skip findViewById.
 */
class AchievementListAdapter$Tag {
    ImageView logo;
    LevelListDrawable levelDrawable;
    TextView title;
    TextView description;
}

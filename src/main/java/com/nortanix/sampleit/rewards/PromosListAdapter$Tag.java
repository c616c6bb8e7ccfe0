package com.nortanix.sampleit.rewards;

import android.widget.TextView;

/**
 * Row view holder kept on the row view under R.id.tag.
 */
class PromosListAdapter$Tag {
    TextView title;
    TextView promoCode;
    TextView description;
    TextView expires;
}

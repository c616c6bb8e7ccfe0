package com.nortanix.sampleit.rewards;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards list long clicks to the fragment. The return value tells the list whether the press was
 * consumed.
 */
final class PromosListFragment$$ViewInjector$1 implements AdapterView.OnItemLongClickListener {
    final PromosListFragment target;

    PromosListFragment$$ViewInjector$1(PromosListFragment promosListFragment) {
        this.target = promosListFragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return this.target.onItemLongClick(parent, view, position, id);
    }
}

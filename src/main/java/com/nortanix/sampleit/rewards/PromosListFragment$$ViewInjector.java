/*
 * Binds PromosListFragment's views after its layout is inflated: the empty-state container and the
 * list view. It also routes long presses on list rows to the fragment's onItemLongClick.
 * findRequiredView fails when an id is absent and names the field in its message. reset clears
 * both view references.
 */
package com.nortanix.sampleit.rewards;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife.Finder;

import com.outerwall.sampleit.R;

public class PromosListFragment$$ViewInjector {
    public static void inject(Finder finder, final PromosListFragment target, Object source) {
        target.emptyView = finder.findRequiredView(source, R.id.no_data_container, "field 'mNoDataContainer'");
        target.listView = (ListView) finder.findRequiredView(source, R.id.list_view, "field 'mListView' and method 'onItemLongClick'");
        // The listener returns the fragment's result, which tells the list whether the long press
        // was consumed.
        target.listView.setOnItemLongClickListener(new ItemLongClickListener(target));
    }

    public static void reset(PromosListFragment target) {
        target.emptyView = null;
        target.listView = null;
    }

    /**
     * A static nested class, so the listener holds only the target fragment.
     */
    private static final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        final PromosListFragment target;

        ItemLongClickListener(PromosListFragment promosListFragment) {
            this.target = promosListFragment;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            return this.target.onItemLongClick(parent, view, position, id);
        }
    }
}

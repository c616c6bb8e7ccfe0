/*
 * Child fragment listing the promo codes saved in SampleItPreferences, with an edit mode for
 * deleting several codes at once. Its views are bound by ButterKnife, the list is filled in
 * onViewCreated, and it is refreshed when a GotPromoCode event arrives. A long press or the edit
 * button switches the list to multiple choice and sets navigationId to CANCEL | DELETE, which
 * getNavigationId exposes. Delete saves the unchecked codes and then, like cancel, leaves edit
 * mode. Leaving edit mode clears the checks, resets the choice mode in a posted task, and restores
 * NOTHING or EDIT from the row count.
 */
package com.nortanix.sampleit.rewards;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ListAdapter;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.outerwall.sampleit.R;
import com.nortanix.sampleit.activity.MainActivity.ABFlags;
import com.nortanix.sampleit.drawable.DotLineDrawable;
import com.nortanix.sampleit.event.GotPromoCode;
import com.nortanix.sampleit.fragment.BaseChildFragment;
import com.nortanix.sampleit.model.PromoCode;
import com.nortanix.sampleit.util.SampleItPreferences;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class PromosListFragment extends BaseChildFragment {

    /**
     * Assigned by PromosListFragment$$ViewInjector; the list shows it while the adapter is empty.
     */
    View emptyView;
    /**
     * Returned by getNavigationId. Holds NOTHING or EDIT, or CANCEL | DELETE while editing.
     */
    private int navigationId;

    /**
     * Reads preferences on every call, so each caller gets the currently saved list.
     */
    List<PromoCode> getPromoCodes() {
        return getPreferences().getPromoCodes();
    }

    /**
     * Package-private so the injector can assign it.
     */
    ListView listView;

    private PromosListAdapter adapter;

    @Override
    public int getTitleResId() {
        return R.string.empty;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_promos, null);
        ButterKnife.inject(this, root);
        Resources res = getResources();
        // The divider is a gray dotted line at the promos divider height.
        listView.setDivider(new DotLineDrawable(res.getColor(R.color.gray),
                res.getDimensionPixelSize(R.dimen.divider_promos_height)));
        // Starts with an empty list; onViewCreated fills it once the view exists.
        adapter = createAdapter(getActivity(), new ArrayList());
        listView.setAdapter(this.adapter);
        listView.setEmptyView(emptyView);
        return root;
    }

    PromosListAdapter createAdapter(Context context, List<PromoCode> promoCodes) {
        return new PromosListAdapter(getActivity(), promoCodes);
    }

    @Override
    public String getScreenName(Context context) {
        return context.getString(R.string.flurry_promos_list);
    }

    /**
     * Both callers leave edit mode. cancelEdit passes false, and onPause passes true, which also
     * unchecks visible Checkable rows.
     */
    protected void setEditing(boolean isEditing) {
        clearListSelection(listView, isEditing);
        // Posting runs the choice-mode reset on a later pass of the UI thread, after the checks
        // here have been cleared.
        listView.post(new ChoiceModeResetTask(this));

        // Leaving edit mode restores NOTHING or EDIT depending on whether any codes remain.
        this.navigationId = adapter.getCount() == 0
                ? ABFlags.NOTHING : ABFlags.EDIT;
    }

    /**
     * Unchecks every adapter position and clears the stored choices. With clearChildViews it also
     * unchecks each visible row that implements Checkable, covering rows already drawn.
     */
    private void clearListSelection(ListView listView, boolean clearChildViews) {
        ListAdapter listAdapter = listView.getAdapter();
        int numCheckboxes = listAdapter.getCount();
        for (int i = 0; i < numCheckboxes; i++) {
            listView.setItemChecked(i, false);
        }
        if (clearChildViews) {
            int numChildren = listView.getChildCount();
            for (int i = 0; i < numChildren; i++) {
                View childAt = listView.getChildAt(i);
                if (childAt instanceof Checkable) {
                    Checkable check = (Checkable) childAt;
                    if (check.isChecked()) {
                        check.setChecked(false);
                    }
                }
            }
        }
        listView.clearChoices();
    }

    @Override
    public boolean dispatchChildClick(View v, int id) {
        // Always reports the click as handled, even for ids not listed.
        switch (id) {
            case R.id.btn_edit:
                enterEditMode();
                break;
            case R.id.btn_delete:
                deleteSelected();
                // falls through: deleting also leaves edit mode
            case R.id.btn_cancel:
                cancelEdit();
                break;
        }

        return true;
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the first long press enters edit mode; once multiple choice is on, returning false
        // leaves the press unhandled.
        if (this.listView.getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE) {
            enterEditMode();

            // Checks the pressed row so it becomes the first selection.
            this.listView.setItemChecked(position, true);

            // Refreshes the action bar after navigationId has changed to CANCEL | DELETE.
            getMainActivity().refreshActionBar();

            return true;
        }
        return false;
    }

    @Override
    public int getNavigationId() {
        return this.navigationId;
    }

    protected void enterEditMode() {
        // Multiple choice makes the list keep the checked positions that deleteSelected reads.
        this.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // Bit flags combined so both buttons are requested together.
        this.navigationId = ABFlags.CANCEL | ABFlags.DELETE;
    }

    @Override
    public boolean isAnimationEnabled() {
        return false;
    }

    @Subscribe
    public void onGotPromoEvent(GotPromoCode event) {
        // Skips the refresh until createContentView has built the adapter.
        if (this.adapter != null) {
            this.adapter.setPromoCodes(getPromoCodes());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing always leaves edit mode and drops any selection.
        setEditing(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<PromoCode> promoCodes = getPromoCodes();
        // createContentView does not set navigationId, so its first value comes from here.
        // Example: three saved codes give EDIT, and none gives NOTHING.
        this.navigationId = promoCodes.size() == 0 ? ABFlags.NOTHING : ABFlags.EDIT;
        this.adapter.setPromoCodes(promoCodes);
    }

    protected void cancelEdit() {
        setEditing(false);
    }

    protected void deleteSelected() {
        PromosListAdapter adapter = (PromosListAdapter) this.listView.getAdapter();
        // Keys are adapter positions. Only entries whose value is true are still checked; the
        // codes of all other rows are kept.
        SparseBooleanArray checkedItems = this.listView.getCheckedItemPositions();
        int size = checkedItems.size();
        // With no entries at all there is nothing to delete, and nothing is saved.
        if (0 < size) {
            List<PromoCode> kept = new ArrayList<PromoCode>();
            // Example: with four rows and rows 1 and 3 checked, rows 0 and 2 are kept and saved.
            for (int i = 0; i < adapter.getCount(); i++) {
                if (!checkedItems.get(i)) {
                    kept.add(this.adapter.getPromoCode(i));
                }
            }
            SampleItPreferences preferences = getPreferences();
            // The list is saved and then reloaded from preferences, so the list shows exactly what
            // was stored.
            preferences.savePromoCodes(kept);
            adapter.setPromoCodes(preferences.getPromoCodes());
        }
    }

    /**
     * Holds the fragment until the posted task runs, then ends multiple choice on its list.
     */
    private static class ChoiceModeResetTask implements Runnable {
        final PromosListFragment fragment;

        ChoiceModeResetTask(PromosListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // CHOICE_MODE_NONE ends multi-select after pending list updates.
            this.fragment.listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        }
    }
}

/*
 * Shows a rewards screen with two tabs, promos and achievements, each tab being a child fragment
 * in a FragmentTabHost. Once the view is inflated and injected, setupTabs registers each tab under
 * a tag. The screen-name, click and navigation methods look up the current tab's fragment by that
 * tag and pass the call on to it, falling back to fixed values when there is none.
 */
package com.nortanix.sampleit.rewards;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.outerwall.sampleit.R;
import com.nortanix.sampleit.activity.KnowsScreenName;
import com.nortanix.sampleit.activity.MainActivity.ABFlags;
import com.nortanix.sampleit.fragment.BaseFragment;
import com.nortanix.sampleit.fragment.BaseParentFragment;
import com.nortanix.sampleit.util.AnalyticsHelper.AnalyticsClickListener;
import com.nortanix.sampleit.util.AnalyticsHelper.Keys;
import com.nortanix.sampleit.widget.TabButton;

public class RewardsTabFragment extends BaseParentFragment {

	/**
	 * ButterKnife.inject in createContentView fills this in, so it is null until the content view
	 * exists.
	 */
	@InjectView(R.id.fragment_tab_host) FragmentTabHost mTabHost;

	/**
	 * Takes a string resource id, not text; the resolved label becomes both the button text and
	 * the value put into the tab-selected analytics event name.
	 */
	View createTabIndicator(int label) {
		TabButton button;
		button = (TabButton)View.inflate(this.getActivity(), R.layout.tab_panel_rewards_button, null);
		String text = button.getContext().getString(label);
		button.setText(text);
		String eventName = String.format(Keys.rewardsTabSelectedFormat, text);
		button.setOnClickListener2(new AnalyticsClickListener(eventName,null));
		return button;  
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_rewards, null);
		// Injection has to run before setupTabs, which uses mTabHost.
		ButterKnife.inject(this, v);

		setupTabs();
		return v;
	}

	@Override
	public int getTitleResId() {
		return R.string.empty;
	}

	@Override
	public String getScreenName(Context context) {
		String tag = mTabHost.getCurrentTabTag();
		Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
		String name = context.getString(R.string.flurry_rewards);
		// A failed lookup gives null, which fails instanceof, so a missing tab fragment also
		// yields the generic rewards screen name.
		if (fragment instanceof KnowsScreenName) {
			name = ((KnowsScreenName)fragment).getScreenName(context);
		}
		return name;
	}

	@Override
	public boolean dispatchChildClick(View v, int navigationId) {
		String tag = mTabHost.getCurrentTabTag();
		// FragmentTabHost gives each child fragment the tag of its tab spec, so the current tab
		// tag finds that tab's fragment.
		BaseFragment fragment = (BaseFragment)getChildFragmentManager().findFragmentByTag(tag);
		if (fragment != null) {
			return fragment.dispatchChildClick(v, navigationId);
		}
		return false;
	}

	@Override
	public int getNavigationId() {
		String tag = mTabHost.getCurrentTabTag();
		BaseFragment fragment = (BaseFragment)getChildFragmentManager().findFragmentByTag(tag);
		return fragment != null ? fragment.getNavigationId() : ABFlags.NOTHING;
	}

	@Override
	public boolean handleBackPressed() {
		// Back presses are never consumed here and are left to the caller.
		return false;
	}

	@Override
	public void resetToRoot() {
	}

	protected void setupTabs() {
		// setup has to come before any addTab; the child fragment manager keeps the tab fragments
		// owned by this fragment.
		mTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);

		// The first tab added, promos, is the one selected when the host is first shown.
		mTabHost.addTab(mTabHost.newTabSpec("PromosListFragment")
				.setIndicator(createTabIndicator(R.string.PROMOS)),
				PromosListFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("AchievementsListFragment")
				.setIndicator(createTabIndicator(R.string.ACHIEVEMENTS)),
				AchievementsListFragment.class, null);
	}
}

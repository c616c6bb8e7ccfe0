/*
 * Child fragment that shows achievements in a ListView backed by AchievementListAdapter and the
 * app's shared AchievementsManager. It receives finished-achievement events through Otto's
 * @Subscribe and asks the adapter to redraw, so newly unlocked rows update their enabled state.
 * The title is the empty string resource, and screen animation is turned off.
 */
package com.nortanix.sampleit.rewards;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.outerwall.sampleit.R;
import com.nortanix.sampleit.achievement.AchievementsManager;
import com.nortanix.sampleit.event.FinishedAchievementEvent;
import com.nortanix.sampleit.fragment.BaseChildFragment;
import com.squareup.otto.Subscribe;

public class AchievementsListFragment extends BaseChildFragment {
    private AchievementListAdapter adapter;
    private ListView listView;

    @Override
    public int getTitleResId() {
        return R.string.empty;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root is itself the ListView, so it is inflated without a parent and returned
        // directly as the content.
        this.listView = (ListView) inflater.inflate(R.layout.fragment_achievements_list, null);
        this.adapter = createAdapter(getActivity(), getAchievementsManager());
        this.listView.setAdapter(this.adapter);
        return this.listView;
    }

    /**
     * Package-private factory, so a subclass can supply a different adapter.
     */
    AchievementListAdapter createAdapter(Context context, AchievementsManager achievementsManager) {
        return new AchievementListAdapter(context, achievementsManager);
    }

    @Override
    public String getScreenName(Context context) {
        return context.getString(R.string.flurry_achievements_list);
    }

    @Override
    public boolean isAnimationEnabled() {
        return false;
    }

    @Override
    protected AchievementsManager getAchievementsManager() {
        // Looked up from the application object on each call instead of being stored.
        return getSampleItApp().getAchievementsManager();
    }

    @Subscribe
    public void onFinishedAchievement(FinishedAchievementEvent event) {
        // An event can arrive before the view exists; the null check skips the refresh until the
        // adapter has been created.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }
}

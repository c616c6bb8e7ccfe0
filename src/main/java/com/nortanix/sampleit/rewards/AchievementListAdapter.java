/*
 * List adapter that shows every achievement with its logo level, name and description, each row
 * enabled only when the AchievementsManager reports it unlocked. Names and descriptions come from
 * two parallel string-array resources indexed by achievement index. When
 * AchievementsManager.isJellyBeanMr2OrLater() is false, a block of levelGroupCount entries
 * starting at levelCount is hidden. In that case getCount shrinks by that amount and
 * toDisplayPosition shifts later rows past the block, so list positions and array indexes differ.
 * Row views are recycled through a Tag holder stored on each view.
 */
package com.nortanix.sampleit.rewards;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.LevelListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.outerwall.sampleit.R;
import com.nortanix.sampleit.achievement.Achievement;
import com.nortanix.sampleit.achievement.AchievementsManager;

public class AchievementListAdapter extends BaseAdapter {

    private Context context;

    private AchievementsManager achievementsManager;
    /**
     * Indexed by achievement index, not list position; descriptions is read at the same indexes,
     * so it needs at least as many entries.
     */
    private String[] names;
    private String[] descriptions;

    public AchievementListAdapter(Context context, AchievementsManager achievementsManager) {
        this.context = context;
        this.achievementsManager = achievementsManager;

        Resources res = context.getResources();
        names = loadStringArray(res, R.array.achievement_names);
        descriptions = loadStringArray(res, R.array.achievement_descriptions);
    }

    // Maps a list position to an achievement index, skipping the hidden group when it is not shown
    private int toDisplayPosition(int position) {
        // Example with levelCount 5 and levelGroupCount 3 on the reduced path: positions 0 to 4
        // map to themselves, and position 5 maps to 8, skipping indexes 5 to 7.
        return AchievementsManager.isJellyBeanMr2OrLater() ? position : (position + (position >= AchievementsManager.levelCount ? AchievementsManager.levelGroupCount : 0));
    }

    public Achievement getAchievement(int position) {
        return null;
    }

    /**
     * Package-private and not final, so a subclass in this package can supply the arrays.
     */
    String[] loadStringArray(Resources res, int id) {
        return res.getStringArray(id);
    }

    @Override
    public int getCount() {
        // The count is taken from names only; the reduced count drops the hidden block to match
        // toDisplayPosition.
        return AchievementsManager.isJellyBeanMr2OrLater() ? names.length : names.length - AchievementsManager.levelGroupCount;
    }

    @Override
    public Object getItem(int position) {
        return getAchievement(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every lookup below uses the achievement index, not the raw list position.
        int displayPosition = toDisplayPosition(position);
        Tag tag;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.achievement_list_item, null);
            tag = new Tag();
            // Stored under the R.id.tag key, not as the view's plain tag.
            convertView.setTag(R.id.tag, tag);
            tag.logo = (ImageView) convertView.findViewById(R.id.achievement_logo);
            // The logo's drawable must be a LevelListDrawable, otherwise the cast throws
            // ClassCastException.
            tag.levelDrawable = (LevelListDrawable) tag.logo.getDrawable();
            tag.title = (TextView) convertView.findViewById(R.id.title);
            tag.description = (TextView) convertView.findViewById(R.id.description);
            tag.levelDrawable = (LevelListDrawable) tag.logo.getDrawable();
        } else {
            tag = (Tag) convertView.getTag(R.id.tag);
        }
        // Locked achievements are shown as disabled rows.
        convertView.setEnabled(achievementsManager.isUnlocked(displayPosition));
        // Uses the achievement index as the drawable level to pick this achievement's logo.
        tag.levelDrawable.setLevel(displayPosition);
        tag.title.setText(names[displayPosition]);
        tag.description.setText(descriptions[displayPosition]);
        return convertView;
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    private static class Tag {
        ImageView logo;
        LevelListDrawable levelDrawable;
        TextView title;
        TextView description;
    }
}

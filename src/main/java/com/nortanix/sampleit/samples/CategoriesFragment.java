/*
 * Shows one button per product category over a tiled background, and opens that category's product
 * list when a button is tapped. The buttons are first built from the category list cached in
 * preferences, then loadCategories may query Parse. On success, onCategoriesLoaded rebuilds the
 * buttons in place, tells the achievements manager, and saves the new list to preferences, after
 * which the load time is saved too. Each button carries its category as a view tag, which the
 * shared click listener reads back.
 */
package com.nortanix.sampleit.samples;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.outerwall.sampleit.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseQuery.CachePolicy;
import com.nortanix.sampleit.BusProvider;
import com.nortanix.sampleit.achievement.AchievementsManager;
import com.nortanix.sampleit.achievement.AppEvent;
import com.nortanix.sampleit.drawable.CategoryBackgroundDrawable;
import com.nortanix.sampleit.fragment.BaseChildFragment;
import com.nortanix.sampleit.model.Category;
import com.nortanix.sampleit.model.ICategory;
import com.nortanix.sampleit.util.AnalyticsHelper.AnalyticsClickListener;
import com.nortanix.sampleit.util.AnalyticsHelper.Keys;
import com.nortanix.sampleit.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoriesFragment extends BaseChildFragment {
	
	/**
	 * A single listener instance serves every button; it gets the category back from the
	 * R.id.tag_category tag set in bindCategoryButton.
	 */
	private View.OnClickListener categoryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ICategory category = (ICategory)view.getTag(R.id.tag_category);
			onCategoryClick(view, category);
		}
	};

	@Override
	public int getTitleResId() {
		return R.string.categories;
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_categories, null);

		ViewGroup content = (ViewGroup)view.findViewById(R.id.content);
		content.setBackgroundDrawable(new CategoryBackgroundDrawable(getResources()
				.getDrawable(R.drawable.categories_pattern_tile_thumb)));

		List<ICategory> categories = getPreferences().getCategories();

		populateButtons(inflater.getContext(), content, categories);

		// With nothing cached, mustLoad forces a query whatever the stored load time says.
		loadCategories(content, categories == null || categories.isEmpty());

		return view;
	}
	
	/**
	 * Reuses the container's existing children as buttons. For example, with 3 children and 5
	 * categories, the first 3 are rebound and 2 are inflated; with 5 children and 2 categories, 2
	 * are rebound and the last 3 removed. A null or empty list leaves the current buttons as they
	 * are.
	 */
	protected void populateButtons(Context context, ViewGroup container, List<ICategory> categories) {
		if (categories == null || categories.size() == 0) {
			return;
		}
		int existingCount = container.getChildCount();
		int newCount = categories.size();
		// Every child up to this length is cast to Button, so the container must hold only
		// category buttons.
		int newLength = Math.min(categories.size(), container.getChildCount());
		for (int i = 0; i < newLength; i++) {
			Button button = (Button)container.getChildAt(i);
			ICategory category = categories.get(i);
			bindCategoryButton(button, category);
		}
		for (int i = newLength; i < newCount; i++) {
			// add new buttons as required
			View.inflate(context, R.layout.button_category, container);
			// View.inflate with a parent attaches the new view and returns the parent, so the new
			// button has to be fetched as the last child.
			Button button = (Button)container.getChildAt(container.getChildCount()-1);	// last one
			ICategory category = categories.get(i);
			bindCategoryButton(button, category);
		}
		for (int i = newCount; i < existingCount; i++) {
			// remove old buttons as required
			container.removeViewAt(container.getChildCount()-1); // remove from end
		}
	}
	
	private void bindCategoryButton(Button button, ICategory category) {
		button.setText(category.getName().toUpperCase());
		button.setTag(R.id.tag_category, category);
		String eventName = String.format(Keys.categoryViewedFormat, category.getName());
		button.setOnClickListener(new AnalyticsClickListener(eventName, categoryClickListener));
	}
	
	public void onCategoryClick(View view, ICategory category) {
		SamplesListFragment fragment = CategoryListFragment.createForCategory(category);
		showChild(fragment, true);
		BusProvider.post(new AppEvent(6, category.getName()));
	}
	
	protected void onCategoriesLoaded(ViewGroup container, List<Category> categories) {
		// The categories are copied into a List<ICategory> because a List<Category> cannot be
		// passed where a List<ICategory> is expected.
		List<ICategory> iCategories = new ArrayList<ICategory>(categories);
		populateButtons(container.getContext(), container, iCategories);
		AchievementsManager manager = getAchievementsManager();
		if (manager != null) {
			manager.onCategoriesUpdated(categories);
		}
		getPreferences().setCategories(categories);
	}

	protected void loadCategories(final ViewGroup content, boolean mustLoad) {

		// Math.abs treats a stored time in the future like one in the past, so a value of -6 days
		// also triggers a reload.
		int daysElapsed = TimeUtils.daysBetween(getPreferences().getCategoriesLoadedTime(), System.currentTimeMillis());

		// reload when nothing is cached or the cached list is five or more days old
		boolean shouldLoad = mustLoad || Math.abs(daysElapsed) >= 5;
		if (shouldLoad) {
			ParseQuery<Category> categories = ParseQuery.getQuery(Category.class);
			categories.orderByAscending("Name");
			findObjects(categories, new FindCallback<Category>() {
				@Override
				public void done(List<Category> parseModels, ParseException parseException) {
					// When no list comes back, nothing is changed and the load time stays old, so
					// a later creation of this view tries again if the list is still stale.
					if (parseModels != null) {
						onCategoriesLoaded(content, parseModels);
						getPreferences().setCategoriesLoadedTime(System.currentTimeMillis());
					}
				}
			}, true, CachePolicy.NETWORK_ELSE_CACHE);
		}
	}
}

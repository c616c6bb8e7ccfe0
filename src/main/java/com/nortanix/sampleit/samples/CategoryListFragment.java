/*
 * Lists the products of one category, which is identified by the object id and name kept in the
 * fragment arguments. loadProducts fetches the Category by id, then runs that category's products
 * relation query and passes the result to setProducts. The progress indicator is shown before the
 * first query and hidden on every path that ends the load.
 */
package com.nortanix.sampleit.samples;

import android.content.Context;
import android.os.Bundle;

import com.outerwall.sampleit.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.nortanix.sampleit.BusProvider;
import com.nortanix.sampleit.achievement.AppEvent;
import com.nortanix.sampleit.event.ConfigLoadedEvent;
import com.nortanix.sampleit.model.Category;
import com.nortanix.sampleit.model.ICategory;
import com.nortanix.sampleit.model.Product;
import com.nortanix.sampleit.widget.SampleTile;
import com.squareup.otto.Subscribe;

import java.util.List;

public class CategoryListFragment extends SamplesListFragment {

  public static SamplesListFragment createForCategory(ICategory category) {
    return newInstance(category.getObjectId(), category.getName());
  }

  /**
   * The id and name go into the arguments bundle, so they survive the system recreating the
   * fragment.
   */
  public static SamplesListFragment newInstance(String objectId, String category) {
    CategoryListFragment fragment = new CategoryListFragment();
    Bundle args = new Bundle();
    args.putString("CATEGORY_ID", objectId);
    args.putString("CATEGORY_NAME", category);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public String getScreenName(Context context) {
    return context.getString(R.string.flurry_category_products);
  }

  @Override
  public void onSampleTileClicked(SampleTile tile) {
    // The AppEvent is posted after the parent's tile handling has run.
    super.onSampleTileClicked(tile);
    BusProvider.post(new AppEvent(5));
  }

  /*
   *
   *	Public Methods
   *
   */

  public String getCategoryId() {
    return this.getArguments().getString("CATEGORY_ID");
  }

  public String getCategoryName() {
    return this.getArguments().getString("CATEGORY_NAME");
  }

  @Override
  public CharSequence getTitle() {
    // The title comes from the category name argument, not from a string resource.
    return getCategoryName();
  }

  @Override
  @Subscribe
  public void onConfigChanged(ConfigLoadedEvent event) {
    super.onConfigChanged(event);
  }

  @Override
  public void loadProducts() {
    ParseQuery<Category> categoryQuery = ParseQuery.getQuery(Category.class);
    categoryQuery.whereEqualTo("objectId", this.getCategoryId());
    this.showProgress();

    this.findObjects(categoryQuery, new FindCallback<Category>() {
      @Override
      public void done(List<Category> categories, ParseException parseException) {
        // If no category matches or the query fails, the load ends with the progress hidden and
        // the list unchanged.
        if (categories == null || categories.isEmpty()) {
          CategoryListFragment.this.setProgressVisible(false);
          return;
        }
        Category category = categories.get(0);
        findObjects(category.getProductsRelation().getQuery(), new FindCallback<Product>() {
                  @Override
                  public void done(List<Product> products, ParseException parseException) {
                    // A null product list leaves the current products in place, but the progress
                    // is still hidden.
                    if (products != null) {
                      CategoryListFragment.this.setProducts(products);
                    }
                    CategoryListFragment.this.setProgressVisible(false);
                  }
                }
                , false
        );
      }
    }, false);
  }
}

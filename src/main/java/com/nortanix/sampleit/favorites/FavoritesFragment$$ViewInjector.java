/*
 * inject finds three views in source by id, casts them and assigns them; findRequiredView fails
 * with the quoted field name when an id is missing. reset nulls the same fields.
 */
package com.nortanix.sampleit.favorites;

import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.outerwall.sampleit.R;

public class FavoritesFragment$$ViewInjector {
  /**
   * Fills the three @InjectView fields from the fragment_favorites layout.
   */
  public static void inject(Finder finder, final FavoritesFragment target, Object source) {
    target.mListView = (FavoritesListView) finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mNoDataView = finder.findRequiredView(source, R.id.no_data_container, "field 'mNoDataView'");
    target.mNoFavoritesDetail = (TextView) finder.findRequiredView(source, R.id.no_favorites_detail, "field 'mNoFavoritesDetail'");
  }

  /**
   * Leaves the fragment holding no views from the old layout.
   */
  public static void reset(FavoritesFragment target) {
    target.mListView = null;
    target.mNoDataView = null;
    target.mNoFavoritesDetail = null;
  }
}

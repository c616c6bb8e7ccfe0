/*
 * Binds the product detail fragment's view fields from a layout source through a ButterKnife
 * Finder, and clears them again. inject looks up each view by resource id with findRequiredView,
 * casts it to the field's type and stores it on the target. The quoted text passed with each
 * lookup names the field and, for the button, the click method, for the lookup's failure message.
 * reset nulls the same twelve fields that inject sets, so the fragment drops its references to the
 * old layout's views.
 */
package com.nortanix.sampleit.samples;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.outerwall.sampleit.R;
import com.nortanix.sampleit.widget.ViewPagerIndicator;

public class SampleDetailFragment$$ViewInjector {
  public static void inject(Finder finder, final SampleDetailFragment target, Object source) {
    target.viewPager = (ViewPager) finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.viewPagerIndicator = (ViewPagerIndicator) finder.findRequiredView(source, R.id.view_pager_indicator, "field 'mViewPagerIndicator'");
    target.productName = (TextView) finder.findRequiredView(source, R.id.sample_detail_product_name, "field 'mProductName'");
    target.productBrand = (TextView) finder.findRequiredView(source, R.id.sample_detail_product_brand, "field 'mProductBrand'");
    target.kioskView = finder.findRequiredView(source, R.id.sample_detail_kiosk, "field 'mKiosk'");
    // The button is kept in a local so one lookup serves both the field and its click listener.
    View view = finder.findRequiredView(source, R.id.btn_set_kiosk, "field 'mSetKiosk' and method 'onSetKioskClick'");
    target.setKioskButton = (Button) view;
    view.setOnClickListener(new SetKioskClickListener(target));
    target.priceView = (TextView) finder.findRequiredView(source, R.id.sample_detail_price, "field 'mPrice'");
    target.couponContainer = finder.findRequiredView(source, R.id.coupon_container, "field 'mCouponContainer'");
    target.couponContent = (TextView) finder.findRequiredView(source, R.id.sample_detail_coupon1_content, "field 'mCouponContent'");
    target.descriptionTitle = (TextView) finder.findRequiredView(source, R.id.sample_detail_description_title, "field 'mDescriptionTitle'");
    target.descriptionView = (TextView) finder.findRequiredView(source, R.id.sample_detail_description, "field 'mDescription'");
    target.ingredientsView = (TextView) finder.findRequiredView(source, R.id.sample_detail_ingredients, "field 'mIngredients'");
  }

  public static void reset(SampleDetailFragment target) {
    target.viewPager = null;
    target.viewPagerIndicator = null;
    target.productName = null;
    target.productBrand = null;
    target.kioskView = null;
    target.setKioskButton = null;
    target.priceView = null;
    target.couponContainer = null;
    target.couponContent = null;
    target.descriptionTitle = null;
    target.descriptionView = null;
    target.ingredientsView = null;
  }

  /**
   * Holds the fragment so that a tap on the set-kiosk button is forwarded to its openMap, which
   * starts the map activity.
   */
  private static final class SetKioskClickListener implements View.OnClickListener {
    final SampleDetailFragment fragment;

    SetKioskClickListener(SampleDetailFragment fragment) {
      this.fragment = fragment;
    }

    @Override public void onClick(View view) {
      fragment.openMap();
    }
  }
}

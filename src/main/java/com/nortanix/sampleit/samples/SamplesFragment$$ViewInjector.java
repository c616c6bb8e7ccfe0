/*
 * Binds SamplesFragment's views from a source object and wires their click listeners. inject looks
 * up each id through the finder and stores five of the views in the fragment's package-visible
 * fields. It attaches listeners that hold the fragment and forward taps to its methods. Three
 * buttons get a listener only, with no field. reset clears the five fields but leaves the
 * listeners on the views.
 */
package com.nortanix.sampleit.samples;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.outerwall.sampleit.R;

public class SamplesFragment$$ViewInjector {
  /**
   * Each findRequiredView call fails when its id is missing from source, so the layout must
   * contain all eight ids. The string only describes the binding for that failure. The single view
   * variable is reused, so each setOnClickListener must come straight after its own lookup.
   */
  public static void inject(ButterKnife.Finder finder, final SamplesFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sample_bieber_logo, "field 'mImageView' and method 'onPromoHeaderBarClick'");
    target.logoImage = (ImageView) view;
    // The logo and the promo product line lead to the same action: both listeners call
    // openPromoProduct.
    view.setOnClickListener(new LogoClickListener(target));
    view = finder.findRequiredView(source, R.id.content, "field 'mContent'");
    target.content = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.my_kiosk_container, "field 'mMyKioskContainer'");
    target.myKioskContainer = view;
    view = finder.findRequiredView(source, R.id.my_kiosk_address, "field 'mMyKioskAddress'");
    target.myKioskAddress = (TextView) view;
    view = finder.findRequiredView(source, R.id.promo_header_product, "field 'mPromoProduct' and method 'onPromoHeaderBarClick'");
    target.promoProduct = (TextView) view;
    view.setOnClickListener(new PromoProductClickListener(target));
    view = finder.findRequiredView(source, R.id.btn_categories, "method 'onCategoriesClick'");
    view.setOnClickListener(new CategoriesClickListener(target));
    view = finder.findRequiredView(source, R.id.btn_whats_in_my_kios, "method 'onWhatIsInMyKioskClick'");
    view.setOnClickListener(new MyKioskClickListener(target));
    view = finder.findRequiredView(source, R.id.privacy_policy, "method 'onPrivacyPolicyClick'");
    view.setOnClickListener(new PrivacyPolicyClickListener(target));
  }

  /**
   * Only the stored fields are nulled. The listeners stay on the views and keep a reference to
   * target for as long as those views exist.
   */
  public static void reset(SamplesFragment target) {
    target.logoImage = null;
    target.content = null;
    target.myKioskContainer = null;
    target.myKioskAddress = null;
    target.promoProduct = null;
  }

  /**
   * Each listener class below keeps the fragment given to inject and forwards a click to one
   * fragment method. Only PrivacyPolicyClickListener passes the clicked view along.
   */
  private static final class LogoClickListener implements View.OnClickListener {
    LogoClickListener(SamplesFragment parentFragment) {
      this.parentFragment = parentFragment;
    }

    final SamplesFragment parentFragment;

    @Override
    public void onClick(View view) {
      parentFragment.openPromoProduct();
    }
  }

  private static final class PromoProductClickListener implements View.OnClickListener {
    PromoProductClickListener(SamplesFragment parentFragment) {
      this.parentFragment = parentFragment;
    }

    final SamplesFragment parentFragment;

    @Override
    public void onClick(View view) {
      parentFragment.openPromoProduct();
    }
  }

  private static final class CategoriesClickListener implements View.OnClickListener {
    CategoriesClickListener(SamplesFragment parentFragment) {
      this.parentFragment = parentFragment;
    }

    final SamplesFragment parentFragment;

    @Override
    public void onClick(View view) {
      parentFragment.openCategories();
    }
  }

  private static final class MyKioskClickListener implements View.OnClickListener {
    MyKioskClickListener(SamplesFragment parentFragment) {
      this.parentFragment = parentFragment;
    }

    final SamplesFragment parentFragment;

    @Override
    public void onClick(View view) {
      parentFragment.openMyKiosk();
    }
  }

  private static final class PrivacyPolicyClickListener implements View.OnClickListener {
    PrivacyPolicyClickListener(SamplesFragment parentFragment) {
      this.parentFragment = parentFragment;
    }

    final SamplesFragment parentFragment;

    @Override
    public void onClick(View view) {
      parentFragment.showPrivacyPolicy(view);
    }
  }
}

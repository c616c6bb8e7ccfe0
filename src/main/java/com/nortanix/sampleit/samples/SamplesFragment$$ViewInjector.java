package com.nortanix.sampleit.samples;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.outerwall.sampleit.R;

public class SamplesFragment$$ViewInjector {
  /**
   * Fills the fragment's view fields from source and attaches the click forwarders. Logo and promo
   * text share one action, and the three buttons are bound for clicks only. The string text names
   * fields and methods by other names than the ones assigned.
   */
  public static void inject(ButterKnife.Finder finder, final com.nortanix.sampleit.samples.SamplesFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sample_bieber_logo, "field 'mImageView' and method 'onPromoHeaderBarClick'");
    target.logoImage = (ImageView) view;
    view.setOnClickListener(new SamplesFragment$$ViewInjector$1(target));
    view = finder.findRequiredView(source, R.id.content, "field 'mContent'");
    target.content = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.my_kiosk_container, "field 'mMyKioskContainer'");
    target.myKioskContainer = (View) view;
    view = finder.findRequiredView(source, R.id.my_kiosk_address, "field 'mMyKioskAddress'");
    target.myKioskAddress = (TextView) view;
    view = finder.findRequiredView(source, R.id.promo_header_product, "field 'mPromoProduct' and method 'onPromoHeaderBarClick'");
    target.promoProduct = (TextView) view;
    view.setOnClickListener(new SamplesFragment$$ViewInjector$2(target));
    view = finder.findRequiredView(source, R.id.btn_categories, "method 'onCategoriesClick'");
    view.setOnClickListener(new SamplesFragment$$ViewInjector$3(target));
    view = finder.findRequiredView(source, R.id.btn_whats_in_my_kios, "method 'onWhatIsInMyKioskClick'");
    view.setOnClickListener(new SamplesFragment$$ViewInjector$4(target));
    view = finder.findRequiredView(source, R.id.privacy_policy, "method 'onPrivacyPolicyClick'");
    view.setOnClickListener(new SamplesFragment$$ViewInjector$5(target));
  }

  /**
   * Clears only the view fields. Listeners already set on the views still hold the fragment.
   */
  public static void reset(com.nortanix.sampleit.samples.SamplesFragment target) {
    target.logoImage = null;
    target.content = null;
    target.myKioskContainer = null;
    target.myKioskAddress = null;
    target.promoProduct = null;
  }
}

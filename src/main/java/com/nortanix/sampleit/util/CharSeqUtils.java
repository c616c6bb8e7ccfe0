/*
 * Static helpers that each turn one model object or value into display text, giving empty or
 * fallback text for missing input; string resources supply the fixed wording.
 */
package com.nortanix.sampleit.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;

import com.nortanix.sampleit.model.Product;
import com.nortanix.sampleit.model.SLocation;
import com.outerwall.sampleit.R;

/**
 * Builds the texts that the screens show from model objects and string resources.
 */
public final class CharSeqUtils {

    private CharSeqUtils() {
    }

    /** Renders the simple HTML that text columns may hold; null gives an empty text. */
    public static CharSequence format(Context context, String text) {
        // TextUtils.isEmpty covers both null and the empty string, and either one gives "" without
        // calling Html.fromHtml.
        return TextUtils.isEmpty(text) ? "" : Html.fromHtml(text);
    }

    /** Brand over product name; empty for no product. */
    public static CharSequence buildProductSummary(Product product, Resources resources) {
        if (product == null) {
            return "";
        }
        // product_summary is a format string, filled with the brand name and then the product
        // name.
        return resources.getString(R.string.product_summary, product.getBrandName(), product.getProductName());
    }

    /** Store name, street, then city, state and zip, one per line. */
    public static CharSequence buildFullLocation(SLocation location) {
        return location.getStoreName() + "\n" + location.getAddressLine1() + "\n"
                + location.getCity() + ", " + location.getState() + " " + location.getZipCode();
    }

    /** Store name and street on one line. */
    public static CharSequence buildLocationSummary(SLocation location) {
        return location.getStoreName() + " - " + location.getAddressLine1() + ", " + location.getCity();
    }

    public static CharSequence buildNoFavsMessage(Context context) {
        return context.getText(R.string.no_favorites_detail);
    }

    /** The message for a spin's outcome: 0 lose, 1 win, 2 spin again. */
    public static CharSequence buildSpinnerMessage(Context context, int state) {
        // Values other than 1 and 2, such as 3 or -1, fall through to the lose text, the same as
        // 0.
        switch (state) {
            case 1:
                return context.getText(R.string.spin_win);
            case 2:
                return context.getText(R.string.spin_again);
            default:
                return context.getText(R.string.spin_lose);
        }
    }

    /** The promo's description, or the generic one when it has none. */
    public static CharSequence buildPromoNoDescription(Context context, String description) {
        // Both null and empty descriptions get the generic text; any other description is returned
        // as given.
        return TextUtils.isEmpty(description) ? context.getText(R.string.promo_no_description) : description;
    }
}

/*
 * Read-only typed accessors over a Parse Product record. It exposes string fields, image and video
 * files, and a pointer to the product's Category. Nothing here writes fields back.
 */
package com.nortanix.sampleit.model;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

@ParseClassName(value = "Product")
public class Product extends ParseObject {

    public ParseFile getVideo() {
        return getParseFile("Video");
    }

    public Category getCategory() {
        // The category pointer is stored under the CategoryName key, and the cast relies on
        // Category being a registered subclass.
        return (Category) getParseObject("CategoryName");
    }

    public String getBrandName() {
        return getString("BrandName");
    }

    public String getDetailedDescription() {
        return getString("DetailedDescription");
    }

    public ParseFile getImage() {
        return getParseFile("Image");
    }

    public String getIngredients() {
        return getString("Ingredients");
    }

    public String getPrice() {
        // Price is kept as a string, so no numeric parsing or formatting happens here.
        return getString("Price");
    }

    public String getPrimaryBenefitDescription() {
        return getString("PrimaryBenefitDescription");
    }

    public String getPrimaryCoupon() {
        return getString("PrimaryCoupon");
    }

    public String getProductName() {
        return getString("ProductName");
    }

    public String getSku() {
        return getString("SKU");
    }

    public ParseFile getSecondaryImage() {
        return getParseFile("SecondaryImage");
    }
}

/*
 * App-wide configuration stored in Parse, exposing a header promo product pointer and its image
 * file. Configuration extends it for individual locations.
 */
package com.nortanix.sampleit.model;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

@ParseClassName(value = "GlobalConfiguration")
public class GlobalConfiguration extends ParseObject {

    public Product getHeaderPromoProduct() {
        // The cast relies on Product being a registered Parse subclass, which ParseHelper
        // arranges.
        return (Product) getParseObject("HeaderPromoProduct");
    }

    public ParseFile getHeaderPromoImage() {
        return getParseFile("HeaderPromoImage");
    }
}

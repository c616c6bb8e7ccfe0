/*
 * Category record stored in Parse that supplies ICategory's name from the Name field and its
 * object id from ParseObject. It also exposes the Products relation for querying its products.
 */
package com.nortanix.sampleit.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseRelation;

@ParseClassName(value = "Category")
public class Category extends ParseObject implements ICategory {

    @Override
    public String getName() {
        return getString("Name");
    }

    public ParseRelation<Product> getProductsRelation() {
        return getRelation("Products");
    }

}

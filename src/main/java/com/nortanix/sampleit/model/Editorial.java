/*
 * Editorial stored in Parse, with a title and a Products relation. Its product list is a plain
 * in-memory field filled through setProducts. getProducts returns null until setProducts has been
 * called.
 */
package com.nortanix.sampleit.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseRelation;

import java.util.List;

@ParseClassName(value = "Editorial")
public class Editorial extends ParseObject {

    private List<Product> products;

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public String getTitle() {
        return getString("Title");
    }

    public ParseRelation<Product> getProductsRelation() {
        return getRelation("Products");
    }

    public List<Product> getProducts() {
        return this.products;
    }
}

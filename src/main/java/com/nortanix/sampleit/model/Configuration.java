/*
 * Per-location configuration stored in Parse, extending GlobalConfiguration with a Products
 * relation. setProducts hands in a product list and builds a set of their object ids, so
 * containsProductId can check membership without scanning the list. Both the list and the set are
 * plain in-memory fields, not Parse fields.
 */
package com.nortanix.sampleit.model;

import com.parse.ParseClassName;
import com.parse.ParseRelation;

import java.util.HashSet;
import java.util.List;

@ParseClassName(value = "Configuration")
public class Configuration extends GlobalConfiguration {

    private HashSet<String> productIds;
    private List<Product> products;

    public void setProducts(List<Product> products) {
        this.products = products;
        // The id set is created on first use and cleared on every call, so it reflects only the
        // latest list.
        if (this.productIds == null) {
            this.productIds = new HashSet<String>();
        }
        this.productIds.clear();
        for (Product product : products) {
            this.productIds.add(product.getObjectId());
        }
    }

    public boolean containsProductId(String productId) {
        // Before setProducts has run there is no set, and every id reports false.
        return (this.productIds != null && this.productIds.contains(productId));
    }

    public ParseRelation<Product> getProductsRelation() {
        return getRelation("Products");
    }

    @Override
    public Product getHeaderPromoProduct() {
        return (Product) getParseObject("HeaderPromoProduct");
    }

    public List<Product> getProducts() {
        return this.products;
    }
}

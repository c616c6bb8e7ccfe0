package com.nortanix.sampleit.samples;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.nortanix.sampleit.model.Product;

/**
 * Completion callback for loadProduct. It passes whatever product came back to bindProduct.
 */
class SampleDetailFragment$1 implements GetCallback<Product> {
    final SampleDetailFragment fragment;

    SampleDetailFragment$1(SampleDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void done(Product product, ParseException e) {
        fragment.bindProduct(product);
    }
}

/*
 * Wraps one PromoCode object, set once by the constructor.
 */
package com.nortanix.sampleit.event;

import com.nortanix.sampleit.model.PromoCode;

public class GotPromoCode {

    private PromoCode promoCode;

    public GotPromoCode(PromoCode promoCode) {
        this.promoCode = promoCode;
    }
}

/*
 * Pairs a product id with its new favorite state; FavoritesFragment reloads its favorites list
 * when it receives one.
 */
package com.nortanix.sampleit.event;

public class SetFavoriteItem {

    private final String productId;

    private final boolean favorite;

    public SetFavoriteItem(String productId, boolean favorite) {
        this.productId = productId;
        this.favorite = favorite;
    }
}

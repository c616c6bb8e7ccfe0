/*
 * Wraps one SharedPreferences, with a fixed key for each setting; lists are stored as JSON text
 * and favorites as a string set. Every change is a read, modify and apply cycle, and apply updates
 * memory at once, so the next read sees the new value. JSON failures are printed and leave the
 * result empty or partial instead of being thrown.
 */
package com.nortanix.sampleit.util;

import android.content.SharedPreferences;

import com.nortanix.sampleit.model.Category;
import com.nortanix.sampleit.model.CategoryFake;
import com.nortanix.sampleit.model.ICategory;
import com.nortanix.sampleit.model.PromoCode;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's own settings: promo codes, pending promos, the daily spin, favorites, the kiosk and
 * the cached categories.
 */
public class SampleItPreferences {

    private static final String PROMO_CODES = "PROMO_CODES";
    private static final String PENDING_PROMOS = "PENDING_PROMOS";
    private static final String SPUN_AT = "SPUN_AT";
    private static final String FAVORITES = "FAVORITES";
    private static final String KIOSK_OBJECT_ID = "KIOSK_OBJECT_ID";
    private static final String CATEGORIES = "CATEGORIES";
    private static final String CATEGORIES_LOADED_TIME = "CATEGORIES_LOADED_TIME";

    private final SharedPreferences prefs;

    public SampleItPreferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** Stored codes in their natural order; never null. */
    public List<PromoCode> getPromoCodes() {
        List<PromoCode> codes = new ArrayList<PromoCode>();
        try {
            // Defaults to "[]" when nothing is stored; a parse failure throws before addAll,
            // leaving the list empty.
            codes.addAll(Arrays.asList(PromoCode.parseArray(prefs.getString(PROMO_CODES, "[]"))));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sorted by PromoCode's own ordering on every read, whatever order the codes were saved
        // in.
        Collections.sort(codes);
        return codes;
    }

    public void savePromoCodes(List<PromoCode> promoCodes) {
        try {
            // If the conversion throws, nothing is written and the old codes stay.
            prefs.edit().putString(PROMO_CODES, PromoCode.toJsonArray(promoCodes)).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void savePromoCode(PromoCode promoCode) {
        List<PromoCode> codes = getPromoCodes();
        // There is no duplicate check, so saving the same code twice stores it twice.
        codes.add(promoCode);
        savePromoCodes(codes);
    }

    public int getPendingPromos() {
        return prefs.getInt(PENDING_PROMOS, 0);
    }

    public void incrementPendingPromos() {
        prefs.edit().putInt(PENDING_PROMOS, getPendingPromos() + 1).apply();
    }

    public void decrementPendingPromos() {
        // Floors at zero: with 0 stored, max(0, -1) writes 0 again.
        prefs.edit().putInt(PENDING_PROMOS, Math.max(0, getPendingPromos() - 1)).apply();
    }

    public boolean canSpinToday() {
        long spunAt = prefs.getLong(SPUN_AT, 0);
        // 0 means no spin was ever recorded, so the first spin is always allowed; after that,
        // TimeUtils.isDifferentDay compares the stored time with now.
        return spunAt == 0 || TimeUtils.isDifferentDay(spunAt, System.currentTimeMillis());
    }

    public void setSpunToday() {
        prefs.edit().putLong(SPUN_AT, System.currentTimeMillis()).apply();
    }

    /** Product objectIds; null until a favorite is added. */
    public Set<String> getFavoriteSamples() {
        // The returned set comes straight from SharedPreferences, so callers must not change it.
        return prefs.getStringSet(FAVORITES, null);
    }

    public void addFavorite(String productId) {
        // Copied into a new HashSet because the set that getStringSet returns must not be
        // modified; adding an id that is already present leaves the set as it was.
        Set<String> favorites = new HashSet<String>(prefs.getStringSet(FAVORITES, new HashSet<String>()));
        favorites.add(productId);
        prefs.edit().putStringSet(FAVORITES, favorites).apply();
    }

    public void removeFavorite(String productId) {
        Set<String> favorites = new HashSet<String>(prefs.getStringSet(FAVORITES, new HashSet<String>()));
        // Removing an id that is not there writes the same set back.
        favorites.remove(productId);
        prefs.edit().putStringSet(FAVORITES, favorites).apply();
    }

    public String getKioskObjectId() {
        // Null until a kiosk is saved; SampleItApp.initialize passes this value to loadKiosk,
        // which then loads nothing.
        return prefs.getString(KIOSK_OBJECT_ID, null);
    }

    public void setKioskObjectId(String objectId) {
        prefs.edit().putString(KIOSK_OBJECT_ID, objectId).apply();
    }

    /** The categories last stored, as CategoryFake; empty when none are. */
    public List<ICategory> getCategories() {
        List<ICategory> categories = new ArrayList<ICategory>();
        try {
            JSONArray array = new JSONArray(prefs.getString(CATEGORIES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                // A malformed entry stops the loop, keeping the categories read before it.
                categories.add(new CategoryFake(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return categories;
    }

    public void setCategories(List<Category> categories) {
        JSONArray array = new JSONArray();
        try {
            for (Category category : categories) {
                // Each Category is converted to CategoryFake first, the same type getCategories
                // reads back.
                array.put(new CategoryFake(category).toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Written even after a failure, so the categories converted before the failing one are
        // still stored.
        prefs.edit().putString(CATEGORIES, array.toString()).apply();
    }

    public long getCategoriesLoadedTime() {
        // 0 when never set.
        return prefs.getLong(CATEGORIES_LOADED_TIME, 0);
    }

    public void setCategoriesLoadedTime(long time) {
        prefs.edit().putLong(CATEGORIES_LOADED_TIME, time).apply();
    }
}

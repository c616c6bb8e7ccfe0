/*
 * Value object for a promo code the user has earned, built from a Parse object or from stored JSON
 * and saved as a JSON array string. toJson and fromJson share the keys PromoCode, ExpireDate,
 * CreatedAt, Type and PromoDescription, with times in epoch milliseconds. Sorting puts unexpired
 * codes first, each group ordered by earliest expiry, and expiry and recency are checked against
 * the current clock. The type number selects the title and message string resources. The expiry
 * and description display texts are built once with a Context and then cached.
 */
package com.nortanix.sampleit.model;

import android.content.Context;

import com.outerwall.sampleit.R;
import com.parse.ParseObject;
import com.nortanix.sampleit.util.CharSeqUtils;
import com.nortanix.sampleit.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoCode implements Comparable {

    private String code;
    /**
     * Built from description by getDescriptionText on first use and kept afterwards.
     */
    private CharSequence descriptionText;
    /**
     * Expiry time in epoch milliseconds, compared directly with System.currentTimeMillis.
     */
    private long expiresAt;
    private String description;
    /**
     * Cached by getExpiryText after its first call.
     */
    private String expiryText;
    /**
     * Type code: 1, 2 and 3 select the achievement, spin-it and location resources in the switch
     * methods.
     */
    private int type = 1;
    private long createdAt;

    /**
     * Date formatter
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d, yyyy");

    /**
     * Used only by fromJson, which fills the fields directly.
     */
    private PromoCode() {
    }

    public PromoCode(ParseObject promoCodeObject, int type) {
        // Requires the Parse object to have a creation date and an ExpireDate, since getTime is
        // called on both.
        this(promoCodeObject.getString("PromoCode"), promoCodeObject.getString("PromoDescription"), promoCodeObject.getCreatedAt().getTime(),
                promoCodeObject.getDate("ExpireDate").getTime(), type);
    }

    public PromoCode(String code, String description, long createdAt, long expiresAt, int type) {
        this.code = code;
        this.description = description;
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
        this.type = type;
    }

    /**
     * Any type other than 1, 2 or 3 falls back to the generic message.
     */
    public static int getMessageResIdForType(int type) {
        switch (type) {
            case 1:
                return R.string.promo_msg_achievement;
            case 3:
                return R.string.promo_msg_location;
            case 2:
                return R.string.promo_msg_spinit;
            default:
                return R.string.promo_msg_generic;
        }
    }

    /**
     * A code stored without a description comes back with a null one.
     */
    public static PromoCode fromJson(JSONObject jsonObject) throws JSONException {
        PromoCode promoCode = new PromoCode();
        promoCode.code = jsonObject.getString("PromoCode");
        // getLong and getInt throw JSONException when their key is missing, so only the
        // description is optional.
        promoCode.expiresAt = jsonObject.getLong("ExpireDate");
        promoCode.createdAt = jsonObject.getLong("CreatedAt");
        promoCode.type = jsonObject.getInt("Type");
        promoCode.description = jsonObject.optString("PromoDescription", null);
        return promoCode;
    }

    public static String toJsonArray(Collection<PromoCode> promoCodes) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        // Null entries are skipped, so the array can be shorter than the collection.
        for (PromoCode promoCode : promoCodes) {
            if (promoCode != null) jsonArray.put(promoCode.toJson());
        }
        return jsonArray.toString();
    }

    /**
     * Inverse of toJsonArray: a malformed string or element throws JSONException instead of
     * returning a partial array.
     */
    public static PromoCode[] parseArray(String jsonArray) throws JSONException {
        JSONArray promoCodesArray = new JSONArray(jsonArray);
        final int count = promoCodesArray.length();
        PromoCode[] promoCodes = new PromoCode[count];
        for (int i = 0; i < count; i++) {
            promoCodes[i] = fromJson(promoCodesArray.getJSONObject(i));
        }
        return promoCodes;
    }

    public int compareByExpiry(PromoCode promoCode) {
        // put expired at the bottom, else order by expiration date
        int expiredDiff = (this.isExpired() ? 1 : 0) - (promoCode.isExpired() ? 1 : 0);
        // Example: expired A against unexpired B gives 1 - 0 = 1, so A sorts after B. Two
        // unexpired codes expiring at 100 and 200 give -1, so the earlier expiry comes first.
        // Expired codes are also ordered by expiry among themselves.
        return expiredDiff == 0
                ? (this.expiresAt < promoCode.expiresAt ? -1 : (this.expiresAt == promoCode.expiresAt ? 0 : 1))
                : expiredDiff;
    }

    public String getCode() {
        return code;
    }

    /**
     * The date is formatted once and wrapped in the expired or expires template. Later calls
     * return the string chosen on the first call.
     */
    public String getExpiryText(Context context) {
        if (expiryText == null) {
            // The shared static formatter uses the default locale and time zone.
            expiryText = dateFormat.format(new Date(expiresAt));
            expiryText = isExpired() ? context.getString(R.string.expired_x, expiryText)
                    : context.getString(R.string.expires_x, expiryText);
        }
        return expiryText;
    }

    /**
     * The comparison is strict, so a code whose expiry equals the given time is not yet expired.
     */
    boolean isExpiredAt(long time) {
        return this.expiresAt < time;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns a cached description of the Promo Code
     */
    public CharSequence getDescriptionText(Context context) {
        if (descriptionText == null) {
            // The description, which may be null when it came from JSON, is passed to the helper
            // unchanged.
            descriptionText = CharSeqUtils.buildPromoNoDescription(context, this.description);
        }
        return descriptionText;
    }

    /**
     * Recency depends only on the expiry and the given time: 21 or more days between them, as
     * counted by TimeUtils, counts as recent.
     */
    boolean isRecentAt(long time) {
        int daysBetween = TimeUtils.daysBetween(expiresAt, time);
        return daysBetween >= 21;
    }

    /**
     * Returns whether the Promo Code is past expiration date
     */
    public boolean isExpired() {
        return isExpiredAt(System.currentTimeMillis());
    }

    @Override
    public int compareTo(Object another) {
        // The cast is unchecked, so comparing with anything other than a PromoCode throws
        // ClassCastException.
        return compareByExpiry((PromoCode) another);
    }

    /**
     * The description is left out when there is none.
     */
    protected JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("PromoCode", this.code);
        jsonObject.put("ExpireDate", this.expiresAt);
        jsonObject.put("CreatedAt", this.createdAt);
        jsonObject.put("Type", this.type);
        // In org.json, putting a null value removes the key, which is how a missing description is
        // left out.
        jsonObject.put("PromoDescription", this.description);
        return jsonObject;
    }

    public int getTypeResId() {
        // Unknown types fall back to the achievement title, while the message lookup falls back to
        // a generic string.
        switch (type) {
            case 1:
                return R.string.promo_type_achievement;
            case 3:
                return R.string.promo_type_location;
            case 2:
                return R.string.promo_type_spinit;
        }
        return R.string.promo_type_achievement;
    }

    public int getMessageResId() {
        // Delegates to the static lookup, so instances and callers that have only a type share one
        // mapping.
        return getMessageResIdForType(type);
    }

    public boolean isRecent() {
        return isRecentAt(System.currentTimeMillis());
    }
}

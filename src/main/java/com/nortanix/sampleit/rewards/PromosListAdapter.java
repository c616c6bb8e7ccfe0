/*
 * List adapter over the saved promo codes that shows each code's type title, code, description and
 * expiry line. Colours are loaded once at construction: a title colour table indexed by promo
 * type, with slot 0 for expired codes, plus expired and normal colours for the expiry line.
 * setPromoCodes swaps the backing list and notifies the list, and a null list shows no rows.
 */
package com.nortanix.sampleit.rewards;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.outerwall.sampleit.R;
import com.nortanix.sampleit.model.PromoCode;

import java.util.List;

public class PromosListAdapter extends BaseAdapter {

    private List<PromoCode> promoCodes;
    private Context context;
    private int expiredColor;
    private int normalColor;
    /**
     * Slot 0 holds the expired colour; slots 1 to 3 follow type codes 1 (achievement), 2 (spin)
     * and 3 (location).
     */
    private int[] titleColors;

    public PromosListAdapter(Context context, List<PromoCode> promoCodes) {
        this.context = context;

        // Runs before the colours load; no list observes the adapter yet, so the notification
        // reaches nobody.
        setPromoCodes(promoCodes);

        Resources res = this.context.getResources();
        titleColors = loadTitleColors(res);
        expiredColor = res.getColor(R.color.promo_item_title_expired);
        normalColor = res.getColor(R.color.dark_gray);
    }

    public PromoCode getPromoCode(int position) {
        // Returns null only when no list is set; an out-of-range position still throws from
        // List.get.
        return promoCodes != null ? promoCodes.get(position) : null;
    }

    public void setPromoCodes(List<PromoCode> promoCodes) {
        // The list is kept by reference, not copied.
        this.promoCodes = promoCodes;
        notifyDataSetChanged();
    }

    /**
     * The order must match the type codes, because getView indexes this array with getType().
     */
    int[] loadTitleColors(Resources res) {
        return new int[]{res.getColor(R.color.promo_item_title_expired),
                res.getColor(R.color.promo_item_title_type_achievement), res.getColor(R.color.promo_item_title_type_spin),
                res.getColor(R.color.promo_item_title_type_location)};
    }

    @Override
    public int getCount() {
        return promoCodes != null ? promoCodes.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getPromoCode(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Tag tag;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.promo_list_item, null);
            tag = new Tag();
            convertView.setTag(R.id.tag, tag);
            tag.title = (TextView) convertView.findViewById(R.id.title);
            tag.promoCode = (TextView) convertView.findViewById(R.id.promo_code);
            tag.description = (TextView) convertView.findViewById(R.id.description);
            tag.expires = (TextView) convertView.findViewById(R.id.expires);
        } else {
            tag = (Tag) convertView.getTag(R.id.tag);
        }

        PromoCode promoCode = getPromoCode(position);
        // Expiry is checked once against the current clock, so the title and expiry colours agree.
        boolean isExpired = promoCode.isExpired();
        // setText with an int loads the type title from string resources.
        tag.title.setText(promoCode.getTypeResId());
        // Example: an unexpired spin-it code (type 2) takes titleColors[2], and any expired code
        // takes titleColors[0]. Unexpired codes need a type from 1 to 3, because the table has
        // four entries.
        tag.title.setTextColor(titleColors[isExpired ? 0 : promoCode.getType()]);
        tag.promoCode.setText(promoCode.getCode());
        tag.description.setText(promoCode.getDescriptionText(context));
        tag.expires.setText(promoCode.getExpiryText(context));
        tag.expires.setTextColor(isExpired ? expiredColor : normalColor);
        return convertView;
    }

    /**
     * Holds a row's four text views so recycled rows skip view lookups.
     */
    private static class Tag {
        TextView title;
        TextView promoCode;
        TextView description;
        TextView expires;
    }
}

/*
 * Supplies a ViewPager with a product's media pages: main image, secondary image, then video, in
 * that fixed order, skipping any that are absent. The constructor counts the present media and
 * builds parallel type and URL arrays indexed by page position. createView turns a position into
 * either an image view that loads its URL or a play button. Each page view carries its type and
 * URL as tags. One shared click listener reads those tags back and forwards them to the media
 * click listener, if one is set.
 */
package com.nortanix.sampleit.samples;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.outerwall.sampleit.R;
import com.nortanix.sampleit.drawable.IconBackgroundDrawable;
import com.nortanix.sampleit.model.Product;
import com.nortanix.sampleit.widget.SNetworkImageView;
import com.nortanix.sampleit.widget.SimplePagerAdapter;

public class SampleDetailViewPagerAdapter extends SimplePagerAdapter<View> {
    private final Product product;
    private final String[] urls;
    private int count;
    // 1 for an image page, 2 for a video page
    private int[] types;
    private View.OnClickListener clickListener = new PageClickListener(this);
    private final ImageLoader imageLoader;
    private final Context context;
    private OnSampleMediaClickListener mediaClickListener;

    public SampleDetailViewPagerAdapter(Context context, Product product, ImageLoader imageLoader) {
        super(context);
        
        this.context = context;
        this.product = product;
        // The count is computed first because both arrays are sized by it. All three helpers test
        // the same fields in the same order, so their indexes line up. For example, an image and a
        // video without a secondary image give count 2, types {1, 2} and urls {image URL, video
        // URL}.
        count = countMedia(product);
        types = buildTypes(count, product);
        urls = buildUrls(count, product);
        this.imageLoader = imageLoader;
    }

    @Override
    public int getPageCount() {
        return count;
    }

    int countMedia(Product product) {
        int i = 0;
        if (product.getImage() != null)
            i++;
        if (product.getSecondaryImage() != null)
            i++;
        if (product.getVideo() != null)
            i++;
        return i;
    }
    
    @Override
    public View createView(int position, View convertView) {
        int type = getPageType(position);
        String url = getUrl(position);
        ImageView view;
        // Any type other than 1 becomes a play button. The image pages are padded on all sides
        // except the bottom.
        if (1 == type) {
            view = createImageView(context);
            SNetworkImageView imageView = (SNetworkImageView) view;
            imageView.setImageUrl(url, imageLoader);
            
            Resources res = context.getResources();
            int padding = res.getDimensionPixelSize(R.dimen.page_content_padding);
            view.setPadding(padding, padding, padding, 0);
        } else {
            ImageButton button = new ImageButton(context);
            button.setImageResource(R.drawable.play_btn);
            button.setBackgroundResource(R.drawable.button_play_background);
            view = button;
        }
        // These tags are the only way PageClickListener learns a page's type and URL.
        view.setTag(R.id.tag_type, type);
        view.setTag(R.id.tag_url, url);
        view.setOnClickListener(clickListener);
        return view;
    }

    SNetworkImageView createImageView(Context context) {
        // Resources come from the adapter's context and the view is built with the passed one;
        // createView passes the same context.
        Resources resources = this.context.getResources();
        IconBackgroundDrawable placeholder = new IconBackgroundDrawable(
                resources.getColor(R.color.light_gray), resources.getDrawable(R.drawable.product_detail_loading_icon));
        return new SNetworkImageView(context, placeholder);
    }

    /**
     * Clicks are dropped while no media listener is set.
     */
    protected void dispatchMediaClick(ImageView view, String url, int type) {
        if (mediaClickListener != null) {
            mediaClickListener.onMediaClick(view, url, type);
        }
    }

    public void setMediaClickListener(OnSampleMediaClickListener mediaClickListener) {
        this.mediaClickListener = mediaClickListener;
    }
    
    int[] buildTypes(int count, Product product) {
        int[] types = new int[count];
        int index = 0;
        if (product.getImage() != null)
            types[index++] = 1;
        if (product.getSecondaryImage() != null)
            types[index++] = 1;
        if (product.getVideo() != null)
            types[index++] = 2;
        return types;
    }

    public int getPageType(int position) {
        // Valid positions run from 0 to getPageCount() minus one.
        return types[position];
    }
    
    String[] buildUrls(int count, Product product) {
        String[] urls = new String[count];
        int index = 0;
        if (product.getImage() != null) {
            urls[index++] = product.getImage().getUrl();
        }
        if (product.getSecondaryImage() != null) {
            urls[index++] = product.getSecondaryImage().getUrl();
        }
        if (product.getVideo() != null) {
            urls[index++] = product.getVideo().getUrl();
        }
        return urls;
    }

    public String getUrl(int position) {
        return urls[position];
    }

    private static class PageClickListener implements View.OnClickListener {
        final SampleDetailViewPagerAdapter adapter;

        PageClickListener(SampleDetailViewPagerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View view) {
            String url = (String)view.getTag(R.id.tag_url);
            // The type tag was stored as a boxed Integer, so it unboxes here. The cast to
            // ImageView holds for both page kinds, since ImageButton extends ImageView.
            int type = ((Integer)view.getTag(R.id.tag_type)).intValue();
            adapter.dispatchMediaClick((ImageView)view, url, type);
        }
    }

    public interface OnSampleMediaClickListener
    {
        public abstract void onMediaClick(View view, String url, int type);
    }
}

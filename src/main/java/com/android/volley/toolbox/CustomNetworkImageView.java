/*
 * Keeps at most one image request per view in imageContainer. A new URL cancels the previous
 * request and shows the default image before it asks the loader, so a response for an earlier URL
 * is not applied after the view is bound again.
 */
package com.android.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;

/**
 * An ImageView that loads its image from a URL through an ImageLoader. The default image and the
 * loaded bitmap go through setImageResource and setImageBitmap, so subclasses can intercept them.
 */
public class CustomNetworkImageView extends ImageView {

    private int defaultImageId;
    private ImageLoader.ImageContainer imageContainer;

    public CustomNetworkImageView(Context context) {
        super(context);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultImageResId(int defaultImage) {
        defaultImageId = defaultImage;
    }

    /** Shows the default image, then the one at url once loaded; a null url keeps the default. */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        if (imageContainer != null) {
            // The URL matches the current request, so that request stays: binding the same URL
            // again neither reloads nor flashes the default.
            if (TextUtils.equals(url, imageContainer.getRequestUrl())) {
                return;
            }
            imageContainer.cancelRequest();
            imageContainer = null;
        }
        setImageResource(defaultImageId);
        // TextUtils.isEmpty treats null and "" alike, and either one leaves the default image with
        // no request.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        imageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // The loader can call back at once with a null bitmap while the fetch runs, and a
                // cache hit arrives at once with its bitmap; skipping null keeps the default
                // showing until the real bitmap comes.
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}

/*
 * Shows one product's detail screen: name, brand, price, an optional coupon, description,
 * ingredients, a media pager and kiosk status, along with favorite handling. The product is either
 * handed in by newInstanceForProduct and bound in onStart, or, when only its id is in the
 * arguments, fetched by loadProduct from onViewCreated and bound when the Parse query calls back.
 * Views are injected in createContentView and must exist before any binding. Kiosk visibility is
 * refreshed from preferences and the app Configuration when a SetMyKioskEvent arrives. Favorite
 * toggles write preferences and post SetFavoriteItem on the bus.
 */
package com.nortanix.sampleit.samples;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.outerwall.sampleit.R;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.nortanix.sampleit.BusProvider;
import com.nortanix.sampleit.SampleItApp;
import com.nortanix.sampleit.activity.MainActivity.ABFlags;
import com.nortanix.sampleit.activity.VideoPlayerActivity;
import com.nortanix.sampleit.event.SetFavoriteItem;
import com.nortanix.sampleit.event.SetMyKioskEvent;
import com.nortanix.sampleit.fragment.BaseChildFragment;
import com.nortanix.sampleit.map.MapActivity;
import com.nortanix.sampleit.model.Configuration;
import com.nortanix.sampleit.model.Product;
import com.nortanix.sampleit.util.AnalyticsHelper;
import com.nortanix.sampleit.util.CharSeqUtils;
import com.nortanix.sampleit.util.MyVolley;
import com.nortanix.sampleit.util.SampleItPreferences;
import com.nortanix.sampleit.widget.ViewPagerIndicator;
import com.squareup.otto.Subscribe;

import java.util.Set;

public class SampleDetailFragment extends BaseChildFragment {
    private Product product;

    /**
     * Stores the id in the arguments and also keeps the Product object so the screen binds without
     * a query. Only the id is in the Bundle, so a fragment re-created from its arguments has no
     * product object.
     */
    public static SampleDetailFragment newInstanceForProduct(Product product) {
        SampleDetailFragment fragment = newInstanceForProductId(product.getObjectId());
        fragment.product = product;
        return fragment;
    }
    
    /**
     * The id goes under "PRODUCT_ID", the key that getProductId reads back.
     */
    public static SampleDetailFragment newInstanceForProductId(String id) {
        SampleDetailFragment fragment = new SampleDetailFragment();
        Bundle args = new Bundle();
        args.putString("PRODUCT_ID", id);
        fragment.setArguments(args);
        return fragment;
    }

    // bound by SampleDetailFragment$$ViewInjector
    ViewPager viewPager;
    ViewPagerIndicator viewPagerIndicator;
    TextView productName;
    TextView productBrand;
    
    View kioskView;
    Button setKioskButton;
    TextView priceView;

    View couponContainer;
    TextView couponContent;

    TextView descriptionTitle;
    TextView descriptionView;
    TextView ingredientsView;

    @Override
    public int getTitleResId() {
        return R.string.empty;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent. Injection must come before the next line,
        // because viewPager and viewPagerIndicator stay null until ButterKnife.inject fills them.
        View view = inflater.inflate(R.layout.sample_detail, null);
        ButterKnife.inject(this, view);
        // The indicator itself is the page-change listener, so it is told of every page change.
        viewPager.setOnPageChangeListener(viewPagerIndicator);
        return view;
    }

    @Override
    public String getScreenName(Context context) {
        return context.getString(R.string.flurry_product_detail);
    }

    /**
     * Adapter media clicks reach this fragment through a static listener that holds it and
     * forwards to onMediaClick.
     */
    private SampleDetailViewPagerAdapter.OnSampleMediaClickListener mediaClickListener = new MediaClickListener(this);

    public void onMediaClick(String url, int type) {
        // 2 marks a video page
        if (2 == type)
        {
            Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
            // Image pages (type 1) start nothing. A video page passes its URL under the extra key
            // "URL".
            intent.putExtra("URL", url);
            
            startActivity(intent);
        }
    }
    
    /**
     * Preferences are updated before SetFavoriteItem is posted, so subscribers that read the store
     * see the new state.
     */
    protected void setFavorite(String productId, boolean favorite) {
        // store locally
        SampleItPreferences prefs = getPreferences();
        if (favorite) {
            prefs.addFavorite(productId);
        } else {
            prefs.removeFavorite(productId);
        }
        
        BusProvider.post(new SetFavoriteItem(productId, favorite));
    }

    @Override
    public boolean dispatchChildClick(View view, int viewId) {
        // The parent's handling runs first and its result is returned unchanged; the favorite
        // branch only adds side effects.
        boolean result = super.dispatchChildClick(view, viewId);
        if (R.id.btn_favorite == viewId) {
            ToggleButton toggle = (ToggleButton) view;
            // The toggle's checked state after the click is taken as the new favorite value.
            boolean isOn = toggle.isChecked();
            
            setFavorite(getProductId(), isOn);
            
            // Only additions are logged, and only when a Product object is held; a fragment made
            // by newInstanceForProductId never sets product, so it logs none.
            if (product != null && isOn) {
                AnalyticsHelper.logProductFavorited(product);
            }
            
        }
        return result;
    }

    @Override
    public int getNavigationId() {
        Set<String> favs = getPreferences().getFavoriteSamples();
        // A null favorites set counts as not favorite, which gives FAVORITES rather than FAV_YES.
        return favs != null && favs.contains(getProductId()) ? ABFlags.FAV_YES : ABFlags.FAVORITES;
    }
    
    /**
     * Fills every bound view, so it must run after createContentView has injected them. For
     * example, a null or empty coupon hides the whole coupon container, and empty ingredients hide
     * the ingredients view, though its text is still set.
     */
    public void bindProduct(Product product) {
        AnalyticsHelper.logProductViewed(product);

        FragmentActivity context = getActivity();

        productName.setText(product.getProductName());
        productBrand.setText(product.getBrandName());
        
        priceView.setText(product.getPrice());

        String coupon = product.getPrimaryCoupon();
        couponContainer.setVisibility(TextUtils.isEmpty(coupon) ? View.GONE : View.VISIBLE);
        couponContent.setText(coupon);

        descriptionTitle.setText(product.getPrimaryBenefitDescription());
        descriptionView.setText(product.getDetailedDescription());
        
        String ingredients = product.getIngredients();
        ingredientsView.setVisibility(TextUtils.isEmpty(ingredients) ? View.GONE : View.VISIBLE);
        ingredientsView.setText(CharSeqUtils.format(context, ingredients));
        
        // The kiosk label shows when the app Configuration lists this product. The set-kiosk
        // button hides once any kiosk id is saved.
        kioskView.setVisibility(isOnMyKiosk(product) ? View.VISIBLE : View.GONE);
        setKioskButton.setVisibility(hasKiosk() ? View.GONE : View.VISIBLE);

        // A new adapter is built on every bind, so the pages always match the product passed in.
        SampleDetailViewPagerAdapter pageAdapter = new SampleDetailViewPagerAdapter(context, product, MyVolley.getImageLoader());
        pageAdapter.setMediaClickListener(mediaClickListener);
        viewPager.setAdapter(pageAdapter);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_content_padding));
        int count = pageAdapter.getPageCount();
        viewPagerIndicator.setPageCount(count);
        // The indicator hides for zero or one page. For example, an image plus a video gives 2
        // pages and shows it.
        viewPagerIndicator.setVisibility(count < 2 ? View.GONE : View.VISIBLE);
    }
    
    protected void loadProduct(String objectId) {
        ParseQuery<Product> query = ParseQuery.getQuery(Product.class);
        // The callback passes the fetched object to bindProduct.
        getObject(objectId, query, new ProductLoadedCallback(this));
    }

    public String getProductId() {
        // Both factory methods set the arguments, so getArguments is non-null for fragments made
        // through them.
        return getArguments().getString("PRODUCT_ID");
    }

    public boolean isOnMyKiosk(Product product) {
        SampleItApp app = (SampleItApp) getActivity().getApplication();
        Configuration config = app.getConfiguration();
        // A missing Configuration means no product counts as on the kiosk.
        return null != config && config.containsProductId(product.getObjectId());
    }
    
    public void openMap() {
        Intent intent = new Intent(getActivity(), MapActivity.class);
        startActivity(intent);
    }

    @Subscribe 
    public void onSetMyKiosk(SetMyKioskEvent setMyKioskEvent) {
        // There is nothing to refresh until a product object is held. The two visibility rules
        // match those in bindProduct.
        if (null != product) {
            kioskView.setVisibility(isOnMyKiosk(product) ? View.VISIBLE : View.GONE);
            setKioskButton.setVisibility(hasKiosk() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so each return to the screen re-binds the product and logs
        // another product view.
        if (null != product) {
            bindProduct(product);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The network fetch happens only when no product object was handed in.
        if (null == product) {
            loadProduct(getProductId());
        }
        
        // The parent is the view that gets the touch delegate. The work is posted to run later on
        // its queue, so getHitRect sees the button's laid-out bounds.
        ViewParent parent = setKioskButton.getParent();
        if (parent instanceof View) {
            final View parentView = (View)parent;
            final Resources resources = getResources();
            if (null != resources) {
                parentView.post(new KioskTouchAreaExpander(this, resources, parentView));
            }
        }
    }

    public boolean hasKiosk() {
        SampleItPreferences prefs = getPreferences();
        // Any non-null saved kiosk object id counts as having a kiosk.
        return prefs.getKioskObjectId() != null;
    }

    /**
     * Receives the Parse query result and hands the product to bindProduct.
     */
    private static class ProductLoadedCallback implements GetCallback<Product> {
        final SampleDetailFragment fragment;

        ProductLoadedCallback(SampleDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void done(Product product, ParseException e) {
            fragment.bindProduct(product);
        }
    }

    private static class KioskTouchAreaExpander implements Runnable {
        final SampleDetailFragment fragment;
        final Resources resources;
        final View view;

        KioskTouchAreaExpander(SampleDetailFragment fragment, Resources resources, View view) {
            this.fragment = fragment;
            this.resources = resources;
            this.view = view;
        }

        // enlarges the touch area of the set-kiosk button through its parent
        @Override
        public void run() {
            int minHeight = resources.getDimensionPixelSize(R.dimen.button_min_height);
            Rect rect = new Rect();
            fragment.setKioskButton.getHitRect(rect);
            // Only the bottom edge grows. With top 100, bottom 130 and a minimum height of 48, the
            // bottom becomes 148; a button that is already taller keeps its bottom.
            rect.bottom = Math.max(minHeight + rect.top, rect.bottom);
            view.setTouchDelegate(new TouchDelegate(rect, fragment.setKioskButton));
        }
    }

    /**
     * Turns the adapter's three-argument callback into the fragment's onMediaClick, dropping the
     * view argument.
     */
    private static class MediaClickListener implements SampleDetailViewPagerAdapter.OnSampleMediaClickListener {
        final SampleDetailFragment fragment;

        MediaClickListener(SampleDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onMediaClick(View view, String url, int type) {
            fragment.onMediaClick(url, type);
        }
    }
}

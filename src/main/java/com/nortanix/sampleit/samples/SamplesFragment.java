/*
 * Shows the samples home screen: a header image, a promo product line, one SamplesRow per
 * editorial, and the chosen kiosk address. Data is read from the SampleItApp application object
 * when the content view is created. Later bus events for config, editorials and kiosk refresh the
 * same views. The rows list is the shared state: setEditorials fills it and the content group
 * together, and refreshVisibility reads its size to switch the progress indicator. Clicks reach
 * the public open methods, which push child fragments or start MapActivity.
 */
package com.nortanix.sampleit.samples;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.outerwall.sampleit.R;
import com.nortanix.sampleit.BusProvider;
import com.nortanix.sampleit.SampleItApp;
import com.nortanix.sampleit.achievement.AppEvent;
import com.nortanix.sampleit.activity.MainActivity.ABFlags;
import com.nortanix.sampleit.dialog.WebViewDialog;
import com.nortanix.sampleit.event.ConfigLoadedEvent;
import com.nortanix.sampleit.event.EditorialsLoadedEvent;
import com.nortanix.sampleit.event.SetMyKioskEvent;
import com.nortanix.sampleit.fragment.BaseChildFragment;
import com.nortanix.sampleit.map.MapActivity;
import com.nortanix.sampleit.model.Configuration;
import com.nortanix.sampleit.model.Editorial;
import com.nortanix.sampleit.model.Product;
import com.nortanix.sampleit.model.SLocation;
import com.nortanix.sampleit.util.CharSeqUtils;
import com.nortanix.sampleit.util.MyVolley;
import com.nortanix.sampleit.widget.SampleTile;
import com.nortanix.sampleit.widget.SampleTile.OnSampleTileClickListener;
import com.nortanix.sampleit.widget.SamplesRow;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class SamplesFragment extends BaseChildFragment {

    /**
     * These five are set by SamplesFragment$$ViewInjector in createContentView and nulled by its
     * reset. The methods below dereference them without checks.
     */
    ImageView logoImage;
    ViewGroup content;
    View myKioskContainer;
    TextView myKioskAddress;
    TextView promoProduct;

    /**
     * Holds one row per non-null editorial, in the same order as content's children. It stays null
     * until setEditorials receives a non-null list.
     */
    private List<SamplesRow> rows;

    private void refreshVisibility() {
        Activity activity = getActivity();
        // With no activity the application object can't be reached, so the progress state is left
        // unchanged.
        if (activity == null) {
            return;
        }

        byte[] headerImage = ((SampleItApp)activity.getApplication()).getHeaderImage();
        int editorialRows = rows != null ? rows.size() : 0;


        // show progress until both the header image and the editorial rows are available
        if (headerImage == null || (editorialRows == 0)) {
            setProgressVisible(true);
        }
        else {
            setProgressVisible(false);
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.samples;
    }

    @Override
    public boolean isAnimationEnabled() {
        return false;
    }

    @Override
    public int getNavigationId() {
        return ABFlags.KIOSK;
    }

    @Override
    protected void updateActionBar() {
        super.updateActionBar();
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is inflated without a parent, and the caller attaches the returned view.
        // Injection must come before the calls below, because they write to the injected fields.
        View view = inflater.inflate(R.layout.fragment_samples, null, false);
        ButterKnife.inject(this, view);

        // On a first create rows is null, so this builds rows for whatever editorials the app
        // already holds. A null list leaves content empty until onEditorialsLoaded arrives.
        setEditorials(getEditorials());

        refreshPromoHeader();

        SLocation kiosk = ((SampleItApp)getActivity().getApplication()).getKioskLocation();
        updateKioskAddress(kiosk);

        return view;
    }

    @Override
    public String getScreenName(Context context) {
        return context.getString(R.string.flurry_samples_main_page);
    }

    List<Editorial> getEditorials() {
        SampleItApp app = (SampleItApp) getActivity().getApplication();
        return app.getEditorials();
    }

    protected void setEditorials(List<Editorial> editorials) {
        if (editorials != null) {
            if (rows != null) {
                // Change is judged by count alone. For example, 3 rows and 3 new editorials return
                // early and keep the old rows, even if the titles differ. 3 rows and 4 editorials
                // clear content and build 4.
                boolean didNotChange = rows.size() == editorials.size();
                if (didNotChange) {
                    return;
                }

                content.removeAllViews();
            }

            rows = new ArrayList<SamplesRow>();

            Configuration config = ((SampleItApp)getActivity().getApplication()).getConfiguration();

            // Null entries are skipped, so rows can end up shorter than editorials. A list of 4
            // with one null yields 3 rows. The next call with those same 4 then compares 3 against
            // 4 and rebuilds.
            for (Editorial editorial : editorials) {
                if (editorial != null) {
                    SamplesRow row = new SamplesRow(getActivity());
                    rows.add(row);
                    row.setPriceVisibility(false);
                    row.setEditorial(editorial, MyVolley.getImageLoader());
                    row.setOnSampleTileClickListener(
                            new EditorialSampleTileClickListener(this, editorial.getTitle()));
                    // Bullets follow the configuration read at build time. onConfigChanged later
                    // updates them on every row.
                    row.setBulletVisibility(config);
                    content.addView(row);
                }
            }
        }
    }

    protected void refreshPromoHeader() {
        // Any exception thrown in this block hides the promo line, while header changes already
        // made stay in place.
        try {
            SampleItApp app = getSampleItApp();

            byte[] imageData = app.getHeaderImage();
            if (imageData != null) {
                Bitmap headerImage = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                if (headerImage != null) {
                    float screenwidth = getResources().getDisplayMetrics().widthPixels;
                    float width = headerImage.getWidth();
                    // The scale maps image width onto screen width. A 480-pixel image on a
                    // 1080-pixel screen gives 2.25, so the minimum height becomes 2.25 times the
                    // image height and the bitmap is set as background. A 1440-pixel image gives
                    // 0.75 and is set as the image drawable instead.
                    float imageScale = screenwidth / width;
                    BitmapDrawable bd=new BitmapDrawable(getResources(), headerImage);

                    if (imageScale >= 1) {
                        logoImage.setMinimumHeight((int) (headerImage.getHeight() * imageScale));
                        logoImage.setBackgroundDrawable(bd);
                    }
                    else {
                        logoImage.setImageDrawable(bd);
                    }
                }
            }

            Product product = app.getPromoProduct();
            promoProduct.setVisibility(product == null ? View.GONE : View.VISIBLE);
            promoProduct.setText(CharSeqUtils.buildProductSummary(product, promoProduct.getResources()));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            promoProduct.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onConfigChanged(ConfigLoadedEvent event) {
        // rows is null before any editorials arrive; in that case only the header and the progress
        // state are refreshed.
        if (rows != null) {
            for (SamplesRow row : rows) {
                row.setBulletVisibility(event.getConfiguration());
            }
        }

        refreshPromoHeader();
        refreshVisibility();
    }

    @Subscribe
    public void onEditorialsLoaded(EditorialsLoadedEvent event) {
        setEditorials(event.getEditorials());
        refreshVisibility();
    }

    @Subscribe
    public void onSetKiosk(SetMyKioskEvent event) {
        updateKioskAddress(event.getLocation());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Progress is recomputed on every start from the app's current header image and the row
        // count.
        refreshVisibility();
    }

    public void updateKioskAddress(SLocation location) {
        if (location == null) {
            myKioskContainer.setVisibility(View.GONE);
        }
        else {
            myKioskContainer.setVisibility(View.VISIBLE);
            myKioskAddress.setText(CharSeqUtils.buildFullLocation(location));
        }
    }

    public void openCategories() {
        showChild(new CategoriesFragment(), true);
    }

    public void openMyKiosk() {
        // Without a stored kiosk id or a loaded configuration, the user is sent to MapActivity
        // instead of the kiosk list.
        if (hasKioskSelected()) {
            Configuration config = ((SampleItApp) getActivity().getApplication()).getConfiguration();
            showChild(MyKioskListFragment.newInstance(config), true);
        }
        else {
            startActivity(new Intent(getActivity(), MapActivity.class));
        }
    }

    public void showPrivacyPolicy(View view) {
        WebViewDialog
                .newInstance(R.string.privacy_policy, getString(R.string.url_privacy_policy))
                .show(getFragmentManager(), "WebView");
    }

    public void openPromoProduct() {
        SampleItApp app = getSampleItApp();
        Product product = app.getPromoProduct();
        // With no promo product the tap does nothing and no AppEvent is posted.
        if (product != null) {
            showChild(SampleDetailFragment.newInstanceForProduct(product), true);

            BusProvider.post(new AppEvent(5));
        }
    }

    boolean hasKioskSelected() {
        return (getPreferences().getKioskObjectId() != null &&
                ((SampleItApp)getActivity().getApplication()).getConfiguration() != null);
    }

    public void onSampleTileClicked(SampleTile tile, String editorialId) {
        Product product = tile.getProduct();
        SampleDetailFragment fragment = SampleDetailFragment.newInstanceForProduct(product);
        showChild(fragment, true);

        // Each tile tap posts two events, codes 5 and 7, each carrying the editorial title.
        // openPromoProduct posts only code 5, with no id.
        BusProvider.post(new AppEvent(5, editorialId));
        BusProvider.post(new AppEvent(7, editorialId));
    }

    /**
     * Keeps the fragment and the title of the editorial whose row it listens to, so a tile tap is
     * reported with that title.
     */
    private static class EditorialSampleTileClickListener implements OnSampleTileClickListener {
        final SamplesFragment fragment;
        private String editorialId;

        EditorialSampleTileClickListener(SamplesFragment fragment, String editorialId) {
            this.fragment = fragment;

            this.editorialId = editorialId;
        }

        @Override
        public void onTileClicked(SampleTile sampleTile) {
            this.fragment.onSampleTileClicked(sampleTile, editorialId);
        }
    }
}

/*
 * Drives MainActivity's Samples tab under Robolectric as a user would, against a seeded Parse
 * server. It checks the home's editorial rows, the kiosk marks, categories, the kiosk list,
 * product details, the back stack and the achievement events. Each screen is a child fragment on
 * the current tab's own stack: top() finds the visible one, and await() polls until it has the
 * wanted type. waitRunning keeps the main looper's clock moving while it polls, so that delayed
 * posts and image deliveries happen. start() writes the kiosk choice to the preferences before the
 * activity is built, and the tile, tiles and productIds helpers read the shown products by their
 * object ids.
 */
package com.nortanix.sampleit.samples;

import static com.nortanix.sampleit.SampleItTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.nortanix.sampleit.SampleItApp;
import com.nortanix.sampleit.activity.MainActivity;
import com.nortanix.sampleit.activity.VideoPlayerActivity;
import com.nortanix.sampleit.dialog.WebViewDialog;
import com.nortanix.sampleit.fragment.SpinnerFragment;
import com.nortanix.sampleit.map.MapActivity;
import com.nortanix.sampleit.model.Category;
import com.nortanix.sampleit.model.ICategory;
import com.nortanix.sampleit.model.Product;
import com.nortanix.sampleit.widget.SampleTile;
import com.nortanix.sampleit.widget.SamplesRow;
import com.outerwall.sampleit.R;
import com.parse.ParseObject;
import com.parse.ParseOffline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.nortanix.sampleit.SampleItTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/** The Samples tab as a user drives it. Needs the seeded Parse server of stubs/parse-server. */
@RunWith(SampleItTestRunner.class)
public class SamplesTabTest {
    /**
     * The current test's Application, whose preferences, configuration and achievements manager
     * the tests set and read directly.
     */
    private final SampleItApp app = (SampleItApp) RuntimeEnvironment.getApplication();

    /**
     * waitFor with the app's clock running, as on a device: Volley hands images over, and the
     * action bar follows a button, after short delays.
     */
    public static void waitRunning(Callable<Boolean> condition) {
        waitFor(() -> {
            // Each time waitFor calls this, the main looper first moves 20 ms ahead, so that
            // polling lets delayed work fall due instead of waiting on a stopped clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.call();
        });
    }

    /** Waits for a fragment of this type on top of the current tab's stack. */
    public static <T> T await(MainActivity activity, Class<T> type) {
        // The cast below matches this instance check, so await returns only once a fragment of
        // that type is on top.
        waitRunning(() -> type.isInstance(top(activity)));
        return type.cast(top(activity));
    }

    static Fragment top(MainActivity activity) {
        // The tab content holds the tab's root fragment; the screen that shows is the child in its
        // child_fragment_container, on the tab's own stack.
        Fragment tab = activity.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        return tab.getChildFragmentManager().findFragmentById(R.id.child_fragment_container);
    }

    /** A tile's or page's image has come: it fades in over the placeholder. */
    public static boolean imageLoaded(View tileOrPage) {
        // A pager page may itself be the ImageView, while a tile keeps its image under
        // sample_icon; any drawable other than a TransitionDrawable counts as not loaded yet.
        View image = tileOrPage instanceof ImageView ? tileOrPage : tileOrPage.findViewById(R.id.sample_icon);
        return ((ImageView) image).getDrawable() instanceof TransitionDrawable;
    }

    /** The tab's button, wherever the TabHost keeps it. */
    public static View tabButton(View view, String tab) {
        // Searches depth-first: a view tagged with the tab's name under tag_fragment is returned
        // before its children are searched, and null comes back when no view in the tree carries
        // that tag.
        if (tab.equals(view.getTag(R.id.tag_fragment))) {
            return view;
        }
        // The instanceof check in the loop condition makes a leaf view end its part of the search
        // at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = tabButton(((ViewGroup) view).getChildAt(i), tab);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static List<SampleTile> tiles(SamplesFragment home) {
        List<SampleTile> tiles = new ArrayList<>();
        // Each row of home.content holds its tiles in an inner content group, and the tiles are
        // collected row by row, left to right, so two rows of three give the six that the home
        // test expects.
        for (int i = 0; i < home.content.getChildCount(); i++) {
            ViewGroup row = home.content.getChildAt(i).findViewById(R.id.content);
            for (int j = 0; j < row.getChildCount(); j++) {
                tiles.add((SampleTile) row.getChildAt(j));
            }
        }
        return tiles;
    }

    public static SampleTile tile(SamplesFragment home, String productId) {
        for (SampleTile tile : tiles(home)) {
            if (tile.getProduct().getObjectId().equals(productId)) {
                return tile;
            }
        }
        // A missing product fails the test, with its id as the message.
        throw new AssertionError(productId);
    }

    static Set<String> productIds(Samples2ColumnAdapter adapter) {
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is a pair whose left product is always read; the right product is
            // null on the last item when the count is odd, as with three kiosk products in two
            // rows.
            ids.add(adapter.getLeftProduct(i).getObjectId());
            Product right = adapter.getRightProduct(i);
            if (right != null) {
                ids.add(right.getObjectId());
            }
        }
        return ids;
    }

    /** Starts the app with the kiosk a user chose earlier (null: none) and waits for its home. */
    private MainActivity start(String kioskObjectId) {
        // Written before the activity is built, so that the home reads the kiosk choice as it
        // starts.
        app.getAppPreferences().setKioskObjectId(kioskObjectId);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SamplesFragment home = await(activity, SamplesFragment.class);
        // Two editorial rows mean the home has loaded; when a kiosk is chosen, its configuration
        // must also have arrived before the tests check the kiosk marks.
        waitRunning(() -> home.content.getChildCount() == 2
                && (kioskObjectId == null || app.getConfiguration() != null));
        return activity;
    }

    private <T> T click(MainActivity activity, View view, Class<T> opens) {
        // performClick runs the listener directly, and await then waits for the opened screen on
        // the tab's stack, because that screen is not there at once.
        view.performClick();
        return await(activity, opens);
    }

    private Intent nextStarted(MainActivity activity) {
        // Robolectric records the activities started through startActivity, and each call takes
        // the next one in order.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeShowsEditorialRowsImagesPromoKioskAndPrivacyPolicy() {
        // South Loop's configuration: chips, tea and lip balm, with chips as its promo
        MainActivity activity = start("locSouthLoop");
        SamplesFragment home = await(activity, SamplesFragment.class);
        // Waits until every tile's image has faded in and the kiosk box shows, before any of them
        // is checked.
        waitRunning(() -> tiles(home).stream().allMatch(SamplesTabTest::imageLoaded)
                && home.myKioskContainer.getVisibility() == View.VISIBLE);

        // The test doesn't fix the order of the two editorials on the home, so their titles are
        // compared as a set.
        assertEquals(new HashSet<>(Arrays.asList("New This Week", "Summer Picks")), new HashSet<>(Arrays.asList(
                ((SamplesRow) home.content.getChildAt(0)).getEditorial().getTitle(),
                ((SamplesRow) home.content.getChildAt(1)).getEditorial().getTitle())));
        assertEquals(6, tiles(home).size());
        // the kiosk bullet marks the tiles whose product the kiosk's configuration holds
        for (SampleTile tile : tiles(home)) {
            boolean inKiosk = Arrays.asList("prodChips", "prodTea", "prodLipBalm").contains(tile.getProduct().getObjectId());
            // Tiles outside the kiosk's configuration have their bullet INVISIBLE, which keeps its
            // space in the layout, rather than GONE.
            assertEquals(inKiosk ? View.VISIBLE : View.INVISIBLE, tile.findViewById(R.id.bullet).getVisibility());
        }
        assertTrue(home.myKioskAddress.getText().toString().startsWith("South Loop Pharmacy\n1200 S Michigan Ave"));
        // The logo may be set either as the background or as the image, and either one counts.
        assertTrue(home.logoImage.getBackground() != null || home.logoImage.getDrawable() != null);
        assertEquals("Crunch Co.\nSea Salt Potato Chips", home.promoProduct.getText().toString());

        // The promo line opens the detail of the promo product, which is prodChips in this
        // configuration.
        SampleDetailFragment detail = click(activity, home.promoProduct, SampleDetailFragment.class);
        assertEquals("prodChips", detail.getProductId());
        activity.onBackPressed();
        await(activity, SamplesFragment.class);

        activity.findViewById(R.id.privacy_policy).performClick();
        // Runs the queued transaction that shows the dialog, so that it can be found by its
        // "WebView" tag.
        shadowOf(Looper.getMainLooper()).idle();
        WebViewDialog dialog = (WebViewDialog) home.getFragmentManager().findFragmentByTag("WebView");
        // The dialog's view is the WebView itself, and the last URL it loaded must be the privacy
        // policy URL.
        assertEquals(activity.getString(R.string.url_privacy_policy),
                shadowOf((WebView) dialog.getView()).getLastLoadedUrl());
    }

    @Test
    public void homeStartedOfflineLoadsOnceTheConnectionIsBack() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that it can be restored after the network has been taken away.
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // From here on, Parse requests fail for as long as the shadow reports no active network.
        ParseOffline.followConnectivity(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starting offline leaves the app uninitialized.
        waitRunning(() -> !app.isInitialized());

        shadowOf(connectivity).setActiveNetworkInfo(connected);
        FragmentTabHost tabs = activity.findViewById(R.id.fragment_tab_host);
        // Leaving the Samples tab for SPINit and coming back rebuilds the home, which must now
        // load its two rows because the network has been restored.
        tabs.setCurrentTabByTag(activity.getString(R.string.SPINit));
        waitRunning(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent) instanceof SpinnerFragment);
        tabs.setCurrentTab(0);
        SamplesFragment home = await(activity, SamplesFragment.class);
        waitRunning(() -> home.content.getChildCount() == 2);
    }

    @Test
    public void categoriesOpenTheirProductsInTwoColumnsAndADetail() throws InterruptedException {
        MainActivity activity = start(null);
        CategoriesFragment categories = click(activity, activity.findViewById(R.id.btn_categories), CategoriesFragment.class);
        ViewGroup buttons = categories.getView().findViewById(R.id.content);
        // The three categories from the server give three buttons.
        waitRunning(() -> buttons.getChildCount() == 3);
        // the pattern behind the buttons, drawn while they have no height yet, is done at once
        Drawable pattern = buttons.getBackground();
        // Zero height is the case the pattern must handle without hanging; drawing on a daemon
        // thread with a five-second join lets a hang fail the assert instead of blocking the run.
        pattern.setBounds(0, 0, buttons.getWidth(), 0);
        Thread drawing = new Thread(() -> pattern.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))));
        drawing.setDaemon(true);
        drawing.start();
        drawing.join(5000);
        assertFalse(drawing.isAlive());

        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            names.add(((TextView) buttons.getChildAt(i)).getText().toString());
        }
        // The buttons show the names in capitals, while the preferences keep the server's case;
        // both lists are in the same order.
        assertEquals(Arrays.asList("BEVERAGES", "PERSONAL CARE", "SNACKS"), names);
        List<String> kept = new ArrayList<>();
        for (ICategory category : app.getAppPreferences().getCategories()) {
            kept.add(category.getName());
        }
        assertEquals(Arrays.asList("Beverages", "Personal Care", "Snacks"), kept);

        // Index 2 is SNACKS, going by the names asserted above.
        CategoryListFragment snacks = click(activity, buttons.getChildAt(2), CategoryListFragment.class);
        assertEquals("Snacks", snacks.getTitle());
        ListView list = (ListView) snacks.getView();
        // The two Snacks products fill one two-column row.
        waitRunning(() -> list.getChildCount() == 1);
        assertEquals(new HashSet<>(Arrays.asList("prodChips", "prodGranola")), productIds((Samples2ColumnAdapter) list.getAdapter()));

        SampleTile right = list.getChildAt(0).findViewById(R.id.tile_right);
        SampleDetailFragment detail = click(activity, right, SampleDetailFragment.class);
        assertEquals(right.getProduct().getObjectId(), detail.getProductId());
    }

    @Test
    public void categoriesAreKeptFiveDays() {
        // The preferences are seeded with one category, Snacks, loaded four days ago.
        Category snacks = ParseObject.createWithoutData(Category.class, "catSnacks");
        snacks.put("Name", "Snacks");
        app.getAppPreferences().setCategories(Collections.singletonList(snacks));
        app.getAppPreferences().setCategoriesLoadedTime(System.currentTimeMillis() - Duration.ofDays(4).toMillis());
        MainActivity activity = start(null);

        CategoriesFragment kept = click(activity, activity.findViewById(R.id.btn_categories), CategoriesFragment.class);
        long end = System.currentTimeMillis() + 2000;
        // Two seconds of wall time with the looper running give a reload the chance to arrive; one
        // button still showing means the four-day-old list was used.
        waitRunning(() -> System.currentTimeMillis() > end);
        assertEquals(1, ((ViewGroup) kept.getView().findViewById(R.id.content)).getChildCount());

        activity.onBackPressed();
        // Aged to five days before Categories opens again, so the next screen treats the cached
        // list as too old, loads all three categories from the server and saves them back.
        app.getAppPreferences().setCategoriesLoadedTime(System.currentTimeMillis() - Duration.ofDays(5).toMillis());
        await(activity, SamplesFragment.class);
        CategoriesFragment reloaded = click(activity, activity.findViewById(R.id.btn_categories), CategoriesFragment.class);
        waitRunning(() -> ((ViewGroup) reloaded.getView().findViewById(R.id.content)).getChildCount() == 3);
        assertEquals(3, app.getAppPreferences().getCategories().size());
    }

    @Test
    public void myKioskListsItsConfigurationProducts() {
        MainActivity activity = start("locSouthLoop");
        MyKioskListFragment kiosk = click(activity, activity.findViewById(R.id.btn_whats_in_my_kios), MyKioskListFragment.class);
        ListView list = (ListView) kiosk.getView();
        // The list carries a header, so its adapter wraps the two-column one.
        Samples2ColumnAdapter adapter = (Samples2ColumnAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();

        assertEquals(new HashSet<>(Arrays.asList("prodChips", "prodTea", "prodLipBalm")), productIds(adapter));
        // The header puts the kiosk's name and address on one line, unlike the home's two-line
        // kiosk box.
        assertEquals("South Loop Pharmacy - 1200 S Michigan Ave, Chicago",
                ((TextView) list.findViewById(R.id.my_kiosk_address)).getText().toString());
        // The header plus two rows of products makes three children.
        waitRunning(() -> list.getChildCount() == 3);
        SampleDetailFragment detail = click(activity, list.getChildAt(1).findViewById(R.id.tile_left), SampleDetailFragment.class);
        // Child 1 is the first product row after the header, so its left tile holds item 0's left
        // product.
        assertEquals(adapter.getLeftProduct(0).getObjectId(), detail.getProductId());
    }

    @Test
    public void withoutKioskMyKioskAndSetKioskOpenTheMap() {
        MainActivity activity = start(null);
        SamplesFragment home = await(activity, SamplesFragment.class);
        // With no kiosk chosen, the home hides its kiosk box.
        assertEquals(View.GONE, home.myKioskContainer.getVisibility());

        activity.findViewById(R.id.btn_whats_in_my_kios).performClick();
        // Without a kiosk, My Kiosk opens the map instead of the kiosk list.
        assertEquals(MapActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        SampleDetailFragment detail = click(activity, tile(home, "prodTea"), SampleDetailFragment.class);
        // The detail hides the kiosk mark and shows the set-kiosk button instead.
        assertEquals(View.GONE, detail.kioskView.getVisibility());
        assertEquals(View.VISIBLE, detail.setKioskButton.getVisibility());
        // the button's touch area is stretched down to the minimum height, no further
        View parent = (View) detail.setKioskButton.getParent();
        // The touch delegate is set some time after the detail shows, so the test polls for it.
        waitRunning(() -> parent.getTouchDelegate() != null);
        Rect hit = new Rect();
        detail.setKioskButton.getHitRect(hit);
        int minHeight = activity.getResources().getDimensionPixelSize(R.dimen.button_min_height);
        // The delegate's bottom is the larger of the top plus the minimum height and the real
        // bottom: with top 100, bottom 130 and minimum 48 it is 148, while a button already 60
        // tall keeps its bottom of 160.
        assertEquals(Math.max(hit.top + minHeight, hit.bottom), shadowOf(parent.getTouchDelegate()).getBounds().bottom);
        detail.setKioskButton.performClick();
        assertEquals(MapActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void detailShowsTheProductItsMediaAndKioskMark() {
        MainActivity activity = start("locSouthLoop");
        SamplesFragment home = await(activity, SamplesFragment.class);
        // the seed has no video: the tile's product gets one, its image file, as the server would give
        Product chips = tile(home, "prodChips").getProduct();
        chips.put("Video", chips.getImage());

        SampleDetailFragment detail = click(activity, tile(home, "prodChips"), SampleDetailFragment.class);
        assertEquals("Sea Salt Potato Chips", detail.productName.getText().toString());
        assertEquals("Crunch Co.", detail.productBrand.getText().toString());
        assertEquals("$1.99", detail.priceView.getText().toString());
        assertEquals("50 cents off a family bag", detail.couponContent.getText().toString());
        assertEquals("Crunchy and light", detail.descriptionTitle.getText().toString());
        assertEquals("Kettle-cooked chips with a pinch of sea salt.", detail.descriptionView.getText().toString());
        assertEquals("Potatoes, sunflower oil, sea salt.", detail.ingredientsView.getText().toString());
        assertEquals(View.VISIBLE, detail.kioskView.getVisibility());
        assertEquals(View.GONE, detail.setKioskButton.getVisibility());

        // The chips detail has three pager pages once a video is set.
        assertEquals(3, detail.viewPager.getAdapter().getCount());
        // Moving to the last page makes the pager hold all three pages as children.
        detail.viewPager.setCurrentItem(2);
        waitRunning(() -> detail.viewPager.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            View page = detail.viewPager.getChildAt(i);
            // The page whose tag_type is 2 is the one whose click starts the player, as the intent
            // checks below show; the other pages are checked for a loaded image.
            if (Integer.valueOf(2).equals(page.getTag(R.id.tag_type))) {
                page.performClick();
            } else {
                waitRunning(() -> imageLoaded(page));
            }
        }
        Intent video = nextStarted(activity);
        // The player gets the video file's URL as its URL extra.
        assertEquals(chips.getImage().getUrl(), video.getStringExtra("URL"));
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, video).setup().get();
        // The player's content view holds the VideoView as its first child, which must have the
        // URL set and be in the started state.
        ShadowVideoView playing = shadowOf((VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(chips.getImage().getUrl(), playing.getVideoURIString());
        assertEquals(ShadowVideoView.START, playing.getCurrentVideoState());

        activity.onBackPressed();
        SampleDetailFragment lotion = click(activity, tile(await(activity, SamplesFragment.class), "prodLotion"), SampleDetailFragment.class);
        // Lotion is not in South Loop's configuration, so its detail has no kiosk mark.
        assertEquals(View.GONE, lotion.kioskView.getVisibility());
    }

    @Test
    public void backAndTappingTheTabReturnThroughItsStack() {
        MainActivity activity = start(null);
        click(activity, activity.findViewById(R.id.btn_categories), CategoriesFragment.class);
        ViewGroup buttons = top(activity).getView().findViewById(R.id.content);
        waitRunning(() -> buttons.getChildCount() == 3);
        // Button 0 is BEVERAGES.
        CategoryListFragment drinks = click(activity, buttons.getChildAt(0), CategoryListFragment.class);
        ListView list = (ListView) drinks.getView();
        waitRunning(() -> list.getChildCount() == 1);
        click(activity, list.getChildAt(0).findViewById(R.id.tile_left), SampleDetailFragment.class);

        activity.onBackPressed();
        // Back returns the very same CategoryListFragment instance, not a new one.
        assertEquals(drinks, await(activity, CategoryListFragment.class));
        activity.onBackPressed();
        await(activity, CategoriesFragment.class);
        click(activity, buttons.getChildAt(1), CategoryListFragment.class);

        // Tapping the Samples tab's own button returns to its home from deep in its stack.
        click(activity, tabButton(activity.findViewById(R.id.fragment_tab_host), activity.getString(R.string.samples)),
                SamplesFragment.class);
        activity.onBackPressed();
        // The home is the root of the stack, so back from it finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screensPostTheirEventsToTheAchievements() {
        MainActivity activity = start(null);
        SamplesFragment home = await(activity, SamplesFragment.class);
        // a product opened from each editorial: product viewed (5) and editorial opened (7)
        click(activity, tile(home, "prodChips"), SampleDetailFragment.class);
        activity.onBackPressed();
        click(activity, tile(await(activity, SamplesFragment.class), "prodGranola"), SampleDetailFragment.class);
        activity.onBackPressed();
        // every category opened (6)
        for (int i = 0; i < 3; i++) {
            CategoriesFragment categories = click(activity, activity.findViewById(R.id.btn_categories), CategoriesFragment.class);
            ViewGroup buttons = categories.getView().findViewById(R.id.content);
            waitRunning(() -> buttons.getChildCount() == 3);
            click(activity, buttons.getChildAt(i), CategoryListFragment.class);
            activity.onBackPressed();
            activity.onBackPressed();
            await(activity, SamplesFragment.class);
        }
        // Runs the event posts still queued, before the achievements are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Achievements 23, 24 and 25 must be unlocked by the events that the screens posted.
        assertTrue(app.getAchievementsManager().isUnlocked(23));
        assertTrue(app.getAchievementsManager().isUnlocked(24));
        assertTrue(app.getAchievementsManager().isUnlocked(25));
    }

    @Test
    public void screensRebuiltFromTheirArgumentsLoadById() {
        MainActivity activity = start(null);
        SamplesFragment home = await(activity, SamplesFragment.class);
        // The screen is built from ids alone, as when it is rebuilt from its arguments: the kiosk
        // list gets only a configuration id.
        home.showChild(MyKioskListFragment.newInstance("cfgCompact"), true);
        MyKioskListFragment kiosk = await(activity, MyKioskListFragment.class);
        // Polls until the list has an adapter, which comes after the configuration is loaded by
        // its id.
        waitRunning(() -> ((ListView) kiosk.getView()).getAdapter() != null);
        assertEquals(new HashSet<>(Arrays.asList("prodChips", "prodTea", "prodLipBalm")),
                productIds((Samples2ColumnAdapter) ((ListView) kiosk.getView()).getAdapter()));

        // The detail gets only a product id and loads the product itself, which shows once the
        // product's name appears.
        kiosk.showChild(SampleDetailFragment.newInstanceForProductId("prodLotion"), true);
        SampleDetailFragment detail = await(activity, SampleDetailFragment.class);
        waitRunning(() -> "Aloe Hand Lotion".equals(detail.productName.getText().toString()));
        assertEquals(2, detail.viewPager.getAdapter().getCount());
    }
}

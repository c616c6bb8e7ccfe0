/*
 * Exercises the favorites tab end to end inside the main activity: marking samples from their
 * detail screen, the favorites list following those marks, and edit mode with check, delete,
 * cancel and leave-screen behavior. Helpers read the list's two-tile rows back into tiles, product
 * ids and check-mark visibility. The sample-tab helpers await and waitRunning wait for fragments
 * and asynchronous loads. The test object also subscribes to the bus to record the payloads of
 * type 4 app events, and both the shown list and the favorite ids stored in app preferences are
 * asserted.
 */
package com.nortanix.sampleit.favorites;

import static com.nortanix.sampleit.samples.SamplesTabTest.await;
import static com.nortanix.sampleit.samples.SamplesTabTest.tile;
import static com.nortanix.sampleit.samples.SamplesTabTest.tiles;
import static com.nortanix.sampleit.samples.SamplesTabTest.waitRunning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Checkable;
import android.widget.TabHost;

import com.nortanix.sampleit.BusProvider;
import com.nortanix.sampleit.SampleItApp;
import com.nortanix.sampleit.achievement.AppEvent;
import com.nortanix.sampleit.activity.MainActivity;
import com.nortanix.sampleit.samples.SampleDetailFragment;
import com.nortanix.sampleit.samples.SamplesFragment;
import com.nortanix.sampleit.samples.SamplesTabTest;
import com.nortanix.sampleit.widget.SampleTile;
import com.outerwall.sampleit.R;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.nortanix.sampleit.SampleItTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Favorites as a user keeps them. Needs the seeded Parse server of stubs/parse-server. */
@RunWith(SampleItTestRunner.class)
public class FavoritesTabTest {
    private final SampleItApp app = (SampleItApp) RuntimeEnvironment.getApplication();
    /**
     * Payloads of type 4 app events in arrival order; filled only after the test registers itself
     * on the bus.
     */
    private final List<Object> favoritedCounts = new ArrayList<>();
    private MainActivity activity;

    /**
     * Otto subscriber, called for every AppEvent while this object is registered; events of other
     * types are ignored.
     */
    @Subscribe
    public void onAppEvent(AppEvent event) {
        if (event.getType() == 4) {
            favoritedCounts.add(event.getPayload());
        }
    }

    private View actionBarButton(int id) {
        return activity.getActionBar().getCustomView().findViewById(id);
    }

    /**
     * Index 3 is the Favorites tab, fourth in the tab order; await is relied on to hand back the
     * FavoritesFragment once it is shown.
     */
    private FavoritesFragment openFavoritesTab() {
        ((TabHost) activity.findViewById(R.id.fragment_tab_host)).setCurrentTab(3);
        return await(activity, FavoritesFragment.class);
    }

    /**
     * Each list row holds a left and a right tile, and slots that are not visible are skipped. The
     * result therefore has one entry per shown favorite, in row order, left before right. Only
     * rows currently laid out as children of the list are read.
     */
    private List<SampleTile> shownTiles(FavoritesFragment favorites) {
        List<SampleTile> tiles = new ArrayList<>();
        for (int i = 0; i < favorites.mListView.getChildCount(); i++) {
            for (int id : new int[] {R.id.tile_left, R.id.tile_right}) {
                SampleTile tile = favorites.mListView.getChildAt(i).findViewById(id);
                if (tile.getVisibility() == View.VISIBLE) {
                    tiles.add(tile);
                }
            }
        }
        return tiles;
    }

    private Set<String> shownIds(FavoritesFragment favorites) {
        Set<String> ids = new HashSet<>();
        for (SampleTile tile : shownTiles(favorites)) {
            ids.add(tile.getProduct().getObjectId());
        }
        return ids;
    }

    /**
     * A visible check mark shows that a tile can be checked, and the tests use it as the sign of
     * edit mode.
     */
    private boolean checkable(SampleTile tile) {
        return tile.findViewById(R.id.sample_check_mark).getVisibility() == View.VISIBLE;
    }

    @Test
    public void markingOnDetailListsInFavorites() {
        // Registered before the activity starts so type 4 events are caught from the first mark
        // onward.
        BusProvider.register(this);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FavoritesFragment favorites = openFavoritesTab();
        // With nothing stored, the tab settles on its no-data view.
        waitRunning(() -> favorites.mNoDataView.getVisibility() == View.VISIBLE);
        assertEquals(activity.getText(R.string.no_favorites_detail).toString(), favorites.mNoFavoritesDetail.getText().toString());

        ((TabHost) activity.findViewById(R.id.fragment_tab_host)).setCurrentTab(0);
        SamplesFragment home = await(activity, SamplesFragment.class);
        // Waits for the home grid to show all six seeded samples before tiles are picked from it.
        waitRunning(() -> tiles(home).size() == 6);
        for (String id : Arrays.asList("prodChips", "prodTea")) {
            tile(home, id).performClick();
            await(activity, SampleDetailFragment.class);
            View toggle = actionBarButton(R.id.btn_favorite);
            assertEquals(View.VISIBLE, toggle.getVisibility());
            // Each click marks the sample shown; back then returns to the samples list for the
            // next one.
            toggle.performClick();
            activity.onBackPressed();
            await(activity, SamplesFragment.class);
        }
        assertEquals(new HashSet<>(Arrays.asList("prodChips", "prodTea")), app.getAppPreferences().getFavoriteSamples());
        // One event per mark, with payload 1 after the first and 2 after the second.
        assertEquals(Arrays.asList(1, 2), favoritedCounts);

        openFavoritesTab();
        // Waits until both tiles are shown with their images loaded, so they are fully bound
        // before their products are read.
        waitRunning(() -> shownTiles(favorites).size() == 2 && shownTiles(favorites).stream().allMatch(SamplesTabTest::imageLoaded));
        assertEquals(new HashSet<>(Arrays.asList("prodChips", "prodTea")), shownIds(favorites));
        assertEquals(View.GONE, favorites.mNoDataView.getVisibility());

        // unmarked on its detail, opened from the list: the list follows
        SampleTile chips = shownTiles(favorites).stream().filter(t -> t.getProduct().getObjectId().equals("prodChips")).findFirst().get();
        // The chips tile was picked by id, since the list order is never asserted.
        chips.performClick();
        SampleDetailFragment detail = await(activity, SampleDetailFragment.class);
        assertEquals("prodChips", detail.getProductId());
        // Waits for the toggle to show the stored mark before clicking, so the click is an unmark
        // rather than a mark made before the state loaded.
        waitRunning(() -> ((Checkable) actionBarButton(R.id.btn_favorite)).isChecked());
        actionBarButton(R.id.btn_favorite).performClick();
        activity.onBackPressed();
        await(activity, FavoritesFragment.class);
        // The list refreshes after back, and polling covers that asynchronous update.
        waitRunning(() -> shownIds(favorites).equals(Collections.singleton("prodTea")));
        assertEquals(Collections.singleton("prodTea"), app.getAppPreferences().getFavoriteSamples());
    }

    @Test
    public void editDeletesTheCheckedFavorites() {
        // Stored straight into preferences before the activity exists, so the tab finds three
        // favorites on its first load.
        for (String id : Arrays.asList("prodChips", "prodTea", "prodLotion")) {
            app.getAppPreferences().addFavorite(id);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        FavoritesFragment favorites = openFavoritesTab();
        // Edit is pressed only once the list and its edit button are both ready.
        waitRunning(() -> shownTiles(favorites).size() == 3 && actionBarButton(R.id.btn_edit).getVisibility() == View.VISIBLE);

        actionBarButton(R.id.btn_edit).performClick();
        waitRunning(() -> actionBarButton(R.id.btn_delete).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, actionBarButton(R.id.btn_cancel).getVisibility());
        assertTrue(shownTiles(favorites).stream().allMatch(this::checkable));
        List<SampleTile> tiles = shownTiles(favorites);
        // The third shown tile stays unchecked; the first two are checked by clicks in edit mode
        // and then deleted.
        String kept = tiles.get(2).getProduct().getObjectId();
        tiles.get(0).performClick();
        tiles.get(1).performClick();
        actionBarButton(R.id.btn_delete).performClick();
        waitRunning(() -> actionBarButton(R.id.btn_edit).getVisibility() == View.VISIBLE);
        assertEquals(Collections.singleton(kept), shownIds(favorites));
        assertEquals(Collections.singleton(kept), app.getAppPreferences().getFavoriteSamples());
        // Deleting also ends edit mode, so the remaining tile loses its check mark.
        assertFalse(checkable(shownTiles(favorites).get(0)));

        // a long press starts editing with its tile checked; cancel leaves it all as it was
        SampleTile tile = shownTiles(favorites).get(0);
        tile.performLongClick();
        // Asserted at once because the long press changes the tile directly, while the action bar
        // buttons are waited for below.
        assertTrue(checkable(tile) && tile.isChecked());
        waitRunning(() -> actionBarButton(R.id.btn_cancel).getVisibility() == View.VISIBLE);
        actionBarButton(R.id.btn_cancel).performClick();
        waitRunning(() -> actionBarButton(R.id.btn_edit).getVisibility() == View.VISIBLE);
        // Cancel hides the check mark and clears the check without removing anything.
        assertFalse(checkable(tile) || tile.isChecked());
        assertEquals(Collections.singleton(kept), app.getAppPreferences().getFavoriteSamples());

        // leaving the screen leaves editing
        actionBarButton(R.id.btn_edit).performClick();
        waitRunning(() -> actionBarButton(R.id.btn_cancel).getVisibility() == View.VISIBLE);
        assertTrue(checkable(tile));
        // A full pause, stop, start, resume cycle has to end edit mode: check marks hide and the
        // action bar returns to its edit button.
        controller.pause().stop().start().resume();
        assertFalse(checkable(tile));
        assertEquals(View.VISIBLE, actionBarButton(R.id.btn_edit).getVisibility());
        assertEquals(View.GONE, actionBarButton(R.id.btn_cancel).getVisibility());
    }
}

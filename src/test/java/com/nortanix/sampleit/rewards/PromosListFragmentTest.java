/*
 * Starts MainActivity on a tall screen, opens the rewards tab and drives its promo list through
 * adding, choosing and deleting codes. Each code is saved to SampleItPreferences and announced on
 * the bus, and the test then checks the rows, the empty view and the action bar's Edit, Delete and
 * Cancel buttons. The preferences hold the stored list that a deletion must change, while the bus
 * event is what makes the open list show a new code. The action bar buttons are looked up in the
 * activity's custom action bar view.
 */
package com.nortanix.sampleit.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nortanix.sampleit.BusProvider;
import com.nortanix.sampleit.activity.MainActivity;
import com.nortanix.sampleit.event.GotPromoCode;
import com.nortanix.sampleit.model.PromoCode;
import com.nortanix.sampleit.util.SampleItPreferences;
import com.outerwall.sampleit.R;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.nortanix.sampleit.SampleItTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/** A tall screen, so that all the test's rows show. */
@RunWith(SampleItTestRunner.class)
@Config(qualifiers = "h800dp")
public class PromosListFragmentTest {
    /**
     * Set by the test before actionButton or openRewards is called.
     */
    private MainActivity activity;

    private static void idle() {
        // Runs a whole second of main looper time, so that delayed posts from the bus and the
        // action bar have run before the next assert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static long date(int year, int month, int day) {
        // Returns noon of the given day in the default zone, as epoch milliseconds; the twelve
        // hours on each side keep the date the same if it is formatted in a zone up to half a day
        // off.
        return new LocalDate(year, month, day).toDateTimeAtStartOfDay().plusHours(12).getMillis();
    }

    private View actionButton(int id) {
        return activity.getActionBar().getCustomView().findViewById(id);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void openRewards() {
        ((FragmentTabHost) activity.findViewById(R.id.fragment_tab_host)).setCurrentTabByTag(activity.getString(R.string.rewards));
        idle();
    }

    @Test
    public void listsCodesAndDeletesTheCheckedOnes() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SampleItPreferences preferences = activity.getAppPreferences();
        openRewards();
        RewardsTabFragment rewards = (RewardsTabFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.rewards));
        PromosListFragment promos = (PromosListFragment) rewards.getChildFragmentManager()
                .findFragmentByTag("PromosListFragment");
        ListView list = promos.listView;
        // No codes are saved yet, so only the empty view shows and Edit stays hidden.
        assertEquals(View.VISIBLE, promos.emptyView.getVisibility());
        assertEquals(View.GONE, actionButton(R.id.btn_edit).getVisibility());

        // codes come in as a win or an unlock brings them
        PromoCode[] codes = {
                new PromoCode("ACH-2", null, date(2024, 1, 1), date(2032, 1, 31), 1),
                new PromoCode("OLD-3", "Free tea", date(2019, 1, 1), date(2020, 1, 15), 2),
                new PromoCode("SPIN-1", "$1 off any snack sample", date(2024, 1, 1), date(2031, 6, 30), 2)};
        for (PromoCode code : codes) {
            preferences.savePromoCode(code);
            BusProvider.post(new GotPromoCode(code));
        }
        idle();
        // Rows don't keep save order: ACH-2, OLD-3 and SPIN-1 were saved in that order, but they
        // show as SPIN-1, then ACH-2, then the expired OLD-3.
        assertEquals(View.GONE, promos.emptyView.getVisibility());
        assertEquals(3, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals(activity.getString(R.string.promo_type_spinit), text(first, R.id.title));
        assertEquals("SPIN-1", text(first, R.id.promo_code));
        assertEquals("$1 off any snack sample", text(first, R.id.description));
        assertEquals("Expires June 30, 2031", text(first, R.id.expires));
        assertEquals(activity.getString(R.string.promo_type_achievement), text(list.getChildAt(1), R.id.title));
        // ACH-2 was saved with a null description, so its row shows the promo_no_description text.
        assertEquals(activity.getString(R.string.promo_no_description), text(list.getChildAt(1), R.id.description));
        assertEquals("Expired January 15, 2020", text(list.getChildAt(2), R.id.expires));

        // a long press starts editing; Cancel ends it
        list.getChildAt(1).performLongClick();
        // The long press both switches the list to multiple choice and checks the pressed row, and
        // Delete then shows in the action bar.
        assertEquals(ListView.CHOICE_MODE_MULTIPLE, list.getChoiceMode());
        assertTrue(list.isItemChecked(1));
        assertEquals(View.VISIBLE, actionButton(R.id.btn_delete).getVisibility());
        actionButton(R.id.btn_cancel).performClick();
        idle();
        assertEquals(ListView.CHOICE_MODE_NONE, list.getChoiceMode());
        assertEquals(0, list.getCheckedItemCount());

        // Edit, check two rows, Delete: the third is kept
        actionButton(R.id.btn_edit).performClick();
        idle();
        assertEquals(View.VISIBLE, actionButton(R.id.btn_cancel).getVisibility());
        // The ids equal the positions, so these clicks check SPIN-1 and OLD-3 and leave row 1
        // unchecked.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(2), 2, 2);
        actionButton(R.id.btn_delete).performClick();
        idle();
        // The deletion has to reach the stored list, not only the adapter.
        List<PromoCode> kept = preferences.getPromoCodes();
        assertEquals(1, kept.size());
        assertEquals("ACH-2", kept.get(0).getCode());
        assertEquals(1, list.getChildCount());
        assertEquals(ListView.CHOICE_MODE_NONE, list.getChoiceMode());
        assertEquals(View.VISIBLE, actionButton(R.id.btn_edit).getVisibility());

        // leaving the screen ends editing too
        actionButton(R.id.btn_edit).performClick();
        ((FragmentTabHost) activity.findViewById(R.id.fragment_tab_host)).setCurrentTab(0);
        idle();
        assertEquals(ListView.CHOICE_MODE_NONE, list.getChoiceMode());
    }
}

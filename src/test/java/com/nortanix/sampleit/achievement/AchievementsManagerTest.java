/*
 * Tests the achievement system at two levels. The first three tests go through the app. AppEvent
 * posts on the bus reach the AchievementsManager, unlocks come back as FinishedAchievementEvent,
 * and a milestone unlock leads to a dialog, a Parse promo-code fetch and a stored PromoCode. The
 * test object subscribes on the bus to collect both event kinds. The last test drives single rule
 * classes directly, with chosen timestamps and a shared preferences file, to check how they count
 * calendar days, hours, values and groups. Promo tests first add a fresh code to the shared server
 * so the fetch finds one.
 */
package com.nortanix.sampleit.achievement;

import static com.nortanix.sampleit.SampleItTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortanix.sampleit.BusProvider;
import com.nortanix.sampleit.SampleItApp;
import com.nortanix.sampleit.TestPromoCodes;
import com.nortanix.sampleit.activity.MainActivity;
import com.nortanix.sampleit.event.FinishedAchievementEvent;
import com.nortanix.sampleit.event.GotPromoCode;
import com.nortanix.sampleit.fragment.SIDialogFragment;
import com.nortanix.sampleit.model.PromoCode;
import com.nortanix.sampleit.util.SampleItPreferences;
import com.outerwall.sampleit.R;
import com.squareup.otto.Subscribe;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.nortanix.sampleit.SampleItTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(SampleItTestRunner.class)
public class AchievementsManagerTest {
    /**
     * Unlocks are kept in the order they were posted, which the index-based asserts rely on.
     */
    private final List<FinishedAchievementEvent> finished = new ArrayList<>();
    private int promoEvents;

    @Subscribe
    public void onFinished(FinishedAchievementEvent event) {
        finished.add(event);
    }

    @Subscribe
    public void onPromoCode(GotPromoCode event) {
        promoEvents++;
    }

    private static void idle() {
        // Runs only the main-looper tasks due now, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog MainActivity shows for a key ("ACHIEVEMENT" or "PROMO_CODE") in its arguments. */
    private static SIDialogFragment dialog(MainActivity activity, String key) {
        // The loop keeps overwriting found, so the last matching fragment wins; null comes back
        // when none matches.
        SIDialogFragment found = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Dialogs are told apart by an argument key, not by fragment tag.
            if (fragment instanceof SIDialogFragment && fragment.getArguments().containsKey(key)) {
                found = (SIDialogFragment) fragment;
            }
        }
        return found;
    }

    private static String text(SIDialogFragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void appStartEventUnlocksAndIsKept() {
        SampleItApp app = (SampleItApp) RuntimeEnvironment.getApplication();
        AchievementsManager manager = app.getAchievementsManager();
        SharedPreferences prefs = app.getSharedPreferences("achievements", 0);
        BusProvider.register(this);

        BusProvider.post(new AppEvent(1));
        idle();

        // the first start, and the start at this hour of the day (1 to 6)
        assertEquals(2, finished.size());
        // Index 0 is the first-start unlock; the hour unlock depends on when the test runs, so
        // only its range is checked.
        assertEquals(0, finished.get(0).getAchievement().getIndex());
        int hour = finished.get(1).getAchievement().getIndex();
        assertTrue(hour >= 1 && hour <= 6);
        // The hour unlock does not ask to notify the user, unlike the milestones below.
        assertFalse(finished.get(1).isNotifyUser());
        assertTrue(manager.isUnlocked(0));
        // An unlock is stored in the preferences under its two-digit index, here 00_IS_DONE.
        assertTrue(prefs.getBoolean("00_IS_DONE", false));
        // not handled by the subscriber: kept pending
        assertTrue(prefs.getStringSet("PENDING", null).contains("0"));

        // A new manager on the same preferences stands for a restart: initAchievements reads the
        // stored unlocks back, and 27 was never unlocked.
        AchievementsManager restarted = new AchievementsManager(prefs, app.getAppPreferences());
        restarted.initAchievements();
        assertTrue(restarted.isUnlocked(0));
        assertFalse(restarted.isUnlocked(27));
    }

    @Test
    public void milestoneUnlockEndsInStoredPromoCode() {
        // A fresh code is added first, since the fetch takes one from a server other tests also
        // draw from.
        TestPromoCodes.addFresh();
        BusProvider.register(this);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        SampleItPreferences preferences = activity.getAppPreferences();
        idle();
        // the start unlocks two achievements, a second start none, a product viewed the third: a
        // milestone
        controller.pause().stop().start().resume();
        idle();
        BusProvider.post(new AppEvent(5));
        idle();
        // The third unlock is 23, the milestone, and it asks to notify the user.
        assertTrue(activity.getAchievementsManager().isUnlocked(23));
        assertEquals(3, finished.size());
        assertTrue(finished.get(2).isNotifyUser());

        // The unlock dialog is looked for only after one second of looper time, so a delayed show
        // has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SIDialogFragment unlocked = dialog(activity, "ACHIEVEMENT");
        assertEquals(23, unlocked.getArguments().getInt("ACHIEVEMENT"));
        // FetchPromo marks this dialog as the one whose button starts a promo-code fetch.
        assertTrue(unlocked.getArguments().getBoolean("FetchPromo"));
        String[] names = activity.getResources().getStringArray(R.array.achievement_names);
        String[] descriptions = activity.getResources().getStringArray(R.array.achievement_descriptions);
        assertEquals(names[23], text(unlocked, R.id.title));
        assertEquals(descriptions[23], text(unlocked, R.id.description));
        Drawable logo = ((ImageView) unlocked.getView().findViewById(R.id.achievement_logo)).getDrawable();
        // The logo drawable's level is set to the achievement's index.
        assertEquals(23, logo.getLevel());

        // button1 is the platform's positive-button id; the fetch it starts is awaited with
        // waitFor's real-time polling.
        unlocked.getView().findViewById(android.R.id.button1).performClick();
        waitFor(() -> promoEvents == 1);
        List<PromoCode> codes = preferences.getPromoCodes();
        assertEquals(1, codes.size());
        assertEquals(1, codes.get(0).getType());
        idle();
        assertEquals(codes.get(0).getCode(), text(dialog(activity, "PROMO_CODE"), R.id.promo_code));
        // The pending promo count is back to 0 once the fetched code is stored.
        assertEquals(0, preferences.getPendingPromos());
    }

    @Test
    public void promoOfMilestoneWhilePausedIsFetchedOnResume() {
        TestPromoCodes.addFresh();
        BusProvider.register(this);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        SampleItPreferences preferences = controller.get().getAppPreferences();
        idle();
        controller.pause();
        // a kiosk visit while paused: the third unlock, after the two of the start
        BusProvider.post(new AppEvent(3, "kiosk"));
        idle();
        // While paused, the milestone's promo is counted as pending and no code is fetched yet.
        assertTrue(finished.get(2).isNotifyUser());
        assertEquals(1, preferences.getPendingPromos());
        assertEquals(0, preferences.getPromoCodes().size());

        controller.resume();
        // Resuming clears the pending count at once; the code itself arrives later through the
        // fetch.
        assertEquals(0, preferences.getPendingPromos());
        waitFor(() -> promoEvents == 1);
        assertEquals(1, preferences.getPromoCodes().size());
        idle();
        assertEquals(preferences.getPromoCodes().get(0).getCode(),
                text(dialog(controller.get(), "PROMO_CODE"), R.id.promo_code));
    }

    private static long day(int day, int hour) {
        // A fixed base day plus d days, then h hours after local midnight in the default time
        // zone: day(1, 9) is 9:00 on the day after the base.
        return new LocalDate(2024, 3, 4).plusDays(day).toDateTimeAtStartOfDay().plusHours(hour).getMillis();
    }

    @Test
    public void rulesCountByCalendarPeriodsAndKeepProgress() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("rules", 0);
        AppEvent start = new AppEvent(1);

        // two days in a row after the first; a second use the same day does not count, a gap restarts
        SimpleRecurrentInRowAchievement row = new SimpleRecurrentInRowAchievement(1 << 17, prefs, 1, 2, 2);
        // Trace: day 0 counts, a second use on day 0 doesn't, and day 1 counts. The gap after it
        // makes day 3 start the count again; days 4 and 5 complete the run, so isDone turns true
        // only at day 5.
        assertTrue(row.checkEvent(start, day(0, 9)));
        assertFalse(row.checkEvent(start, day(0, 20)));
        assertTrue(row.checkEvent(start, day(1, 9)));
        assertTrue(row.checkEvent(start, day(3, 9)));
        assertTrue(row.checkEvent(start, day(4, 9)));
        assertFalse(row.isDone());
        // A use at 23:00 still counts for day 5, so days are calendar days, not 24-hour spans.
        assertTrue(row.checkEvent(start, day(5, 23)));
        assertTrue(row.isDone());
        // An event of another type is not counted, even after the rule is done.
        assertFalse(row.checkEvent(new AppEvent(2), day(6, 9)));

        // mornings counted once a day: the first and five more
        DayHourUseRecurringAchievement mornings = new DayHourUseRecurringAchievement(1 << 8, prefs, 7, 11, 5);
        // A use at noon never counts; below, 8:00 counts once each day and a 10:00 use on the same
        // day does not.
        assertFalse(mornings.checkEvent(start, day(0, 12)));
        for (int d = 0; d < 6; d++) {
            assertFalse(mornings.isDone());
            assertTrue(mornings.checkEvent(start, day(d, 8)));
            assertFalse(mornings.checkEvent(start, day(d, 10)));
        }
        assertTrue(mornings.isDone());

        // a kiosk named in the rule, its name read anew from the ranging data
        SingleEventAchievement kiosk = new SingleEventAchievement(1 << 13, prefs, 3, "kiosk-7");
        // new String makes a distinct instance, so the rule must match the kiosk name by content,
        // not by reference.
        assertTrue(kiosk.checkEvent(new AppEvent(3, new String("kiosk-7")), day(0, 9)));
        assertTrue(kiosk.isDone());

        // five favorites
        SingleEventAchievement favorites = new SingleEventAchievement(1 << 26, prefs, 4, 5);
        // A value of 4 leaves the rule open; a value of 5 completes it.
        favorites.checkEvent(new AppEvent(4, 4), day(0, 9));
        assertFalse(favorites.isDone());
        favorites.checkEvent(new AppEvent(4, 5), day(0, 9));
        assertTrue(favorites.isDone());

        // every editorial opened, over two runs of the app
        HashSet<String> editorials = new HashSet<>(Arrays.asList("New This Week", "Summer Picks"));
        // Each instance gets its own copy of the set, so editorials stays whole for building the
        // second instance.
        GroupAchievement reader = new GroupAchievement(1 << 25, prefs, new HashSet<>(editorials));
        assertTrue(reader.checkEvent(new AppEvent(7, "New This Week"), day(0, 9)));
        // Progress is saved and a new instance is built on the same preferences, standing for the
        // next run: reopening the same editorial then counts no more.
        reader.saveIfDirty(prefs);
        reader = new GroupAchievement(1 << 25, prefs, new HashSet<>(editorials));
        assertFalse(reader.checkEvent(new AppEvent(7, "New This Week"), day(1, 9)));
        assertFalse(reader.isDone());
        assertTrue(reader.checkEvent(new AppEvent(7, "Summer Picks"), day(1, 9)));
        assertTrue(reader.isDone());
    }
}

/*
 * Tests the SPINit tab's daily spin through the listener the fragment gives the roulette wheel.
 * The cases are a win that stores a promo code, shows it in a dialog and locks the day, and an
 * outcome that allows another spin. A loss then checks the one-per-day rule held both in app
 * preferences and on the Parse installation, and a last test covers the offline state. Each test
 * opens the tab with openSpinIt, waits for the detail text as the sign that the fragment's startup
 * check is done, then asserts on the fragment's views, its pending request count and the wheel's
 * fling state.
 */
package com.nortanix.sampleit.fragment;

import static android.os.Looper.getMainLooper;
import static com.nortanix.sampleit.SampleItTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.nortanix.sampleit.BusProvider;
import com.nortanix.sampleit.SampleItApp;
import com.nortanix.sampleit.TestPromoCodes;
import com.nortanix.sampleit.activity.MainActivity;
import com.nortanix.sampleit.dialog.WebViewDialog;
import com.nortanix.sampleit.event.GotPromoCode;
import com.nortanix.sampleit.model.PromoCode;
import com.nortanix.sampleit.util.SampleItPreferences;
import com.nortanix.sampleit.widget.RouletteView;
import com.nortanix.sampleit.widget.RouletteView.OnRouletteEventListener;
import com.outerwall.sampleit.R;
import com.parse.ParseInstallation;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.nortanix.sampleit.SampleItTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The SPINit tab against the Parse server of stubs/parse-server. The wheel picks its outcome at
 * random when a fling starts and reports it through its listener: the tests make the listener
 * calls the view makes for a given outcome.
 */
@RunWith(SampleItTestRunner.class)
public class SpinnerFragmentTest {
    private MainActivity activity;
    /**
     * Count of GotPromoCode events delivered on the bus while this test is registered.
     */
    private int promoEvents;

    @Subscribe
    public void onPromoCode(GotPromoCode event) {
        promoEvents++;
    }

    /**
     * Selecting tab 0 first makes the switch to SPINit a real change each time, so a second call
     * shows the fragment anew, as the repeat visits in oneSpinPerDay need. Idling commits the
     * transaction before the fragment is looked up by its tag, the tab's title string.
     */
    private SpinnerFragment openSpinIt() {
        FragmentTabHost tabs = (FragmentTabHost) activity.findViewById(R.id.fragment_tab_host);
        tabs.setCurrentTab(0);
        tabs.setCurrentTabByTag(activity.getString(R.string.SPINit));
        shadowOf(getMainLooper()).idle();
        return (SpinnerFragment) activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.SPINit));
    }

    private String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void winningSpinStoresPromoCode() {
        TestPromoCodes.addFresh();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SampleItApp app = (SampleItApp) activity.getApplication();
        // Registered after setup, so only the promo events of the spin below are counted.
        BusProvider.register(this);
        final SpinnerFragment spinner = openSpinIt();
        // Empty detail text means the fragment has not finished its startup; the first text shown
        // must be the invitation to spin.
        waitFor(() -> spinner.spinnerDetail.length() > 0);
        assertEquals(activity.getString(R.string.spin_for_chance), text(spinner.spinnerDetail));
        assertTrue(spinner.roulette.isFlingAllowed());

        RouletteView wheel = spinner.roulette;
        final OnRouletteEventListener listener = spinner.rouletteListener;
        // Outcome 1 plays as a win here, as the spin_win text and the stored code below show.
        listener.onSpinEnded(wheel, 1, false);
        // the wheel holds its flip until the code is in
        assertFalse(listener.canStartSpin());
        // Once the code is in, the listener allows the flip, and the calls below follow the wheel
        // through flip, flip back and return to start.
        waitFor(listener::canStartSpin);
        listener.onRollStarted(wheel, 1, false);
        listener.onFlipComplete(wheel, 1);
        assertEquals(activity.getString(R.string.spin_win), text(spinner.spinnerWheelText));
        listener.onFlipBack(wheel, 1);
        listener.onReturnedToStart(wheel, 1);
        // Drains the main looper so the promo dialog is added before it is looked up.
        shadowOf(getMainLooper()).idle();

        List<PromoCode> codes = app.getAppPreferences().getPromoCodes();
        assertEquals(1, codes.size());
        assertEquals(2, codes.get(0).getType());
        // The win stored exactly one code and sent exactly one GotPromoCode on the bus.
        assertEquals(1, promoEvents);
        SIDialogFragment dialog = (SIDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SIDialogFragment.class.getName());
        assertEquals(codes.get(0).getCode(), text((TextView) dialog.getView().findViewById(R.id.promo_code)));
        // android.R.id.button1 is the dialog's positive button, and clicking it ends the win flow.
        dialog.getView().findViewById(android.R.id.button1).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals(activity.getString(R.string.spin_one_per_day), text(spinner.spinnerDetail));
        assertFalse(wheel.isFlingAllowed());
        // AppEvent 2: the first spin's achievement
        assertTrue(app.getAchievementsManager().isUnlocked(27));
        // The day's play is recorded both locally and as a date on the Parse installation.
        assertFalse(app.getAppPreferences().canSpinToday());
        assertNotNull(ParseInstallation.getCurrentInstallation().getDate("SpinItLastPlayedDate"));
    }

    @Test
    public void oneSpinPerDay() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SampleItPreferences preferences = ((SampleItApp) activity.getApplication()).getAppPreferences();
        final SpinnerFragment spinner = openSpinIt();
        waitFor(() -> spinner.spinnerDetail.length() > 0);
        RouletteView wheel = spinner.roulette;
        OnRouletteEventListener listener = spinner.rouletteListener;

        // spin again: another fling, nothing recorded
        listener.onSpinEnded(wheel, 2, false);
        // Outcome 2 neither waits for a code nor records a play: the wheel may be flung again and
        // today stays open.
        assertTrue(listener.canStartSpin());
        listener.onReturnedToStart(wheel, 2);
        assertTrue(wheel.isFlingAllowed());
        assertTrue(preferences.canSpinToday());

        // a loss records the play here and on the installation
        listener.onSpinEnded(wheel, 0, false);
        listener.onReturnedToStart(wheel, 0);
        // A click on the wheel after the loss must not start a fling.
        wheel.performClick();
        assertFalse(wheel.isFlinging());
        assertEquals(activity.getString(R.string.spin_one_per_day), text(spinner.spinnerDetail));
        assertFalse(preferences.canSpinToday());
        // Waits until the installation has been saved, so the server holds the play date for the
        // check further down.
        waitFor(() -> !ParseInstallation.getCurrentInstallation().isDirty());

        // the next visit does not ask the server
        openSpinIt();
        // Zero right away: the local record alone decides, and no request is sent.
        assertEquals(0, spinner.pendingRequestCount);
        assertFalse(wheel.isFlingAllowed());

        // with the app's own record gone the server is asked, and it says no as well
        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
        assertTrue(preferences.canSpinToday());
        openSpinIt();
        // Waits for the server request to finish before its answer is checked.
        waitFor(() -> spinner.pendingRequestCount == 0);
        // the server's no is recorded again
        assertFalse(preferences.canSpinToday());
        assertEquals(activity.getString(R.string.spin_one_per_day), text(spinner.spinnerDetail));
        assertFalse(wheel.isFlingAllowed());
    }

    @Test
    public void offlineShowsBannerInsteadOfAskingAndTermsOpen() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network from before the activity starts.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SpinnerFragment spinner = openSpinIt();

        assertEquals(activity.getString(R.string.err_no_internet), text((TextView) activity.findViewById(R.id.err_message)));
        // While offline, the fragment sends no request and keeps the wheel locked.
        assertEquals(0, spinner.pendingRequestCount);
        assertFalse(spinner.roulette.isFlingAllowed());

        View terms = activity.getActionBar().getCustomView().findViewById(R.id.btn_terms_of_use);
        assertEquals(View.VISIBLE, terms.getVisibility());
        terms.performClick();
        shadowOf(getMainLooper()).idle();
        // The rules open in a WebViewDialog added under the tag WebView, which carries the rules
        // URL string in its URL argument.
        WebViewDialog rules = (WebViewDialog) activity.getSupportFragmentManager().findFragmentByTag("WebView");
        assertEquals(activity.getString(R.string.url_spinit_rules), rules.getArguments().getString("URL"));
    }
}

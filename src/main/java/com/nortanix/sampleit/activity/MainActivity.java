/*
 * Hosts the app's four main tabs in a FragmentTabHost along with the shared chrome around them.
 * The custom action bar shows the buttons whose ABFlags bits the current tab fragment returns.
 * Clicks go to that fragment first, and kiosk, favorite and terms are handled here. An error
 * banner slides by animating translationY. Through the Otto bus, finished achievements lead to a
 * dialog and then a Parse Cloud promo fetch whose code is saved, broadcast and shown. Fetches that
 * fail or are missed while paused are counted and retried one per resume.
 */
package com.nortanix.sampleit.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TabWidget;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.outerwall.sampleit.R;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.nortanix.sampleit.BusProvider;
import com.nortanix.sampleit.achievement.AppEvent;
import com.nortanix.sampleit.dialog.WebViewDialog;
import com.nortanix.sampleit.event.DialogButtonClickEvent;
import com.nortanix.sampleit.event.FinishedAchievementEvent;
import com.nortanix.sampleit.event.GotPromoCode;
import com.nortanix.sampleit.favorites.FavoritesMainFragment;
import com.nortanix.sampleit.fragment.BaseFragment;
import com.nortanix.sampleit.fragment.BaseParentFragment;
import com.nortanix.sampleit.fragment.SIDialogFragment;
import com.nortanix.sampleit.fragment.SpinnerFragment;
import com.nortanix.sampleit.map.MapActivity;
import com.nortanix.sampleit.model.PromoCode;
import com.nortanix.sampleit.rewards.RewardsTabFragment;
import com.nortanix.sampleit.samples.SamplesMainFragment;
import com.nortanix.sampleit.util.AnalyticsHelper;
import com.nortanix.sampleit.util.SampleItPreferences;
import com.nortanix.sampleit.widget.SToggleButton;
import com.nortanix.sampleit.widget.TabButton;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Set;

public class MainActivity
        extends ElnotecActivity
{

    /**
     * Views of the custom action bar layout, built once by setupActionBar; updateActionBarButtons
     * assumes it is set.
     */
    private ActionBarHolder actionBarHolder;
    /**
     * Created on first use and then reused; their start and end values come from the banner height
     * at that first call.
     */
    private ValueAnimator errorShowAnimator;
    private ValueAnimator errorHideAnimator;

    /**
     * Delay in milliseconds for updates that follow a fragment-handled click, read from resources
     * in onCreate; 0 makes those updates immediate.
     */
    private int actionBarDelay = 0;
    /**
     * True only between onResume and onPause. Posted runnables and bus handlers check it before
     * touching dialogs or the action bar.
     */
    boolean isResumed;

    /**
     * Filled by ButterKnife.inject through MainActivity$$ViewInjector, so these fields stay
     * package-visible.
     */
    FragmentTabHost tabHost;
    TabWidget tabWidget;
    View highlighter;

    TextView errorMessage;


    /**
     * Waits one second on the tab widget's queue and shows the dialog only if the activity is
     * still resumed then. A pause in between drops it without counting a pending promo. FetchPromo
     * is the key onDialogButtonClickEvent checks to start a fetch.
     */
    private void showDelayedDialog(final int achievementIndex, final boolean notifyUser) {
        tabWidget.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.this.isResumed) {
                    SIDialogFragment dialog = SIDialogFragment.newAchievementDialog(achievementIndex);
                    Bundle data = dialog.getArguments();
                    // Keeps the arguments newAchievementDialog set and adds the flag to them,
                    // creating a bundle only when there were none.
                    if (data == null)
                        data = new Bundle();
                    data.putBoolean("FetchPromo", notifyUser);
                    dialog.setArguments(data);
                    dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
                }
            }
        }, 1000);
    }

    /**
     * Delayed updates go through updateActionBarRunnable, which checks isResumed again when it
     * runs. With no action bar nothing happens at all.
     */
    private void updateActionBar(boolean isDelayed) {
        ActionBar actionBar = getActionBar();
        if(actionBar != null) {
            if(isDelayed && this.actionBarDelay > 0) {
                this.tabHost.postDelayed(this.updateActionBarRunnable, this.actionBarDelay);
            } else {
                updateActionBarButtons(actionBar, this.actionBarHolder);
            }
        }
    }

    /**
     * Cancelling both first keeps a show and a hide animation from driving translationY at the
     * same time.
     */
    private void cancelErrorAnimations() {
        if(errorShowAnimator != null)
            errorShowAnimator.cancel();
        if(errorHideAnimator != null)
            errorHideAnimator.cancel();
    }
    /**
     * Posting lets the current click or back handling return first, so the flags are read from
     * whatever fragment is in place afterwards. No actionBarDelay is applied.
     */
    private void postActionBarUpdate() {
        this.tabHost.post(this.updateActionBarRunnable);
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onTabButtonClick(v);
        }
    };
    /**
     * The tag holds the label as is, the same string used as the tab spec tag in onCreate, so
     * onTabButtonClick can compare it with the current tab tag. Only the displayed text is
     * upper-cased.
     */
    public TabButton createTabButton(Context context, int labelId) {
        TabButton result = (TabButton)View.inflate(context, R.layout.tab_panel_button, null);
        result.setText(getString(labelId).toUpperCase());
        result.setOnClickListener2(tabClickListener);
        // for lookup on click
        result.setTag(R.id.tag_fragment, getString(labelId));
        return result;
    }

    @Override
    public String getScreenName(Context context) {
        // Returns null when no fragment is registered under the current tab tag.
        BaseFragment fragment = getCurrentFragment();
        // pass down to child fragment
        if(fragment != null)
            return fragment.getScreenName(context);
        return null;
    }

    /**
     * The holder and its listeners are created only on the first call; later calls just set the
     * title and refresh button visibility.
     */
    protected void setupActionBar(final ActionBar actionBar) {
        CharSequence title = getTitle();
        if(title != null) {
            actionBar.setTitle(title);
        }
        if(this.actionBarHolder == null) {
            // set the custom layout
            actionBar.setCustomView(R.layout.action_bar_custom);
            View customView = actionBar.getCustomView();
            this.actionBarHolder = new ActionBarHolder();

            this.actionBarHolder.kioskButton = (Button)customView.findViewById(R.id.btn_set_kiosk);
            this.actionBarHolder.kioskButton.setOnClickListener(actionBarClickListener);

            this.actionBarHolder.editButton = (Button)customView.findViewById(R.id.btn_edit);
            this.actionBarHolder.editButton.setOnClickListener(actionBarClickListener);

            this.actionBarHolder.cancelButton = (Button)customView.findViewById(R.id.btn_cancel);
            this.actionBarHolder.cancelButton.setOnClickListener(actionBarClickListener);

            this.actionBarHolder.deleteButton = (Button)customView.findViewById(R.id.btn_delete);
            this.actionBarHolder.deleteButton.setOnClickListener(actionBarClickListener);

            this.actionBarHolder.favoriteToggle = (SToggleButton)customView.findViewById(R.id.btn_favorite);
            // The toggle reports through a checked-change listener, not a click. It passes
            // R.id.btn_favorite so handleFragmentButton can read its checked state.
            this.actionBarHolder.favoriteToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    handleButtonClick(buttonView, R.id.btn_favorite);
                }
            });

            this.actionBarHolder.termsButton = (Button)customView.findViewById(R.id.btn_terms_of_use);
            this.actionBarHolder.termsButton.setOnClickListener(actionBarClickListener);

        }
        updateActionBarButtons(actionBar, this.actionBarHolder);
    }

    /**
     * Shows each button whose bit is set in the current fragment's flags. Example: KIOSK | TERMS =
     * 1 | 64 = 65 shows the kiosk and terms buttons and hides the rest. The favorite toggle shows
     * for FAVORITES or FAV_YES but is checked only with FAV_YES.
     */
    void updateActionBarButtons(final ActionBar actionBar, ActionBarHolder actionBarHolder) {

        int flags = getActionBarFlags();
        actionBarHolder.kioskButton.setVisibility((flags & ABFlags.KIOSK) != 0 ? View.VISIBLE : View.GONE);
        actionBarHolder.favoriteToggle.setVisibility((flags & (ABFlags.FAVORITES | ABFlags.FAV_YES)) != 0 ? View.VISIBLE : View.GONE);
        actionBarHolder.favoriteToggle.setCheckedByCode((flags & ABFlags.FAV_YES) != 0);
        actionBarHolder.editButton.setVisibility((flags & ABFlags.EDIT) != 0 ? View.VISIBLE : View.GONE);
        actionBarHolder.cancelButton.setVisibility((flags & ABFlags.CANCEL) != 0 ? View.VISIBLE : View.GONE);
        actionBarHolder.deleteButton.setVisibility((flags & ABFlags.DELETE) != 0 ? View.VISIBLE : View.GONE);
        actionBarHolder.termsButton.setVisibility((flags & ABFlags.TERMS) != 0 ? View.VISIBLE : View.GONE);

        // only show the action bar if it has at least one item
        actionBar.setDisplayShowCustomEnabled(flags != ABFlags.NOTHING);
    }

    /**
     * Slides the highlighter from its current offset to the x position of the tapped tab button;
     * onCreate sizes it to one tab's share of the screen.
     */
    protected void moveHighlighter(View view) {
        ValueAnimator highlighterAnimator = ObjectAnimator.ofFloat(
                this.highlighter,
                "translationX",
                this.highlighter.getTranslationX(),
                view.getX()
        );
        highlighterAnimator.setDuration(
                getResources().getInteger(R.integer.tab_bar_highlighter_anim_duration)
        );
        highlighterAnimator.start();
    }

    /**
     * The switch has only a default branch, so every id is first offered to handleFragmentButton.
     * The terms button also opens the rules web view, whether or not anything handled it.
     */
    public void handleButtonClick(View view, int buttonId) {
        switch(buttonId) {
            default: {
                boolean dispatchedToFragment = handleFragmentButton(view, buttonId);
                if (dispatchedToFragment) {
                    updateActionBar(true);
                }
                if(R.id.btn_terms_of_use == buttonId) {
                    WebViewDialog.newInstance(R.string.action_terms_of_use, getString(R.string.url_spinit_rules)).show(getSupportFragmentManager(), "WebView");
                }
                break;
            }
        }
    }

    /**
     * The code is saved first, so it is kept even when the activity is paused and no dialog
     * appears. The GotPromoCode post lets other subscribers react.
     */
    protected void onPromoCodeReceived(PromoCode promoCode) {
        getAppPreferences().savePromoCode(promoCode);
        // notify any listener
        BusProvider.post(new GotPromoCode(promoCode));
        if(this.isResumed) {
            SIDialogFragment dialog = SIDialogFragment.newPromoDialog(promoCode.getCode(), promoCode.getMessageResId());
            dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
        }
    }

    /**
     * Hides the banner only when its current text equals the given message, so a different error
     * shown since then is left alone.
     */
    public void hideErrorIfShowing(int messageResId) {
        if(getString(messageResId).equals(this.errorMessage.getText().toString())) {
            hideErrorMessage();
        }
    }

    public boolean handleFragmentButton(View v, int buttonId) {
        // handle button clicks on base activity buttons, buttons are generally
        // handled by the main child fragment but there are some common buttons
        // that are handled in this parent container.
        Fragment tabContentFragment = getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        boolean result = false;
        // The tab fragment gets the click first. Its result stands unless the kiosk branch below
        // sets it to true.
        if(tabContentFragment instanceof BaseFragment) {
            result = ((BaseFragment)tabContentFragment).dispatchChildClick(v, buttonId);
        }

        if(R.id.btn_set_kiosk == buttonId) {
            Intent intent = new Intent(this, MapActivity.class);
            startActivity(intent);
            result = true;
        } else if(R.id.btn_favorite == buttonId) {
            CompoundButton favoriteToggle = (CompoundButton) v;
            if(favoriteToggle.isChecked()) {
                Set<String> favorites = getAppPreferences().getFavoriteSamples();
                // Posts AppEvent type 4 with the number of saved favorites, or 0 when the set is
                // null, and only when the toggle became checked.
                BusProvider.post(new AppEvent(4, favorites == null ? 0 : favorites.size()));
            }
        }

        return result;
    }

    /**
     * The text is set right away. The slide-in runs only when the banner is not already at
     * translationY 0; the int cast drops fractions, so any value between -1 and 1 counts as shown.
     */
    public void showErrorMessage(int stringRes) {
        cancelErrorAnimations();
        this.errorMessage.setText(stringRes);
        if((int)this.errorMessage.getTranslationY() != 0) {
            if (this.errorShowAnimator == null) {
                this.errorShowAnimator = ObjectAnimator.ofFloat(
                        this.errorMessage,
                        "translationY",
                        -this.errorMessage.getHeight(),
                        0
                );
            }
            this.errorShowAnimator.setDuration(
                    getResources().getInteger(R.integer.err_message_anim_duration));
            this.errorShowAnimator.start();
        }
    }

    private Runnable updateActionBarRunnable = new Runnable() {
        @Override
        public void run() {
            // Checked when the runnable runs rather than when it is posted, since a pause may come
            // in between.
            if (MainActivity.this.isResumed) {
                MainActivity.this.updateActionBar(false);
            }
        }
    };
    @Override
    public void refreshActionBar() {
        if(getActionBar() != null)
            updateActionBar(false);
    }
    protected BaseFragment getCurrentFragment() {
        // Finds the fragment by the current tab's tag and casts whatever it finds to BaseFragment;
        // returns null when none is registered.
        String fragmentContentTag = tabHost.getCurrentTabTag();
        return (BaseFragment) getSupportFragmentManager().findFragmentByTag(fragmentContentTag);
    }

    public int getActionBarFlags() {
        // Looked up by the tab content container id. Any fragment that is not a BaseFragment
        // yields NOTHING, which hides the whole custom view.
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        if(fragment instanceof  BaseFragment) {
            return ((BaseFragment) fragment).getNavigationId();
        }
        return ABFlags.NOTHING;
    }

    protected void fetchPromoCode() {
        // Calls the FetchPromo cloud function with no parameters. The callback runs asynchronously
        // and casts the result to ParseObject.
        ParseCloud.callFunctionInBackground("FetchPromo", new HashMap<String, String>(), new FunctionCallback<Object>() {
            @Override
            public void done(Object result, ParseException e) {
                onPromoFetched((ParseObject)result, e);
            }

            public void onPromoFetched(ParseObject result, ParseException e) {
                String promoCode = result == null ? null : result.getString("PromoCode");
                // An error, a null result, or a missing or empty PromoCode field each count as one
                // failure, saved as a pending promo for onResume to retry. On success the object
                // is wrapped with type 1.
                if(e != null || TextUtils.isEmpty(promoCode)) {
                    // could not get the code - leave a message for next time
                    getAppPreferences().incrementPendingPromos();
                } else {
                    onPromoCodeReceived(new PromoCode(result, 1));
                }
            }
        });
    }



    /**
     * Mirrors showErrorMessage: slides the banner up by its height unless it already sits at
     * -height after the int cast.
     */
    public void hideErrorMessage() {
        cancelErrorAnimations();
        if((int)this.errorMessage.getTranslationY() != -this.errorMessage.getHeight()) {
            if(this.errorHideAnimator == null) {
                this.errorHideAnimator = ObjectAnimator.ofFloat(
                        this.errorMessage,
                        "translationY",
                        0,
                        -this.errorMessage.getHeight()
                );
            }
            this.errorHideAnimator.setDuration(
                    getResources().getInteger(R.integer.err_message_anim_duration));
            this.errorHideAnimator.start();
        }
    }

    @Override
    public void onBackPressed() {
        // check the top fragment to see if it wants to handle itself
        BaseFragment fragment = getCurrentFragment();
        // The current fragment gets the back press first. The default back action runs only when
        // the fragment returns false, and not at all when no current fragment is found. The action
        // bar update is posted in every case.
        if(fragment != null && !fragment.handleBackPressed())
            super.onBackPressed();
        postActionBarUpdate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        // Passing null instead of savedInstanceState keeps the fragment manager from restoring
        // saved fragments, so the tabs below are always built fresh.
        super.onCreate(null);
        this.actionBarDelay = getResources().getInteger(R.integer.update_action_bar_delay);

        // assign our layout as the activity content view
        setContentView(R.layout.activity_main);

        // inject the views
        ButterKnife.inject(this);

        this.tabHost = (FragmentTabHost) findViewById(R.id.fragment_tab_host);
        // setup must come before addTab. Fragments go into android.R.id.tabcontent, the container
        // that handleFragmentButton and getActionBarFlags search.
        this.tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        // Each spec tag is the plain label string, matching the tag createTabButton stores on the
        // indicator.
        this.tabHost.addTab(
                this.tabHost.newTabSpec(
                        getString(R.string.samples)
                ).setIndicator(
                        createTabButton(this, R.string.samples)
                ),
                SamplesMainFragment.class,
                null
        );
        this.tabHost.addTab(
                this.tabHost.newTabSpec(
                        getString(R.string.SPINit)
                ).setIndicator(
                        createTabButton(this, R.string.SPINit)
                ),
                SpinnerFragment.class,
                null
        );

        this.tabHost.addTab(
                this.tabHost.newTabSpec(
                        getString(R.string.rewards)
                ).setIndicator(
                        createTabButton(this, R.string.rewards)
                ),
                RewardsTabFragment.class,
                null
        );

        this.tabHost.addTab(
                this.tabHost.newTabSpec(
                        getString(R.string.favorites)
                ).setIndicator(
                        createTabButton(this, R.string.favorites)
                ),
                FavoritesMainFragment.class,
                null
        );


        setupActionBar(getActionBar());
        // Width is the screen width divided by the tab count, with max guarding against division
        // by zero. Example: 4 tabs on a 1080-pixel-wide screen give a 270-pixel highlighter.
        this.highlighter.getLayoutParams().width =
                getResources().getDisplayMetrics().widthPixels / Math.max(1, this.tabWidget.getTabCount());
        this.highlighter.requestLayout();
    }

    /**
     * Passes the clicked view's own id as the button id.
     */
    private View.OnClickListener actionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleButtonClick(v, v.getId());
        }
    };

    /**
     * Single-bit flags that a fragment's getNavigationId combines with |; NOTHING (0) means no
     * custom action bar at all.
     */
    public static class ABFlags {
        public static final int NOTHING = 0;
        public static final int KIOSK = 1;
        public static final int FAVORITES = 1 << 1;
        public static final int FAV_YES = 1 << 2;
        public static final int EDIT = 1 << 3;
        public static final int CANCEL = 1 << 4;
        public static final int DELETE = 1 << 5;

        public static final int TERMS = 1 << 6;

        private ABFlags() {}
    }

    /**
     * Plain view holder, filled once by setupActionBar.
     */
    static class ActionBarHolder{
        public Button kioskButton;
        public SToggleButton favoriteToggle;
        public Button editButton;
        public Button cancelButton;
        public Button deleteButton;
        public Button termsButton;
    }

    @Subscribe
    public void onSpinningEvent(AppEvent event) {
        // Otto delivers every AppEvent here, including the type 1 posted in onStart and the type 4
        // from the favorite toggle. Only type 2 is handled, and only while resumed. A dialog
        // appears only when the payload is a SpinningContext with a non-empty label.
        if(this.isResumed && 2 == event.getType()) {
            Object eventObject = event.getPayload();
            String promoCode = null;
            if(eventObject instanceof AppEvent.SpinningContext) {
                promoCode = ((AppEvent.SpinningContext)eventObject).label;
            }
            if(!TextUtils.isEmpty(promoCode)) {
                SIDialogFragment dialog = SIDialogFragment.newPromoDialog(promoCode, PromoCode.getMessageResIdForType(2));
                dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
            }
        }
    }
    @Subscribe
    public void onFinishedAchievement(FinishedAchievementEvent event) {
        // Marks the event finished, then decides by two flags. Paused with notification counts a
        // pending promo for the next resume; otherwise a dialog is scheduled. Example: paused with
        // notifyUser false schedules a dialog that showDelayedDialog then drops.
        event.setFinished(true);
        boolean sendNotification = event.isNotifyUser();
        if(!isResumed && sendNotification) {
            getAppPreferences().incrementPendingPromos();
        } else {
            showDelayedDialog(event.getAchievement().getIndex(), sendNotification);
        }
    }


    @Subscribe
    public void onDialogButtonClickEvent(DialogButtonClickEvent event) {
        Bundle userData = event.getData();
        // Starts a fetch only when the clicked dialog's data has FetchPromo set to true; missing
        // data or a missing flag does nothing.
        if(userData != null && userData.getBoolean("FetchPromo", false)) {
            fetchPromoCode();
        }
    }

    @Override
    protected void onPause() {
        this.isResumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.isResumed = true;
        SampleItPreferences preferences = getAppPreferences();
        // Retries one pending fetch per resume. Example: with 2 pending, a resume lowers the count
        // to 1 and fetches; if that fetch fails, the count goes back to 2.
        if(preferences.getPendingPromos() > 0) {
            preferences.decrementPendingPromos();
            fetchPromoCode();
        }
    }

    public void onTabButtonClick(View v) {
        // Tapping the tab that is already current asks a BaseParentFragment to reset to its root,
        // and any IllegalStateException is printed instead of propagating. Every tap also moves
        // the highlighter and posts an action bar update.
        String tabTag = (String) v.getTag(R.id.tag_fragment);
        AnalyticsHelper.logTabSelected(tabTag);
        String fragmentContentTag = this.tabHost.getCurrentTabTag();
        if (fragmentContentTag != null && fragmentContentTag.equals(tabTag)) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentContentTag);
            if(fragment instanceof BaseParentFragment) {
                try {
                    ((BaseParentFragment) fragment).resetToRoot();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
        moveHighlighter(v);
        postActionBarUpdate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering before the post means this activity is among the subscribers that receive
        // the type 1 AppEvent.
        BusProvider.register(this);
        BusProvider.post(new AppEvent(1));
    }

    @Override
    protected void onStop() {
        // Unregistered before super.onStop, so no bus event reaches the activity after it stops.
        BusProvider.unregister(this);
        super.onStop();
    }
}

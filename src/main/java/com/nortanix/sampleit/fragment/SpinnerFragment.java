/*
 * Runs a once-a-day prize wheel screen, driving a RouletteView through its listener callbacks and
 * calling Parse cloud functions for eligibility and promo codes. On start it locks out flinging,
 * then refresh either asks the server whether a spin is allowed or disables the wheel from the
 * locally stored spun-today flag. The wheel asks canStartSpin before rolling, so promoReady gates
 * a spin while fetchPromo runs; onPromoCodeLoaded sets it and resumes the held spin. Spin state 1
 * leads to a promo code fetch and a winner dialog, state 2 lets the wheel be flung again, and
 * state 0 records the play and shows the once-per-day text.
 */
package com.nortanix.sampleit.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.outerwall.sampleit.R;
import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.nortanix.sampleit.BusProvider;
import com.nortanix.sampleit.achievement.AppEvent;
import com.nortanix.sampleit.activity.MainActivity;
import com.nortanix.sampleit.drawable.SpinnerBackgroundDrawable;
import com.nortanix.sampleit.event.DialogButtonClickEvent;
import com.nortanix.sampleit.event.GotPromoCode;
import com.nortanix.sampleit.model.PromoCode;
import com.nortanix.sampleit.util.CharSeqUtils;
import com.nortanix.sampleit.widget.RouletteView;
import com.nortanix.sampleit.widget.RouletteView.OnRouletteEventListener;
import com.squareup.otto.Subscribe;

import java.util.Date;
import java.util.HashMap;

public class SpinnerFragment extends BaseFragment {

    // views are bound by SpinnerFragment$$ViewInjector
    RouletteView roulette;

    TextView spinnerDetail;

    TextView spinnerWheelText;

    /**
     * Set when a promo arrives; shown in the winner dialog once the wheel returns to its start
     * position.
     */
    String promoCode;
    /**
     * Read by canStartSpin; cleared at the start of each promo fetch and set when the promo loads
     * or a non-winning spin ends.
     */
    boolean promoReady;
    /**
     * True until the first spin ends after each onStart, so the spin prompt animation plays once
     * per visible period; onStop sets it back.
     */
    boolean spinTextPending = true;

    @Override
    public int getNavigationId() {
        return MainActivity.ABFlags.TERMS;
    }

    /**
     * Animates the detail text downward into view, unlike showSpinPrompt, which plays the
     * move-up-and-disappear animator.
     */
    private void showText(int resId) {
        spinnerDetail.setText(resId);
        spinnerDetail.setVisibility(View.VISIBLE);
        playAnimator(R.animator.text_spin_movedown_appear, spinnerDetail);
    }

    private void fadeIn(View fadeView)
    {
        playAnimator(R.animator.fade_in, fadeView);
    }

    private void fadeOut(View fadeView)
    {
        playAnimator(R.animator.fade_out, fadeView);
    }

    final void showSpinPrompt()
    {
        spinnerDetail.setText(R.string.spin_for_chance);
        spinnerDetail.setVisibility(View.VISIBLE);
        playAnimator(R.animator.text_spin_moveup_disappear, spinnerDetail);
    }

    @Override
    public int getTitleResId()
    {
        return R.string.SPINit;
    }


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Inflated without a parent, so the returned view is attached by the caller.
        View view = inflater.inflate(R.layout.fragment_spinner, null, false);
        ButterKnife.inject(this,view);
        // Kept hidden until a wheel flip completes and onFlipComplete fills it in.
        spinnerWheelText.setVisibility(View.INVISIBLE);

        //add a custom background drawable to the rouletteView
        roulette.setBackgroundDrawable(new SpinnerBackgroundDrawable());


        return view;
    }

    void playAnimator(int animatorResId, View view)
    {
        // A new animator is loaded for every call, so overlapping animations on different views do
        // not share state.
        Animator animator = AnimatorInflater.loadAnimator(getActivity(), animatorResId);
        animator.setTarget(view);
        animator.start();

    }



    protected void onPromoCodeLoaded(PromoCode promo)
    {
        // Order matters: promoReady must be true before resumePendingSpin, or canStartSpin would
        // still refuse the held spin.
        promoCode = promo.getCode();

        promoReady = true;
        roulette.resumePendingSpin();
        getPreferences().savePromoCode(promo);

        BusProvider.post(new GotPromoCode(promo));
        recordPlay();
    }

    /**
     * Shows the winner dialog for the given promo code, or only posts the spin event when detached
     */
    void showMessage(String msg)
    {
        if(getActivity()!=null) {
            SIDialogFragment dialog = SIDialogFragment.newPromoDialog(msg, PromoCode.getMessageResIdForType(2));
            // This flag lets onDialogClickEvent tell this dialog's button clicks from those of
            // other dialogs.
            dialog.getArguments().putBoolean("AnimateDown", true);
            dialog.show(getFragmentManager(), dialog.getClass().getName());
        }else{

            // With no activity the dialog can't be shown, so only the winning spin event (context
            // state 1, carrying the code) is posted.
            BusProvider.post(new AppEvent(2, new AppEvent.SpinningContext(1, msg)));
        }

    }

    /**
     * Updates the detail text and whether the wheel can be flung.
     * Flinging is disabled when spinning isn't allowed or the wheel is still busy.
     */
    protected void updateControls(boolean canSpin)
    {
        // A false result is persisted, so later refresh calls skip the server and go straight to
        // the disabled state.
        if(!canSpin)
        {
            getPreferences().setSpunToday();
        }

        // The wheel counts as busy while flinging or while its wheel face is shown; the detail
        // text is hidden and flinging blocked in that time.
        final boolean wheelBusy = roulette.isFlinging() || roulette.isWheelVisible();

        spinnerDetail.setAlpha(wheelBusy ? 0f : 1f);
        // Resets any offset left by the move-up or move-down animators.
        spinnerDetail.setTranslationY(0);

        roulette.setCanFling(canSpin && !wheelBusy);

        spinnerDetail.setText(canSpin ? R.string.spin_for_chance : R.string.spin_one_per_day);
    }

    /**
     * Fetches the current eligibility if the wheel may still be spun today, otherwise disables it
     */
    protected void refresh()
    {
        if(getPreferences().canSpinToday())
        {
            fetchEligibility();
        }
        else
        {
            //mark the controls
            updateControls(false);
        }

    }



    /**
     * Fetch the current FetchSpinItEligibility from the server
     */
    void fetchEligibility()
    {

        // Without a network the controls are left as onStart set them, with flinging disabled.
        if(!isNetworkAvailable())
        {
            showErrorBanner(R.string.err_no_internet);
            return;
        }


        final SpinnerFragment fragment = this;
        HashMap params = new HashMap();
        params.put("installationId", ParseInstallation.getCurrentInstallation().getInstallationId());

        callFunction("FetchSpinItEligibility", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                // A Boolean is used directly, an Integer counts only when it is 1, and anything
                // else must print as "1"; a null result prints as "null", so it gives false.
                boolean eligibility = true;
                if (object instanceof Boolean)
                {
                    eligibility = ((Boolean)object).booleanValue();
                }
                else if (object instanceof Integer)
                {
                    eligibility = (1 == ((Integer)object).intValue());
                }
                else
                {
                    eligibility = "1".equals(String.valueOf(object));
                }
                fragment.updateControls(eligibility);
            }
        });
    }



    /**
     * Fetches a promo code from the server
     */
    protected void fetchPromo()
    {
        // Cleared before the network check, so with no connection canStartSpin keeps refusing the
        // spin.
        promoReady = false;

        if(!isNetworkAvailable())
        {
            showErrorBanner(R.string.err_no_internet);
            return;
        }

        final SpinnerFragment fragment = this;
        callFunction("FetchPromo", new HashMap(), new FunctionCallback<Object>() {
            public void onPromoFetched(ParseObject promoObject, ParseException exception) {

                // A null result or a blank PromoCode field both show the load error and leave
                // promoReady false.
                if (TextUtils.isEmpty(promoObject == null ? null : promoObject.getString("PromoCode"))) {
                    fragment.showErrorBanner(R.string.err_unable_to_load);
                } else {
                    // The 2 passed here matches the type used for the winner dialog's message in
                    // showMessage.
                    fragment.onPromoCodeLoaded(new PromoCode(promoObject, 2));
                }

            }

            @Override
            public void done(Object object, ParseException e) {
                onPromoFetched((ParseObject) object, e);
            }

        }, false);
    }

    /**
     * catches dialog events
     */
    @Subscribe
    public void onDialogClickEvent(DialogButtonClickEvent event)
    {
        // Only dialogs built by showMessage carry this key, so other dialogs are ignored.
        if(event.getDialogFragment().getArguments().containsKey("AnimateDown"))
        {
            showText(R.string.spin_one_per_day);
            BusProvider.post(new AppEvent(2, new AppEvent.SpinningContext(1, null)));
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Flinging stays off until refresh, or the eligibility reply, calls updateControls.
        roulette.setCanFling(false);
        roulette.setLocked(false);
        roulette.setEventListener(rouletteListener);
        refresh();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        spinnerWheelText.setVisibility(View.INVISIBLE);
        // Detaching the listener stops callbacks that would touch views while the fragment is not
        // visible.
        roulette.setEventListener(null);
        spinTextPending = true;
    }

    private int textOffsetFor(int spinState) {
        // Unknown states fall through to the state 0 offset; for example state 5 returns the same
        // dimen as state 0.
        switch (spinState) {
            default:
            case 0:
                return R.dimen.wheel_text_offset_y;
            case 1:
                return R.dimen.wheel_text_offset_y_winner;
            case 2:
                return R.dimen.wheel_text_offset_y_again;
        }
    }

    OnRouletteEventListener rouletteListener = new OnRouletteEventListener() {
        @Override
        public void onSpinRequested(RouletteView rouletteView, int spinState) {
            super.onSpinRequested(rouletteView, spinState);

        }

        @Override
        public boolean canStartSpin() {
            // While false, the roulette holds the spin until resumePendingSpin is called.
            return promoReady;
        }

        @Override
        public void onRollStarted(RouletteView rouletteView, int spinState, boolean awardReady) {
            super.onRollStarted(rouletteView, spinState, awardReady);
            // Clears both texts only when the award is already known as the roll begins.
            if (awardReady) {
                spinnerDetail.setText("");
                spinnerWheelText.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onFlipComplete(final RouletteView view, final int spinState) {
            spinnerWheelText.setVisibility(View.VISIBLE);
            spinnerWheelText.setText(CharSeqUtils.buildSpinnerMessage(getActivity(), spinState));
            fadeIn(spinnerWheelText);
        }

        @Override
        public void onFlipBack(RouletteView view, int spinState) {
            fadeOut(spinnerWheelText);
        }

        @Override
        public void onReturnedToStart(RouletteView view, int spinState) {
            roulette.setLocked(false);
            // Only state 2 re-enables flinging; states 0 and 1 leave the wheel unflingable after
            // it returns.
            roulette.setCanFling(2 == spinState);
            if (spinState == 0) {
                showText(R.string.spin_one_per_day);
                BusProvider.post(new AppEvent(2, new AppEvent.SpinningContext(spinState, null)));

            } else if (1 == spinState) {
                showMessage(promoCode);
            }
        }

        @Override
        public void onSpinEnded(final RouletteView view, final int spinState, final boolean awardReady) {
            // Locked until onReturnedToStart unlocks it, so the wheel can't be spun again
            // mid-result.
            roulette.setLocked(true);

            if (spinTextPending) {
                showSpinPrompt();
            }

            spinTextPending = false;

            // Positions the wheel text per result before onFlipComplete makes it visible, using
            // the offset from textOffsetFor.
            spinnerWheelText.setTranslationY(getResources().getDimensionPixelSize(textOffsetFor(spinState)));

            if (1 == spinState) {
                // When the award is already ready, promoReady and the code are assumed to be in
                // place, so no second fetch is made.
                if (!awardReady) {
                    fetchPromo();
                }
            } else {
                // Non-winning results need no promo, so the wheel is released immediately; only
                // state 0 counts as the day's play here, while a win is recorded in
                // onPromoCodeLoaded.
                promoReady = true;
                if(spinState==0){
                    recordPlay();
                }


            }

            if (awardReady) {
                spinnerDetail.setAlpha(0f);
            }
        }
    };

    void recordPlay()
    {
        // Marks the day locally first, then stores the play time on the Parse installation without
        // waiting for the save.
        getPreferences().setSpunToday();
        //store when the wheel was last played on the installation
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("SpinItLastPlayedDate", new Date(System.currentTimeMillis()));
        installation.saveInBackground();
    }
}

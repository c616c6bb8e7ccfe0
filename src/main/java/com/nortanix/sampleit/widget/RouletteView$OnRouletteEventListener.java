package com.nortanix.sampleit.widget;

/**
 * Every call is posted to the view's UI queue, and result is 0, 1 or 2. Only canStartSpin must be
 * implemented. It is asked each time the wheel stops, and false defers the flip until
 * resumePendingSpin is called on the view.
 */
public abstract class RouletteView$OnRouletteEventListener {
	/**
	 * Event - the wheel has stopped spinning.
	 *
	 * @param view   The roulette view that generated the event
	 * @param result The result value for the spin
	 */
	public void onSpinRequested(RouletteView view, int result) {
	}

	public abstract boolean canStartSpin();

	/**
	 * Event - the user spun the wheel and it is spinning
	 *
	 * @param view   The roulette view that generated the event
	 * @param result The result value for the spin
	 */
	public void onSpinEnded(RouletteView view, int result, boolean fling) {
	}

	/**
	 * Event - the die is starting to flip towards the result.
	 *
	 * @param view   The roulette view that generated the event
	 * @param result The result value for the spin
	 */
	public void onRollStarted(RouletteView view, int result, boolean fling) {
	}


	/**
	 * Event - the roulette has rolled back to the start of the 3D die image.
	 *
	 * @param view   The roulette view that generated the event
	 * @param result The result value for the spin
	 */
	public void onReturnedToStart(RouletteView view, int result) {
	}

	/**
	 * Event - the roulette view has flipped to show the result.
	 *
	 * @param view   The roulette view that generated the event
	 * @param result The result value for the spin
	 */
	public void onFlipComplete(RouletteView view, int result) {
	}

	/**
	 * Event - the roulette view starts flipping back from the result.
	 *
	 * @param view   The roulette view that generated the event
	 * @param result The result value for the spin
	 */
	public void onFlipBack(RouletteView view, int result) {
	}
}

package com.nortanix.sampleit.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.outerwall.sampleit.R;

import java.util.Random;

/**
 * A roulette wheel that responds to touch gestures and displays a three-sided die for a result.
 */
public class RouletteView extends RotationView {

	/**
	 * Event codes for notifyListener. The _FLING variants reach the same callbacks as their plain
	 * forms and only set the fling flag to true.
	 */
	private static final int ON_SPIN_ENDED = 1;
	private static final int ON_SPIN_REQUESTED = 2;
	private static final int ON_ROLL_STARTED = 3;
	private static final int ON_FLIP_COMPLETE = 4;
	private static final int ON_FLIP_BACK = 5;
	private static final int ON_RETURNED_TO_START = 6;
	private static final int ON_SPIN_ENDED_FLING = 7;
	private static final int ON_ROLL_STARTED_FLING = 8;

	/**
	 * Indexed by resultIndex (0..2). onDraw draws this set behind the die, and drawFrame draws the
	 * alt set on the die's back face.
	 */
	private static final int[] resultIconIds = {R.drawable.fun_lose1, R.drawable.fun_win1, R.drawable.fun_spin_again1};
	private static final int[] altResultIconIds = {R.drawable.fun_lose2, R.drawable.fun_win2,
			R.drawable.fun_spin_again2};

	/**
	 * One frame per 60 degrees of wheel angle, so six frames cover a full turn.
	 */
	private static final int[] spinnerIconIds = {R.drawable.fun_spinner0, R.drawable.fun_spinner1,
			R.drawable.fun_spinner2, R.drawable.fun_spinner3, R.drawable.fun_spinner4, R.drawable.fun_spinner5};

	/**
	 * Drawables load on first use and take their bounds from itemWidth/itemHeight at that moment.
	 * onSizeChanged resizes only resultDrawables[0].
	 */
	private Drawable[] resultDrawables = new Drawable[3];
	private Drawable[] altResultDrawables = new Drawable[3];
	private Drawable[] spinnerDrawables = new Drawable[6];

	private long lastFrameMillis;
	/**
	 * Time for flipAngle to cover 180 degrees. At 16 ms per frame each step adds 180 * 16 / 2000 =
	 * 1.44 degrees.
	 */
	private final float spinDurationMs = 2000.0f;

	private int itemHeight;
	private int itemWidth;
	private Camera camera = new Camera();
	private Matrix matrix = new Matrix();
	private float flipAngle = 0;

	/**
	 * +1 flips toward the result face and -1 flips back to the start. It is the sign of each step
	 * in nextFlipStep.
	 */
	int direction = 1;

	private boolean wheelVisible = false;
	int resultIndex = 0;

	OnRouletteEventListener eventListener;

	private boolean spinOnAttach;
	private Random random;

	public RouletteView(Context context) {
		super(context);
		loadAttributes(null);
	}

	public RouletteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(attrs);
	}

	public RouletteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadAttributes(attrs);
	}

	private void loadAttributes(AttributeSet attrs) {

		random = new Random();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Moves the camera 3 units farther along Z, which flattens the perspective of the
			// X-axis flip.
			camera.setLocation(camera.getLocationX(), camera.getLocationY(), camera.getLocationZ() - 3.0f);
		}

	}

	/**
	 * Called when the wheel stops, or when resumePendingSpin runs. If the listener's canStartSpin
	 * returns false, the flip waits in pendingSpin. With no listener the flip always starts.
	 */
	private void finishSpin(boolean notifyRequest) {
		super.onSpinEnded();

		if (eventListener != null) {
			if (notifyRequest) {
				// Sent only on the first attempt, so resuming a held spin does not request it
				// again.
				notifyListener(ON_SPIN_REQUESTED, resultIndex);
			}

			this.pendingSpin = !eventListener.canStartSpin();
			if (this.pendingSpin) {
				return;
			}
		}
		startFlip(ON_ROLL_STARTED);
	}

	private Drawable getResultDrawable(int i) {
		Drawable result = resultDrawables[i];
		if (result == null) {
			result = resultDrawables[i] = getContext().getResources().getDrawable(resultIconIds[i]);
			resultDrawables[i].setBounds(0, 0, itemWidth, itemHeight);
		}
		return result;
	}

	private Drawable getAltResultDrawable(int i) {
		Drawable result = altResultDrawables[i];
		if (result == null) {
			result = altResultDrawables[i] = getContext().getResources().getDrawable(altResultIconIds[i]);
			altResultDrawables[i].setBounds(0, 0, itemWidth, itemHeight);
		}
		return result;
	}

	private Drawable getSpinnerDrawable(int i) {
		Drawable result = spinnerDrawables[i];
		if (result == null) {
			result = spinnerDrawables[i] = getContext().getResources().getDrawable(spinnerIconIds[i]);
			spinnerDrawables[i].setBounds(0, 0, itemWidth, itemHeight);
		}
		return result;
	}

	/**
	 * The die shows only when the wheel rests exactly on a spinner frame. The angle is truncated
	 * first, so 120.7 becomes 120 and counts, and -60.5 becomes -60 and counts.
	 */
	private void startFlip(int event) {
		int angleDeg = (int) getAngle();
		wheelVisible = (angleDeg % 60) == 0;

		flipAngle = 0;

		direction = 1;
		// Seeds frame timing so the first step is measured from now.
		lastFrameMillis = System.currentTimeMillis();

		notifyListener(event, resultIndex);
	}

	/**
	 * Holds the result face for 2 s, then reverses. The invalidate restarts drawing, because
	 * drawFrame stopped asking for frames at 180.
	 */
	private void scheduleReverseFlip() {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				direction = -1;
				notifyListener(ON_FLIP_BACK, resultIndex);
				invalidate();
			}
		}, 2000L);
	}

	private void reset() {
		flipAngle = 0;
		wheelVisible = false;
		ViewCompat.postInvalidateOnAnimation(this);
	}

	@Override
	protected void onSpinEnded() {
		finishSpin(true);
	}

	/**
	 * Flings below 1500 in magnitude are ignored. Faster ones are raised to at least 4000 with
	 * their sign kept: -2000 becomes -4000, and 5000 stays 5000.
	 */
	@Override
	public void spin(int velocity) {

		int absV = Math.abs(velocity);

		if (absV >= 1500) {
			float signum = Math.signum(velocity);
			int magnitude = Math.max(4000, absV);
			velocity = (int) (signum * magnitude);

			super.spin(velocity);

		}
	}

	/**
	 * Callbacks are posted, so they run after the current draw or touch handling returns. The
	 * listener is checked again at delivery because it may have been replaced or cleared.
	 */
	protected void notifyListener(final int event, final int result) {
		if (eventListener != null) {
			post(new Runnable() {
				@Override
				public void run() {

					if (eventListener != null) {

						switch (event) {

							case ON_FLIP_BACK:
								eventListener.onFlipBack(RouletteView.this, result);
								break;

							case ON_FLIP_COMPLETE:
								eventListener.onFlipComplete(RouletteView.this, result);
								break;

							case ON_RETURNED_TO_START:
								eventListener.onReturnedToStart(RouletteView.this, result);
								break;

							case ON_ROLL_STARTED:
							case ON_ROLL_STARTED_FLING:
								eventListener.onRollStarted(RouletteView.this, result, event == ON_ROLL_STARTED_FLING);
								break;

							case ON_SPIN_ENDED:
							case ON_SPIN_ENDED_FLING:
								eventListener.onSpinEnded(RouletteView.this, result, event == ON_SPIN_ENDED_FLING);
								break;

							case ON_SPIN_REQUESTED:
								eventListener.onSpinRequested(RouletteView.this, result);
								break;
						}
					}

				}
			});
		}
	}

	@Override
	protected void dispatchStateChanged(boolean didFling) {
		super.dispatchStateChanged(didFling);

		// by default
		direction = 1;

		// nextInt(6) yields 0..5, and 3..5 fold to 0. Result 0 therefore comes up half the time,
		// and 1 and 2 a sixth each.
		resultIndex = random.nextInt(6);
		if (resultIndex > 2) {
			resultIndex = 0;
		}

		notifyListener(didFling ? ON_SPIN_ENDED_FLING : ON_SPIN_ENDED, resultIndex);
	}

	/**
	 * Draws the die rotated about X by flipAngle and advances it by one step. Returns true while
	 * another frame is needed.
	 */
	protected boolean drawFrame(Canvas canvas) {

		camera.save();
		camera.rotateX(360.0f - flipAngle);
		camera.getMatrix(matrix);

		Drawable currentDrawable = getAltResultDrawable(resultIndex);

		Rect bounds = currentDrawable.getBounds();

		// Shifting by half the width and the full height before the rotation pivots the die about
		// its bottom-center.
		matrix.preTranslate(-bounds.right >> 1, -bounds.bottom);

		canvas.concat(matrix);
		camera.restore();

		// Past 90 degrees the back face is toward the viewer, so the result image replaces the
		// spinner frame.
		if (flipAngle > 90.0f) {
			currentDrawable.draw(canvas);
		}
		else {
			// Normalises to 0..359 so angle / 60 is a valid frame index 0..5. For example, -30
			// becomes 330, which is frame 5.
			int angle = (int) (getAngle() % 360.0f);
			if (angle < 0) {
				angle = 360 + angle;
			}

			currentDrawable = getSpinnerDrawable(angle / 60);
			currentDrawable.draw(canvas);
		}

		// is the flip finished?
		if ((flipAngle > 180.0f) && (direction > 0)) {
			return false;
		}

		// at the starting flip position?
		if ((flipAngle < 0.0f) && (direction < 0)) {
			return false;
		}

		flipAngle += 180.0f * nextFlipStep();
		// Clamped at 180: the flip stops, the result is reported, and the reverse flip is
		// scheduled.
		if (flipAngle > 180.0f) {
			flipAngle = 180.0f;
			notifyListener(ON_FLIP_COMPLETE, resultIndex);
			scheduleReverseFlip();
			return false;
		}
		else if (flipAngle < 0.0f) {
			// Hiding the die makes onDraw stop calling drawFrame, which ends the reverse flip.
			flipAngle = 0.0f;
			wheelVisible = false;
			notifyListener(ON_RETURNED_TO_START, resultIndex);
		}

		return true;
	}

	/**
	 * Returns the fraction of spinDurationMs elapsed since the last frame, signed by direction. A
	 * 40 ms gap gives 0.02. It returns 0 right after lastFrameMillis was reset to 0.
	 */
	float nextFlipStep() {

		long currentMillis = System.currentTimeMillis();
		if (lastFrameMillis == 0) {
			lastFrameMillis = currentMillis;
			return 0.0f;
		}
		else {
			long frameDuration = currentMillis - lastFrameMillis;
			lastFrameMillis = currentMillis;

			return ((float) frameDuration / spinDurationMs) * direction;
		}
	}

	public boolean isWheelVisible() {
		return wheelVisible;
	}

	private boolean pendingSpin;

	/**
	 * Starts the flip that canStartSpin held back, without sending a second spin request.
	 */
	public void resumePendingSpin() {
		if (pendingSpin) {
			finishSpin(false);
			this.invalidate();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (spinOnAttach) {
			setLocked(true);
			startFlip(ON_ROLL_STARTED_FLING);
			spinOnAttach = false;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Result 1 still gets its return-to-start event here, because reset() hides the die
		// without animating it back.
		if (wheelVisible) {
			if (resultIndex == 1) {
				notifyListener(ON_RETURNED_TO_START, resultIndex);
			}
		}

		reset();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		boolean invalidated = false;
		if (wheelVisible) {

			// drawFrame shifts up by itemHeight from the origin set below. That places the die
			// over the same rect as this result image.
			canvas.translate(-itemWidth >> 1, 0);

			Drawable currentDrawable = getResultDrawable(resultIndex);
			currentDrawable.draw(canvas);

			canvas.translate(itemWidth >> 1, 0);
			canvas.translate(0, itemHeight);

			invalidated |= drawFrame(canvas);

			if (!invalidated) {
				// Cleared so the next flip's first step is 0 instead of the idle gap.
				lastFrameMillis = 0;
			}
		}

		if (invalidated) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// A 27.5 dp offset, scaled with the wheel, is taken from half the wheel height. With a 600
		// px wheel and an 80 px offset, itemHeight is 220. Width keeps result 0's intrinsic aspect
		// ratio.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27.5f, getResources().getDisplayMetrics());

		int itemOffset = (int) (px * getWheelScale());

		int halfWheelHeight = getWheelHeight() >> 1;
		itemHeight = halfWheelHeight - itemOffset;

		Drawable drawable = getResultDrawable(0);

		int bw = drawable.getIntrinsicWidth();
		int bh = drawable.getIntrinsicHeight();

		float ratio = (float) bw / bh;

		itemWidth = (int) (itemHeight * ratio);
		drawable.setBounds(0, 0, itemWidth, itemHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// While locked, touches are consumed and never reach the wheel.
		if (isLocked()) {
			return true;
		}

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A new touch hides the die and abandons any flip in progress.
				reset();
				break;
		}

		return super.onTouchEvent(event);
	}

	public void setEventListener(OnRouletteEventListener eventListener) {
		this.eventListener = eventListener;
	}

	/**
	 * Every call is posted to the view's UI queue, and result is 0, 1 or 2. Only canStartSpin must be
	 * implemented. It is asked each time the wheel stops, and false defers the flip until
	 * resumePendingSpin is called on the view.
	 */
	public static abstract class OnRouletteEventListener {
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
}

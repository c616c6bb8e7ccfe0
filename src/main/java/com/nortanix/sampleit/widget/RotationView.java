/*
 * An interactive wheel that draws wheelDrawable rotated by angle around a pivot near the view
 * center, and turns it by dragging, tapping or spin calls. A drag turns the wheel by the change in
 * touch angle. On release, the finger's speed and the direction taken from recent touch angles
 * start a Scroller fling whose x position serves as the angle. onDraw moves the angle along the
 * Scroller each frame, and when the fling ends it posts onSettled and the listener's
 * onRotationEnd. Locking swallows touch input, and locking or disallowing flings makes spin do
 * nothing.
 */
package com.nortanix.sampleit.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.nortanix.sampleit.R;
import com.nortanix.sampleit.drawable.SpinnerBackgroundDrawable;

import java.util.LinkedList;
import java.util.Random;

public class RotationView extends View
{
	/**
	 * Rotation in degrees, clockwise on screen; not wrapped to 0..360 during drags.
	 */
	private float            angle          = 0f;
	/**
	 * Newest touch angle first, at most ten entries; read by rotationDirection on release.
	 */
	private LinkedList<Float> angleHistory   = new LinkedList<Float>();
	/**
	 * Set by startFling and cleared in onDraw once the Scroller finishes; it survives detaching,
	 * which lets onAttachedToWindow resume a spin.
	 */
	private boolean          flinging       = false;
	private Random            random         = new Random();
	private float            previousTouchAngle;
	private Scroller          scroller;
	private int              tapSlop;
	private int              downX, downY;
	private int              wheelCenterX, wheelCenterY;
	private long              downTime       = 0l;
	private VelocityTracker   velocityTracker;
	private Drawable         wheelDrawable;
	private float            wheelScale;
	private int              wheelWidth, wheelHeight;
	private float            scaleFactor    = 1.0f;
	private int              offsetX        = 0;
	private int              offsetY        = 0;
	private boolean          flingAllowed    = true;
	private boolean          locked          = false;

	public RotationView(Context context) {
		super(context);
		loadAttributes(null);
	}

	public RotationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(attrs);
	}

	public RotationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadAttributes(attrs);
	}

	@SuppressLint("NewApi")
	public RotationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		loadAttributes(attrs);
	}

	static float angleOf (int touchX, int touchY, int centerX, int centerY) {
		// Measured clockwise from straight up, since screen y grows downward: above gives
		// atan2(-r, 0) = -90 + 90 = 0, right gives 90, below 180, and upper-left gives -45,
		// wrapped to 315, so results lie in [0, 360).
		double angle = (Math.atan2(touchY - centerY, touchX - centerX) * 180d / Math.PI) + 90d;
		return (float) (angle < 0 ? angle + 360d : angle);
	}


	/**
	 * Determines the direction of rotation by calculating the orientation of rotational 
	 * motion.
	 */
	static int rotationDirection(LinkedList<Float> angleHistory) {
		float acc = 0f;
		// Works on a copy so unwrapping leaves the stored history alone; index 0 is the newest
		// angle.
		Float [] angles = angleHistory.toArray(new Float[angleHistory.size()]);
		int count = angles.length;
		for (int i = 1; i < count; i++) {
			// cross the discontinuity point (0 : 360)
			float delta = angles[i] - angles[i - 1];
			// Each angle is unwrapped against its already adjusted neighbour, so a run that
			// crosses 0/360 stays continuous.
			if (delta < -180) {
				angles[i] += 360;
			} else if (delta > 180) {
				angles[i] -= 360;
			}
		}
		// discontinuity has been eliminated
		for (int i = 1; i < count; i++) {
			// Index i-1 is newer than i, so each term is newer minus older and the sum is positive
			// for clockwise motion; for history [5, 355], 355 becomes -5, the sum is 10 and the
			// result is +1.
			acc += angles[i - 1] - angles[i];
		}
		// Gives 0 with fewer than two angles or no net motion, which makes spin get zero velocity.
		return (int) Math.signum(acc);
	}

	// start a fling
	private void startFling(int velocity, boolean animate) {
		// The cast comes before the modulus, so a negative angle stays negative: -30.7 gives -30.
		int initialAngle = (int) angle % 360;
		// Rounds up past the next multiple of 60 and adds three full turns plus zero to five
		// 60-degree steps: at 100 degrees, 60 - 40 + 100 + 1080 + 60k = 1200 + 60k.
		int maxAngularDist = 60 - (initialAngle % 60) + initialAngle + 1080 + (random.nextInt(6) * 60);
		scroller.forceFinished(true);
		flinging = true;
		// Velocity and both limits are doubled, so the wheel can turn up to twice maxAngularDist
		// in either direction.
		scroller.fling(initialAngle, 0, velocity * 2, 0, -maxAngularDist * 2, maxAngularDist * 2, 0, 0);
		dispatchStateChanged(animate);
		invalidate();
	}


	private void loadAttributes(AttributeSet attrs)
	{
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RotationView);
		for (int i = 0, count = ta.getIndexCount(); i < count; i++)
		{
			int attr = ta.getIndex(i);
			switch (attr)
			{
			case R.styleable.RotationView_wheelDrawable:
				wheelDrawable = ta.getDrawable(attr);
				break;
			case R.styleable.RotationView_wheelScale:
				scaleFactor = ta.getFloat(attr, 1.0f);
				break;
			case R.styleable.RotationView_wheelOffsetY:
				offsetY = ta.getDimensionPixelOffset(attr, 0);
				break;
			case R.styleable.RotationView_wheelOffsetX:
				offsetX = ta.getDimensionPixelOffset(attr, 0);
				break;
			}
		}
		ta.recycle();
		float touchSlop = 10f;
		// Twice the 10dp touch slop, converted to pixels for the screen density.
		tapSlop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, touchSlop * 2, getResources().getDisplayMetrics());
		setClickable(true);
		scroller = new Scroller(getContext());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Halving the friction makes flings slow down more gradually; setFriction exists only
			// from Honeycomb on.
			scroller.setFriction(ViewConfiguration.getScrollFriction() / 2.0f);
		}
	}

	private boolean isTap(MotionEvent ev) {
		boolean result = false;
		switch(ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A down event is recorded but not reported as a tap, so handleDrag still receives it.
			downTime = System.currentTimeMillis();
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			long upTime = System.currentTimeMillis();
			final int x = (int) ev.getX();
			final int y = (int) ev.getY();
			// A tap needs a release within the tap timeout and under tapSlop of movement on each
			// axis; its up event then never reaches handleDrag, so no drag fling starts.
			if ((upTime - downTime < ViewConfiguration.getTapTimeout()) && 
					(Math.abs(downX - x) < tapSlop) &&
					(Math.abs(downY - y) < tapSlop)) {
				// a distinct 'tap'
				performClick();
				result = true;
			}
			break;
		}
		return result;
	}

	private boolean handleDrag(MotionEvent ev) {
		boolean result = true;
		// velocityTracker exists only between attach and detach.
		velocityTracker.addMovement(ev);
		final int x = (int) ev.getX();
		final int y = (int) ev.getY();
		final int originX = getWidth() / 2;
		final int originY = getHeight() / 2;

		final float touchAngle = angleOf(x, y, originX, originY);

		switch(ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			angleHistory.clear();
			break;
		default:
			// On a down event previousTouchAngle is only set, so the wheel does not jump when a
			// drag starts.
			angle -= previousTouchAngle - touchAngle;
			ViewCompat.postInvalidateOnAnimation(RotationView.this);
			break;
		}
		if (MotionEvent.ACTION_UP == ev.getActionMasked()) {
			velocityTracker.computeCurrentVelocity(1000, Float.MAX_VALUE);
			// Speed in pixels per second: velocities of 300 and 400 give 500, which the direction
			// sign turns into spin(500) or spin(-500).
			float magnitude = (int) Math.hypot((int) velocityTracker.getXVelocity(), (int) velocityTracker.getYVelocity());
			spin((int) magnitude * rotationDirection(angleHistory));
		}
		previousTouchAngle = touchAngle;
		// Added after the release handling, so the direction is judged from angles before the up
		// event.
		angleHistory.addFirst(touchAngle);
		if (angleHistory.size() > 10) angleHistory.removeLast();

		return result;
	}


	private void scheduleSettled() {
		// Posted because onSpinEnded runs inside onDraw; the callbacks run afterwards on the UI
		// thread.
		post(new Runnable() {
			@Override
			public void run() {
				onSettled();
				if(listener != null){
					listener.onRotationEnd();
				}
			}
		});
	}
	
	protected void onSpinEnded() {
		scheduleSettled();
	}
	
	public void onSettled() {
		
	}

	public void spin(int velocity) {
		// A positive velocity raises the angle, so the wheel turns clockwise.
		if (isFlingAllowed() && !isLocked()) {
			startFling(velocity, false);
		}
	}
	
	protected void dispatchStateChanged(boolean animate){
		if(listener != null){
			listener.onRotationStateChanged(animate);
		}
	}

	/**
	 * May be null, in which case no callbacks are made.
	 */
	OnRotationViewListener listener;
	
	public boolean isFlingAllowed() {
		return flingAllowed ;
	}

	public boolean isLocked() {
		return locked;
	}
	
	public boolean isFlinging(){
		return flinging;
	}
	
	public float getAngle(){
		return angle;
	}
	
	protected int getWheelHeight() {
		return wheelHeight;
	}

	public float getWheelScale() {
		return wheelScale;
	}

	protected int getWheelWidth() {
		return wheelWidth;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		velocityTracker = VelocityTracker.obtain();
		// Still true only if the view was detached mid-spin, because onDetachedFromWindow stops
		// the Scroller without clearing the flag; the spin restarts at 5000 with touch locked.
		if (flinging) {
			// resume an interrupted spin
			locked = true;
			startFling(5000, true);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		scroller.forceFinished(true);
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		boolean needMoreInvalidation = false;

		final int originX = getWidth() / 2;
		final int originY = getHeight() / 2;
		canvas.translate(originX + offsetX, originY + offsetY);
		// computeScrollOffset moves the Scroller to the current time; while it runs, the angle
		// follows its x position and another frame is requested.
		if (!scroller.isFinished() && scroller.computeScrollOffset()) {
			angle = scroller.getCurrX();
			needMoreInvalidation = true;
		} else if (flinging) {
			// Clearing the flag first makes onSpinEnded run once per fling.
			flinging = false;
			onSpinEnded();
		}

		canvas.rotate(angle);
		// Puts the drawable's center on the pivot so it spins about its middle; wheelDrawable must
		// come from the attribute, since it is used here without a null check.
		canvas.translate(-wheelCenterX, -wheelCenterY);
		wheelDrawable.draw(canvas);
		canvas.translate(wheelCenterX, wheelCenterY);
		if (needMoreInvalidation) { ViewCompat.postInvalidateOnAnimation(RotationView.this);	}
		canvas.rotate(-angle);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 200dp in pixels, used when the parent sets no limit; at density 2 this is 400, and an
		// AT_MOST limit of 300 gives 300.
		int defaultWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int measuredWidth = defaultWidth;
		int measuredHeight = defaultWidth;
		switch(widthMode) {
		case MeasureSpec.EXACTLY:
			measuredWidth = widthSize;
			break;
		case MeasureSpec.AT_MOST:
			measuredWidth = Math.min(defaultWidth, widthSize);
			break;
		}
		switch(heightMode) {
		case MeasureSpec.EXACTLY:
			measuredHeight = heightSize;
			break;
		case MeasureSpec.AT_MOST:
			measuredHeight = Math.min(defaultWidth, heightSize);
			break;
		}
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Fits the width to the shorter side, keeps the aspect ratio, then applies scaleFactor: a
		// 400x600 view with a 200x220 drawable and a factor of 1.2 gives 400x440, then 480x528,
		// and a scale of 2.4.
		wheelWidth = Math.min(w, h);
		wheelScale = (float) wheelWidth / (float) wheelDrawable.getIntrinsicWidth();
		wheelHeight = (int) (wheelScale * wheelDrawable.getIntrinsicHeight());
		wheelWidth *= scaleFactor;
		wheelHeight *= scaleFactor;
		wheelScale *= scaleFactor;
		wheelCenterX = wheelWidth >> 1;
		wheelCenterY = wheelHeight >> 1;
		wheelDrawable.setBounds(0, 0, wheelWidth, wheelHeight);
	}


	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While locked, every event counts as consumed and nothing happens; otherwise taps are
		// checked before drags.
		boolean result = isLocked();
		if (!result) {
			result = isTap(ev);
			if (!result) {
				result = handleDrag(ev);
				if (!result) {
					result = super.onTouchEvent(ev);
				}
			}
		}
		return result;
	}

	@Override
	public boolean performClick() {
		// A tap always spins clockwise at a fixed 7500.
		spin(7500);
		return super.performClick();
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {
		super.setBackgroundDrawable(background);
		if (background instanceof SpinnerBackgroundDrawable) {
			((SpinnerBackgroundDrawable) background).setOffset(offsetX, offsetY);
		}
	}
	
	/**
	 * Disallow the flinging/spinning of this object. This does not stop a spin already running;
	 * it simply won't allow {@link RotationView#spin(int)} to do anything.
	 */
	public void setCanFling(boolean allow){
		flingAllowed = allow;
	}

	/**
	 * Disallows any touch input; touch events are consumed without effect, and
	 * {@link RotationView#spin(int)} does nothing.
	 */
	public void setLocked(boolean lock) {
		locked = lock;
	}
	
	public void setOnRotationViewListener(OnRotationViewListener listener){
		this.listener = listener;
	}

	//this interface is used to provide a wheel handling callback interface
	public interface OnRotationViewListener {
		public void onRotationEnd(); //called when the wheel stops
		public void onRotationStateChanged(boolean animating); //called when a fling starts
	}
}

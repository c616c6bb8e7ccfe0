/*
 * Lets the user drag this layout sideways and, on release, animates it back to its start or off
 * the side, fading it with distance. dispatchTouchEvent drives the drag by moving X and tracking
 * velocity, then picks scrollBack or fleeAway, both of which start the Scroller through animateBy.
 * computeScroll, run on each draw, applies the Scroller's progress to X and alpha and reports the
 * outcome to onScrollCompleted once it finishes. swipeMode gates it all: 0 passes touches to the
 * children, 1 allows only leftward drags, 2 only rightward.
 */
package com.nortanix.sampleit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class SwipeContainer extends FrameLayout {

    static void log(final String msg) {
        Log.d("SwipeContainer", msg);
    }

    static void log(final String label, final String message) {
        Log.d("SwipeContainer", label + " " + message);
    }

    /**
     * Turns a masked action into a label used only as a log prefix; unlisted actions give
     * "UNKNOWN".
     */
    private static String actionName(final int action) {
        String res = "UNKNOWN";
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                res = "ACTION_DOWN";
                break;
            case MotionEvent.ACTION_UP:
                res = "ACTION_UP";
                break;
            case MotionEvent.ACTION_CANCEL:
                res = "ACTION_CANCEL";
                break;
            case MotionEvent.ACTION_MOVE:
                res = "ACTION_MOVE";
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                res = "ACTION_POINTER_DOWN";
                break;
            case MotionEvent.ACTION_POINTER_UP:
                res = "ACTION_POINTER_UP";
                break;
            case MotionEvent.ACTION_HOVER_MOVE:
                res = "ACTION_HOVER_MOVE";
                break;
            case MotionEvent.ACTION_SCROLL:
                res = "ACTION_SCROLL";
                break;
            case MotionEvent.ACTION_HOVER_ENTER:
                res = "ACTION_HOVER_ENTER";
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                res = "ACTION_HOVER_EXIT";
                break;
            case MotionEvent.ACTION_MASK:
                res = "ACTION_MASK";
                break;
            default:
                break;
        }
        return res;
    }


    /**
     * Holds the container and reads and writes its package-private swipeMode and touchDownX
     * directly; taps and long presses reach it through the gesture detector, which sees each touch
     * before the swipe logic.
     */
    private static class GestureListener implements GestureDetector.OnGestureListener {

        final SwipeContainer container;

        GestureListener(final SwipeContainer container) {
            this.container = container;
        }

        @Override
        public boolean onDown(final MotionEvent event) {
            return false;
        }

        @Override
        public boolean onFling(final MotionEvent event1, final MotionEvent event2, final float velocityX, final float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(final MotionEvent event) {
            log("onLongPress swipeMode:" + container.swipeMode);
            // A long press during a swipe first returns the view to its start, then fires the long
            // click; resetting touchDownX makes later moves count from the current finger
            // position.
            if (container.swipeMode != 0) {
                container.scrollBack();
            }
            container.performLongClick();
            container.touchDownX = (int) event.getRawX();
        }

        @Override
        public boolean onScroll(final MotionEvent event1, final MotionEvent event2, final float distanceX, final float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(final MotionEvent event) {
        }

        @Override
        public boolean onSingleTapUp(final MotionEvent event) {
            log("onSingleTapUp:");
            // In swipe mode the container performs the click itself, since it consumed ACTION_DOWN
            // and the children never got it; with mode 0 the tap is left to the children.
            return container.swipeMode != 0 ? container.performClick() : false;
        }
    }

    public void onScrollCompleted(final int result) {
        log("onScrollCompleted result:" + result);
    }

    @Override
    public boolean canScrollHorizontally(final int direction) {
        // True for both directions whenever swiping is enabled, whatever the current position.
        return swipeMode != 0;
    }

    public interface OnSwipeModeChangedListener {
    }

    private float alphaForOffset(int x) {
        // Linear fade: offset 250 in a 1000 px wide view gives 0.75, a full width gives 0;
        // viewWidth comes from onLayout.
        return 1.0F - (float) Math.abs(x) / (float) this.viewWidth;
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureListener(this);
    private GestureDetectorCompat gestureDetector;

    private boolean alphaEffectEnabled;
    /**
     * Set by animateBy and cleared by computeScroll when the Scroller is finished; an animation
     * cut short by ACTION_DOWN still reports, with scrollResult 0.
     */
    private boolean animating;
    /**
     * False until the finger moves past touchSlop after ACTION_DOWN.
     */
    private boolean dragStarted;
    /**
     * Fraction of the width a release must reach to flee when the finger is slower than
     * minSpeedToFlee.
     */
    private float minScrollToFlee;
    private int minSpeedToFlee;
    /**
     * Finger X minus touchDownX; clamped during moves, and the animation measures from it.
     */
    private int offset;
    private Scroller scroller;
    private OnSwipeModeChangedListener swipeModeListener;
    private int scrollResult;
    int swipeMode;
    private int touchSlop;
    int touchDownX;
    private VelocityTracker velocityTracker;
    private int viewWidth;

    public SwipeContainer(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeContainer(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        velocityTracker = VelocityTracker.obtain();
        minScrollToFlee = 0.5f;
        swipeMode = 0;
        alphaEffectEnabled = true;
        scrollResult = 0;
        initialize();
    }

    public float getAlphaCompat() {
        return getAlpha();
    }

    public int getXCompat() {
        return (int) getX();
    }

    public float getMinScrollToFlee() {
        return minScrollToFlee;
    }

    public int getMinSpeedToFlee() {
        return minSpeedToFlee;
    }

    public int getSwipeMode() {
        return swipeMode;
    }


    private void initialize() {
        final Context context = getContext();
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minSpeedToFlee = configuration.getScaledMinimumFlingVelocity();
        // Three times the platform slop, so small finger drift does not start a drag.
        touchSlop = 3 * configuration.getScaledTouchSlop();
        scroller = new Scroller(context);
        gestureDetector = new GestureDetectorCompat(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(isLongClickable());
    }

    private int computeDuration(final int swipeDistance) {
        // 500 ms per full width with a 100 ms floor: width 1000 and distance 400 give 200 ms,
        // distance 100 gives 50, raised to 100.
        return Math.max(100, (int) Math.abs(500.0f / this.getWidth() * swipeDistance));
    }

    final void scrollBack() {
        // after animation the result 1 will be sent to onScrollCompleted()
        scrollResult = 1;
        // With X equal to offset, computeScroll's offset minus currX walks X from offset down to
        // 0.
        final int distance = getXCompat();
        log("UP", String.format("ScrollBack distance:%s", distance));
        animateBy(distance);
    }

    private void fleeAway() {
        // after animation the result 2 will be sent to onScrollCompleted()
        scrollResult = 2;
        int distance;
        // Width 1000, offset and X 300 give distance -700, so X ends at 1000, past the right edge;
        // offset and X -300 give 699, ending at -999.
        if (offset > 0) {
            distance = getXCompat() - this.getWidth();
        } else {
            distance = getXCompat() + this.getWidth() - 1;
        }
        log("UP", String.format("FleeAway distance:%s", distance));
        animateBy(distance);
    }

    private void animateBy(final int distance) {
        // A zero distance starts nothing, so animating stays false and onScrollCompleted is not
        // called for that release.
        if (distance != 0) {
            animating = true;
            scroller.startScroll(0, 0, distance, 0, computeDuration(distance));
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private boolean shouldIgnoreOffset(final int offsetArg) {
        // Mode 1 accepts only negative offsets, mode 2 only positive; zero is ignored in both, and
        // any other mode ignores nothing.
        return ((1 == swipeMode) && (offsetArg >= 0)) || ((2 == swipeMode) && (offsetArg <= 0));
    }

    /**
     * Keeps the offset on the allowed side: mode 1 turns 40 into 0 and keeps -40.
     */
    private int clampOffset(final int offsetArg) {
        int offset;
        if (2 == swipeMode) {
            offset = Math.max(0, offsetArg);
        } else if (1 == swipeMode) {
            offset = Math.min(0, offsetArg);
        } else {
            offset = offsetArg;
        }
        return offset;
    }

    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = right - left;
    }

    public void setAlphaCompat(final float alpha) {
        setAlpha(alpha);
    }

    public void setAlphaEffect(final boolean value) {
        if (alphaEffectEnabled && !value) {
            setAlphaCompat(1.0f);
        }
        alphaEffectEnabled = value;
    }

    public void setMinScrollToFlee(final float value) {
        minScrollToFlee = value;
    }

    public void setMinSpeedToFlee(final int value) {
        minSpeedToFlee = value;
    }

    public void setOnSwipeModeChangedListener(final OnSwipeModeChangedListener listener) {
        swipeModeListener = listener;
    }

    public void setXCompat(final int x) {
        setX(x);
    }

    protected void dispatchDraw(final Canvas canvas) {
        super.dispatchDraw(canvas);
        // Calling computeScroll here advances the animation on every frame; it posts the next
        // frame itself while the Scroller runs.
        computeScroll();
    }

    public void computeScroll() {
        if (!scroller.isFinished()) {
            if (scroller.computeScrollOffset()) {
                final int currX = scroller.getCurrX();
                // The clamp keeps the animated X on the side the swipe mode allows.
                final int offsetCorrected = clampOffset(offset - currX);
                if (offsetCorrected != getXCompat()) {
                    log(String.format("toMove:%s", offsetCorrected));
                    setXCompat(offsetCorrected);
                    if (alphaEffectEnabled) {
                        setAlphaCompat(alphaForOffset(offsetCorrected));
                    }
                }
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else if (animating) {
            animating = false;
            // make sure 100% alpha after scroll completed
            setAlphaCompat(1);
            onScrollCompleted(scrollResult);
        }
    }

    public boolean dispatchTouchEvent(final MotionEvent event) {
        boolean consumed = false;
        // The detector sees every event, even with swiping off, so long press and tap detection
        // run in all modes.
        gestureDetector.onTouchEvent(event);
        if (0 != swipeMode) {
            final int action = event.getActionMasked();
            final String label = actionName(action);
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // Consumed so the children do not get the down; forceFinished stops a running
                    // animation, which computeScroll then reports with result 0.
                    consumed = true;
                    scrollResult = 0;
                    touchDownX = (int) event.getRawX();
                    scroller.forceFinished(true);
                    velocityTracker.clear();
                    dragStarted = false;
                    break;
                }
                case MotionEvent.ACTION_OUTSIDE: // proceed to ACTION_UP case
                case MotionEvent.ACTION_UP: {
                    final int x = (int) event.getRawX();
                    offset = (x - touchDownX);
                    log(label, String.format("offset:%s", offset));
                    // A release on the forbidden side just returns the view.
                    if (shouldIgnoreOffset(offset)) {
                        scrollBack();
                        log(label, "IGNORE");
                        consumed = true;
                        break;
                    }

                    // Units of 1000 give pixels per second, read for pointer id 0.
                    velocityTracker.computeCurrentVelocity(1000);
                    final float velocityX = velocityTracker.getXVelocity(0);
                    log(label, String.format("Velocity:%s x:%s offset:%s", velocityX, x, offset));
                    final float absVelocity = Math.abs(velocityX);
                    final float absOffset = Math.abs((float) offset / getWidth());
                    // Flees when fast enough or far enough: width 1000 and offset -600 give 0.6,
                    // which flees even slowly; a flee leaves consumed false so the children also
                    // get the release.
                    if (absVelocity < minSpeedToFlee && (absOffset < minScrollToFlee)) {
                        scrollBack();
                        consumed = true;
                    } else {
                        fleeAway();
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    // The view returns to its start; consumed stays false, so the children receive
                    // the cancel.
                    scrollBack();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    final float x = event.getRawX();
                    if (!dragStarted) {
                        final float dx = x - touchDownX;
                        final float dxabs = Math.abs(dx);
                        if (dxabs < touchSlop) {
                            break;
                        }
                        // Shifting by the slop avoids a jump: slop 24, down at 100, move to 130
                        // makes touchDownX 124 and offset 6.
                        touchDownX += Math.signum(dx) * touchSlop;
                        dragStarted = true;
                    }
                    final int offsetCorrected = clampOffset((int) x - touchDownX);
                    log(label, String.format("offset:%s offsetCorrected:%s", offset, offsetCorrected));
                    offset = offsetCorrected;
                    if (shouldIgnoreOffset(offset)) {
                        log(label, "IGNORED");
                        // Clearing drops motion on the forbidden side so it cannot count toward a
                        // flee.
                        velocityTracker.clear();
                        break;
                    }
                    velocityTracker.addMovement(event);
                    setXCompat(offset);
                    if (alphaEffectEnabled) {
                        setAlphaCompat(alphaForOffset(offset));
                    }
                    break;
                }
            }
        }
        // What the swipe did not consume goes on to the children, so with swipe mode 0 they get
        // every touch.
        return consumed || super.dispatchTouchEvent(event);
    }
}

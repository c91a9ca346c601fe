/*
 * A FrameLayout that lets the user drag its first child down by up to margin pixels, and push it
 * back up, when the browser content is at its top. onInterceptTouchEvent decides when a vertical
 * gesture becomes a drag, and onTouchEvent then moves the child with setTranslationY while
 * estimating velocity. On release, a Scroller fling carries scrollY on within [0, margin], and
 * continueFlingScroll applies each step every 20 ms. Callers supply state through
 * onBrowserScrollChanged and setTopScrollMargin, and any margin of zero or less turns the feature
 * off.
 */
package org.chromium.content_shell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.probelytics.runtime.ClassMetadata;
import com.probelytics.runtime.FieldMetadata;
import com.probelytics.runtime.MethodMetadata;
import com.probelytics.runtime.OnEnterToggle;
import com.probelytics.runtime.OnThrowToggle;
import com.probelytics.runtime.RT;

import java.lang.invoke.MethodHandles;

@ClassMetadata(clazz=2319718117667900487L, container=2319718117667900487L, user=true)
public class ShellContainer extends FrameLayout {

    /**
     * Static and shared by every instance; each RT.onEnter call is skipped while this is false.
     */
    @OnEnterToggle
    private static boolean onEnterToggle;
    /**
     * Gates the RT.onThrow reports; either way the caught Throwable is rethrown unchanged.
     */
    @OnThrowToggle
    private static boolean onThrowToggle;

    /**
     * Minimum finger travel, in pixels, from the ACTION_DOWN point before a drag may start.
     */
    @FieldMetadata(field=-4040155050712640640L)
    private int touchSlop;
    /**
     * Upper bound for scrollY; a value of zero or less disables interception entirely.
     */
    @FieldMetadata(field=2313779852938993383L)
    private int margin;
    /**
     * Y of the previous intercepted move; 0 means none yet, so the first move yields dy 0.
     */
    @FieldMetadata(field=-1366448408119420200L)
    private int lastInterceptY;
    /**
     * Y of the previous drag move in onTouchEvent; reset to 0 when the drag ends so the next
     * drag's first move gives dy 0.
     */
    @FieldMetadata(field=1570639289498575704L)
    private int lastY;
    /**
     * Time of the previous drag move, used as the start of the interval for the velocity estimate.
     */
    @FieldMetadata(field=-1808318531154022041L)
    private long lastTouchTime;
    @FieldMetadata(field=-667808485657360723L)
    private int touchY;
    /**
     * Current translation of the first child in pixels, kept within [0, margin].
     */
    @FieldMetadata(field=-594364181972744925L)
    private int scrollY;
    /**
     * Last value passed to onBrowserScrollChanged; a downward drag may start only while it is 0.
     */
    @FieldMetadata(field=1335130467906061727L)
    private int browserScrollY;
    /**
     * Doubled drag speed in pixels per second, passed to the fling on release.
     */
    @FieldMetadata(field=3487260221598608499L)
    private float velocityY;
    @FieldMetadata(field=2925341573246173699L)
    private Scroller scroller;
    /**
     * Set by onInterceptTouchEvent once a drag starts and cleared on ACTION_UP or ACTION_CANCEL;
     * it routes the gesture's later events to onTouchEvent.
     */
    @FieldMetadata(field=-3799125189387037440L)
    private boolean isDragging;

    static {
        RT.onClassInit(ShellContainer.class);
    }

    @MethodMetadata(method=10158345472594263L)
    public ShellContainer(Context context) {
        super(context);
        try {
            if (onEnterToggle) RT.onEnter(-693793174457008509L, null, context);
            // Shared setup for all three constructors, run after the superclass constructor.
            init();
        } catch (Throwable t) {
            if (onThrowToggle) RT.onThrow(t, -693793174457008509L, null, context);
            throw t;
        }
    }

    @MethodMetadata(method=-5053255786431815564L)
    public ShellContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            if (onEnterToggle) RT.onEnter(-4989713869436901540L, null, context, attrs);
            init();
        } catch (Throwable t) {
            if (onThrowToggle) RT.onThrow(t, -4989713869436901540L, null, context, attrs);
            throw t;
        }
    }

    @MethodMetadata(method=-97407239098470375L)
    public ShellContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        try {
            if (onEnterToggle) RT.onEnter(-96157590053216091L, null, context, attrs, new Integer(defStyle));
            init();
        } catch (Throwable t) {
            if (onThrowToggle) RT.onThrow(t, -96157590053216091L, null, context, attrs, new Integer(defStyle));
            throw t;
        }
    }

    @MethodMetadata(method=-304731484918140704L)
    private void init() {
        try {
            if (onEnterToggle) RT.onEnter(1557913606072136775L, this);
            touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            scroller = new Scroller(getContext());
            // A third of the default friction makes a fling travel further before it stops.
            scroller.setFriction(ViewConfiguration.getScrollFriction()/3);
            margin = 0;
        } catch (Throwable t) {
            if (onThrowToggle) RT.onThrow(t, 1557913606072136775L, this);
            throw t;
        }
    }

    @MethodMetadata(method=74138220194466528L)
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        try {
            if (onEnterToggle) RT.onEnter(-6696554384873685397L, this, event);

            // With no margin, or more than one pointer, the default handling runs and no drag is
            // considered.
            if (margin <= 0 || event.getPointerCount() != 1) return super.onInterceptTouchEvent(event);

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchY = (int)event.getY();
                lastInterceptY = 0;
                // Stops any running fling so it does not keep moving the child under a new touch.
                scroller.forceFinished(true);
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Once a drag has started, every later move is claimed for onTouchEvent.
                if (isDragging) return true;

                int dy = lastInterceptY == 0 ? 0 : (int) event.getY() - lastInterceptY;
                this.lastInterceptY = (int) event.getY();
                // A drag starts only past touchSlop, and only when pulling down while the browser
                // is at its top, or pushing up while the child is translated. Example: touchSlop
                // 16, down at 100, previous move 110, current 120 gives dy 10 and travel 20, so
                // with browserScrollY 0 the drag begins.
                if ((Math.abs(touchY - event.getY()) >= touchSlop) && (dy > 0 && browserScrollY == 0 || dy < 0 && scrollY > 0)) {
                    isDragging = true;
                    return true;
                }
            }

            return super.onInterceptTouchEvent(event);
        } catch (Throwable t) {
            if (onThrowToggle) RT.onThrow(t, -6696554384873685397L, this, event);
            throw t;
        }
    }

    @MethodMetadata(method=-3028976732412750324L)
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (onEnterToggle) RT.onEnter(72344020697475085L, this, event);

            if (!isDragging) return super.onTouchEvent(event);

            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Starts a fling from the current offset, with bounds 0 and margin, then drives
                // it; the field resets let the next gesture start fresh.
                scroller.fling(0, scrollY, 0, (int)velocityY, 0, 0, 0, margin);
                continueFlingScroll();
                isDragging = false;
                lastInterceptY = 0;
                lastY = 0;
                velocityY = 0;
                return true;
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                int dy = lastY == 0 ? 0 : (int) event.getY() - lastY;
                lastY = (int) event.getY();

                scrollY += dy;
                // Clamps to [0, margin]; with margin 100, scrollY 95 and dy 10, the sum 105
                // becomes 100.
                if (scrollY > margin) scrollY = margin;
                if (scrollY < 0) scrollY = 0;

                long now = System.currentTimeMillis();
                float dt = (now - lastTouchTime)/1000f;
                lastTouchTime = now;
                // Example: dy 8 over 16 ms gives 8/0.016 = 500 px/s, doubled to 1000.
                velocityY = 2*dy/dt;

                // Assumes the layout has at least one child; only the first child is moved.
                getChildAt(0).setTranslationY(scrollY);
                return true;
            }

            return super.onTouchEvent(event);
        } catch (Throwable t) {
            if (onThrowToggle) RT.onThrow(t, 72344020697475085L, this, event);
            throw t;
        }
    }

    @MethodMetadata(method=2800298080154724480L)
    private void continueFlingScroll() {
        try {
            if (onEnterToggle) RT.onEnter(1176858693255132569L, this);
            // Each run applies one Scroller step and posts the next one 20 ms later; the chain
            // ends when computeScrollOffset returns false, including after forceFinished.
            postDelayed(new Runnable() {

                @OnEnterToggle static private boolean onEnterToggle;
                @OnThrowToggle static private boolean onThrowToggle;
                // Registers this anonymous class itself, not the enclosing one.
                static { RT.onClassInit(MethodHandles.lookup().lookupClass()); }

                @Override
                @MethodMetadata(method=2410259452331392192L)
                public void run() {
                    try {
                        if (onEnterToggle) RT.onEnter(-463653733224942984L, this);
                        if (scroller.computeScrollOffset()) {
                            scrollY = scroller.getCurrY();
                            getChildAt(0).setTranslationY(scrollY);
                            continueFlingScroll();
                        }
                    } catch (Throwable t) {
                        if (onThrowToggle) RT.onThrow(t, -463653733224942984L, this);
                        throw t;
                    }
                }
            }, 20);
        } catch (Throwable t) {
            if (onThrowToggle) RT.onThrow(t, 1176858693255132569L, this);
            throw t;
        }
    }

    @MethodMetadata(method=-299489145191441325L)
    public void onBrowserScrollChanged(int y) {
        try {
            if (onEnterToggle) RT.onEnter(-266016672972343424L, this, y);
            this.browserScrollY = y;
        } catch (Throwable t) {
            if (onThrowToggle) RT.onThrow(t, -266016672972343424L, this, new Integer(y));
            throw t;
        }
    }

    @MethodMetadata(method=5497149050772763881L)
    public void setTopScrollMargin(int margin) {
        try {
            if (onEnterToggle) RT.onEnter(-4749437221587470376L, this, margin);
            this.margin = margin;
        } catch (Throwable t) {
            if (onThrowToggle) RT.onThrow(t, -4749437221587470376L, this, new Integer(margin));
            throw t;
        }
    }

    @MethodMetadata(method=-2059170771039937089L)
    public void scrollToTop() {
        try {
            if (onEnterToggle) RT.onEnter(2468791503433751932L, this);
            scroller.forceFinished(true);
            scrollY = 0;
            getChildAt(0).animate().setDuration(300).translationY(0);
        } catch (Throwable t) {
            if (onThrowToggle) RT.onThrow(t, 2468791503433751932L, this);
            throw t;
        }
    }
}

/*
 * Turns pages automatically from a main-looper handler. startAutoScroll posts turnPage, which
 * moves one page forward and reposts itself each interval until stopAutoScroll, a non-cycling end
 * or detaching stops it. dispatchTouchEvent drops the pending turn on finger down. On finger up or
 * cancel it applies the edge wrap from the horizontal drag distance and reposts the turn while
 * auto-scroll is on. setAutoScrollDurationFactor replaces the pager's internal Scroller by
 * reflection so that animated page changes run longer or shorter.
 */
package com.belretra.viettelphone.ui.customview.loopviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * A pager that turns its pages by itself every interval while auto-scroll runs, going back to the
 * first page after the last when it cycles. A touch pauses the turning until the finger lifts.
 * With boundary looping, a swipe past the last page goes to the first and before the first to the
 * last. The duration factor slows the page-turn animation.
 */
public class LoopViewPager extends ViewPager {

    /**
     * SLIDE_BORDER_MODE_CYCLE turns on the same edge wrap as setBoundaryLooping(true); any other
     * value leaves the wrap to boundaryLooping.
     */
    public static final int SLIDE_BORDER_MODE_NONE = 0;
    public static final int SLIDE_BORDER_MODE_CYCLE = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds before each automatic turn, also counted again after a touch ends; the default
     * gives a turn every three seconds.
     */
    private long interval = 3000;
    private boolean autoScroll;
    private boolean cycle = true;
    private boolean boundaryLooping;
    private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
    private double durationFactor = 1.0;
    private float downX;

    /**
     * It reposts itself only after a turn. The chain therefore ends by itself when auto-scroll is
     * off, the adapter is missing or has one page, or the last page is reached with cycle off,
     * which also clears autoScroll.
     */
    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (!autoScroll || adapter == null || adapter.getCount() <= 1) return;
            int next = getCurrentItem() + 1;
            // E.g. with 4 pages on page 3, next is 4, so it wraps to 0 when cycling.
            if (next >= adapter.getCount()) {
                if (!cycle) {
                    autoScroll = false;
                    return;
                }
                next = 0;
            }
            setCurrentItem(next, true);
            handler.postDelayed(this, interval);
        }
    };

    public LoopViewPager(Context context) {
        this(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setAutoScrollInterval(long interval) {
        setInterval(interval);
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setBoundaryLooping(boolean looping) {
        boundaryLooping = looping;
    }

    public void setSlideBorderMode(int mode) {
        slideBorderMode = mode;
    }

    /** Makes each animated page turn last factor times as long as the pager's own. */
    public void setAutoScrollDurationFactor(double factor) {
        durationFactor = factor;
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            // startScroll scales the duration the pager asks for, e.g. 250 ms with factor 2.0
            // becomes 500 ms; the factor is read on each scroll.
            field.set(this, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
                }
            });
        } catch (ReflectiveOperationException e) {
            // The pager keeps its own animation speed.
        }
    }

    public void startAutoScroll() {
        // The first turn comes one interval after starting.
        startAutoScroll((int) interval);
    }

    public void startAutoScroll(int delay) {
        autoScroll = true;
        // Removing first keeps a single pending turn even when started repeatedly.
        handler.removeCallbacks(turnPage);
        handler.postDelayed(turnPage, delay);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(turnPage);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            // A finger resting on the pager keeps it from turning under the user.
            handler.removeCallbacks(turnPage);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Negative dx means the finger moved left, positive means right; the wrap is applied
            // before super handles the up event.
            loopAtBoundary(ev.getX() - downX);
            if (autoScroll) handler.postDelayed(turnPage, interval);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void loopAtBoundary(float dx) {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() <= 1) return;
        // Wraps when either boundaryLooping or the cycle border mode is on.
        if (!boundaryLooping && slideBorderMode != SLIDE_BORDER_MODE_CYCLE) return;
        int last = adapter.getCount() - 1;
        // Jumps without animation: a left swipe released on the last page goes to page 0, a right
        // swipe on page 0 goes to the last page.
        if (getCurrentItem() == last && dx < 0) {
            setCurrentItem(0, false);
        } else if (getCurrentItem() == 0 && dx > 0) {
            setCurrentItem(last, false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the turn chain so the handler keeps no pending runnable for a detached view;
        // autoScroll stays set, so a later touch-up reposts the turn.
        handler.removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }
}

/*
 * Coordinator behavior that accepts only vertical nested scrolls and accumulates their dy into
 * scrollOffset, clamped to the range up to the shared scrollLimit, without consuming scroll or
 * moving the child. The fling, pre-scroll, accept and stop callbacks log the target's top and the
 * shared lastOffset at error level, and otherwise keep the default handling. Two helpers slide a
 * view in or out with view animations from the app's anim resources, setting the animating flags
 * while running and the static footerVisible flag when each slide ends.
 */
package com.belretra.viettelphone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.belretra.viettelphone.onme.R;

public class DetailFooterBehavior extends CoordinatorLayout.Behavior<View> {

    public boolean animatingOut = false;
    public boolean animatingIn = false;
    public Context context;
    /**
     * Static, so shared by every instance; it changes only when a slide animation ends.
     */
    public static boolean footerVisible;

    public static final Interpolator interpolator = new FastOutSlowInInterpolator();

    public DetailFooterBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public static int lastOffset;

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, View child, View target, float velocityX, float velocityY, boolean consumed) {
        // Logs at error level with the target's current top and the shared lastOffset, then defers
        // to the default.
        Log.e("onNestedFling", target.getTop() + " / " + lastOffset);
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, View child, View target, float velocityX, float velocityY) {
        Log.e("onNestedPreFling", target.getTop() + " / " + lastOffset);
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }

    public int scrollOffset = 0;
    /**
     * Static upper limit shared by all instances; with the default 0, scrollOffset stays at 0.
     */
    public static int scrollLimit = 0;

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {
        // Clamped to [0, scrollLimit]: offset 30 and dy -50 give 0; offset 90 and dy 20 with limit
        // 100 give 100. The lower bound is applied first, so a negative limit wins. consumed is
        // left untouched, so the target still scrolls by the full dy.
        scrollOffset += dy;
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        if (scrollOffset > scrollLimit) {
            scrollOffset = scrollLimit;
        }
        Log.e("PreScroll", target.getTop() + " / " + lastOffset);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        // Accepts only a purely vertical gesture; axes with the horizontal bit also set are
        // rejected.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedScrollAccepted(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        Log.e("onNestedScrollAccepted", target.getTop() + " / " + lastOffset);
        super.onNestedScrollAccepted(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target) {
        super.onStopNestedScroll(coordinatorLayout, child, target);
        Log.e("StopNestedScroll", target.getTop() + " / " + lastOffset);
    }

    /**
     * Makes the view visible before the slide so it can animate in; clearAnimation drops any
     * running slide first. footerVisible turns true only when the slide ends.
     */
    private void slideIn(final View nextButton) {
        animatingIn = true;
        AnimationSet animSet = new AnimationSet(true);
        Animation slide = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                animatingIn = false;
                footerVisible = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        animSet.addAnimation(slide);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.clearAnimation();
        nextButton.startAnimation(animSet);
    }

    /**
     * The view stays VISIBLE during the slide and becomes GONE only at its end, so the slide can
     * be seen; footerVisible and animatingOut change at that point too.
     */
    private void slideOut(final View nextButton) {
        animatingOut = true;
        AnimationSet animSet = new AnimationSet(true);
        Animation slide = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }


            @Override
            public void onAnimationEnd(Animation animation) {
                animatingOut = false;
                footerVisible = false;
                nextButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animSet.addAnimation(slide);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.clearAnimation();
        nextButton.startAnimation(animSet);
    }
}

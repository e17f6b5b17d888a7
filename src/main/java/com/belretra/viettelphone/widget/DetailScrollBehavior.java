/*
 * Coordinator behavior that, during vertical nested scrolls, moves the child's top edge by a fifth
 * of the change in the scrolling target's top, capped at minTop. Each pre-scroll compares the
 * target's top with the one seen last, carries the remainder of the division into the next call,
 * and sets the child's top directly; the stop callback applies one final step without the
 * remainder. Two helpers slide a view with property animations, and a cancel of either one starts
 * the opposite slide unless that one is flagged as running.
 */
package com.belretra.viettelphone.widget;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public class DetailScrollBehavior extends CoordinatorLayout.Behavior<View> {

    public static boolean footerShown;
    public static int minOffset;
    public static int maxOffset;
    public static int scrollAmount;

    /**
     * Largest top value the child may take; the scroll handlers read it through getMinTop.
     */
    public int minTop;
    /**
     * Remainder of the last division by 5, carried into the next pre-scroll so small steps still
     * add up; it keeps the sign of the delta.
     */
    public int pendingOffset = 0;
    public boolean animatingOut = false;
    public boolean animatingIn = false;
    public Context context;
    public boolean pinned;

    public static final Interpolator interpolator = new FastOutSlowInInterpolator();

    /**
     * -1 marks no measurement yet; lastTop is never reset to it after a gesture, so the first step
     * of the next gesture is measured from where the last one ended.
     */
    public int previousTop = -1;
    public int lastTop = -1;

    public DetailScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, View child, View target, float velocityX, float velocityY, boolean consumed) {
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, View child, View target, float velocityX, float velocityY) {
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {
        // On the first call both tops match, so only the carried remainder counts.
        if (lastTop == -1) lastTop = target.getTop();
        previousTop = lastTop;
        lastTop = target.getTop();

        // Move the child by a fifth of the target's movement, never below minTop.
        int delta = (lastTop - previousTop) + pendingOffset;
        pendingOffset = delta % 5;
        int currentTarget = child.getTop() + (delta / 5);
        // The step is a fifth of the target's top change plus the remainder carried from earlier
        // calls, truncated toward zero (12 gives 2 and carries 2, -7 gives -1 and carries -2).
        // Any result above minTop is replaced by minTop: child top 98 and change 25
        // give 103, stored as 100.
        if (currentTarget <= getMinTop()) {
            currentTarget = child.getTop() + (delta / 5);
        } else {
            currentTarget = getMinTop();
        }
        // setTop moves only the top edge and leaves bottom, so the child's height changes with
        // each step.
        child.setTop(currentTarget);
        child.invalidate();
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedScrollAccepted(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        super.onNestedScrollAccepted(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target) {
        super.onStopNestedScroll(coordinatorLayout, child, target);
        // Applies the movement since the last pre-scroll without the carried remainder and without
        // updating it: tops 300 then 288 give -12 / 5 = -2.
        previousTop = lastTop;
        lastTop = target.getTop();

        int currentTarget = child.getTop() + ((lastTop - previousTop) / 5);
        if (currentTarget <= getMinTop()) {
            currentTarget = child.getTop() + ((lastTop - previousTop) / 5);
        } else {
            currentTarget = getMinTop();
        }
        child.setTop(currentTarget);
        child.invalidate();
    }

    /**
     * Animates translationY back to 0 over 200 ms, making the view visible when it starts. A
     * cancel clears animatingIn and starts slideOut unless animatingOut is already set.
     */
    private void slideIn(final View nextButton) {
        animatingIn = true;
        ViewPropertyAnimator animator = nextButton.animate();
        animator.translationY(0).setInterpolator(interpolator).setDuration(200)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        nextButton.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animatingIn = false;
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        animatingIn = false;
                        if (!animatingOut) {
                            slideOut(nextButton);
                        }
                    }
                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }

    private void slideOut(final View nextButton) {
        animatingOut = true;
        ViewPropertyAnimator animator = nextButton.animate();
        // Moves the view down by its own current height, so a view of height 0 stays in place. It
        // becomes GONE only when the slide ends, and a cancel starts slideIn unless animatingIn is
        // set.
        animator.translationY(nextButton.getHeight()).setInterpolator(interpolator).setDuration(200)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animatingOut = false;
                        nextButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        animatingOut = false;
                        if (!animatingIn) {
                            slideIn(nextButton);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }

    public int getMinTop() {
        return minTop;
    }

    /**
     * Only stores the value; the child is not moved until the next scroll callback.
     */
    public void setMinTop(int minTop) {
        this.minTop = minTop;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isPinned() {
        return pinned;
    }
}

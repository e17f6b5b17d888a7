/*
 * Slides a footer view down out of sight once vertical scrolling moves past the footer's height,
 * and slides it back when the scroll reverses. The coordinator layout calls onStartNestedScroll,
 * then onNestedPreScroll for each scroll step. scrollOffset adds up dy across those steps. The
 * hiding and showing flags stop a second animation of the same kind from starting while one runs.
 * When one animation is cancelled, its cancel handler starts the opposite animation, unless that
 * one is already running.
 */
package com.belretra.viettelphone.widget;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public class QuickReturnFooterBehavior
        extends CoordinatorLayout.Behavior<View> {

    public static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();
    public boolean hiding;
    public boolean showing;
    /**
     * Sum of dy since the scroll direction last changed; a positive value means movement toward
     * hiding.
     */
    public int scrollOffset;

    public QuickReturnFooterBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes) {
        // Only a purely vertical nested scroll is accepted; for anything else this behavior gets
        // no pre-scroll callbacks.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull final View view, @NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        // A change of direction restarts the sum, so after +300 px a step of -5 gives -5 instead
        // of 295. Cancelling a running animation also fires its cancel handler, which starts the
        // opposite slide.
        if (dy > 0 && scrollOffset < 0 || dy < 0 && scrollOffset > 0) {
            view.animate().cancel();
            scrollOffset = 0;
        }

        scrollOffset += dy;
        // Hides once the sum passes the footer height, e.g. 57 against a 56 px footer. Shows only
        // once the view is GONE, which happens just after a hide has finished.
        if (scrollOffset > view.getHeight() && view.getVisibility() == View.VISIBLE && !hiding) {
            hide(view);
        } else if (scrollOffset < 0 && view.getVisibility() == View.GONE && !showing) {
            show(view);
        }
    }

    private void show(final View view) {
        showing = true;
        ViewPropertyAnimator animator = view.animate().translationY(0)
                .setInterpolator(INTERPOLATOR)
                .setDuration(200L);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view is made visible when the slide starts, so the upward movement can be
                // seen.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                showing = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                showing = false;
                if (!hiding) {
                    hide(view);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    private void hide(final View view) {
        hiding = true;
        ViewPropertyAnimator animator = view.animate()
                .translationY(view.getHeight())
                .setInterpolator(INTERPOLATOR).setDuration(200L);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                hiding = false;
                // The view becomes GONE only after the slide completes, which is the state the
                // show branch in onNestedPreScroll waits for.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                hiding = false;
                if (!showing) {
                    show(view);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }
}

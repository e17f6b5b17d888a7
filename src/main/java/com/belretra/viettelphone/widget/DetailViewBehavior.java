/*
 * Scrolling-view behavior for a CoordinatorLayout child laid out below an AppBarLayout; every
 * override passes its arguments unchanged to AppBarLayout.ScrollingViewBehavior and returns its
 * result, so measuring, layout, dependency tracking and offsets all work exactly as in that class.
 */
package com.belretra.viettelphone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class DetailViewBehavior extends AppBarLayout.ScrollingViewBehavior {
    /**
     * Used when the behavior is created in code rather than inflated from a layout.
     */
    public DetailViewBehavior() {
        super();
    }

    /**
     * CoordinatorLayout builds behaviors named in a layout_behavior XML attribute through this
     * two-argument constructor.
     */
    public DetailViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The superclass sizes the child to fit the space left by the app bar; the result is returned
     * untouched.
     */
    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        return super.onMeasureChild(parent, child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return super.onDependentViewChanged(parent, child, dependency);
    }

    @Override
    public void layoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        super.layoutChild(parent, child, layoutDirection);
    }

    @Override
    public boolean setTopAndBottomOffset(int offset) {
        return super.setTopAndBottomOffset(offset);
    }

    @Override
    public boolean setLeftAndRightOffset(int offset) {
        return super.setLeftAndRightOffset(offset);
    }

    @Override
    public int getTopAndBottomOffset() {
        return super.getTopAndBottomOffset();
    }

    @Override
    public int getLeftAndRightOffset() {
        return super.getLeftAndRightOffset();
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return super.layoutDependsOn(parent, child, dependency);
    }
}

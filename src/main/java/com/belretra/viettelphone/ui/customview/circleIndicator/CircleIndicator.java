/*
 * Draws one small circle per pager page in a centred horizontal row and paints the current page's
 * circle COLOR_SELECTED. setViewPager stores the pager, registers a page-change listener that
 * recolours the row on every selection, and builds the dots from the adapter's count at that
 * moment. The dots are built only when setViewPager is called.
 */
package com.belretra.viettelphone.ui.customview.circleIndicator;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of the pager it is given, the current page's dot drawn white and
 * the others grey.
 */
public class CircleIndicator extends LinearLayout {

    public static final int COLOR_SELECTED = 0xFFFFFFFF;
    public static final int COLOR_NORMAL = 0xFF757575;

    private ViewPager viewPager;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Each call adds another listener, so calling setViewPager twice leaves both listeners
        // recolouring this row.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        createDots();
    }

    private void createDots() {
        removeAllViews();
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        // The diameter is 6 dp truncated to pixels, e.g. 18 px at density 3.0; half a diameter on
        // each side puts one full diameter between neighbours.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        // Colours the starting page, since the listener only hears later selections.
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every dot gets a new oval drawable on each selection; a position outside 0..count-1
            // leaves every dot grey.
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
            getChildAt(i).setBackground(circle);
        }
    }
}

/*
 * Keeps its own list of scroll-change listeners next to NestedScrollView's single one. On every
 * scroll change it lets the base class run first, then calls each listener added through
 * addOnScrollListener, in the order they were added.
 */
package com.belretra.viettelphone.ui.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

import java.util.ArrayList;

/**
 * A nested scroll view that tells every added scroll listener, not only one, when it scrolls.
 */
public class CustomNestedScrollView extends NestedScrollView {

    /**
     * A listener added twice is called twice, and removeOnScrollListener drops only its first
     * entry.
     */
    private final ArrayList<OnScrollChangeListener> scrollListeners = new ArrayList<>();

    public CustomNestedScrollView(Context context) {
        super(context);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnScrollListener(OnScrollChangeListener listener) {
        scrollListeners.add(listener);
    }

    public void removeOnScrollListener(OnScrollChangeListener listener) {
        scrollListeners.remove(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Iterating a copy lets a listener add or remove listeners during the callback without a
        // ConcurrentModificationException; such changes apply from the next scroll.
        for (OnScrollChangeListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrollChange(this, l, t, oldl, oldt);
        }
    }
}

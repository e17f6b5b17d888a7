package com.belretra.viettelphone.widget.tab;

/**
 * Told when the pager under a PagerSlidingTabStrip has settled on a page after a scroll.
 */
public interface OnPageChangeCompleteListener {

    void onPageScrollStateChanged(int state);
}

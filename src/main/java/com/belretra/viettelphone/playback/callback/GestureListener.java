/*
 * Receives tap, fling, scroll and long-press gestures; only the vertical scroll carries a value,
 * its Y delta.
 */
package com.belretra.viettelphone.playback.callback;

public interface GestureListener {

    boolean onDoubleTap();

    boolean onSingleTap();

    boolean onFling();

    boolean onVerticalScroll(float deltaY);

    boolean onHorizontalScroll();

    boolean onLongPress();
}

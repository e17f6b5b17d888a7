/*
 * Callbacks for the start and end of a drag, plus a query asking whether dragging is enabled.
 */
package com.belretra.viettelphone.listener;

public  interface OnDragTouchListener {
    void onDragStart();
    boolean isDragEnabled();
    void onDragEnd();
}

/*
 * Turns raw touches on a RecyclerView into item click and long-click callbacks. Every event passes
 * through a GestureDetector. Its single-tap-up and long-press handlers find the child view under
 * the touch point and report that view with its adapter position. Interception always returns
 * false, so scrolling and the rows' own touch handling continue unchanged.
 */
package com.belretra.viettelphone.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener{

    public OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        public void onItemLongClick(View view, int position);
    }

    public GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, final OnItemClickListener listener) {
        itemClickListener = listener;

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if(child != null && itemClickListener != null) {
                    // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a row
                    // being laid out or removed, so listeners can receive -1 here.
                    itemClickListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                // A click fires when the tap lands on a row and a listener is set.
                if(child != null && itemClickListener != null) {
                    itemClickListener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
                    return true;
                }

                return false;
            }

        });
    }

    @Override public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false means this listener never claims the gesture, so RecyclerView never
        // routes events to onTouchEvent below.
        return false;
    }

    @Override public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
}

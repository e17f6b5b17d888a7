/*
 * Draws a touch pad with a horizontal bar along its bottom edge, a vertical bar along its right
 * edge, and a finger marker under the current touch. It also turns fling and tap gestures into
 * OnFlickListener callbacks. onTouchEvent hands every event to a GestureDetector, whose
 * FlickGestureListener sorts flings by direction. The same method keeps the touching flag and the
 * marker position that onDraw reads. init loads the drawables and the display density that layout
 * and the fling thresholds depend on.
 */
package com.belretra.viettelphone.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.datetime.Logger;

import com.belretra.viettelphone.onme.R;

public class TouchPadView extends View {

    public static final String LOG_TAG = TouchPadView.class.getSimpleName();
    public Drawable horizontalBar;
    public Drawable verticalBar;
    public Drawable fingerFocus;
    /**
     * Display scale factor; it turns the dp-based fling speed thresholds into pixels per second.
     */
    public float density;
    public GestureDetector gestureDetector;
    /**
     * True from a down event until the next up or cancel; onDraw shows the finger marker only
     * while it is set.
     */
    public boolean touching;
    public OnFlickListener flickListener;

    public TouchPadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TouchPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TouchPadView(Context context) {
        super(context);
        init();
    }

    private void init() {
        gestureDetector = new GestureDetector(getContext(), new FlickGestureListener());
        Resources res = getResources();
        horizontalBar = res.getDrawable(R.drawable.scr_w);
        verticalBar = res.getDrawable(R.drawable.scr_h);
        fingerFocus = res.getDrawable(R.drawable.finger_focus);
        density = res.getDisplayMetrics().density;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The bar bounds depend only on the view size, so they are recomputed only when layout
        // reports a change.
        if (changed) {
            int width = right - left;
            int height = bottom - top;
            positionHorizontalBar(width, height);
            positionVerticalBar(width, height);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        horizontalBar.draw(canvas);
        verticalBar.draw(canvas);
        if (touching) {
            fingerFocus.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        // The detector sees every event, including actions the switch below does not consume.
        gestureDetector.onTouchEvent(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touching = true;
                positionFingerFocus((int) ev.getX(), (int) ev.getY());
                invalidate();
                // Returning true on down is what makes later move and up events of the gesture
                // come to this view.
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (touching) {
                    positionFingerFocus((int) ev.getX(), (int) ev.getY());
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                touching = false;
                invalidate();
                return true;
            }
            default:
                // Other actions, such as extra pointers, are reported as not handled.
                return false;
        }
    }

    public void setOnFlickListener(OnFlickListener flickListener) {
        this.flickListener = flickListener;
    }

    private void positionFingerFocus(int x, int y) {
        int width = fingerFocus.getIntrinsicWidth();
        int height = fingerFocus.getIntrinsicHeight();
        Rect bounds = new Rect();
        // Centers the marker on the touch point: a 40 px wide marker at x 100 gets left 80 and
        // right 120.
        bounds.left = x - width / 2;
        bounds.top = y - height / 2;
        bounds.right = bounds.left + width;
        bounds.bottom = bounds.top + height;
        fingerFocus.setBounds(bounds);
    }

    private void positionHorizontalBar(int width, int height) {
        int w = horizontalBar.getIntrinsicWidth();
        int h = horizontalBar.getIntrinsicHeight();
        Rect bounds = new Rect();
        // The bar is centered horizontally and sits flush with the bottom: with a view width of
        // 300 and a bar width of 100, left is 100.
        bounds.left = (width - w) / 2;
        bounds.top = height - h;
        bounds.right = bounds.left + w;
        bounds.bottom = height;
        horizontalBar.setBounds(bounds);
    }

    private void positionVerticalBar(int width, int height) {
        int w = verticalBar.getIntrinsicWidth();
        int h = verticalBar.getIntrinsicHeight();
        Rect bounds = new Rect();
        // The bar sits flush with the right edge and is centered vertically.
        bounds.left = width - w;
        bounds.top = (height - h) / 2;
        bounds.right = width;
        bounds.bottom = bounds.top + h;
        verticalBar.setBounds(bounds);
    }

    public interface OnFlickListener {
        /**
         * Direction codes passed to onFlick.
         */
        int DIRECTION_LEFT = 0;
        int DIRECTION_UP = 1;
        int DIRECTION_RIGHT = 2;
        int DIRECTION_DOWN = 3;

        void onSingleTap();
        void onFlick(int direction);
    }

    public class FlickGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Logger.debug(LOG_TAG, "onFling " + velocityX + " " + velocityY + " " + density);
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            Logger.debug(LOG_TAG, "dX dY " + diffX + " " + diffY);

            // The axis with the larger travel decides the direction. A fling slower than that
            // axis's threshold reports nothing, even if it is fast on the other axis.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                // Horizontal flings need 400 dp/s and vertical flings need 600 dp/s. With density
                // 2, a left fling needs a velocity below -800 px/s. Negative velocities mean
                // leftward or upward.
                if (velocityX < -400 * density) {
                    Logger.debug(LOG_TAG, "onFling left");
                    if (flickListener != null) {
                        flickListener.onFlick(OnFlickListener.DIRECTION_LEFT);
                    }
                } else if (velocityX > 400 * density) {
                    Logger.debug(LOG_TAG, "onFling right");
                    if (flickListener != null) {
                        flickListener.onFlick(OnFlickListener.DIRECTION_RIGHT);
                    }
                }
            } else {
                if (velocityY < -600 * density) {
                    Logger.debug(LOG_TAG, "onFling up");
                    if (flickListener != null) {
                        flickListener.onFlick(OnFlickListener.DIRECTION_UP);
                    }
                } else if (velocityY > 600 * density) {
                    Logger.debug(LOG_TAG, "onFling down");
                    if (flickListener != null) {
                        flickListener.onFlick(OnFlickListener.DIRECTION_DOWN);
                    }
                }
            }
            // Returning false leaves the fling marked as not consumed, whether or not a callback
            // fired.
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Logger.debug(LOG_TAG, "onSingleTapUp ");
            if (flickListener != null) {
                flickListener.onSingleTap();
            }
            // A tap is reported on the finger lift of a single tap, before any double-tap check.
            return true;
        }
    }
}

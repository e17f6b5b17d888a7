/*
 * Turns the platform SeekBar on its side so it runs vertically, with its start at the bottom.
 * Measurement swaps width and height, size changes are passed up swapped, and drawing rotates the
 * canvas, so the parent still works as a horizontal bar inside the rotated space. Touches compute
 * progress straight from the y position.
 */
package com.belretra.viettelphone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import app.datetime.Logger;

public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context) {
        super(context);

    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void onDraw(Canvas c) {
        // Rotating by -90 and then shifting by minus the height brings the horizontal drawing back
        // inside the view bounds, with its start at the bottom.
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);

        int width = getWidth();
        int height = getHeight();

        Logger.info("VerticalSeekBar", "setProgress: width: " + width +" || height: "+height);

        // Sending the current size again after each progress change runs it through the swapped
        // onSizeChanged, so the parent places the thumb again.
        onSizeChanged(width, height, 0, 0);
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The specs go to the parent swapped, and its result is swapped back to get the vertical
        // size.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);

        Logger.info("VerticalSeekBar", "onMeasure: width: " + this.getMeasuredWidth() +" || height: "+this.getMeasuredHeight());

        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public synchronized void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        Logger.info("VerticalSeekBar", "onSizeChanged: width: " + w +" || height: " + h);
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent me)
    {
        if(!isEnabled())
        {
            return false;
        }

        switch(me.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The top maps to max and the bottom to 0: with max 100, a height of 400 and y
                // 100, progress is 100 - 25, which is 75. Cancel leaves progress unchanged.
                setProgress(getMax() - (int) (getMax() * me.getY() / getHeight()));
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }

        return true;
    }

}

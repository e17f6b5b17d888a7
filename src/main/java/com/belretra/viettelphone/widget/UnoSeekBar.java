/*
 * A horizontal seek bar that draws a background layer, a progress layer and an optional thumb,
 * with values set in code or by dragging. Values from 0 to max are mapped onto a track inside
 * progressBounds. The track can be shortened by a header inset at the left, applied only while
 * start is 0, and by a footer inset at the right. layoutProgress, layoutSecondaryProgress and
 * setThumbBound turn values into drawable bounds. Touches pass through onTrackStart, onTrackMove
 * and onTrackEnd, which convert x with progressAtX and report to the SeekBarListener.
 * progressBounds is filled only in onLayout, so computed bounds mean nothing before the first
 * layout.
 */
package com.belretra.viettelphone.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.core.R;

public class UnoSeekBar extends View {

    /**
     * Values that progressAtX returns, and that get stored as progress, for a touch before the
     * track while the header is shown, or after it while the footer is shown.
     */
    public static final int OUTSIDE_START = -1;
    public static final int OUTSIDE_END = -2;
    public static final String LOG_TAG = UnoSeekBar.class.getSimpleName();
    /**
     * Value at which the filled progress segment begins; it also decides whether the header inset
     * applies.
     */
    public int start;
    public int max, progress, secondaryProgress, reserved;
    public Drawable thumb, progressLayer, backgroundLayer;
    public Drawable startMarker;
    public Drawable extraDrawable;
    public SeekBarListener listener;
    /**
     * Track rectangle inside the padding, centered vertically; every other bound is derived from
     * it.
     */
    public Rect progressBounds;
    public boolean tracking;
    public boolean headerVisible;
    public boolean footerVisible;
    public boolean thumbVisible;
    /**
     * Pixels cut from the track's left end while the header is visible and start is 0.
     */
    public int headerInset = 0;
    public int footerInset = 0;
    /**
     * Horizontal shift applied to the progress child of the background layer.
     */
    public int offsetX = 0;
    /**
     * Added to the track height, and also used as the vertical shift of the background layer's
     * progress child.
     */
    public int extraHeight = 0;

    public UnoSeekBar(Context context) {
        super(context);
        initDefaults();
    }

    public UnoSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults();
    }

    public UnoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only this constructor reads XML attributes. Each default is the field's current value,
        // so an attribute that is missing leaves the Java default, such as max 0 or no thumb.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MultiPartSeekBar, 0, 0);
        try {
            headerVisible = a.getBoolean(R.styleable.MultiPartSeekBar_msb_headerVisible, headerVisible);
            footerVisible = a.getBoolean(R.styleable.MultiPartSeekBar_msb_footerVisible, footerVisible);
            thumbVisible = a.getBoolean(R.styleable.MultiPartSeekBar_msb_thumbVisible, this.thumbVisible);
            headerInset = a.getDimensionPixelSize(R.styleable.MultiPartSeekBar_msb_headerInset, headerInset);
            footerInset = a.getDimensionPixelSize(R.styleable.MultiPartSeekBar_msb_footerInset, footerInset);
            max = a.getInteger(R.styleable.MultiPartSeekBar_msb_max, max);
            start = a.getInteger(R.styleable.MultiPartSeekBar_msb_start, start);
            progress = a.getInteger(R.styleable.MultiPartSeekBar_msb_progress, progress);
            offsetX = a.getDimensionPixelSize(R.styleable.MultiPartSeekBar_msb_offsetX, offsetX);
            extraHeight = a.getDimensionPixelSize(R.styleable.MultiPartSeekBar_msb_extraHeight, extraHeight);
            secondaryProgress = a.getInteger(R.styleable.MultiPartSeekBar_msb_secondaryProgress, secondaryProgress);
            progressLayer = a.getDrawable(R.styleable.MultiPartSeekBar_msb_progressDrawable);
            backgroundLayer = a.getDrawable(R.styleable.MultiPartSeekBar_msb_background);
            thumb = a.getDrawable(R.styleable.MultiPartSeekBar_msb_thumb);
        } finally {
            // Recycling in finally returns the TypedArray even if reading an attribute throws.
            a.recycle();
        }

        initDefaults();
    }

    private void initDefaults() {
        progressBounds = new Rect();
        // Falls back to the platform progress_horizontal drawable. layoutProgress casts both
        // layers to LayerDrawable, so a custom drawable needs a layer with the progress id.
        if (progressLayer == null) {
            progressLayer = getResources().getDrawable(android.R.drawable.progress_horizontal);
        }
        if (backgroundLayer == null) {
            backgroundLayer = getResources().getDrawable(android.R.drawable.progress_horizontal);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.backgroundLayer.draw(canvas);
        this.progressLayer.draw(canvas);
        // The thumb is drawn last so it sits above both bars.
        if (this.thumb != null && thumbVisible) {
            this.thumb.draw(canvas);
        }
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        updateDrawableState();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures the largest intrinsic size of the suggested minimum, the thumb and the progress
        // layer, adds padding, and then lets resolveSizeAndState reconcile the result with the
        // parent's spec.
        int w = getSuggestedMinimumWidth();
        int h = getSuggestedMinimumHeight();
        if (this.thumb != null) {
            w = Math.max(w, this.thumb.getIntrinsicWidth());
            h = Math.max(h, this.thumb.getIntrinsicHeight());
        }
        if (this.progressLayer != null) {
            w = Math.max(w, this.progressLayer.getIntrinsicWidth());
            h = Math.max(h, this.progressLayer.getIntrinsicHeight());
        }
        w += getPaddingLeft() + getPaddingRight();
        h += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSizeAndState(w, widthMeasureSpec, 0),
                resolveSizeAndState(h, heightMeasureSpec, 0));
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // Track height is the intrinsic height plus extraHeight, centered in the view. With a
            // view height of 48, no padding, an intrinsic height of 8 and extraHeight 0, the track
            // runs from top 20 to bottom 28.
            int progressHeight = progressLayer.getIntrinsicHeight() + extraHeight;
            progressBounds.left = getPaddingLeft();
            progressBounds.top = getPaddingTop() + (bottom - top - progressHeight) / 2;
            progressBounds.right = right - left - getPaddingRight();
            progressBounds.bottom = progressBounds.top + progressHeight;
            progressLayer.setBounds(progressBounds.left, progressBounds.top,
                    progressBounds.right, progressBounds.bottom);
            // Once the bounds are fixed, the segments and the thumb are placed again from the
            // current values.
            layoutProgress(start, progress);
            layoutSecondaryProgress(start, secondaryProgress);
            setThumbBound(progress);
        }
    }

    private void updateDrawableState() {
        int[] drawableState = getDrawableState();
        updateStateOf(this.progressLayer, drawableState);
        updateStateOf(this.backgroundLayer, drawableState);
        // Thumb state is pushed only while the thumb is shown.
        if (this.thumb != null && thumbVisible) {
            updateStateOf(this.thumb, drawableState);
        }
    }

    private void updateStateOf(Drawable drawable, int[] drawableState) {
        if (drawable != null && drawable.isStateful()) {
            drawable.setState(drawableState);
        }
    }

    public void layoutProgress(int start, int progress) {
        // With max 100, start 20 and progress 60 on a track from 10 to 210 (width 200), the
        // segment spans left 50 to right 130. When max is 0, both fractions are 0 and the segment
        // collapses at the track start.
        float endFraction = max == 0 ? 0 : ((float) progress) / max;
        float startFraction = max == 0 ? 0 : ((float) start) / max;
        int trackWidth = getProgressEnd() - getProgressStart();
        int left = getProgressStart() + Math.round(startFraction * trackWidth);
        int top = progressBounds.top;
        int right = getProgressStart() + Math.round(trackWidth * endFraction);
        int bottom = progressBounds.bottom;
        LayerDrawable layers = (LayerDrawable) this.progressLayer;
        Drawable progressDrawable = layers.findDrawableByLayerId(android.R.id.progress);
        progressDrawable.setBounds(left, top, right, bottom);
        // The background's progress child gets the same span, shifted right by offsetX and down by
        // extraHeight.
        layers = (LayerDrawable) this.backgroundLayer;
        progressDrawable = layers.findDrawableByLayerId(android.R.id.progress);
        progressDrawable.setBounds(left + offsetX, top + extraHeight, right + offsetX, bottom + extraHeight);
    }

    public void layoutSecondaryProgress(int start, int secondaryProgress) {
        float endFraction = max == 0 ? 0 : ((float) secondaryProgress) / max;
        float startFraction = max == 0 ? 0 : ((float) start) / max;
        int trackWidth = getProgressEnd() - getProgressStart();
        int left = getProgressStart() + Math.round(startFraction * trackWidth);
        int top = progressBounds.top;
        int right = getProgressStart() + Math.round(trackWidth * endFraction);
        int bottom = progressBounds.bottom;
        LayerDrawable layers = (LayerDrawable) this.progressLayer;
        Drawable secondaryDrawable = layers.findDrawableByLayerId(android.R.id.secondaryProgress);
        // Only the progress layer has its secondary child placed; the background layer is left
        // unchanged.
        secondaryDrawable.setBounds(left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                tracking = true;
                // Pressing changes the drawable state, which reaches the layers through
                // drawableStateChanged.
                setPressed(true);
                onTrackStart(event);
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (tracking) {
                    onTrackMove(event);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Both up and cancel take a final reading at the event's x, report it, and then
                // report that tracking stopped.
                tracking = false;
                setPressed(false);
                onTrackEnd(event);
                return true;
            default:
                return false;
        }
    }

    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
        invalidate();
    }

    public void setHeaderVisible(boolean headerVisible) {
        this.headerVisible = headerVisible;
        invalidate();
    }

    private int getProgressEnd() {
        if (footerVisible) {
            // With the footer shown, the track ends footerInset pixels before the right edge of
            // progressBounds.
            return progressBounds.right - footerInset;
        } else {
            return progressBounds.right;
        }
    }

    private int getProgressStart() {
        // The header inset applies only when start is 0. With start 30, for example, the track
        // begins right at progressBounds.left.
        if (start == 0 && headerVisible) {
            return progressBounds.left + headerInset;
        } else {
            return progressBounds.left;
        }
    }

    private void onTrackStart(MotionEvent event) {
        float x = event.getX();
        notifyStartTracking();
        // The start notice goes out before the first value, which may be OUTSIDE_START or
        // OUTSIDE_END.
        progress = progressAtX(x);
        invalidate();
        notifyProgressChanged(progress, true);
    }

    private void onTrackMove(MotionEvent event) {
        progress = progressAtX(event.getX());
        invalidate();
        notifyProgressChanged(progress, true);
    }

    private void onTrackEnd(MotionEvent event) {
        progress = progressAtX(event.getX());
        invalidate();
        notifyProgressChanged(progress, true);
        notifyStopTracking();
    }

    private int progressAtX(float x) {
        int start = getProgressStart();
        int end = getProgressEnd();
        int progress;
        // Left of the track, the segment collapses to 0..0 and the thumb follows the raw finger x.
        // The result is OUTSIDE_START only while the header is shown, and 0 otherwise.
        if (x < start) {
            progress = 0;
            layoutProgress(progress, progress);
            setThumbBound(x);
            return headerVisible ? OUTSIDE_START : progress;
        } else if (x > end) {
            progress = max;
            layoutProgress(this.start, progress);
            setThumbBound(x);
            return footerVisible ? OUTSIDE_END : progress;

        } else {
            // Linear mapping: a track from 10 to 210 with max 100 and x 110 gives round(100 * 100
            // / 200), which is 50.
            progress = Math.round(((x - start) * max) / (end - start));
            layoutProgress(this.start, progress);
            setThumbBound(progress);
        }
        return progress;
    }

    private void notifyStartTracking() {
        if (listener != null) {
            listener.onStartTrackingTouch(UnoSeekBar.this);
        }
    }

    private void notifyStopTracking() {
        if (listener != null) {
            listener.onStopTrackingTouch(UnoSeekBar.this);
        }
    }

    public void setSeekBarListener(SeekBarListener listener) {
        this.listener = listener;
    }

    private void notifyProgressChanged(int progress, boolean fromUser) {
        if (listener != null) {
            listener.onProgressChanged(UnoSeekBar.this, progress, fromUser);
        }
    }

    public void setMax(int max) {
        this.max = max;
        // All segment and thumb positions are fractions of max, so each one is placed again for
        // the new value.
        this.secondaryProgress = Math.min(secondaryProgress, max);
        layoutProgress(start, progress);
        layoutSecondaryProgress(start, secondaryProgress);
        setThumbBound(progress);
        invalidate();
    }

    public void setProgress(int progress) {
        // Only the upper bound is enforced, so a negative value is kept as given.
        this.progress = Math.min(progress, max);
        layoutProgress(start, this.progress);
        setThumbBound(this.progress);
        invalidate();
    }

    public void setSecondaryProgress(int progress) {
        this.secondaryProgress = Math.min(progress, max);
        layoutSecondaryProgress(start, this.secondaryProgress);
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public boolean isHeaderVisible() {
        return headerVisible;
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }

    public int getProgress() {
        return progress;
    }

    public int getSecondaryProgress() {
        return this.secondaryProgress;
    }

    /**
     * Pixel-based overload for a finger outside the track. It centers the thumb on x but keeps its
     * center between the left and right of progressBounds. With a 20 px thumb, bounds 0..200 and x
     * 250, left becomes min(190, 240), which is 190.
     */
    public void setThumbBound(float x) {
        if (this.thumb == null) {
            return;
        }
        int h = this.thumb.getIntrinsicHeight();
        int w = this.thumb.getIntrinsicWidth();
        int left = (int) Math.max(this.progressBounds.left - w / 2, x - w / 2);
        left = Math.min(this.progressBounds.right - w / 2, left);
        int top = this.progressBounds.top;
        int bottom = this.progressBounds.bottom;
        // Centers the thumb on the track vertically: a track from 20 to 28 with a 24 px thumb
        // gives top 12 and bottom 36.
        top += (bottom - top - h) / 2;
        bottom = top + h;
        this.thumb.setBounds(left, top, left + w, bottom);
    }

    public void setThumbBound(int progress) {
        if (this.thumb == null) {
            return;
        }
        float fraction = max == 0 ? 0 : ((float) progress) / max;
        int h = this.thumb.getIntrinsicHeight();
        int w = this.thumb.getIntrinsicWidth();
        int trackWidth = getProgressEnd() - getProgressStart();
        // Value-based overload: the thumb center sits at the value's fraction of the track. With a
        // track start of 10, a width of 200, progress 50 of 100 and a 20 px thumb, left is 10 +
        // round(100 - 10), which is 100.
        int left = getProgressStart() + Math.round(trackWidth * fraction - w / 2f);
        int top = progressBounds.top;
        int bottom = progressBounds.bottom;
        top += (bottom - top - h) / 2;
        bottom = top + h;
        this.thumb.setBounds(left, top, left + w, bottom);
    }

    public void setStart(int start) {
        this.start = start;
        layoutProgress(start, progress);
        layoutSecondaryProgress(start, secondaryProgress);
        setThumbBound(progress);
        if (this.startMarker != null) {
            // The marker spans from the track's outer left edge to where the progress start lies.
            // That span is the header inset, and it has zero width unless start is 0 with the
            // header shown.
            this.startMarker.setBounds(this.progressBounds.left, progressBounds.top,
                    getProgressStart(), this.progressBounds.bottom);
        }
        invalidate();
    }

    public int getStart() {
        return start;
    }
}

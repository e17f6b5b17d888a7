/*
 * Draws a horizontal bar whose filled region runs from a start value to a progress value, with
 * header and footer drawables that take fixed pixel insets at either end and an optional thumb.
 * onLayout fixes the bar rectangle; setters and touch handlers convert values to pixels between
 * the progress start and end edges, set the bounds of the drawable layers and invalidate. Touches
 * turn an x position into a value, possibly a header or footer sentinel, store it as progress and
 * report it to the listener, while setters never notify.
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

import app.resources.ui.R;

/*
 * The seek bar which supports giving start point and end-point individually.
 * - Support for start-point (left part of the seek-bar)
 * - Separate control for header (left part) and footer (right part)
 * 
 * */

public class CustomSeekBar extends View {
	public static final String TAG = CustomSeekBar.class.getSimpleName();
	/**
	 * Sentinels stored in progress when a touch lands left of the progress area with the header
	 * visible, or right of it with the footer visible; touches otherwise yield values from 0 to
	 * max.
	 */
	public static final int HEADER_VALUE = -1;
	public static final int FOOTER_VALUE = -2;
	public boolean headerVisible;
	public boolean footerVisible;
	/**
	 * Pixel insets from the msb_headerInset and msb_footerInset attributes; each narrows the
	 * progress area only while its part is visible, the header inset only while start is 0.
	 */
	public int headerWidth;
	public int footerWidth;
	/**
	 * May be 0: the region and value-based thumb calculations then use a factor of 0 instead of
	 * dividing, placing everything at the progress start.
	 */
	public int max;
	public int start;
	public int progress;
	public int secondaryProgress;
	public Drawable progressDrawable;
	public Drawable thumbDrawable;
	public Drawable headerDrawable;
	public Drawable footerDrawable;
	public SeekBarListener listener;
	/**
	 * Bar rectangle in view-local pixels; empty until the first changed layout, which recomputes
	 * every bound set before it.
	 */
	public Rect bounds;
	public boolean tracking;
	public int pendingValue;

	/**
	 * Reads no attributes: both parts stay hidden, all values stay 0, and the drawables come from
	 * the defaults in initDrawables.
	 */
	public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initDrawables();
	}

	public CustomSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Missing attributes fall back to the field defaults, which are still false or 0 at this
		// point.
		TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.MultiPartSeekBar, 0, 0);
		try {
			this.headerVisible = attributes.getBoolean(R.styleable.MultiPartSeekBar_msb_headerVisible, headerVisible);
			this.footerVisible = attributes.getBoolean(R.styleable.MultiPartSeekBar_msb_footerVisible, footerVisible);
			this.headerWidth = attributes.getDimensionPixelSize(R.styleable.MultiPartSeekBar_msb_headerInset, headerWidth);
			this.footerWidth = attributes.getDimensionPixelSize(R.styleable.MultiPartSeekBar_msb_footerInset, footerWidth);
			this.max = attributes.getInteger(R.styleable.MultiPartSeekBar_msb_max, max);
			this.start = attributes.getInteger(R.styleable.MultiPartSeekBar_msb_start, start);
			this.progress = attributes.getInteger(R.styleable.MultiPartSeekBar_msb_progress, progress);
			this.secondaryProgress = attributes.getInteger(R.styleable.MultiPartSeekBar_msb_secondaryProgress,
					secondaryProgress);
			this.progressDrawable = attributes.getDrawable(R.styleable.MultiPartSeekBar_msb_progressDrawable);
			this.thumbDrawable = attributes.getDrawable(R.styleable.MultiPartSeekBar_msb_thumb);
			this.headerDrawable = attributes.getDrawable(R.styleable.MultiPartSeekBar_msb_headerDrawable);
			this.footerDrawable = attributes.getDrawable(R.styleable.MultiPartSeekBar_msb_footerDrawable);
		} finally {
			attributes.recycle();
		}
		this.initDrawables();
	}

	public CustomSeekBar(Context context) {
		super(context);
		this.initDrawables();
	}

	// Maps an x coordinate to a progress value (or HEADER_VALUE / FOOTER_VALUE)
	// and updates the progress and thumb bounds accordingly.
	private int positionForX(float x) {
		int progress;
		int xStart = this.getProgressStart();
		int xEnd = this.getProgressEnd();
		// Left of the progress area the filled region collapses to zero width at its left edge,
		// and the thumb follows the raw x, which the float overload keeps inside the bar.
		if (x < xStart) {
			progress = this.headerVisible ? HEADER_VALUE : 0;
			this.setProgressBounds(0, 0);
			this.setThumbBound(x);
		} else if (x > xEnd) {
			progress = this.footerVisible ? FOOTER_VALUE : this.max;
			this.setProgressBounds(this.start, this.max);
			this.setThumbBound(x);
		} else {
			float length = xEnd - xStart;
			float displacement = x - xStart;
			// xStart 20, xEnd 220, max 100 and x 121 give 101 * 100 / 200 = 50.5, rounded to 51.
			progress = Math.round(displacement * this.max / length);
			this.setProgressBounds(this.start, progress);
			// The int picks the value-based overload, so the thumb snaps to the rounded value
			// rather than to the finger.
			this.setThumbBound(progress);
		}
		return progress;
	}

	public int getSecondaryProgress() {
		return this.secondaryProgress;
	}

	public int getProgress() {
		return this.progress;
	}

	public int getMax() {
		return this.max;
	}

	private void notifyProgressChanged(int progress, boolean fromTouch) {
		if (this.listener != null) {
			this.listener.onProgressChanged(this, progress, fromTouch);
		}
	}

	private void notifyTrackingStopped() {
		if (this.listener != null) {
			this.listener.onStopTrackingTouch(this);
		}
	}

	private void notifyTrackingStarted() {
		if (this.listener != null) {
			this.listener.onStartTrackingTouch(this);
		}
	}

	/**
	 * Every constructor calls this; it allocates bounds, which each bound calculation reads, and
	 * fills header, footer and progress drawables left null with the platform horizontal progress
	 * drawable. The thumb has no fallback.
	 */
	private void initDrawables() {
		this.bounds = new Rect();
		if (this.headerDrawable == null) {
			this.headerDrawable = this.getResources().getDrawable(
					android.R.drawable.progress_horizontal);
		}
		if (this.footerDrawable == null) {
			this.footerDrawable = this.getResources().getDrawable(
					android.R.drawable.progress_horizontal);
		}
		if (this.progressDrawable == null) {
			this.progressDrawable = this.getResources().getDrawable(
					android.R.drawable.progress_horizontal);
		}
	}

	@Override
	public void drawableStateChanged() {
		super.drawableStateChanged();
		this.updateDrawableStates();
	}

	/**
	 * start is not clamped. Since the header edge depends on start being 0, the header bounds are
	 * reset along with the regions and thumb.
	 */
	public void setStart(int start) {
		this.start = start;
		this.setProgressBounds(start, this.progress);
		this.setSecondaryBounds(start, this.secondaryProgress);
		this.setThumbBound(this.progress);
		this.headerDrawable.setBounds(this.bounds.left, this.bounds.top,
				this.getProgressStart(), this.bounds.bottom);
		this.invalidate();
	}

	/**
	 * Hiding does not stop drawing: the progress end moves to the bar's right, so the footer strip
	 * from that edge becomes zero wide. Regions and thumb are recomputed first because they use
	 * the moved edge.
	 */
	public void setFooterVisible(boolean visible) {
		this.footerVisible = visible;
		this.setProgressBounds(this.start, this.progress);
		this.setSecondaryBounds(this.start, this.secondaryProgress);
		this.setThumbBound(this.progress);
		this.footerDrawable.setBounds(this.getProgressEnd(), this.bounds.top,
				this.bounds.right, this.bounds.bottom);
		this.invalidate();
	}

	public void setHeaderVisible(boolean visible) {
		this.headerVisible = visible;
		this.setProgressBounds(this.start, this.progress);
		this.setSecondaryBounds(this.start, this.secondaryProgress);
		this.setThumbBound(this.progress);
		this.headerDrawable.setBounds(this.bounds.left, this.bounds.top,
				this.getProgressStart(), this.bounds.bottom);
		this.invalidate();
	}

	/**
	 * Clamped from above only, so negative values, including the sentinels, are kept. The
	 * secondary region is left as is and the listener is not told.
	 */
	public void setProgress(int value) {
		this.progress = Math.min(value, this.max);
		this.setProgressBounds(this.start, this.progress);
		this.setThumbBound(this.progress);
		this.invalidate();
	}

	public int getStart() {
		return this.start;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Back to front: bar layers, then header and footer over its ends, then the thumb.
		this.progressDrawable.draw(canvas);
		this.headerDrawable.draw(canvas);
		this.footerDrawable.draw(canvas);
		if (this.thumbDrawable != null) {
			this.thumbDrawable.draw(canvas);
		}
	}

	@Override
	public void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			int barHeight = this.progressDrawable.getIntrinsicHeight();
			this.bounds.left = this.getPaddingLeft();
			// Centres the bar vertically: a 48 px tall view, padding top 0 and an 8 px bar give
			// top 20 and bottom 28.
			this.bounds.top = this.getPaddingTop()
					+ (int) ((float) (bottom - top - barHeight) / 2);
			this.bounds.right = right - left - this.getPaddingRight();
			this.bounds.bottom = this.bounds.top + barHeight;
			this.progressDrawable.setBounds(this.bounds.left, this.bounds.top,
					this.bounds.right, this.bounds.bottom);
			// These read bounds through the progress edges, so they must run after bounds is
			// filled.
			this.setProgressBounds(this.start, this.progress);
			this.setSecondaryBounds(this.start, this.secondaryProgress);
			this.headerDrawable.setBounds(this.bounds.left, this.bounds.top,
					this.getProgressStart(), this.bounds.bottom);
			this.footerDrawable.setBounds(this.getProgressEnd(), this.bounds.top,
					this.bounds.right, this.bounds.bottom);
			this.setThumbBound(this.progress);
		}
	}

	@Override
	public void onMeasure(int widthSpec, int heightSpec) {
		int minWidth = this.getSuggestedMinimumWidth();
		int minHeight = this.getSuggestedMinimumHeight();
		if (this.thumbDrawable != null) {
			minWidth = Math.max(minWidth, this.thumbDrawable.getIntrinsicWidth());
			minHeight = Math.max(minHeight,
					this.thumbDrawable.getIntrinsicHeight());
		}
		if (this.progressDrawable != null) {
			minWidth = Math.max(minWidth,
					this.progressDrawable.getIntrinsicWidth());
			minHeight = Math.max(minHeight,
					this.progressDrawable.getIntrinsicHeight());
		}
		minWidth += this.getPaddingLeft() + this.getPaddingRight();
		minHeight += this.getPaddingTop() + this.getPaddingBottom();
		minWidth = View.resolveSizeAndState(minWidth, widthSpec, 0);
		minHeight = View.resolveSizeAndState(minHeight, heightSpec, 0);
		this.setMeasuredDimension(minWidth, minHeight);
	}

	private void onTouchMove(MotionEvent event) {
		this.progress = this.positionForX(event.getX());
		this.invalidate();
		this.notifyProgressChanged(this.progress, true);
	}

	public void setSeekBarListener(SeekBarListener listener) {
		this.listener = listener;
	}

	private void onTouchDown(MotionEvent event) {
		float x = event.getX();
		// Start is reported before the first change, so a listener sees start, one or more
		// changes, then stop.
		this.notifyTrackingStarted();
		int value = this.positionForX(x);
		this.progress = value;
		this.invalidate();
		this.notifyProgressChanged(value, true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!this.isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.tracking = true;
			this.setPressed(true);
			this.onTouchDown(event);
			break;
		case MotionEvent.ACTION_UP:
		// Cancel is handled like a lift: the value at the event's x is committed and stop is
		// reported.
		case MotionEvent.ACTION_CANCEL:
			this.tracking = false;
			this.setPressed(false);
			this.onTouchUp(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (this.tracking) {
				this.onTouchMove(event);
			}
			break;
		default:
			return false;
		}
		return true;
	}

	private void onTouchUp(MotionEvent event) {
		this.progress = this.positionForX(event.getX());
		this.invalidate();
		this.notifyProgressChanged(this.progress, true);
		this.notifyTrackingStopped();
	}

	/**
	 * Centres the thumb on a raw x, keeping its centre within bounds.left..bounds.right: width 20,
	 * bar 0..300 and x -5 give left -10, and x 305 gives left 290.
	 */
	public void setThumbBound(float x) {
		if (this.thumbDrawable == null) {
			return;
		}

		int height = this.thumbDrawable.getIntrinsicHeight();
		int width = this.thumbDrawable.getIntrinsicWidth();

		int left = (int) (Math.max(this.bounds.left - width / 2, x - width / 2));
		left = Math.min(this.bounds.right - width / 2, left);
		// Centres the thumb on the bar vertically; a taller thumb overhangs it evenly above and
		// below.
		int top = this.bounds.top
				+ (int) ((float) (this.bounds.bottom - this.bounds.top - height) / 2);
		this.thumbDrawable.setBounds(left, top, left + width, top + height);
	}

	/**
	 * Centres the thumb on the value's place in the progress area: start 20, end 220, max 100,
	 * progress 25 and width 20 give 0.25 * 200 - 10 = 40, so left is 60.
	 */
	public void setThumbBound(int progress) {
		if (this.thumbDrawable == null) {
			return;
		}

		float progressFactor = (this.max == 0) ? 0
				: ((float) progress / this.max);

		int height = this.thumbDrawable.getIntrinsicHeight();
		int width = this.thumbDrawable.getIntrinsicWidth();

		float length = this.getProgressEnd() - this.getProgressStart();

		int left = this.getProgressStart()
				+ Math.round(progressFactor * length - width / 2.0F);
		int top = this.bounds.top
				+ (int) ((float) (this.bounds.bottom - this.bounds.top - height) / 2);
		this.thumbDrawable.setBounds(left, top, left + width, top + height);
	}

	public void setSecondaryBounds(int start, int progress) {
		float startFactor = (this.max == 0) ? 0 : ((float) start / this.max);
		float progressFactor = (this.max == 0) ? 0
				: ((float) progress / this.max);
		float length = this.getProgressEnd() - this.getProgressStart();
		int leftBound = this.getProgressStart()
				+ Math.round(startFactor * length);
		int rightBound = this.getProgressStart()
				+ Math.round(progressFactor * length);
		int topBound = this.bounds.top;
		int bottomBound = this.bounds.bottom;
		// progressDrawable must be a LayerDrawable with a layer of this id; otherwise the cast
		// throws ClassCastException, or the lookup yields null and setBounds throws
		// NullPointerException.
		LayerDrawable layers = (LayerDrawable) this.progressDrawable;
		Drawable regionDrawable = layers
				.findDrawableByLayerId(android.R.id.secondaryProgress);
		regionDrawable.setBounds(leftBound, topBound, rightBound, bottomBound);
	}

	/**
	 * Spans the progress layer from start to progress: max 100, start 20, progress 60 and a
	 * progress area 10..210 give left 10 + 40 = 50 and right 10 + 120 = 130.
	 */
	public void setProgressBounds(int start, int progress) {
		float startFactor = (this.max == 0) ? 0 : ((float) start / this.max);
		float progressFactor = (this.max == 0) ? 0
				: ((float) progress / this.max);
		float length = this.getProgressEnd() - this.getProgressStart();
		int leftBound = this.getProgressStart()
				+ Math.round(startFactor * length);
		int rightBound = this.getProgressStart()
				+ Math.round(progressFactor * length);
		int topBound = this.bounds.top;
		int bottomBound = this.bounds.bottom;
		LayerDrawable layers = (LayerDrawable) this.progressDrawable;
		Drawable regionDrawable = layers
				.findDrawableByLayerId(android.R.id.progress);
		regionDrawable.setBounds(leftBound, topBound, rightBound, bottomBound);
	}

	private int getProgressStart() {
		// With start not 0 the header inset is skipped, so the progress area begins at the bar's
		// left even while the header shows.
		return ((this.start == 0) && (this.headerVisible)) ? (this.bounds.left + this.headerWidth)
				: this.bounds.left;
	}

	private int getProgressEnd() {
		return this.footerVisible ? (this.bounds.right - this.footerWidth)
				: this.bounds.right;
	}

	public boolean isHeaderVisible() {
		return this.headerVisible;
	}

	public boolean isFooterVisible() {
		return this.footerVisible;
	}

	public void setMax(int maxValue) {
		this.max = maxValue;
		// Only secondaryProgress is clamped to the new max; progress keeps its value and is
		// rescaled against it.
		this.secondaryProgress = Math.min(this.secondaryProgress, this.max);
		this.setProgressBounds(this.start, this.progress);
		this.setSecondaryBounds(this.start, this.secondaryProgress);
		this.setThumbBound(this.progress);
		this.invalidate();
	}

	public void setSecondaryProgress(int value) {
		this.secondaryProgress = Math.min(value, this.max);
		this.setSecondaryBounds(this.start, this.secondaryProgress);
		this.invalidate();
	}

	// region drawable state management
	private void updateDrawableStates() {
		int[] states = this.getDrawableState();
		this.updateDrawableState(this.progressDrawable, states);
		this.updateDrawableState(this.headerDrawable, states);
		this.updateDrawableState(this.footerDrawable, states);
		if (this.thumbDrawable != null) {
			this.updateDrawableState(this.thumbDrawable, states);
		}
	}

	private void updateDrawableState(Drawable drawable, int[] states) {
		if ((drawable != null) && (drawable.isStateful())) {
			drawable.setState(states);
		}
	}

	/**
	 * fromUser is always true here, since only the touch handlers call onProgressChanged.
	 */
	public interface SeekBarListener {
		public void onProgressChanged(CustomSeekBar seekBar, int progress,
				boolean fromUser);

		public void onStartTrackingTouch(CustomSeekBar seekBar);

		public void onStopTrackingTouch(CustomSeekBar seekBar);

	}

}

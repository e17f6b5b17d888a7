package com.belretra.viettelottcommons.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * An on/off switch drawn from two drawables that the screen sets for each state: a track (the
 * background) and a thumb that sits at the end when on and at the start when off. A tap flips it
 * and tells the state listener; setInitState and setChecked set the state without telling it. The
 * touch listener hears when a touch starts and ends.
 */
public class GroupieCustomSwitch extends FrameLayout {

    public interface OnToggleStateChangedListener {
        void onToggleStateChanged(boolean isOn, android.view.View v);
    }

    public interface SwitchTouchListener {
        void onSwitchTouchStart();

        void onSwitchTouchEnd();
    }

    private final ImageView thumb;
    private boolean checked;
    private OnToggleStateChangedListener stateListener;
    private SwitchTouchListener touchListener;

    public GroupieCustomSwitch(Context context) {
        this(context, null);
    }

    public GroupieCustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumb = new ImageView(context);
        addView(thumb, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        setClickable(true);
        placeThumb();
    }

    public void setToggleDrawables(int trackRes, int thumbRes) {
        setBackgroundResource(trackRes);
        thumb.setImageResource(thumbRes);
    }

    public void setDrawables(int trackRes, int thumbRes) {
        setToggleDrawables(trackRes, thumbRes);
    }

    public void setOnStateChangedListener(OnToggleStateChangedListener listener) {
        stateListener = listener;
    }

    public void setOnSwitchTouchListener(SwitchTouchListener listener) {
        touchListener = listener;
    }

    public void setInitState(boolean on) {
        setChecked(on);
    }

    public void setChecked(boolean on) {
        checked = on;
        placeThumb();
    }

    public boolean isChecked() {
        return checked;
    }

    private void placeThumb() {
        LayoutParams params = (LayoutParams) thumb.getLayoutParams();
        params.gravity = (checked ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL;
        thumb.setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (touchListener != null) touchListener.onSwitchTouchStart();
                return true;
            case MotionEvent.ACTION_UP:
                if (touchListener != null) touchListener.onSwitchTouchEnd();
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (touchListener != null) touchListener.onSwitchTouchEnd();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        setChecked(!checked);
        if (stateListener != null) stateListener.onToggleStateChanged(checked, this);
        return true;
    }
}

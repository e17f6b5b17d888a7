package com.belretra.viettelottcommons.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's button. Layouts name no font for it, so it shows the theme's font.
 */
public class FontButtonView extends AppCompatButton {

    public FontButtonView(Context context) {
        super(context);
    }

    public FontButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

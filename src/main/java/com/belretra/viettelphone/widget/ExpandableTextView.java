package com.belretra.viettelphone.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The VOD detail screen's synopsis view. The screen keeps a field of this type but shows the
 * synopsis in a plain text view that it expands itself, so this is a plain text view.
 */
public class ExpandableTextView extends AppCompatTextView {

    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

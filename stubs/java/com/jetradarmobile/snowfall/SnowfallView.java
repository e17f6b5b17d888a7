// Stand-in for android-snowfall's SnowfallView (com.jetradarmobile, not served here): the falling
// snow is decoration and is not drawn; b(), as the code names it, stops it.
package com.jetradarmobile.snowfall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SnowfallView extends View {

    private boolean falling = true;

    public SnowfallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void b() {
        falling = false;
    }
}

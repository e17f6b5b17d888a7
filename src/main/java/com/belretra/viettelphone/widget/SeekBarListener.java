/*
 * Callbacks through which a seek bar reports progress changes and touch-tracking start and stop.
 */
package com.belretra.viettelphone.widget;

import android.view.View;

public interface SeekBarListener {
    
    void onProgressChanged(View seekBar, int progress, boolean fromUser);

    void onStartTrackingTouch(View seekBar);
    
    void onStopTrackingTouch(View seekBar);
}

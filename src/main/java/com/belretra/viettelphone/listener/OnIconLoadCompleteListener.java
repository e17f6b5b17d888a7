/*
 * Callback that delivers a loaded Drawable together with the URL it was requested for.
 */
package com.belretra.viettelphone.listener;

import android.graphics.drawable.Drawable;

public interface OnIconLoadCompleteListener {

    void onIconLoaded(String url, Drawable drawable);
}

/*
 * Single callback asking the implementer to load more content.
 */
package com.belretra.viettelphone.listener;

public interface ScrollCallback {
    void loadMore();

}

/*
 * Interface for holders that can start playback of their media.
 */
package com.belretra.viettelphone.adapter.holders;

public interface ViewHolder
{
    /**
     * play media
     */
    void play();
}

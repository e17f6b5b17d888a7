package com.belretra.viettelphone.playback.fragment.component;

import androidx.fragment.app.DialogFragment;

/**
 * The catch-up bar dialog of the live player. LivePlaybackFragment holds one and dismisses it when
 * it shows the loading state or changes channel.
 */
public class CatchUpBarFragment extends DialogFragment {
}

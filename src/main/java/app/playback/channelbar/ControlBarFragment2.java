/*
 * Abstract VodDetailFragment base; subclasses must implement updateViews.
 */
package app.playback.channelbar;

import app.home.ui.VodDetailFragment;

public abstract class ControlBarFragment2 extends VodDetailFragment {
    public ControlBarFragment2() {
    }

    public abstract void updateViews();
}

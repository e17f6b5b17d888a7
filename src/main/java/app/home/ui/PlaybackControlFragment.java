/*
 * Base for VOD detail fragments that host a player. Subclasses supply the playback view, the
 * PlayBackFragment, the NavigationActivity, and the play, seek and state methods; this class
 * builds overlay handling on top of them. Hiding the overlay, at once or after a delay, does
 * nothing without a playback view and hides the controller when the player has one.
 */
package app.home.ui;

import android.provider.Settings;
import android.view.View;

import com.belretra.viettelottcommons.playback.OnCompleteListener;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;

public abstract class PlaybackControlFragment extends VodDetailFragment {
    public static final String KEY_LANDSCAPE_MODE = "LANDSCAPE_MODE";
    public static final String KEY_NO_VERTICAL_PLAYER = "NO_VERTICAL_PLAYER";
    public static final String KEY_IS_PLAYLIST = "IS_PLAYLIST";

    /**
     * 액티비티가 가로/세로 회전 가능한지 여부 확인
     * @return Y/N
     */
    public boolean isAutoRotateEnabled(NavigationActivity activity) {
        // An open popup keeps the current orientation, as in updateRequestedOrientation, whatever
        // the system setting says.
        if (activity.getPopupFragment() != null) {
            return false;
        }
        // accelerometer_rotation is the system auto-rotate setting; 1 means on, and the default of
        // 0 counts a missing value as off.
        int val = Settings.System.getInt(activity.getContentResolver(), "accelerometer_rotation", 0);
        return (val == 1);
    }

    public void dismissPlaybackOverlay() {
        View playback = getPlaybackView();
        if (playback == null) return;
        PlayBackFragment pFragment = getPlaybackFragment();
        if (pFragment != null && pFragment.getPlayerController() != null) {
            pFragment.getPlayerController().hideController();
        }
    }

    public void hidePlaybackOverlay() {
        View playback = getPlaybackView();
        if (playback == null) return;
        PlayBackFragment pFragment = getPlaybackFragment();
        if (pFragment != null && pFragment.getPlayerController() != null) {
            pFragment.getPlayerController().hideController();
        }
    }

    /**
     * Hides the controller the given ms later, the same way as hidePlaybackOverlay. Nothing is
     * scheduled without a playback view.
     */
    public void hideControlsDelayed(long delay) {
        View playback = getPlaybackView();
        if (playback == null) return;
        // The runnable runs on the view's UI thread after delay ms, and hidePlaybackOverlay checks
        // for the playback view again at that point.
        playback.postDelayed(new Runnable() {
            @Override
            public void run() {
                hidePlaybackOverlay();
            }
        }, delay);
    }

    public abstract View getPlaybackView();

    public abstract NavigationActivity getNavigationActivity();

    public abstract PlayBackFragment getPlaybackFragment();

    public abstract boolean isPlaying();

    public abstract boolean isPrepared();

    public abstract void playVod(Vod vod);

    /**
     * Replaces VodDetailFragment's forwarding to the overlay with a no-op, so a subclass that
     * plays must override this to stop its own player.
     */
    public void onPlaybackStopped() {}


    public abstract void seekTo(long time);

    public void setCompleteListener(OnCompleteListener listener) {}
}

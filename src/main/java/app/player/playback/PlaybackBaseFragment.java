/*
 * Abstract fragment base that declares the playback, control, loading and data-callback hooks a
 * concrete player screen must implement, and supplies one shared access check before playback.
 * checkAccessAndPlay reads the access level from AuthManager; for LEVEL3 users it asks the hosting
 * GlobalActivity for the VOD status and then either shows an error dialog or hands the VOD
 * straight to the callback. All other cases clear the purchased flag and defer to the activity's
 * checkProgram, whose checked content is forwarded to the caller's callback.
 */
package app.player.playback;

import androidx.fragment.app.Fragment;

import app.remote.PlatformConfig;
import app.datetime.NetworkUtil;

import app.core.common.application.MainApplication;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.activity.GlobalActivity.CheckProgram;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.resource.OnMeContent;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;

import java.util.ArrayList;

public abstract class PlaybackBaseFragment extends Fragment {

    /**
     * Integer action codes 0 to 8; nothing in this class reads them, so their meaning comes from
     * subclasses and callers.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_PLAY = 1;
    public static final int ACTION_PAUSE = 2;
    public static final int ACTION_STOP = 3;
    public static final int ACTION_SEEK = 4;
    public static final int ACTION_NEXT = 5;
    public static final int ACTION_PREVIOUS = 6;
    public static final int ACTION_REPLAY = 7;
    public static final int ACTION_CANCEL = 8;

    /**
     * Mode codes, likewise not read anywhere in this class.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ALTERNATE = 1;

    public abstract PlayBackFragment getPlayback();
    public abstract void setControlsEnabled(boolean enabled);
    public abstract void hideControls();
    public abstract void resumePlayback();
    public abstract void pausePlayback2();
    public abstract void releasePlayer();
    public abstract String getTitle();
    public abstract boolean isFullscreen();
    public abstract Object getCurrentItem();
    public abstract int getPlaybackState();

    public abstract void showLoading();
    public abstract void hideLoading();
    public abstract void showError();

    public abstract void onWindmillCallback(WindmillCallback wc);
    public abstract void onVodsLoaded(Object targetTab, long elapsedTime, ArrayList<Vod> vodList);
    /**
     * Default does nothing, so a subclass overrides it only when it needs the check result.
     */
    public void onProgramChecked(CheckProgram callback){};

    /**
     * The hosting activity must be a GlobalActivity. callback is called at most once. With LEVEL3 access
     * and a status of 3 or more, vod is passed through without checkProgram.
     */
    public void checkAccessAndPlay(final Vod vod, final CheckProgram callback) {
        final GlobalActivity activity = (GlobalActivity)getActivity();

        // The level is resolved on every call rather than cached in the fragment.
        AuthManager.AccessLevel level = AuthManager.resolveLevel();
        if (level == AuthManager.AccessLevel.LEVEL3) {
            final int status = activity.checkVodStatus(vod, true);
            // A LEVEL3 status below 3 falls through to the same program check used for every other
            // level.
            if (status >= 3) {
                // Status 4 on a mobile network shows an error that includes the "regional.phone"
                // value, and callback is not called.
                if (status == 4 && NetworkUtil.getConnectionType(activity) == NetworkUtil.StreamRequest.MOBILE) {
                    String phone = PlatformConfig.getInstance().getValue("regional.phone");
                    String displayMsg = String.format(getString(R.string.cannotWatchVTVCab), phone);
                    MainApplication.showErrorDialog(activity, activity.getSupportFragmentManager(), "", displayMsg, null);
                } else {
                    callback.onChecked(vod);
                }
                return;
            }
        }
        // The LEVEL3 early return skips this, so the purchased flag is cleared only on the
        // checkProgram path.
        vod.setPurchased(false);

        // The wrapper passes checked content on to the caller's callback, while its onFailed body
        // is empty.
        activity.checkProgram(vod, new CheckProgram() {
            @Override
            public void onFailed(GlobalActivity.CheckFailure failure) {}

            @Override
            public void onChecked(OnMeContent content) {
                callback.onChecked(content);
            }
        });
    }
}

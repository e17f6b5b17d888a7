/*
 * Hosts a video player with an info panel below it on a NavigationActivity. Setters fill vod,
 * schedule and flags before attach, onActivityCreated applies the launch arguments, and
 * startPlayback then builds a PlayBackFragment, places it and the info panel as child fragments
 * and tells the activity. Rotation switches between a full-screen player and a fixed-height player
 * above the info panel. seekTo posts a delayed switch back to sensor orientation on a Handler that
 * onDestroy clears. A local broadcast receiver handles refresh, reservation, playlist and cast
 * events while the fragment is resumed.
 */
package app.playback2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.support.ReservationManager;
import app.datetime.Logger;
import app.home.ui.EmptyVodFragment;
import app.home.ui.PlaybackControlFragment;

import app.core.common.AppConfig;
import app.base.common.tracking.analytics.AnalyticsTracker;
import app.support.CastManager;

import com.belretra.viettelottcommons.playback.OnCompleteListener;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;
import com.belretra.viettelphone.util.DetailUtil;

public class PlaybackFragment extends PlaybackControlFragment {

    public static final String TAG = PlaybackFragment.class.getName();
    /**
     * The content to play; startPlayback prefers it over schedule whenever it is non-null, and the
     * CAST_CONNECT branch casts it.
     */
    public Vod vod;
    public Schedule schedule;
    /**
     * Null until startPlayback runs, which is why the delegating methods check it before use.
     */
    public PlayBackFragment playbackFragment;
    /**
     * Set in onAttach(Activity); the androidx Fragment calls that overload from inside
     * super.onAttach(Context), so it is filled before navigationActivity.
     */
    public NavigationActivity hostActivity;
    public NavigationActivity navigationActivity;
    public View rootView;
    /**
     * Passed to the player only when a vod is played; schedule playback ignores it.
     */
    public int playerMode;
    /**
     * Built fresh in setupPlayerView unless noVerticalPlayer is set, in which case whatever was
     * assigned here is shown, or an EmptyVodFragment when it is null.
     */
    public SingleInfoFragment playlistFragment;
    public boolean landscapeMode;
    /**
     * When arguments exist, onActivityCreated overwrites this with getBoolean, whose default is
     * false, so a bundle without NO_VERTICAL_PLAYER turns a true from the setter back to false.
     */
    public boolean noVerticalPlayer;
    public final String simpleName = PlaybackFragment.class.getSimpleName();
    /**
     * Created by the first seekTo call that gets past its checks; it only ever holds the delayed
     * rotation runnables.
     */
    public Handler handler;
    public boolean sensorPending;
    public boolean playlistMode;
    public View appBarLayout;
    /**
     * Obtained in onAttach; onResume, onPause and onDestroy use it and so rely on attach having
     * run.
     */
    public LocalBroadcastManager broadcastManager = null;
    public BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A missing extra counts as false; only the REFRESH_DATA branch reads it.
            boolean accessTokenFailed = intent.getBooleanExtra("ACCESS_TOKEN_FAIL", false);
            Logger.debug((Object) simpleName, "Channel Activity BroadcastReceiver action " + action);
            if ("MainActivityKey.REFRESH_DATA".equals(action)) {
                if (accessTokenFailed) {
                    // Access token failed: restart the navigation task from scratch.
                    Intent restartIntent = new Intent(getActivity(), NavigationActivity.class);
                    // NEW_TASK together with CLEAR_TASK drops every activity in the current task,
                    // this fragment's host included, before the new NavigationActivity starts.
                    restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(restartIntent);
                }

            } else if (ReservationManager.ACTION_RESERVATION.equals(action)) {
                Logger.debug((Object) simpleName, "Channel Activity BroadcastReceiver");
                // The reservation travels under the Reservation class name as its key; when the
                // extra is absent, null is passed on.
                Reservation reservation = intent.getParcelableExtra(Reservation.class.getName());
                onReservationSelected(reservation);
            } else if ("RELOAD_ADD_PLAYLIST".equals(action)) {
                // The panel can be null when noVerticalPlayer left it unset, so the refresh is
                // skipped then.
                if (playlistFragment != null) {
                    playlistFragment.refreshLikeState();
                }
            } else if ("CAST_CONNECT".equals(action)) {
                // Leaves landscape through the back press first, then records the vod for casting
                // unless a cast is already running; its VOD controller hands it to the device
                // (CAST_VOD) at the position it plays.
                if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    getActivity().onBackPressed();
                }

                if (!CastManager.getInstance().isCasting()) {
                    CastManager.getInstance().castVod(vod, 0L);
                }
            }
        }
    };

    /**
     * Removes every pending runnable and message on the handler, so any rotation that seekTo
     * posted but has not yet run; does nothing if seekTo never created the handler.
     */
    private void cancelDelayedRotation() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void setNoVerticalPlayer(boolean noVerticalPlayer) {
        this.noVerticalPlayer = noVerticalPlayer;
    }

    public void setVod(Vod vod) {
        this.vod = vod;
    }

    public void setPlayerMode(int mode) {
        this.playerMode = mode;
    }

    @Override
    public boolean isPrepared() {
        // False before startPlayback creates the player, otherwise whatever the player reports.
        return playbackFragment != null && playbackFragment.isPrepared();
    }

    @Override
    public boolean isPlaying() {
        return playbackFragment != null && playbackFragment.isPlaying();
    }

    @Override
    public PlayBackFragment getPlaybackFragment() {
        return playbackFragment;
    }

    @Override
    public NavigationActivity getNavigationActivity() {
        return navigationActivity;
    }

    @Override
    public View getPlaybackView() {
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments, the values from the setters stay as they are.
        if (getArguments() != null) {
            landscapeMode = getArguments().getBoolean("LANDSCAPE_MODE");
            noVerticalPlayer = getArguments().getBoolean("NO_VERTICAL_PLAYER");
            playlistMode = getArguments().getBoolean("IS_PLAYLIST");
        }

        // With auto-rotation configured, orientation goes back to the sensor 4000 ms after this
        // point, subject to the checks in seekTo.
        if (AppConfig.autoRotate) {
            seekTo(4000);
        }
        // Runs here because setupPlayerView needs rootView from onCreateView and onPlayerReady
        // needs the attached activity.
        startPlayback(vod, schedule);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        navigationActivity = (NavigationActivity) getActivity();
        navigationActivity.resetSearchState();
        navigationActivity.hideSettingBar();
        // Initialised and loaded on every attach, before onResume registers for
        // ACTION_RESERVATION.
        ReservationManager.getInstance().init(getActivity());
        ReservationManager.getInstance().ensureLoaded();
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientations other than landscape and portrait leave the layout unchanged but still
        // reach the rotation check below.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rootView.findViewById(R.id.frameContentInfo).setVisibility(View.GONE);
            rootView.findViewById(R.id.framePlayer).setLayoutParams(
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            navigationActivity.setFullscreen(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            navigationActivity.setFullscreen(false);
            rootView.findViewById(R.id.frameContentInfo).setVisibility(View.VISIBLE);
            // Portrait restores the fixed AppConfig.playerHeight that onCreateView also uses.
            rootView.findViewById(R.id.framePlayer).setLayoutParams(
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppConfig.playerHeight));
        }

        // shouldUseSensor always returns false, so every configuration change re-arms the delayed
        // sensor rotation whenever AppConfig.autoRotate is on.
        if (AppConfig.autoRotate && !shouldUseSensor()) {
            Logger.debug((Object) simpleName, "orientation SCREEN_ORIENTATION_ changeRotationToSensor");
            seekTo(4000);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_playback_fragment, container, false);
        LinearLayout.LayoutParams playerLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AppConfig.playerHeight);
        rootView.findViewById(R.id.framePlayer).setLayoutParams(playerLp);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AnalyticsTracker.getInstance().setEnabled(false);
        DetailUtil.clear();
        broadcastManager.unregisterReceiver(playbackReceiver);
        // Drops any pending rotation runnable so it cannot reach navigationActivity after destroy.
        cancelDelayedRotation();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostActivity.closeCastPlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        broadcastManager.unregisterReceiver(playbackReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intent = new IntentFilter();
        intent.addAction("MainActivityKey.REFRESH_DATA");
        intent.addAction(ReservationManager.ACTION_RESERVATION);
        intent.addAction("RELOAD_ADD_PLAYLIST");
        // CAST_VOD is in the filter, but onReceive matches it to none of its branches, so such a
        // broadcast is only logged.
        intent.addAction("CAST_VOD");
        intent.addAction("CAST_CONNECT");

        // Paired with the unregister in onPause, so broadcasts arrive only while the fragment is
        // resumed.
        broadcastManager.registerReceiver(playbackReceiver, intent);
    }

    public boolean shouldUseSensor() {
        return false;
    }

    @Override
    public void playVod(Vod vod) {

    }

    /**
     * Does nothing before startPlayback; replace swaps out any player already in framePlayer, and
     * commitAllowingStateLoss lets the commit go through even after state was saved.
     */
    public void attachPlayerFragment() {
        if (playbackFragment == null) {
            return;
        }

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.framePlayer, playbackFragment).commitAllowingStateLoss();
    }

    public void attachPlaylistFragment() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Even with no info panel the slot is replaced, so an earlier child does not stay in
        // frameContentInfo.
        Fragment fragment = playlistFragment != null ? playlistFragment : new EmptyVodFragment();
        transaction.replace(R.id.frameContentInfo, fragment).commitAllowingStateLoss();
    }

    public void setupPlayerView() {
        // Returning false leaves touches unconsumed, so they keep reaching other handlers.
        rootView.findViewById(R.id.main_content).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });

        appBarLayout = rootView.findViewById(R.id.appbar_layout);
        // setPlaylistMode below dereferences playbackFragment without a check, so this method
        // relies on startPlayback having created it.
        attachPlayerFragment();
        if (noVerticalPlayer) {
            attachPlaylistFragment();
        } else {
            // Each call builds a new panel for the current vod, replacing the previous one.
            playlistFragment = new SingleInfoFragment();
            playlistFragment.setVod(vod);
            attachPlaylistFragment();
        }
        playbackFragment.setPlaylistMode(playlistMode);

        // A start in landscape takes the landscape layout and full screen at once; later rotations
        // are handled in onConfigurationChanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rootView.findViewById(R.id.frameContentInfo).setVisibility(View.GONE);
            rootView.findViewById(R.id.framePlayer).setLayoutParams(
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            navigationActivity.setFullscreen(true);
        }
    }

    public boolean isAutoRotateDisabled() {
        // A missing setting falls back to 0 and so counts as disabled.
        int value = Settings.System.getInt(navigationActivity.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);
        if (value == 1) {
            // Allow change rotation.
            return false;
        }
        // Disable rotation sensor.
        return true;
    }

    public void onClickBack(View view) {

    }

    public void stopPlayback() {
        if (playbackFragment != null) {
            playbackFragment.stopPlayback();
        }
    }

    public void releasePlayer() {
        if (playbackFragment != null) {
            // Only detaches the completion listener; the player itself is not released here.
            playbackFragment.setOnCompleteListener(null);
        }
    }

    /**
     * Each call makes a new PlayBackFragment, so calling again swaps the player. Example: vod null
     * and a schedule S give a player with S and no playerMode.
     */
    public void startPlayback(Vod vod, Schedule schedule) {
        playbackFragment = new PlayBackFragment();
        playbackFragment.setPlaybackType(1);
        if (vod != null) {
            this.vod = vod;
            playbackFragment.setVod(vod);
            playbackFragment.setPlayerMode(playerMode);
        } else {
            playbackFragment.setSchedule(schedule);
        }

        setupPlayerView();
        // Child transactions are committed asynchronously, so the player may not be added yet when
        // the activity is told.
        navigationActivity.onPlayerReady();
    }


    public void setProductSchedule(ChannelProduct product, Schedule schedule) {
        // Ignored until startPlayback has created the player.
        if (playbackFragment == null) {
            return;
        }
        playbackFragment.setProductSchedule(product, schedule);
    }

    @Override
    public void seekTo(long time) {
        // While a cast device is connected, orientation is left alone.
        if (CastManager.getInstance().isConnected()) {
            return;
        }

        if (!isAutoRotateEnabled(hostActivity)) {
            return;
        }
        // Bound to the calling thread's looper, which is the main thread from the lifecycle and
        // configuration callbacks.
        if (handler == null) handler = new Handler();
        // Hand orientation back to the sensor after the given delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each seekTo call posts its own runnable. Example: seekTo(4000) at time 0 sets
                // SENSOR about 4 s later, and two calls within that window set it twice.
                navigationActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                Logger.debug((Object) simpleName, "orientation SCREEN_ORIENTATION_SENSOR configChange");

            }
        }, time);

    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostActivity = (NavigationActivity) activity;
    }

    @Override
    public void setCompleteListener(OnCompleteListener completeListener) {
        // With a player: stops it, stops progress updates, releases it, clears its view and hides
        // the spinner. The wrapper below then refreshes the host's player state before the
        // caller's listener runs.
        if (playbackFragment != null) {
            playbackFragment.stopPlayback();
            playbackFragment.stopProgressUpdates();
            playbackFragment.releasePlayer();
            playbackFragment.clearPlayerView();
            hostActivity.showLoadingSpinner(false);

            playbackFragment.setOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete() {
                    hostActivity.refreshPlayerState();
                    if(completeListener != null) {
                        completeListener.onComplete();
                    }
                }
            });

        } else {
            // Without a player there is nothing to wait for, so the listener fires at once.
            if (completeListener != null) {
                completeListener.onComplete();
            }
        }
    }
}

/*
 * Hosts video-on-demand playback with an episode panel below the player. Callers supply the
 * selected title, series mode and episode list through setters before the activity is created.
 * onActivityCreated then runs initData, which picks the episode to play and builds a
 * PlayBackFragment through startPlayback; setupViews then fills the two child frames. A local
 * broadcast receiver (registered in onResume, unregistered in onPause) and a sticky EventBus
 * subscriber (onStart to onStop) handle cast, reservation, series and loading events.
 * onConfigurationChanged switches between a fullscreen player and the split layout, and
 * loadEpisodesPage appends repository pages to the shared episode list.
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.remote.ProgramRepository;
import app.support.ReservationManager;
import app.support.CastManager;
import app.datetime.Logger;
import app.home.ui.EmptyVodFragment;
import app.home.ui.PlaybackControlFragment;
import app.player.playback.VodControllerFragment;
import app.progress.event.ProgressEvent;
import app.core.common.AppConfig;
import app.base.common.tracking.analytics.AnalyticsTracker;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.playback.OnCompleteListener;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Location;
import com.belretra.viettelottcommons.resource.Path;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Series;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.VodInfo;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelphone.adapter.vod.VodSeriesPagerAdapter;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;
import com.belretra.viettelphone.ui.fragment.vod.EpisodeSeriesFragment;
import com.belretra.viettelphone.util.DetailUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

public class VodPlaybackFragment extends PlaybackControlFragment {

    /**
     * Read in onCreateView into landscapeMode; when true, setupViews locks the activity to
     * landscape.
     */
    public static final String LANDSCAPE_MODE_KEY = "LANDSCAPE_MODE";
    public static final String CLASS_NAME = VodPlaybackFragment.class.getName();
    public static final String NEED_LAST_WATCH_KEY = "IS_NEED_GET_LAST_WATCH";
    public final String simpleName = VodPlaybackFragment.class.getSimpleName();
    public LocalBroadcastManager broadcastManager = null;

    public NavigationActivity activity;
    public View rootView;
    /**
     * initData dereferences this without a null check, so setSelectedVod or setSeriesVodMode must
     * run before onActivityCreated.
     */
    public Vod selectedVod; // vod init
    public PlayBackFragment playbackFragment;
    public boolean landscapeMode;

    /**
     * One list reference is shared with the player, the detail pane and loadEpisodesPage, which
     * appends into it.
     */
    public ArrayList<Vod> episodes;
    public View appBarLayout;

    public SeriesDetailFragment episodePresenter;

    /**
     * The episode actually handed to the player. If it is still null after initData's selection,
     * no player is built and both frames stay empty.
     */
    public Vod playingVod;

    public void setPlayingVod(Vod vod) {
        this.playingVod = vod;
    }

    public void setSelectedVod(Vod vod) {
        this.selectedVod = vod;
    }

    @Override
    public boolean isPlaying() {
        return playbackFragment != null && playbackFragment.isPlaying();
    }

    @Override
    public boolean isPrepared() {
        return playbackFragment != null && playbackFragment.isPrepared();
    }

    @Override
    public PlayBackFragment getPlaybackFragment() {
        return playbackFragment;
    }

    @Override
    public NavigationActivity getNavigationActivity() {
        return activity;
    }

    @Override
    public View getPlaybackView() {
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Despite its name, seekTo does no seeking here. It schedules a switch to sensor
        // orientation after 4000 ms, unless casting or device auto-rotate is off.
        seekTo(4000L);
        initData();

        // With a cast session already active, the activity repositions its cast controls for this
        // screen.
        if (CastManager.getInstance().isCasting()) {
            navigationActivity.resetCastControlMargin();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (NavigationActivity) getActivity();
        // The manager is initialised before loading, because both calls go through the same
        // singleton bound to the host activity.
        ReservationManager.getInstance().init(getActivity());
        ReservationManager.getInstance().loadReservations();

        // onResume, onPause and onDestroy dereference this without a null check, so they rely on
        // attach having run first.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the info pane, stretches the player frame to both parents' sizes and
        // goes fullscreen. Portrait undoes this in reverse order and restores the fixed
        // AppConfig.playerHeight.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rootView.findViewById(R.id.frameContentInfo).setVisibility(View.GONE);
            rootView.findViewById(R.id.framePlayer).setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            activity.setFullscreen(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            activity.setFullscreen(false);
            rootView.findViewById(R.id.frameContentInfo).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.framePlayer).setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, AppConfig.playerHeight));
        }

        // With autoRotate on, each rotation re-arms the delayed hand-back to sensor orientation;
        // for example, 4000 ms after turning to landscape the sensor decides again.
        if (AppConfig.autoRotate) {
            Logger.debug(this.simpleName, "orientation SCREEN_ORIENTATION_ changeRotationToSensor");
            seekTo(4000L);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_playback_fragment, container, false);
        // Without arguments, landscapeMode keeps its default of false.
        if (getArguments() != null) {
            landscapeMode = getArguments().getBoolean(LANDSCAPE_MODE_KEY);
        }

        // Gives the player frame the same fixed height that the portrait branch of
        // onConfigurationChanged restores.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, AppConfig.playerHeight);
        View v = rootView.findViewById(R.id.framePlayer);
        v.setLayoutParams(params);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Analytics are disabled and the DetailUtil cache filled by initData is cleared.
        AnalyticsTracker.getInstance().setEnabled(false);
        DetailUtil.clear();
        // Pending orientation runnables from seekTo are dropped, so none reaches the activity
        // after the fragment is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        broadcastManager.unregisterReceiver(actionReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Any cast player UI owned by the activity is closed when this fragment leaves it.
        navigationActivity.closeCastPlayer();
    }

    /**
     * Because the subscription is sticky, the last ProgressEvent posted before register in onStart
     * is still delivered, on the main thread. Actions other than the two strings are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ProgressEvent progressEvent) {
        Logger.debug("", "ProgressEvent RECEIVE");
        if (progressEvent.action.equals("SHOW_PROGRESS")) {
            Logger.debug("", "ProgressEvent SHOW_PROGRESS");
            showLoading();
        } else if (progressEvent.action.equals("HIDE_PROGRESS")) {
            Logger.debug("", "ProgressEvent HIDE_PROGRESS");
            hideLoading();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        broadcastManager.unregisterReceiver(actionReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The receiver only listens between onResume and onPause, so broadcasts sent while paused
        // are not seen.
        IntentFilter filter = new IntentFilter();
        filter.addAction("MainActivityKey.REFRESH_DATA");
        filter.addAction(ReservationManager.ACTION_RESERVATION);
        filter.addAction("CAST_CONNECT");
        filter.addAction(CastManager.CAST_VOD_LOADED_ACTION);
        filter.addAction("ACTION_SERIES_UPDATE");
        broadcastManager.registerReceiver(actionReceiver, filter);

    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    // player
    public void attachPlayerFragment() {

        // This is a no-op until startPlayback has created the player.
        if (playbackFragment == null) {
            return;
        }
        // commitAllowingStateLoss lets the swap run even after the state has been saved, at the
        // cost of the change being lost if the state is restored.
        getChildFragmentManager().beginTransaction().replace(R.id.framePlayer, playbackFragment)
                .commitAllowingStateLoss();
    }

    public void attachContentInfoFragment() {

        // EmptyVodFragment fills the info frame as a placeholder until a presenter exists.
        getChildFragmentManager().beginTransaction().
                replace(R.id.frameContentInfo, episodePresenter == null ? new EmptyVodFragment() : episodePresenter).
                commitAllowingStateLoss();
    }

    public void initData() {
        // The flag captured at entry is written back before caching, so the cached copy carries
        // the value it had when initData began.
        boolean isFromResumingFragment = selectedVod.isFromResumingFragment();
        // While casting, modes 1 and 2 keep playingVod as the caller set it, and mode 0 looks for
        // the cast episode. Without casting, the first episode is used when none was chosen; for
        // example, episodes [A, B] with playingVod null plays A.
        if (CastManager.getInstance().isCasting() && seriesMode == 1) {
            Logger.debug("TAG", "initData CAST_SERIES_USE_THIS_VOD");
        } else if (CastManager.getInstance().isCasting() && seriesMode == 0) {
            Logger.debug("TAG", "initData CAST_SERIES_NORMAL_VOD");
            selectCastEpisode();
        } else if (CastManager.getInstance().isCasting() && seriesMode == 2) {
            Logger.debug("TAG", "initData CAST_SERIES_LAST_SEEN_VOD");
        } else {
            Logger.debug("TAG", "initData nomal");
            if (episodes != null && !episodes.isEmpty() && playingVod == null) {
                playingVod = episodes.get(0);
            }
        }
        // No episode to play: no player is created and setupViews never runs.
        if (playingVod == null) {
            return;
        }

        selectedVod.setFromResumingFragment(isFromResumingFragment);
        DetailUtil.cacheVod(selectedVod.getId(), selectedVod);

        startPlayback(playingVod);

        // Encrypted titles are not sent to the cast device. A cast is only started when the device
        // has no title, has a different id (ignoring case) or reports position -1; it then starts
        // at 0 and "CAST_VOD" is broadcast.
        if (CastManager.getInstance().isCasting()) {
            if (!hasEncryptedLocation(playingVod)) {
                Vod castVod = CastManager.getInstance().getCastVod();
                if (castVod == null || !playingVod.getId().equalsIgnoreCase(castVod.getId()) || CastManager.getInstance().getCastPosition() == -1) {
                    CastManager.getInstance().castVod(playingVod, 0L);
                    broadcastManager.sendBroadcast(new Intent("CAST_VOD"));
                }
            }
        }
    }

    /**
     * Selects the initData branch while casting; only 0, 1 and 2 are handled, and it is set
     * through setSeriesVodMode.
     */
    public int seriesMode = 2;

    public void setupViews() {
        // Returning false leaves every touch unconsumed, so child views still receive it.
        rootView.findViewById(R.id.main_content).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;

            }
        });

        appBarLayout = rootView.findViewById(R.id.appbar_layout);

        attachPlayerFragment();

        // Each call builds a fresh detail pane wired to the current title, player, playing episode
        // and shared episode list.
        episodePresenter = new SeriesDetailFragment();
        episodePresenter.setVod(selectedVod);
        episodePresenter.setPlayBackFragment(playbackFragment);
        episodePresenter.setSelectedVod(playingVod);
        episodePresenter.setVodList(episodes);
        episodePresenter.setEpisodeClickListener(new EpisodeSeriesFragment.OnItemEpisodeClickListener() {
            @Override
            public void onEpisodeClick(Vod vod) {
                // Clicks are ignored while the player is missing or still loading. Otherwise the
                // player is reset before the new episode is loaded, and the pane highlights it.
                if (playbackFragment != null && !playbackFragment.isLoading()) {
                    playbackFragment.resetPlayer();
                    playbackFragment.changeVod(vod);
                    episodePresenter.updateAboutSelected(vod);
                }
            }
        });
        episodePresenter.setChannelClickListener(new VodSeriesPagerAdapter.OnItemChannelClickListener() {
            @Override
            public void onItemClick(Vod vod) {

            }
        });

        attachContentInfoFragment();

        // The landscape lock holds until a later seekTo timeout hands orientation back to the
        // sensor.
        if (landscapeMode) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }


    @Override
    public void onPlaybackStopped() {
        if (playbackFragment != null) {
            playbackFragment.stopPlayback();
        }
    }

    /**
     * Detaches any completion callback that setCompleteListener installed on the player.
     */
    public void clearCompleteListener() {
        if (playbackFragment != null) {
            playbackFragment.setOnCompleteListener(null);
        }
    }

    public void playChannelProduct(ChannelProduct channelProduct, Schedule nowSchedule) {
        if (playbackFragment == null) {
            return;
        }
        playbackFragment.playChannel(channelProduct, nowSchedule);
    }

    @Override
    public void seekTo(long timeout) {
        // Casting keeps its current orientation. The Handler is created lazily on the calling
        // thread's looper and is shared with onDestroy, which clears it.
        if (CastManager.getInstance().isCasting()) {
            return;
        }

        boolean isAutoRotation = isAutoRotateEnabled(navigationActivity);
        if (!isAutoRotation) {
            return;
        }

        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This goes through the activity field set in onAttach(Context), while the check
                // above used navigationActivity.
                getNavActivity(VodPlaybackFragment.this).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }, timeout);
    }

    private void selectCastEpisode() {
        // Only VOD casts are matched. The first episode whose id equals the cast title's id
        // (ignoring case) becomes playingVod; with no match, playingVod is left unchanged.
        if (CastManager.getInstance().getCastType() != CastManager.CAST_TYPE_VOD) {
            return;
        }

        Vod castChannel = CastManager.getInstance().getCastVod();
        if (castChannel == null)
            return;
        String id = castChannel.getId();
        for (int i = 0; i < episodes.size(); i++) {
            if (episodes.get(i).getId().equalsIgnoreCase(id)) {
                playingVod = episodes.get(i);
                return;
            }
        }
    }

    /**
     * Runs on CAST_VOD_LOADED_ACTION: the local player switches to whatever the cast device
     * loaded, and the pane follows.
     */
    private void applyCastVod() {
        if (playbackFragment == null || !CastManager.getInstance().isCasting()) {
            return;
        }

        Vod vod = CastManager.getInstance().getCastVod();
        if (vod != null) {
            playbackFragment.changeVod(vod);
            episodePresenter.updateAboutSelected(vod);
        }
    }

    /**
     * Walks player, controller, info and vod, stopping quietly at the first null. It then makes
     * the pane select the title the controller reports.
     */
    private void updateEpisodeFromPlayer() {
        if (playbackFragment == null) {
            return;
        }
        VodControllerFragment controllerFragment = playbackFragment.getVodController();
        if (controllerFragment == null) {
            return;
        }

        VodInfo info = controllerFragment.getVodInfo();
        if (info == null) {
            return;
        }
        Vod vod = info.getVod();
        episodePresenter.setSelectedVodAndRefresh(vod);
    }

    public BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The flag defaults to false when the extra is absent, so a plain refresh broadcast
            // does nothing.
            boolean accessTokenFailed = intent.getBooleanExtra("ACCESS_TOKEN_FAIL", false);
            Logger.debug(simpleName, "Channel Activity BroadcastReceiver action " + action);

            if ("MainActivityKey.REFRESH_DATA".equals(action)) {
                if (accessTokenFailed) {
                    // NEW_TASK together with CLEAR_TASK restarts NavigationActivity on an emptied
                    // back stack.
                    Intent restartIntent = new Intent(getActivity(), NavigationActivity.class);
                    restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(restartIntent);
                }
            } else if (ReservationManager.ACTION_RESERVATION.equals(action)) {
                Logger.debug(simpleName, "Channel Activity BroadcastReceiver");
                // The reservation travels as a Parcelable extra keyed by the Reservation class
                // name.
                Reservation reservation = intent.getParcelableExtra(Reservation.class.getName());
                onReservationSelected(reservation);
            } else if ("CAST_CONNECT".equals(action)) {
                // On cast connect, a landscape screen is first backed out of. A live cast leaves
                // local playback alone; any other cast stops the local player.
                if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    getActivity().onBackPressed();
                }
                if (CastManager.getInstance().isCastingLive()) {
                    return;
                }

                if (playbackFragment != null) {
                    playbackFragment.stopPlayback();
                }

            } else if (CastManager.CAST_VOD_LOADED_ACTION.equals(action)) {
                applyCastVod();
            } else if ("ACTION_SERIES_UPDATE".equals(action)) {
                updateEpisodeFromPlayer();
            }
        }
    };

    public boolean isAutoRotateOff() {
        // ACCELEROMETER_ROTATION defaults to 0 when unset, so a missing setting counts as off.
        return android.provider.Settings.System.getInt(navigationActivity.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) != 1; // off
    }

    public void onClickBack(View view) {
    }

    public NavigationActivity navigationActivity;
    public boolean pendingReserved;

    /**
     * Created lazily in seekTo; onDestroy removes all of its pending callbacks.
     */
    public Handler handler;

    @Override
    public void playVod(Vod vod) {
        // Only the pane's selection is updated here; the pane is expected to take the playback
        // change from there.
        episodePresenter.setSelectedVodAndRefresh(vod);
    }

    public void startPlayback(Vod vod) {
        // Every call replaces the player with a new one of type 1 that shares the same episode
        // list. setupViews then swaps both frames.
        playbackFragment = new PlayBackFragment();
        playbackFragment.setPlaybackType(1);
        playbackFragment.setVod(vod);
        playbackFragment.setEpisodes(episodes);

        setupViews();
    }

    /**
     * Both values are read by initData, so this must run before onActivityCreated to take effect.
     */
    public void setSeriesVodMode(Vod vod, int seriesMode) {
        this.selectedVod = vod;
        this.seriesMode = seriesMode;
    }

    public void setEpisodes(ArrayList<Vod> episodes) {
        this.episodes = episodes;
    }

    /**
     * setCompleteListener on Vod complete is finished
     */
    @Override
    public void setCompleteListener(final OnCompleteListener completeListener) {
        // With a player, it is torn down now. On completion the host's refreshPlayerState runs
        // first, then the given listener. Without a player, the listener runs at once and
        // refreshPlayerState is not called.
        if(playbackFragment != null) {

            // The current player is torn down and the spinner hidden before the wrapping listener
            // is installed on the same fragment.
            playbackFragment.stopPlayback();
            playbackFragment.releasePlayer();
            playbackFragment.hideController();
            playbackFragment.clearPlayerView();
            navigationActivity.showLoadingSpinner(false);

            // The wrapper lets the host refresh its player state before the caller's listener
            // runs, and it tolerates a null listener.
            playbackFragment.setOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete() {
                    getHostActivity(VodPlaybackFragment.this).refreshPlayerState();
                    if (completeListener != null) {
                        completeListener.onComplete();
                    }
                }
            });
        }else{
            if (completeListener != null) {
                completeListener.onComplete();
            }
        }


    }

    public boolean isLive() {
        return playbackFragment != null && playbackFragment.isLive();
    }

    /**
     * Returns true as soon as any location of any product is flagged encrypted. Products whose
     * location list is null are skipped.
     */
    private boolean hasEncryptedLocation(Vod vod) {
        for (Product product : vod.getProduct()) {
            ArrayList<Location> locations = product.getLocations();
            if (locations != null) {
                for (Location location : locations) {
                    if (location.isEncryption()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This reference is used by seekTo, isAutoRotateOff, onDetach and setCompleteListener. The
        // search state and setting bar are reset for the playback screen.
        this.navigationActivity = (NavigationActivity) activity;
        this.navigationActivity.resetSearchState();
        this.navigationActivity.hideSettingBar();
    }

    public void bindSeries(Series series) {
    }

    /**
     * These fields are static, so they are shared by all instances and outlive each fragment.
     */
    public static String lastPlayedId;
    public static Path cachedPath;

    /**
     * With no episodes the current title is returned, and with an empty episode key the first
     * episode. Otherwise it returns the first episode whose series episode matches ignoring case,
     * falling back to the current title. For example, key "3" among episodes 1 to 5 returns
     * episode 3.
     */
    public Vod findEpisode(Vod currentPlayingVod, String episode) {
        if (episodes == null || episodes.isEmpty()) {
            return currentPlayingVod;
        }

        if (episode == null || episode.length() == 0) {
            return episodes.get(0);
        }

        for (Vod vod : episodes) {
            if (vod.getProgram() != null && vod.getProgram().getSeries() != null) {
                if (vod.getProgram().getSeries().getEpisode().equalsIgnoreCase(episode)) {
                    // This changes the shared list element itself, giving it the current title's
                    // menu as its menu path.
                    vod.setMenuPath(currentPlayingVod.getMenu());
                    return vod;
                }
            }
        }
        return currentPlayingVod;
    }

    /**
     * Reads the field set in onAttach(Context), not the one set in onAttach(Activity).
     */
    public static NavigationActivity getNavActivity(VodPlaybackFragment vodPlaybackFragment) {
        return vodPlaybackFragment.activity;
    }

    public static NavigationActivity getHostActivity(VodPlaybackFragment vodPlaybackFragment) {
        return vodPlaybackFragment.navigationActivity;
    }

    /**
     * The raw list replaces the fragment's reference rather than being copied into it.
     */
    public static ArrayList assignEpisodes(VodPlaybackFragment fragment, ArrayList episodes) {
        fragment.episodes = episodes;
        return fragment.episodes;
    }

    /**
     * Pages are fetched one after another. Each follow-up request passes the list size as its page
     * argument, and the caller's callback gets null once done. Example: total 25 with pages of 10
     * requests 10, then 20, then stops at 25. An empty page ends the loop early, and entries
     * already in the list count toward the total.
     */
    public void loadEpisodesPage(final Vod vod, int page, final WindmillCallback callback) {
        ProgramRepository repository = ProgramRepository.getInstance();

        repository.loadEpisodes(vod, page, new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                ProgramList programList = (ProgramList)data;
                ArrayList<Vod> vodList = programList.getData();
                if(vodList == null || vodList.isEmpty()) {
                    callback.onSuccess(null);
                } else {
                    if(episodes == null) {
                        episodes = new ArrayList<>();
                    }
                    episodes.addAll(vodList);

                    if (episodes.size() < programList.getTotal()) {
                        loadEpisodesPage(vod, episodes.size(), callback);
                    } else {
                        callback.onSuccess(null);
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Failures and API errors are passed through unchanged and stop further paging.
                callback.onFailure(call, t);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });
    }
}

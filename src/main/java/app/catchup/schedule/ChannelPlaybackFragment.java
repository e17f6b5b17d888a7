/*
 * Runs a screen that pairs a player pane with a channel-info pane and moves between live channel
 * playback and schedule (catch-up) playback. Once the activity is created, the channel list is
 * loaded through ChannelManager. startPlayback then builds a PlayBackFragment, and
 * setupChildListeners attaches it next to a new ChannelInfoFragment whose channel and schedule
 * clicks lead to changeChannel and playSchedule. The fields playbackFragment, currentProduct,
 * currentSchedule and channelInfoFragment are shared with PendingChangeListener and
 * FallbackChangeListener, which build the next player once the old one completes. A local
 * broadcast receiver is registered in onResume and unregistered in onPause and onDestroy; it
 * reloads channel data or reacts to cast connection events.
 */
package app.catchup.schedule;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.common.AppConfig;
import app.core.common.application.MainApplication;
import app.datetime.Logger;
import app.support.CastManager;
import app.support.ReservationManager;
import app.support.SessionManager;
import app.home.ui.EmptyVodFragment;
import app.home.ui.PlaybackControlFragment;

import com.belretra.viettelottcommons.GlobalInfo;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.playback.OnCompleteListener;
import com.belretra.viettelottcommons.playback.OnPrepareListener;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.CatchupVodInfo;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.OnMeContent;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.VodInfo;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;
import com.belretra.viettelphone.ui.fragment.channel.ChannelListFragment;
import com.belretra.viettelphone.ui.fragment.channel.ScheduleTabNewUIFragment;

import retrofit2.Call;

/**
 * A player's mode is never changed in place: when a different mode is needed, playbackFragment is
 * replaced with a new instance, and that instance is shown only after attachPlayer puts it into
 * framePlayer.
 */
public class ChannelPlaybackFragment extends PlaybackControlFragment {

    public final String logTag = ChannelPlaybackFragment.class.getSimpleName();

    /**
     * startPlayback reads resumePlayback and startWithSchedule, and onCreateView reads
     * noBottomPadding, each once. Their setters therefore only take effect if called before those
     * methods run.
     */
    public boolean resumePlayback;
    public boolean startWithSchedule;
    public boolean changing;
    public boolean noBottomPadding;

    public View contentView;
    public View rootView;
    /**
     * Set in onAttach by casting the host, so a host that is not a NavigationActivity makes attach
     * throw ClassCastException.
     */
    public NavigationActivity activity;

    /**
     * Current player. It is null when the user was logged out at startPlayback, and then
     * attachPlayer shows an EmptyVodFragment in its place.
     */
    public PlayBackFragment playbackFragment;
    /**
     * Played when startWithSchedule is true; startPlayback reads its channel id in that case, so
     * it must be set beforehand.
     */
    public Schedule pendingSchedule;
    public ChannelInfoFragment channelInfoFragment;
    /**
     * Channel last confirmed as playing. Prepare listeners assign it only on success, and on
     * failure they make it ChannelManager's current channel again, so it serves as the rollback
     * value.
     */
    public ChannelProduct currentProduct;
    /**
     * Paired with currentProduct; reloadChannels hands this pair back to changeChannel after a
     * reload.
     */
    public Schedule currentSchedule;
    public boolean standalone;
    /**
     * Handed to the player only in the startWithSchedule branch of startPlayback.
     */
    public int startPosition;
    /**
     * Set through setTimeShift for a player started at a schedule and handed to that player.
     * Set through setNdc by playChannelById; this screen does not read it.
     */
    public boolean timeShift;
    public boolean ndc;
    public static final String CHANNEL_ACTIVITY_KEY = "ChannelActivity.CHANNEL_ACTIVITY";
    public static final String CHANNEL_ACTIVITY_AUTHOR_KEY = "ChannelActivity.IS_CHANNEL_ACTIVITY_AUTHOR";

    public static final String CLASS_NAME = ChannelPlaybackFragment.class.getName();
    /**
     * Obtained in onAttach and used by the lifecycle callbacks; castCatchup fetches it again from
     * getActivity() before sending.
     */
    public LocalBroadcastManager localBroadcastManager = null;
    /**
     * Created lazily by seekTo. onDestroy removes every pending callback on it, so no delayed
     * orientation change fires after the screen is gone.
     */
    public Handler handler;

    /**
     * Modes passed to PlayBackFragment.setPlayMode: throughout this class STATE_ONE goes with
     * setSchedule and STATE_TWO goes with setChannel, and getChannelMode is compared against them
     * to choose a path.
     */
    public static final int STATE_ZERO = 0;
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;

    /**
     * elapsedRealtime of the last accepted schedule click, used for the one-second debounce in
     * onScheduleClick.
     */
    public long lastClickTime = 0;

    public View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getActivity().onBackPressed();
        }
    };

    @Override
    public boolean isPlaying() {
        // False when there is no player, so callers need no null check.
        return playbackFragment != null && playbackFragment.isPlaying();
    }

    @Override
    public PlayBackFragment getPlaybackFragment() {
        return playbackFragment;
    }

    @Override
    public NavigationActivity getNavigationActivity(){
        return activity;
    }

    @Override
    public View getPlaybackView() {
        return rootView;
    }

    @Override
    public void playVod(Vod vod) {
    }
    public void onClickBack(View view) {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here rather than earlier because startPlayback ends in
        // setupChildListeners, which looks up views inside rootView.
        loadChannelsThenPlay();
        if (CastManager.getInstance().isConnected()){
            activity.resetCastControlMargin();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (NavigationActivity) activity;
        Log.e("Mavro", "Lock Channel onAttach");
        // The reservation manager is initialised and asked to load before onResume registers the
        // receiver that handles reservation broadcasts.
        ReservationManager.getInstance().init(activity);
        ReservationManager.getInstance().ensureLoaded();
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        this.activity.resetSearchState();
        this.activity.hideSettingBar();
        ((MainApp) this.activity.getApplication()).setCurrentActivity(this.activity);
        // With auto-rotate configured, seekTo is asked to switch the activity to sensor
        // orientation after 1000 ms.
        if(AppConfig.autoRotate) {
            seekTo(1000L);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape gives the whole area to the player by hiding the info pane and letting
        // framePlayer match its parent; portrait restores the info pane and the fixed
        // AppConfig.playerHeight.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rootView.findViewById(R.id.frameContentInfo).setVisibility(View.GONE);
            rootView.findViewById(R.id.framePlayer).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            hideFullscreenLayout();
            activity.resetSearchState();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            rootView.findViewById(R.id.frameContentInfo).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.framePlayer).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    AppConfig.playerHeight));
            showPortraitLayout();
            activity.resetSearchState();
        }

        // After a rotation, sensor orientation is requested again after 4000 ms, but not while a
        // popup is showing; the posted runnable checks for a popup once more when it fires.
        if(AppConfig.autoRotate && activity.getPopupFragment() == null) {
            Logger.log((Object) logTag, "orientation SCREEN_ORIENTATION_ channel changeRotationToSensor");
            seekTo(4000L);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns live game mode on when the current channel's service has an active live game;
        // onDestroy turns it off again. This reads ChannelManager's current channel, so one must
        // already be set.
        if(GlobalInfo.isLiveGameActive( ChannelManager.getInstance().getCurrentChannel().getService_id()) ){
            AppConfig.liveGameMode = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_playback_fragment, container, false);
        showPortraitLayout();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                AppConfig.playerHeight);

        rootView.findViewById(R.id.framePlayer).setLayoutParams(layoutParams);
        // Bottom padding is 59 scaled by AppConfig.density; for example, density 3 gives 177 px.
        // It is skipped when setNoBottomPadding(true) was called.
        if (!noBottomPadding)
            rootView.findViewById(R.id.frameContentInfo).setPadding(0, 0, 0, (int) (59 * AppConfig.density));


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.setNavigating(false);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Portrait is forced back so the host does not stay in sensor or landscape orientation
        // after the player screen closes.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        localBroadcastManager.unregisterReceiver(channelReceiver);
        AppConfig.liveGameMode = false;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity.closeCastPlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        localBroadcastManager.unregisterReceiver(channelReceiver);
    }
    /**
     * Called on CAST_CONNECT. It leaves landscape through the back action, pauses local playback
     * and removes any ad fragment, so nothing keeps playing locally once casting begins.
     */
    private void exitFullscreen() {
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getActivity().onBackPressed();
        }
        if (playbackFragment != null) {
            playbackFragment.pausePlayback();
        }
        if (playbackFragment != null && playbackFragment.getAdPlayerFragment() != null) {
            playbackFragment.removeAdFragment();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Registration happens on every resume and removal on every pause, so broadcasts are
        // handled only while the screen is in the foreground.
        IntentFilter filter = new IntentFilter();
        filter.addAction("MainActivityKey.REFRESH_DATA");
        filter.addAction(ReservationManager.ACTION_RESERVATION);
        filter.addAction("CAST_CONNECT");
        filter.addAction("CAST_DISCONNECT");
        filter.addAction("UPDATE_CHANNEL_WATCH_NOW");
        filter.addAction("CHANGE_LIKE");
        filter.addAction("CAST_CHANGE_METADATA");
        filter.addAction("NavigationActivity.REFRESH_ACCOUNT");
        filter.addAction("CHROME_RELOAD_CHANNEL");

        localBroadcastManager.registerReceiver(channelReceiver, filter);
    }

    public void attachChannelInfo() {
        // Does nothing until setupChildListeners has created channelInfoFragment.
        if (channelInfoFragment == null) {
            return;
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // commitAllowingStateLoss lets this run from network callbacks even after state may have
        // been saved; the cost is that the replacement is not restored with saved state.
        ft.replace(R.id.frameContentInfo, channelInfoFragment).commitAllowingStateLoss();
    }

    /**
     * Every path that creates a new playbackFragment calls this method, because a new instance is
     * not shown until it replaces the content of framePlayer.
     */
    public void attachPlayer() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment f = playbackFragment;
        if (f == null) f = new EmptyVodFragment();
        ft.replace(R.id.framePlayer, f).commitAllowingStateLoss();
    }

    public void setStartWithSchedule(boolean startWithSchedule) {
        this.startWithSchedule = startWithSchedule;
    }

    public void setResumePlayback(boolean resumePlayback) {
        this.resumePlayback = resumePlayback;
    }

    public void setNoBottomPadding(boolean noBottomPadding) {
        this.noBottomPadding = noBottomPadding;
    }

    public void setPendingSchedule(Schedule schedule){
        this.pendingSchedule = schedule;
    }

    /**
     * When logged in there are three cases. With startWithSchedule, the pending schedule plays in
     * STATE_ONE and its channel becomes current. While a channel is being cast, the player follows
     * the cast schedule's channel. Otherwise currentProduct plays in STATE_TWO.
     */
    public void startPlayback() {
        if (SessionManager.getInstance().isLoggedIn()) {
            this.playbackFragment = new PlayBackFragment();
            if (startWithSchedule) {
                playbackFragment.setSchedule(pendingSchedule);
                playbackFragment.setStartPosition(startPosition);
                playbackFragment.setResumePlayback(resumePlayback);
                playbackFragment.setTimeShift(timeShift);
                playbackFragment.setPlayMode(STATE_ONE);
                currentProduct = ChannelManager.getInstance().getChannelProduct(pendingSchedule.getChannel().getId());
                ChannelManager.getInstance().setCurrentChannel(currentProduct);
            } else if (CastManager.getInstance().isConnected() && CastManager.getInstance().getPlayType() == CastManager.PLAY_TYPE_CHANNEL) {
                // Without a cast schedule, currentProduct keeps its previous value, which may be
                // null.
                if (CastManager.getInstance().getCastingSchedule() != null) {
                    currentProduct = ChannelManager.getInstance().getChannelProduct(CastManager.getInstance().getCastingSchedule().getChannel().getId());
                }
                playbackFragment.setPlayMode(STATE_TWO);
                playbackFragment.setChannel(currentProduct);
            } else {
                playbackFragment.setPlayMode(STATE_TWO);
                if (currentProduct == null) {
                    // Falls back to the first channel of the list when no channel was chosen;
                    // get(0) needs the list to be non-empty.
                    currentProduct = ChannelManager.getInstance().getChannelList().get(0);
                }
                ChannelManager.getInstance().setCurrentChannel(currentProduct);
                playbackFragment.setChannel(currentProduct);
            }
        } else {
            playbackFragment = null;
        }
        // Runs whether or not a player was made, so the info pane always appears, and an
        // EmptyVodFragment appears when logged out.
        setupChildListeners();
        activity.setNavigating(false);
    }

    /**
     * With channels already loaded, playback starts at once and requestChannelLikeStatus triggers
     * a further load to refresh the info pane. Otherwise playback waits for the load; an API error
     * or network failure shows a dialog, closes the player and clears the navigating flag instead.
     */
    public void loadChannelsThenPlay() {
        if (ChannelManager.getInstance().isLoaded()) {
            startPlayback();
            requestChannelLikeStatus();
        } else {
            ChannelManager.getInstance().loadChannels(new WindmillCallback() {
                @Override
                public void onError(ApiError apiError) {
                    MainApplication.showApiAlertDialog(getNavigationActivity(), getNavigationActivity().getSupportFragmentManager(), apiError, null);
                    getNavigationActivity().closePlayer(null);
                    getNavigationActivity().setNavigating(false);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    MainApplication.showNetworkErrorDialog(getNavigationActivity(), getNavigationActivity().getSupportFragmentManager(),
                            null);
                    getNavigationActivity().closePlayer(null);
                    getNavigationActivity().setNavigating(false);
                }

                @Override
                public void onSuccess(Object returnObject) {
                    startPlayback();
                }
            });
        }
    }


    /**
     * Dispatches on the action name. REFRESH_DATA and REFRESH_ACCOUNT reload the whole channel
     * list and replay the current pair; watch-now and like changes only reload the info pane's
     * list; CHROME_RELOAD_CHANNEL reloads its data. Actions without a branch are ignored.
     */
    public BroadcastReceiver channelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean isChannelActivity = intent.getBooleanExtra(CHANNEL_ACTIVITY_KEY, false);
            boolean isAccessTokenFailed = intent.getBooleanExtra("ACCESS_TOKEN_FAIL", false);
            Logger.log((Object) logTag, "Channel Activity BroadcastReceiver action " + action);

            if ("MainActivityKey.REFRESH_DATA".equals(action)) {
                reloadChannels();
            } else if (ReservationManager.ACTION_RESERVATION.equals(action)) {
                Logger.log((Object) logTag, "Channel Activity BroadcastReceiver");
                // The reservation arrives as a parcelable extra keyed by Reservation's class name.
                Reservation item = intent.getParcelableExtra(Reservation.class.getName());
                onReservationSelected(item);
            } else if("UPDATE_CHANNEL_WATCH_NOW".equals(action)) {
                channelInfoFragment.reloadChannelList();
            } else if ("CAST_CONNECT".equals(action)) {
                exitFullscreen();
            } else if ("CAST_DISCONNECT".equals(action)) {
                releaseCast();
            } else if ("CHANGE_LIKE".equals(action)){
                channelInfoFragment.reloadChannelList();
            } else if ("NavigationActivity.REFRESH_ACCOUNT".equals(action)){
                reloadChannels();
            } else if ("CHROME_RELOAD_CHANNEL".equals(action)) {
                channelInfoFragment.reloadData();
            }
        }
    };

    private void releaseCast() {

    }

    /**
     * Chooses the channel that startPlayback plays when neither a pending schedule nor a cast
     * channel applies.
     */
    public void setCurrentProduct(ChannelProduct currentProduct) {
        this.currentProduct = currentProduct;
    }

    public void setStandalone(boolean standalone) {
        this.standalone = standalone;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setTimeShift(boolean timeShift) {
        this.timeShift = timeShift;
    }

    public void setNdc(boolean ndc) {
        this.ndc = ndc;
    }

    /**
     * Attaches the player, then builds a fresh ChannelInfoFragment on every call, puts it into
     * frameContentInfo and wires its channel and schedule callbacks to this screen.
     */
    public void setupChildListeners() {
        // Returning false consumes no touches, so events keep their normal dispatch to child
        // views.
        rootView.findViewById(R.id.main_content).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        attachPlayer();

        channelInfoFragment = new ChannelInfoFragment();
        attachChannelInfo();
        // A channel pick goes through the host's checkProgram first; only onChecked continues, and
        // a failed check does nothing.
        channelInfoFragment.setChannelSelectedListener(new ChannelListFragment.OnChannelSelected() {
            @Override
            public void onChannelSelected(ChannelProduct channelProduct, final Schedule schedule) {
                getNavigationActivity().checkProgram(channelProduct, new GlobalActivity.CheckProgram() {
                    @Override
                    public void onChecked(OnMeContent content) {
                        PlayBackFragment pf = playbackFragment;
                        // With no player yet, one is built for the channel at once and the info
                        // pane is updated straight away instead of waiting for preparation as
                        // changeChannel does.
                        if (pf == null) {
                            currentProduct = channelProduct;
                            ChannelManager.getInstance().setCurrentChannel(channelProduct);
                            playbackFragment = new PlayBackFragment();
                            playbackFragment.setPlayMode(STATE_TWO);
                            playbackFragment.setChannel(channelProduct);
                            playbackFragment.setOnShowHideControllerListener(showHideListener);

                            attachPlayer();

                            ChannelInfoFragment f = channelInfoFragment;
                            if (f != null) {
                                f.reloadChannelList();
                                f.showSchedule(schedule, true);
                            }
                            return;
                        }
                        // A pick made while the player is still loading is dropped.
                        if (pf.isLoading) {
                            return;
                        }
                        changeChannel(channelProduct, schedule);
                    }

                    @Override
                    public void onFailed(GlobalActivity.CheckFailure type) {

                    }
                });
            }
        });
        channelInfoFragment.setScheduleItemListener(new ScheduleTabNewUIFragment.OnClickScheduleItem() {
            @Override
            public void onScheduleClick(final Schedule schedule, final boolean isDateAvalable) {
                // Clicks less than 1000 ms after the last accepted one are ignored. For example,
                // with the last click at 5000, a click at 5800 is dropped and one at 6000 is
                // accepted.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Schedules lacking a channel id are ignored, because the channel product is
                // looked up by that id.
                if (schedule != null && schedule.getChannel() != null && schedule.getChannel().getId() != null) {
                    final ChannelProduct channelProduct = ChannelManager.getInstance().getChannelProduct(schedule.getChannel().getId());
                    getNavigationActivity().checkProgram(channelProduct, new GlobalActivity.CheckProgram() {
                        @Override
                        public void onChecked(OnMeContent content) {
                            // Live game mode is cleared before a schedule is played.
                            AppConfig.liveGameMode = false;
                            channelInfoFragment.setChannelListIndex(1);
                            playSchedule(schedule, isDateAvalable);
                        }

                        @Override
                        public void onFailed(GlobalActivity.CheckFailure type) {

                        }
                    });

                }

            }
        });

        if (playbackFragment != null) {
            // startPlayback does not give its player the controller listener, so it is set here.
            playbackFragment.setOnShowHideControllerListener(showHideListener);
        }
    }

    public void pause() {
        if (playbackFragment != null) {
            playbackFragment.pausePlayback();
        }
    }

    public void clearPlaybackListener() {
        if (playbackFragment != null) {
            playbackFragment.finish(null);
        }
    }

    public void reloadChannels() {
        // On success the info pane reloads and changeChannel gets the current pair. Because the
        // channel equals currentProduct, that call returns early unless currentSchedule is
        // non-null. Any failure leaves the screen through the back action.
        ChannelManager.getInstance().loadChannels(new WindmillCallback() {
            @Override
            public void onSuccess(Object returnObject) {
                channelInfoFragment.reloadData();
                changeChannel(currentProduct, currentSchedule);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                getNavigationActivity().onBackPressed();
            }

            @Override
            public void onError(ApiError apiError) {
                getNavigationActivity().onBackPressed();
            }
        });
    }

    public void refreshChannelList() {
        channelInfoFragment.reloadData();
    }

    public void refreshChannelInfo() {
        if (channelInfoFragment != null) {
            channelInfoFragment.reloadChannelList();
        }
    }

    public void requestChannelLikeStatus() {
        // Only success has an effect, reloading the info pane's data; errors and failures are
        // ignored.
        ChannelManager.getInstance().loadChannels(new WindmillCallback() {
            @Override
            public void onSuccess(Object returnObject) {
                channelInfoFragment.reloadData();
            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }

            @Override
            public void onError(ApiError apiError) {

            }
        });
    }

    @Override
    public boolean isPrepared() {
        return playbackFragment != null && playbackFragment.isPrepared();
    }

    private void hideFullscreenLayout() {
    }

    private void showPortraitLayout() {
    }

    public void castCatchup(Schedule schedule) {
        // With a cast session, the catch-up is loaded on the cast device from position 0 and
        // CAST_CATCHUP is broadcast. Otherwise the local player plays it from 0, which needs
        // playbackFragment to be non-null.
        if (CastManager.getInstance().isConnected()) {
            CastManager.getInstance().loadCatchup(schedule, 0L);
            localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            localBroadcastManager.sendBroadcast(new Intent("CAST_CATCHUP"));
        } else {
            playbackFragment.play(new CatchupVodInfo(schedule), 0);
        }
    }

    /**
     * Change current channel to ChannelProduct
     */
    public void changeChannel(ChannelProduct channelProduct, Schedule schedule) {
        // A null channel is ignored.
        if (channelProduct == null) {
            return;
        }
        // A channel that needs encrypted cast cannot be switched to while casting, so a message is
        // shown instead.
        if (CastManager.getInstance().isConnected() && activity.requiresEncryptedCast(channelProduct.getChannel().getId())) {
            activity.showEncryptedMessage();
            return;
        }

        // The same channel with no schedule is a no-op; a non-null schedule forces a change even
        // on the same channel.
        if (currentProduct != null
                && currentProduct.getChannel().getId().equals(channelProduct.getChannel().getId())
                && schedule == null) {
            return;
        }
        // The channel is made current before preparation, and the prepare listeners restore
        // currentProduct if preparation fails.
        ChannelManager.getInstance().setCurrentChannel(channelProduct);
        // A missing player or a STATE_TWO player is handled here; a STATE_ONE player is stopped,
        // and FallbackChangeListener builds the live player when it completes.
        if (playbackFragment == null || playbackFragment.getChannelMode() == STATE_TWO) {
            PlayBackFragment pf = playbackFragment;
            if (pf == null) {
                playbackFragment = new PlayBackFragment();
                playbackFragment.setPlayMode(STATE_TWO);
                playbackFragment.setChannel(channelProduct);
                playbackFragment.setOnShowHideControllerListener(showHideListener);
                playbackFragment.setOnPrepareListener(new OnPrepareListener() {
                    @Override
                    public void onPrepared(boolean success) {
                        // currentProduct and currentSchedule change only when preparation
                        // succeeds, so a failed switch keeps the previous pair. A null schedule
                        // refreshes the schedule tab; otherwise that schedule is shown.
                        if (success) {
                            currentProduct = channelProduct;
                            currentSchedule = schedule;
                            channelInfoFragment.reloadChannelList();
                            if (schedule == null) {
                                channelInfoFragment.refreshScheduleTab();
                            } else {
                                channelInfoFragment.showSchedule(schedule, true);
                            }
                        } else {
                            ChannelManager.getInstance().setCurrentChannel(currentProduct);
                        }
                    }
                });
                attachPlayer();
            } else if (!pf.isPrepared()) {
                // A player that is not prepared yet cannot change channel. It is stopped, and on
                // its completion PendingChangeListener builds a new player.
                playbackFragment.setOnCompleteListener(new PendingChangeListener(this, channelProduct, schedule));
                playbackFragment.stopPlayback();
            } else {
                playbackFragment.setOnPrepareListener(new OnPrepareListener() {
                    @Override
                    public void onPrepared(boolean success) {
                        if (success) {
                            currentProduct = channelProduct;
                            currentSchedule = schedule;
                            channelInfoFragment.reloadChannelList();
                            if (schedule == null) {
                                channelInfoFragment.refreshScheduleTab();
                            } else {
                                channelInfoFragment.showSchedule(schedule, true);
                            }
                        } else {
                            ChannelManager.getInstance().setCurrentChannel(currentProduct);
                        }
                    }
                });
                // A prepared live player switches in place, and the listener set just above
                // reports the result.
                pf.playChannel(channelProduct, schedule);
            }
        } else {
            playbackFragment.stopPlayback();
            playbackFragment.setOnCompleteListener(new FallbackChangeListener(this, channelProduct, schedule));
        }
    }

    /**
     * Change the channel that is displayed in the channel info
     */
    public void changeChannelInfo(Schedule schedule) {
        Log.e("ReloadData", "ReloadData changeChannelInfo");
        // Nothing happens when the schedule's channel is unknown to ChannelManager.
        ChannelProduct product = ChannelManager.getInstance().getChannelProduct(schedule.getChannel().getId());
        if (product != null && product.getChannel() != null) {
            ChannelManager.getInstance().setCurrentChannel(product);
            if (currentProduct != null && currentProduct.getChannel().getId().equals(product.getChannel().getId())) {
                // On the same channel, the schedule is shown again only when none was set or its
                // start differs.
                if (currentSchedule == null || currentSchedule.getStart() != schedule.getStart()) {
                    currentSchedule = schedule;
                    channelInfoFragment.showSchedule(schedule, true);
                }
            } else {
                currentSchedule = schedule;
                currentProduct = product;
                channelInfoFragment.reloadChannelList();
                channelInfoFragment.showSchedule(schedule, true);
            }

            // While casting, local playback is paused; this needs playbackFragment to exist.
            if (CastManager.getInstance().isConnected()) {
                playbackFragment.pausePlayback();
            }
        }
    }

    /**
     * Play schedule
     *
     * @param playCatchup - whether to play in catch-up mode
     */
    public void playSchedule(Schedule schedule, boolean playCatchup) {
        if (CastManager.getInstance().isConnected() && activity.requiresEncryptedCast(schedule.getChannel().getId())) {
            activity.showEncryptedMessage();
            return;
        }
        ChannelProduct product = ChannelManager.getInstance().getChannelProduct(schedule.getChannel().getId());
        PlayBackFragment pf = playbackFragment;
        // With no player, one is built: STATE_ONE with the schedule for catch-up, or STATE_TWO
        // with the channel for live, which also makes that channel current.
        if (pf == null) {
            pf = new PlayBackFragment();
            playbackFragment = pf;
            if (playCatchup) {
                pf.setPlayMode(STATE_ONE);
                playbackFragment.setSchedule(schedule);
                playbackFragment.setResumePlayback(false);
                playbackFragment.setStartPosition(0);
                ChannelInfoFragment infoFragment = channelInfoFragment;
                if (infoFragment != null) {
                    infoFragment.reloadChannelList();
                    infoFragment.updateCurrentChannel(schedule);
                }
            } else {
                currentProduct = product;
                ChannelManager.getInstance().setCurrentChannel(product);
                playbackFragment.setPlayMode(STATE_TWO);
                playbackFragment.setChannel(product);
                ChannelInfoFragment infoFragment = channelInfoFragment;
                if (infoFragment != null) {
                    infoFragment.reloadChannelList();
                    infoFragment.updateCurrentChannel(schedule);
                }
            }

            playbackFragment.setOnShowHideControllerListener(showHideListener);
            attachPlayer();
        } else if (pf.isLoading()) {
            return;
        } else if (playCatchup) {
            VodInfo vodInfo = playbackFragment.getVodInfo();
            // Catch-up is compared by building a CatchupVodInfo for the requested schedule; an
            // equal id means that programme is already playing.
            if (vodInfo != null && vodInfo instanceof CatchupVodInfo) {
                CatchupVodInfo catchupVideo = new CatchupVodInfo(schedule);
                if (catchupVideo.getId().equals(vodInfo.getId())) {
                    // same catch-up video no need to change.
                    return;
                }
            }
            showCatchup(schedule);
        } else if (playbackFragment.getChannelMode() == STATE_TWO) {
            if (currentProduct.isSame(product)) {
                // no need to change playback
                return;
            }

            currentProduct = product;
            ChannelManager.getInstance().setCurrentChannel(product);
            channelInfoFragment.reloadChannelList();
            channelInfoFragment.updateCurrentChannel(schedule);
            playbackFragment.switchChannel(schedule.getChannel().getId());
        } else {
            playbackFragment = new PlayBackFragment();
            currentProduct = product;
            ChannelManager.getInstance().setCurrentChannel(product);
            playbackFragment.setPlayMode(STATE_TWO);
            playbackFragment.setChannel(product);
            ChannelInfoFragment infoFragment = channelInfoFragment;
            if (infoFragment != null) {
                infoFragment.reloadChannelList();
                infoFragment.updateCurrentChannel(schedule);
            }

            playbackFragment.setOnShowHideControllerListener(showHideListener);
            attachPlayer();
        }
    }

    /**
     * Switches the screen orientation to sensor mode after the given delay.
     */
    @Override
    public void seekTo(long delay) {
        // Nothing is posted while casting, when isAutoRotateEnabled is false, or when logged out.
        if (CastManager.getInstance().isConnected()) {
            return;
        }
        if (!isAutoRotateEnabled(activity)) {
            return;
        }
        if (!SessionManager.getInstance().isLoggedIn()) {
            return;
        }
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again when the runnable fires, because a popup may open during the
                // delay.
                if (getNavigationActivity().getPopupFragment() != null) {
                    return;
                }
                getNavigationActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }, delay);
    }

    /**
     * Builds a STATE_ONE player for the schedule from position 0 when none exists; otherwise hands
     * the schedule to showCatchup. Neither branch changes currentProduct.
     */
    public void playLive(Schedule schedule) {
        if (CastManager.getInstance().isConnected() && activity.requiresEncryptedCast(schedule.getChannel().getId())) {
            activity.showEncryptedMessage();
            return;
        }

        ChannelProduct product = ChannelManager.getInstance().getChannelProduct(schedule.getChannel().getId());
        PlayBackFragment pf = playbackFragment;
        if (pf == null) {
            pf = new PlayBackFragment();
            playbackFragment = pf;
            playbackFragment.setPlayMode(STATE_ONE);
            playbackFragment.setSchedule(schedule);
            playbackFragment.setResumePlayback(false);
            playbackFragment.setStartPosition(0);
            ChannelInfoFragment f = channelInfoFragment;
            if (f != null) {
                f.updateCurrentChannel(schedule);
            }

            playbackFragment.setOnShowHideControllerListener(showHideListener);
            attachPlayer();
        } else {
            showCatchup(schedule);
        }
    }

    public void showCatchup(Schedule schedule) {
        // A STATE_ONE player is reused with its position reset to 0, and the schedule is sent
        // through castCatchup. Any other player, or none, is replaced by a new STATE_ONE player
        // for the schedule.
        if (playbackFragment != null && playbackFragment.getChannelMode() == STATE_ONE) {
            playbackFragment.setResumePlayback(false);
            playbackFragment.setStartPosition(0);
            castCatchup(schedule);
            channelInfoFragment.updateCurrentChannel(schedule);
        } else {
            playbackFragment = new PlayBackFragment();
            playbackFragment.setPlayMode(STATE_ONE);
            playbackFragment.setSchedule(schedule);
            playbackFragment.setResumePlayback(false);
            playbackFragment.setStartPosition(0);
            ChannelInfoFragment f = channelInfoFragment;
            if (f != null) {
                f.updateCurrentChannel(schedule);
            }

            attachPlayer();
        }
    }

    /**
     * Does not stop the player; it only arranges that when the current player completes, a new
     * STATE_TWO start-over player for currentProduct begins at offset, with flag passed to
     * setTimeShift. A player must exist when this is called.
     */
    public void playWithOffset(final boolean flag, final int offset) {
        playbackFragment.setOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete() {
                playbackFragment = new PlayBackFragment();
                playbackFragment.setPlayMode(STATE_TWO);
                playbackFragment.setChannel(currentProduct);
                playbackFragment.setStartOver(true);
                playbackFragment.setTimeShift(flag);
                playbackFragment.setStartPosition(offset);
                playbackFragment.setOnShowHideControllerListener(showHideListener);
                attachPlayer();
            }
        });
    }

    /**
     * Releases the player in a fixed order: pause, hide controls, cancel updates, release
     * resources, then finish. completeListener runs after the host's refreshPlayerState, or
     * immediately when there is no player. It may be null.
     */
    @Override
    public void setCompleteListener(final OnCompleteListener completeListener) {
        if (playbackFragment != null) {
            playbackFragment.pausePlayback();
            playbackFragment.hideController();
            playbackFragment.stopProgressUpdates();
            playbackFragment.releasePlayer();
            activity.showLoadingSpinner(false);
            // refreshPlayerState runs before the caller's listener, so the caller sees the host
            // already updated.
            playbackFragment.finish(new OnCompleteListener() {
                @Override
                public void onComplete() {
                    getNavigationActivity().refreshPlayerState();
                    if (completeListener != null) {
                        completeListener.onComplete();
                    }
                }
            });
        } else {
            if (completeListener != null) {
                completeListener.onComplete();
            }
        }
    }

    /**
     * Given to the players built here and by the listener classes; both callbacks do nothing.
     */
    public PlayBackFragment.OnShowHideControllerListener showHideListener = new PlayBackFragment.OnShowHideControllerListener() {
        @Override
        public void onHideController() {
        }

        @Override
        public void onShowController() {
        }
    };
}

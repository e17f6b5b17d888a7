/*
 * Drives the bar shown over the player: a back button, a channel or VOD title, list and
 * quit-time-shift buttons, and a cast button. onAttach registers a local broadcast receiver, and
 * onDetach removes it. The host must hand over a TitleBarCallback before onCreateView, which reads
 * the callback's title height into viewState and starts updateViewsWhenReady. That path waits for
 * ChannelManager to load, fills the titles from the callback's schedule or VOD info, then calls
 * updateLayoutForOrientation, where viewState picks which controls show; orientation changes rerun
 * that switch. Clicks go through onClick to the callback, and toggleProgramLike adds or removes a
 * favorite, hiding progress through the static refreshAfter helpers and broadcasting a playlist
 * reload.
 */
package com.belretra.viettelphone.playback.fragment.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.mediarouter.app.MediaRouteButton;

import app.core.common.AppConfig;
import app.support.AppSession;
import app.support.CastManager;
import app.support.SessionManager;
import app.core.common.application.MainApplication;
import app.datetime.ImageUrlProvider;
import app.datetime.Logger;
import app.datetime.NetworkUtil;
import app.playback.channelbar.ControlBarFragment2;
import app.home.ui.DefaultDialogFactory;
import app.catchup.schedule.ChannelPlaybackFragment;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.CatchupVodInfo;
import com.belretra.viettelottcommons.resource.Channel;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Location;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Program;
import com.belretra.viettelottcommons.resource.ProgramVodInfo;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.VodInfo;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.playback.callback.TitleBarCallback;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.vod.ListWatchingDialog;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * Implements both listener interfaces itself, so one onClick switch serves every view wired in
 * onCreateView, and state passes between lifecycle calls through its public fields.
 */
public class TitleBarFragment extends ControlBarFragment2 implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * ACTION_CHANGE_LIKE and ACTION_UPDATE_TITLE go into the IntentFilter built in onAttach; of
     * these constants only CHANGE_LIKE has a branch in the receiver.
     */
    public static final String ACTION_CHANGE_LIKE = "CHANGE_LIKE";
    public static final String ACTION_RATING = "RATING";
    public static final String ACTION_QUALITY = "QUALITY";
    public static final String ACTION_UPDATE_TITLE = "UPDATE_TITLE";

    /**
     * Arguments key read by updateViews2; when an arguments bundle exists it overrides whatever
     * setHasAds stored, and a missing key reads as false.
     */
    public static final String KEY_HAS_ADS = "HAS_ADS";

    public static final int MAX_TITLE_CHARS = 20;
    public static final int MAX_TITLE_CHARS_LAND = 33;

    public static final String CLASS_NAME;
    public static final String SIMPLE_CLASS_NAME;
    /**
     * Set by onAttach with a cast that throws ClassCastException unless the host is a
     * GlobalActivity; updateViews2, onCreateView and setChromecastTint read it.
     */
    public GlobalActivity activity;

    static {
        CLASS_NAME = TitleBarFragment.class.getName();
        SIMPLE_CLASS_NAME = TitleBarFragment.class.getSimpleName();
    }

    /**
     * Kept so that onDetach unregisters from the same manager that onAttach registered with.
     */
    public LocalBroadcastManager localBroadcastManager;

    public RelativeLayout backButtonLayout;

    public LinearLayout channelLayout;
    public ImageView logoView;
    public TextView vodNameView;
    public TextView channelNumberView;
    public TextView channelTitleView;

    public ImageButton channelListButton, catchupListButton, episodeListButton, quitTimeShiftButton, quitTimeShiftLandButton;

    /**
     * Supplies the channel product, schedule, VOD info and title height, and receives the clicks;
     * it must be set through setmTitleBarCallback before onCreateView, which calls it without a
     * null check.
     */
    public TitleBarCallback callback;
    /**
     * Taken from the parent fragment in onAttach, so the parent must implement OnClickPlaylistItem
     * or the cast fails; it is handed to the dialog in showListWatchingDialog.
     */
    public ListWatchingDialog.OnClickPlaylistItem playlistItemListener;
    /**
     * When true, updateViews2 hides the titles, forces viewState to 1 and returns before any title
     * is filled.
     */
    public boolean hasAds;
    /**
     * Width and height in pixels, as the two-int LinearLayout.LayoutParams constructor takes them.
     */
    public LinearLayout.LayoutParams smallLayoutParams = new LinearLayout.LayoutParams(74, 22);
    public LinearLayout.LayoutParams largeLayoutParams = new LinearLayout.LayoutParams(75, 23);

    public MediaRouteButton mediaRouteButton;
    public DefaultDialogFactory dialogFactory;
    /**
     * Layout selector for updateLayoutForOrientation, with values 0 to 7 handled. updateViews and
     * onCreateView copy it from callback.getTitleHeight(), and the ads path sets it to 1.
     */
    public int viewState;

    /**
     * Static forwarders like this one let the receiver and the network callbacks reach private
     * methods through an explicit instance.
     */
    public static void reloadPlaylistFromReceiver(TitleBarFragment inst) {
        inst.reloadPlaylist();
    }

    /**
     * Receives only while the fragment is attached, because onAttach registers it and onDetach
     * unregisters it. Of the actions in that filter, only the four branches below change anything;
     * any other action is logged and nothing more.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log(TitleBarFragment.getLogTag(), "onReceive");
            String action = intent.getAction();
            if ("RELOAD_ADD_PLAYLIST".equals(action)) {
                TitleBarFragment.reloadPlaylistFromReceiver(TitleBarFragment.this);
            } else if (ACTION_CHANGE_LIKE.equals(action)) {
                // CHANGE_LIKE is dropped while no callback has been set, since the current
                // schedule comes from it.
                if (TitleBarFragment.getCallback(TitleBarFragment.this) == null) {
                    return;
                }
                TitleBarFragment.bindScheduleOf(TitleBarFragment.this, TitleBarFragment.getCallback(TitleBarFragment.this).getCurrentSchedule());
            } else if ("CAST_CONNECT".equals(action)) {
                // A cast connection change only retints the cast icon: yellow when connected,
                // white when not.
                TitleBarFragment.setCastConnected(TitleBarFragment.this, true);
            } else if ("CAST_DISCONNECT".equals(action)) {
                TitleBarFragment.setCastConnected(TitleBarFragment.this, false);
            }
        }
    };

    /**
     * Runs updateViews2 at once when ChannelManager already holds channels; otherwise it loads
     * them first and runs updateViews2 from onSuccess. On error or failure nothing is drawn, so
     * the bar keeps its inflated state.
     */
    private void updateViewsWhenReady() {
        if (ChannelManager.getInstance().isLoaded()) {
            updateViews2();
        } else {
            ChannelManager.getInstance().loadChannels(new WindmillCallback() {
                @Override
                public void onSuccess(Object response) {
                    TitleBarFragment.updateViewsFromCallback(TitleBarFragment.this);
                }

                @Override
                public void onError(ApiError error) {

                }

                @Override
                public void onFailure(Call call, Throwable t) {

                }
            });
        }
    }

    /**
     * Fills the bar from the callback's state, then applies the viewState layout. Titles come from
     * the schedule first, then from the VOD info, and otherwise the channel title is cleared; the
     * ads case returns before any title is set.
     */
    private void updateViews2() {
        Logger.log(SIMPLE_CLASS_NAME, "updateViews");

        ChannelProduct channelProduct = callback.getChannelProduct();
        Schedule currentSchedule = callback.getCurrentSchedule();
        VodInfo vodInfo = callback.getVodInfo();
        // The arguments win over setHasAds only when a bundle is present.
        Bundle bundle = getArguments();
        if (bundle != null) {
            hasAds = bundle.getBoolean(KEY_HAS_ADS);
        }

        // This visibility is provisional: the updateLayoutForOrientation call at the end sets
        // channelListButton again for every viewState from 0 to 7.
        if (channelProduct != null) {
            // Channel playback: show the channel list button
            channelListButton.setVisibility(View.VISIBLE);

            logoView.setVisibility(View.GONE);
            channelNumberView.setVisibility(View.GONE);
        } else {
            channelListButton.setVisibility(View.GONE);
        }

        // With ads, viewState is forced to 1, which leaves only the back button and the VOD name
        // view; case 1 makes vodNameView visible again after the line above hid it. The forced
        // value lasts until the next updateViews call rereads the title height.
        if (hasAds) {
            catchupListButton.setVisibility(View.GONE);
            if (channelTitleView != null) {
                channelTitleView.setVisibility(View.GONE);
            }
            if (vodNameView != null) {
                vodNameView.setVisibility(View.GONE);
            }
            viewState = 1;
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                updateLayoutForOrientation(true);
            } else {
                updateLayoutForOrientation(false);
            }
            return;
        }
        if (currentSchedule != null) {
            Logger.log(SIMPLE_CLASS_NAME, "updateViews:" + currentSchedule.getTitle());
            // Landscape allows a two-line title and portrait one line; see setTitleText.
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setTitleText(channelTitleView, currentSchedule.getTitle(AppConfig.defaultLanguage), true);
            } else {
                setTitleText(channelTitleView, currentSchedule.getTitle(AppConfig.defaultLanguage), false);
            }

            // When the activity's current fragment is a ChannelPlaybackFragment, it is refreshed
            // and given the new schedule, so its channel info matches the title.
            Fragment f = activity.getCurrentFragment();
            if (f != null) {
                if (f instanceof ChannelPlaybackFragment) {
                    ChannelPlaybackFragment playback = (ChannelPlaybackFragment) f;
                    playback.refreshChannelInfo();
                    playback.changeChannelInfo(currentSchedule);
                }
            }
        } else if (vodInfo != null) {
            // A catchup item carries its own schedule. The channel from that schedule is looked up
            // in ChannelManager, which is why the update waits in updateViewsWhenReady until the
            // channels are loaded.
            if (vodInfo instanceof CatchupVodInfo) {
                CatchupVodInfo catchupVodInfo = (CatchupVodInfo) vodInfo;
                Schedule schedule = catchupVodInfo.getmSchedule();
                Channel channel = schedule.getChannel();
                ChannelProduct product = ChannelManager.getInstance().getChannelProduct(channel.getId());

                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setTitleText(channelTitleView, vodInfo.getTitle(), true);
                } else {
                    setTitleText(channelTitleView, vodInfo.getTitle(), false);
                }
                Fragment f = activity.getCurrentFragment();
                if (f != null) {
                    if (f instanceof ChannelPlaybackFragment) {
                        ChannelPlaybackFragment playback = (ChannelPlaybackFragment) f;
                        playback.refreshChannelInfo();
                        playback.changeChannelInfo(schedule);
                    }
                }

                // Uses the product found by the lookup above, so a channel product must exist for
                // this channel id.
                ImageUrlProvider.getInstance().getPictureUrlWithIcon(channel.getId(), activity, product.getService_id());
            } else if (vodInfo instanceof ProgramVodInfo) {
                vodNameView.setText(vodInfo.getTitle());
                catchupListButton.setVisibility(View.GONE);
                ((ProgramVodInfo) vodInfo).getProgram();
            }
        } else {
            // With neither a schedule nor VOD info, the channel title is cleared so that an
            // earlier title does not stay on screen.
            if (channelProduct != null) {
                channelProduct.getChannel();
            }
            channelTitleView.setText("");
        }

        // Runs last, so viewState decides the final visibility of every view touched above.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateLayoutForOrientation(true);
        } else {
            updateLayoutForOrientation(false);
        }
    }

    public static void updateViewsFromCallback(TitleBarFragment inst) {
        inst.updateViews2();
    }

    /**
     * Rereads the title height into viewState before redrawing, which also replaces the 1 set by
     * an earlier ads pass.
     */
    @Override
    public void updateViews() {
        viewState = callback.getTitleHeight();
        updateViewsWhenReady();
    }

    /**
     * Builds a non-cancelable playlist dialog wired to the parent fragment's listener. The show
     * call is posted to a Handler on the calling thread's Looper, so it runs after the current
     * work finishes. getActivity() is read only at that point, so the fragment must still be
     * attached then.
     */
    public void showListWatchingDialog() {
        final ListWatchingDialog dialog = new ListWatchingDialog();
        dialog.setPlaylistListener(playlistItemListener);
        dialog.setCancelable(false);

        new Handler().post(new Runnable() {

            @Override
            public void run() {
                dialog.show(getActivity().getSupportFragmentManager(), ListWatchingDialog.CLASS_NAME);
            }
        });
    }

    /**
     * Each attach registers the receiver once and the matching onDetach removes it, so attach and
     * detach must stay paired.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (GlobalActivity) activity;
        playlistItemListener = (ListWatchingDialog.OnClickPlaylistItem) getParentFragment();
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_UPDATE_TITLE);
        intentFilter.addAction(ControlBarFragment.changePlayerLocationAction);
        intentFilter.addAction("RELOAD_ADD_PLAYLIST");
        intentFilter.addAction("CAST_DISCONNECT");
        intentFilter.addAction("CAST_CONNECT");
        intentFilter.addAction(ACTION_CHANGE_LIKE);
        localBroadcastManager.registerReceiver(receiver, intentFilter);

    }

    public boolean attached = false;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Logger.log(SIMPLE_CLASS_NAME, "called onCheckedChanged()" + "-isChecked : " + isChecked);
        ChannelProduct channelProduct = callback.getChannelProduct();
        if (channelProduct == null) {
        }
    }

    @Override
    public void onClick(View view) {
        Logger.log(SIMPLE_CLASS_NAME, "called onClick()");
        // The quit-time-shift buttons hide themselves before notifying the callback, so a second
        // tap cannot repeat the call. Clicks on the bar itself come here and reach default: the
        // title's tap.
        switch (view.getId()) {
            // Opens the schedule for whatever the callback reports as playing now.
            case R.id.channel_list_button:
                callback.showSchedule(callback.getCurrentSchedule());
                break;
            case R.id.episode_list_button:
                callback.onInfoClick();

                break;
            // back_button is the RelativeLayout held in backButtonLayout; a tap runs the
            // activity's back handling.
            case R.id.back_button:
                getActivity().onBackPressed();
                break;
            case R.id.btnQuitTimeShift:
                quitTimeShiftButton.setVisibility(View.GONE);
                callback.onShare();
                break;
            case R.id.btnQuitTimeShiftLand:
                quitTimeShiftLandButton.setVisibility(View.GONE);
                callback.onShare();
                break;
            // Ids without a case, such as catchup_list_button, whose listener is set in
            // onCreateView, also land here.
            default:
                callback.onTitleClick();
                break;
        }
    }

    /**
     * Only landscape and portrait rerun the layout; any other orientation value leaves the views
     * unchanged. In viewState 5 and 6, the rerun also rewrites the channel title with the new line
     * count.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateLayoutForOrientation(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateLayoutForOrientation(false);
        }
    }

    /**
     * Finds every view before anything uses them, then reads viewState from the callback and
     * starts the first update, so setmTitleBarCallback must have run before the view is created.
     */
    @SuppressLint("WrongViewCast")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View controlView = inflater.inflate(R.layout.fragment_title_bar, container, false);
        controlView.setDrawingCacheEnabled(true);
        backButtonLayout = controlView.findViewById(R.id.back_button);
        controlView.findViewById(R.id.back_button).setOnClickListener(this);
        channelLayout = controlView.findViewById(R.id.layoutChannel);

        logoView = controlView.findViewById(R.id.logo);
        vodNameView = controlView.findViewById(R.id.vodName);
        channelNumberView = controlView.findViewById(R.id.channel_number);
        channelTitleView = controlView.findViewById(R.id.channelTitle);

        channelListButton = controlView.findViewById(R.id.channel_list_button);

        catchupListButton = controlView.findViewById(R.id.catchup_list_button);

        episodeListButton = controlView.findViewById(R.id.episode_list_button);
        quitTimeShiftButton = controlView.findViewById(R.id.btnQuitTimeShift);
        quitTimeShiftLandButton = controlView.findViewById(R.id.btnQuitTimeShiftLand);

        quitTimeShiftButton.setOnClickListener(this);
        quitTimeShiftLandButton.setOnClickListener(this);

        episodeListButton.setOnClickListener(this);
        channelListButton.setOnClickListener(this);
        catchupListButton.setOnClickListener(this);
        // A click listener on the root makes the bar clickable: taps on empty parts of the bar are
        // the title's tap and do not reach views behind it.
        controlView.setOnClickListener(this);
        mediaRouteButton = controlView.findViewById(R.id.media_route_button);
        //check cast state
        if (activity instanceof NavigationActivity) {
            if (AppConfig.loggedIn)
                mediaRouteButton.setVisibility(View.VISIBLE);
            else {
                mediaRouteButton.setVisibility(View.GONE);
            }
            if (((NavigationActivity) activity).getMediaRouteSelector() != null) {
                mediaRouteButton.setRouteSelector(((NavigationActivity) activity).getMediaRouteSelector());
            }
            if (CastManager.getInstance().isCastConnected()) {
                setChromecastTint(true);
            }
        } else {
            mediaRouteButton.setVisibility(View.GONE);
        }
        // The dialog factory is set on the button in every host, even when the button is hidden.
        dialogFactory = new DefaultDialogFactory();
        mediaRouteButton.setDialogFactory(dialogFactory);

        viewState = callback.getTitleHeight();
        //initView
        updateViewsWhenReady();
        return controlView;
    }

    /**
     * Unregisters the receiver from onAttach, so broadcasts stop reaching a detached fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        localBroadcastManager.unregisterReceiver(receiver);
    }


    public void setmTitleBarCallback(TitleBarCallback callback) {
        this.callback = callback;
    }

    public static void bindScheduleOf(TitleBarFragment inst, Schedule schedule) {
        inst.bindSchedule(schedule);
    }

    /**
     * Each refreshAfter helper only hides the progress indicator that toggleProgramLike showed;
     * they differ only in which callback path calls them.
     */
    public static void refreshAfterRemoveError(TitleBarFragment inst) {
        inst.hideProgress();
    }

    public static void refreshAfterRemove(TitleBarFragment inst) {
        inst.hideProgress();
    }

    public static void refreshAfterAdd(TitleBarFragment inst) {
        inst.hideProgress();
    }

    public static void refreshAfterError(TitleBarFragment inst) {
        inst.hideProgress();
    }

    public static void refreshAfterFailure(TitleBarFragment inst) {
        inst.hideProgress();
    }

    public static void refreshAfterAddFailure(TitleBarFragment inst) {
        inst.hideProgress();
    }

    public static TitleBarCallback getCallback(TitleBarFragment inst) {
        return inst.callback;
    }

    public static void refreshAfterLoadError(TitleBarFragment inst) {
        inst.hideProgress();
    }

    public static void refreshAfterLoadFailure(TitleBarFragment inst) {
        inst.hideProgress();
    }

    public static String getLogTag() {
        return SIMPLE_CLASS_NAME;
    }

    public static void setCastConnected(TitleBarFragment inst, boolean connected) {
        inst.setChromecastTint(connected);
    }

    /**
     * Called after the favorites reload in toggleProgramLike; updateProgramLike then removes or
     * adds the program according to the liked state it finds.
     */
    public static void onProgramLikeChanged(TitleBarFragment inst, Program program) {
        inst.updateProgramLike(program);

    }


    /**
     * Sets each control's visibility from viewState. isLandscape only affects the channel list,
     * episode list, VOD name and quit-time-shift buttons and the title line count. Example:
     * viewState 6 in landscape shows the channel layout, the landscape quit button and the channel
     * list button, hides the portrait quit button, and rewrites the channel title with two lines.
     */
    public void updateLayoutForOrientation(boolean isLandscape) {
        switch (viewState) {
            // Only the back button shows; every other control, cast included, is hidden.
            case 0:
                quitTimeShiftButton.setVisibility(View.GONE);
                quitTimeShiftLandButton.setVisibility(View.GONE);
                setControlsVisible(false);
                catchupListButton.setVisibility(View.GONE);
                episodeListButton.setVisibility(View.GONE);
                channelListButton.setVisibility(View.GONE);
                channelLayout.setVisibility(View.GONE);
                vodNameView.setVisibility(View.GONE);
                backButtonLayout.setVisibility(View.VISIBLE);
                mediaRouteButton.setVisibility(View.GONE);
                break;
            // Only the back button and the VOD name show; this is the state the ads path in
            // updateViews2 uses.
            case 1:
                quitTimeShiftButton.setVisibility(View.GONE);
                quitTimeShiftLandButton.setVisibility(View.GONE);
                backButtonLayout.setVisibility(View.VISIBLE);
                setControlsVisible(false);
                catchupListButton.setVisibility(View.GONE);
                episodeListButton.setVisibility(View.GONE);
                channelListButton.setVisibility(View.GONE);
                channelLayout.setVisibility(View.GONE);
                vodNameView.setVisibility(View.VISIBLE);
                mediaRouteButton.setVisibility(View.GONE);
                break;
            // Back button and VOD name with controls on. The cast button keeps its earlier
            // visibility, and updateCastVisibility can only hide it. callback.getVodInfo() must
            // not be null here.
            case 2:
                quitTimeShiftButton.setVisibility(View.GONE);
                quitTimeShiftLandButton.setVisibility(View.GONE);
                backButtonLayout.setVisibility(View.VISIBLE);
                setControlsVisible(true);
                catchupListButton.setVisibility(View.GONE);
                episodeListButton.setVisibility(View.GONE);
                channelListButton.setVisibility(View.GONE);
                channelLayout.setVisibility(View.GONE);
                vodNameView.setVisibility(View.VISIBLE);
                updateCastVisibility(callback.getVodInfo().getVod());
                break;
            // Channel layout, with the channel list button in landscape only; cast visibility
            // follows AppConfig.castEnabled.
            case 3:
                quitTimeShiftButton.setVisibility(View.GONE);
                quitTimeShiftLandButton.setVisibility(View.GONE);
                setControlsVisible(true);
                backButtonLayout.setVisibility(View.VISIBLE);
                catchupListButton.setVisibility(View.GONE);
                channelListButton.setVisibility(isLandscape ? View.VISIBLE : View.GONE);
                episodeListButton.setVisibility(View.GONE);
                channelLayout.setVisibility(View.VISIBLE);
                vodNameView.setVisibility(View.GONE);
                mediaRouteButton.setVisibility(AppConfig.castEnabled ? View.VISIBLE : View.GONE);
                break;
            // VOD playback: the episode list button needs both landscape and a series VOD, and the
            // VOD name shows only in landscape. Example: a series in portrait hides both.
            case 4: {
                quitTimeShiftButton.setVisibility(View.GONE);
                quitTimeShiftLandButton.setVisibility(View.GONE);
                backButtonLayout.setVisibility(View.VISIBLE);
                setControlsVisible(true);
                catchupListButton.setVisibility(View.GONE);
                channelListButton.setVisibility(View.GONE);
                VodInfo info = callback.getVodInfo();
                if (isLandscape && info.getVod().isSeries()) {
                    episodeListButton.setVisibility(View.VISIBLE);
                } else {
                    episodeListButton.setVisibility(View.GONE);
                }
                channelLayout.setVisibility(View.GONE);
                vodNameView.setVisibility(isLandscape ? View.VISIBLE : View.GONE);
                // Cast visibility is first set from castEnabled, and updateCastVisibility may then
                // hide it. Swapping these two lines would let castEnabled show the button again
                // for encrypted content.
                mediaRouteButton.setVisibility(AppConfig.castEnabled ? View.VISIBLE : View.GONE);
                updateCastVisibility(info.getVod());
                break;
            }
            // The channel states share one branch. State 5 never shows a quit-time-shift button,
            // and state 6 shows the one for the current orientation. State 7 shows that button and
            // then hides both at the end, so it ends with neither. States 5 and 6 also rewrite the
            // channel title.
            case 5:
            case 6:
            case 7:
                channelLayout.setVisibility(View.VISIBLE);
                vodNameView.setVisibility(View.GONE);
                backButtonLayout.setVisibility(View.VISIBLE);
                // Visibility from castEnabled is set before hideCastButtonIfEncrypted, which can
                // only hide, so an encrypted channel ends with the button hidden.
                mediaRouteButton.setVisibility(AppConfig.castEnabled ? View.VISIBLE : View.GONE);
                hideCastButtonIfEncrypted(callback);
                if (isLandscape) {
                    quitTimeShiftButton.setVisibility(View.GONE);
                    quitTimeShiftLandButton.setVisibility(viewState == 5 ? View.GONE : View.VISIBLE);
                } else {
                    quitTimeShiftLandButton.setVisibility(View.GONE);
                    quitTimeShiftButton.setVisibility(viewState == 5 ? View.GONE : View.VISIBLE);
                }
                setControlsVisible(true);
                // Both branches hide the catchup list button, so AppConfig.cacheEnabled does not
                // change what is shown.
                if (AppConfig.cacheEnabled) {
                    callback.getChannelProduct();
                    catchupListButton.setVisibility(View.GONE);
                } else {
                    catchupListButton.setVisibility(View.GONE);
                }
                episodeListButton.setVisibility(View.GONE);
                channelListButton.setVisibility(isLandscape ? View.VISIBLE : View.GONE);
                if (viewState != 7) {
                    // Skipped when there is no current schedule, which leaves the previous title
                    // in place.
                    if (callback.getCurrentSchedule() != null) {
                        setTitleText(channelTitleView, callback.getCurrentSchedule().getTitle(AppConfig.defaultLanguage), isLandscape);
                    }
                } else {
                    quitTimeShiftLandButton.setVisibility(View.GONE);
                    quitTimeShiftButton.setVisibility(View.GONE);
                }
                break;
            // Any other viewState value leaves every view as it was.
            default:
                break;
        }
    }

    /**
     * Takes effect on the next updateViews2, and only if the fragment has no arguments bundle,
     * since an arguments value read there overrides it.
     */
    public void setHasAds(boolean hasAds) {
        this.hasAds = hasAds;
    }

    /**
     * Hides the cast button only when no proxy is used, no cast session is open, a current
     * schedule exists, casting is enabled and that schedule's channel product is encrypted. In
     * every other case the visibility set by the caller stays. The parameter shadows the callback
     * field and receives that same field from updateLayoutForOrientation.
     */
    private void hideCastButtonIfEncrypted(TitleBarCallback callback) {
        if (AppConfig.useProxy) return;
        if (CastManager.getInstance().isCastConnected()) return;
        if (callback == null || callback.getCurrentSchedule() == null) return;
        String channelId = callback.getCurrentSchedule().getChannel().getId();
        if (!AppConfig.castEnabled) {
            return;
        }
        ChannelProduct product = ChannelManager.getInstance().getChannelProduct(channelId);
        if (product == null) {
            return;
        }
        if (product.isEncryption()) {
            mediaRouteButton.setVisibility(View.GONE);
        }

    }

    private void bindSchedule(Schedule schedule) {

    }

    /**
     * Schedule titles go to the channel title view and VOD titles to the VOD name view; when both
     * are null nothing changes.
     */
    private void updateTitle(Schedule schedule, VodInfo vodInfo, boolean isLandscape) {
        if (schedule != null) {
            setTitleText(channelTitleView, schedule.getTitle(AppConfig.defaultLanguage), isLandscape);
        } else if (vodInfo != null) {
            setTitleText(vodNameView, vodInfo.getTitle(), isLandscape);
        }
    }

    /**
     * Landscape allows up to two lines with 1.2x line spacing plus 1 px extra. Portrait caps the
     * view at one line and keeps any spacing set earlier, which shows no effect on a single line.
     */
    private void setTitleText(TextView titleTv, String text, boolean isLandscape) {
        if (isLandscape) {
            titleTv.setMaxLines(2);
            titleTv.setLineSpacing(1.0f, 1.2f);
        } else {
            titleTv.setMaxLines(1);
        }
        titleTv.setText(text);
    }

    /**
     * Example: a 26-character text with MAX_TITLE_CHARS (20) becomes its first 20 characters plus
     * "...", 23 characters in all, while a text of exactly 20 comes back unchanged. A null text
     * throws NullPointerException.
     */
    private String truncateText(String text, int maxChars) {
        if (text.length() > maxChars) {
            return text.substring(0, maxChars) + "...";
        } else {
            return text;
        }
    }


    private void setControlsVisible(boolean visible) {
    }

    /**
     * Both progress helpers cast getActivity() to GlobalActivity, so the fragment must be attached
     * to such a host when they run, including when they run from network callbacks.
     */
    private void showProgress() {
        ((GlobalActivity) getActivity()).showProgress();
    }

    private void hideProgress() {
        ((GlobalActivity) getActivity()).hideProgress();
    }

    private void setChannelVisible(boolean visible) {
    }

    private void applyState(int state) {
    }

    /**
     * Shows progress, then checks in order. With no network it shows a network error dialog, and
     * with no login it asks the host to log in; both hide progress first. A program already liked
     * goes straight to updateProgramLike. Otherwise the favorites are reloaded, and
     * updateProgramLike runs only on success, so its liked check comes after the reload. Load
     * errors only hide progress and show no dialog.
     */
    public void toggleProgramLike(final Program program) {
        showProgress();
        if (NetworkUtil.getConnectionType(getActivity()) == NetworkUtil.StreamRequest.DISCONNECT) {
            hideProgress();
            MainApplication.showNetworkErrorDialog(getActivity(), getActivity().getSupportFragmentManager(), null);
            return;
        }
        if (!SessionManager.getInstance().isLoggedIn()) {
            hideProgress();
            ((GlobalActivity) getActivity()).requestLogin(false);
            return;
        }
        if (AppSession.getInstance().isProgramLiked(program)) {
            updateProgramLike(program);
        } else {
            GlobalActivity activity = (GlobalActivity) getContext();
            AppSession.getInstance().loadFavorites(null, null, new WindmillCallback() {

                @Override
                public void onError(ApiError error) {
                    refreshAfterLoadError(TitleBarFragment.this);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    refreshAfterLoadFailure(TitleBarFragment.this);
                }

                @Override
                public void onSuccess(Object response) {
                    onProgramLikeChanged(TitleBarFragment.this, program);
                }
            });
        }
    }

    /**
     * Flips the favorite: a liked program is removed by its id, and any other program is added. On
     * success, progress is hidden and RELOAD_ADD_PLAYLIST is broadcast, an action this fragment's
     * own receiver also listens for. On an API error or a network failure, a dialog is shown and
     * progress hidden. A null program does nothing.
     */
    private void updateProgramLike(final Program program) {
        if (program != null) {
            if (AppSession.getInstance().isProgramLiked(program)) {
                // removeFavorite takes a list of ids, so the single program id is wrapped in a
                // one-element list.
                ArrayList<String> cardIds = new ArrayList<>();
                cardIds.add(program.getId());
                AppSession.getInstance().removeFavorite(cardIds, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        refreshAfterRemove(TitleBarFragment.this);
                        sendLocalBroadcast(getContext(), "RELOAD_ADD_PLAYLIST");
                    }

                    @Override
                    public void onError(ApiError error) {
                        MainApplication
                                .showApiAlertDialog(
                                        getContext(),
                                        getActivity().getSupportFragmentManager(),
                                        error,
                                        new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {

                                            }
                                        }
                                );
                        refreshAfterRemoveError(TitleBarFragment.this);
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        MainApplication
                                .showNetworkErrorDialog(
                                        getContext(),
                                        getActivity().getSupportFragmentManager(),
                                        new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {

                                            }
                                        }
                                );
                        refreshAfterFailure(TitleBarFragment.this);
                    }
                });
            } else {
                AppSession.getInstance().addFavorite(program, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        refreshAfterAdd(TitleBarFragment.this);
                        sendLocalBroadcast(getContext(), "RELOAD_ADD_PLAYLIST");
                    }

                    @Override
                    public void onError(ApiError error) {
                        refreshAfterError(TitleBarFragment.this);
                        MainApplication
                                .showApiAlertDialog(
                                        getContext(),
                                        getActivity().getSupportFragmentManager(),
                                        error,
                                        new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {

                                            }
                                        }
                                );
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        MainApplication
                                .showNetworkErrorDialog(
                                        getContext(),
                                        getActivity().getSupportFragmentManager(),
                                        new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {

                                            }
                                        }
                                );
                        refreshAfterAddFailure(TitleBarFragment.this);
                    }
                });

            }
        }
    }

    /**
     * Does nothing when the user is logged out, a cast session is open, a proxy is used or vod is
     * null. Otherwise it stops at the first encrypted location and never makes the button visible.
     * Example: with products [A with null locations, B with a clear and then an encrypted
     * location], A is skipped and the button is hidden at B's second location.
     */
    private void updateCastVisibility(Vod vod) {
        if (!AppConfig.loggedIn || CastManager.getInstance().isCastConnected() || AppConfig.useProxy)
            return;
        if (vod == null) {
            return;
        }
        // Hide the cast button when any product location is encrypted
        for (Product product : vod.getProduct()) {
            ArrayList<Location> locations = product.getLocations();
            if (locations == null) {
                continue;
            }
            for (Location location : locations) {
                if (location.isEncryption()) {
                    mediaRouteButton.setVisibility(View.GONE);
                    return;
                }
            }
        }
    }

    /**
     * Yellow marks an open cast connection and white marks none; each call replaces the button's
     * remote indicator with the newly tinted drawable. It needs activity from onAttach and
     * mediaRouteButton from onCreateView.
     */
    private void setChromecastTint(boolean connected) {
        int color = (connected) ? Color.YELLOW : Color.WHITE;
        Drawable mediaRouteDrawable = activity.getResources().getDrawable(R.drawable.icon_main_chromecast_f);
        DrawableCompat.setTint(mediaRouteDrawable, color);
        mediaRouteButton.setRemoteIndicatorDrawable(mediaRouteDrawable);
    }

    private void reloadPlaylist() {
    }

}

/*
 * Remote-playback control panel for content being cast. It switches between a VOD layout and a
 * channel layout by cast type (VOD, live schedule with time-shift, or catch-up), binds program
 * info, and turns taps and seek-bar drags into calls on the hosting NavigationActivity and the
 * CastManager singleton. Progress, pause/resume, finish and volume events arrive as local
 * broadcasts in progressReceiver, which redraws the bars and times and can start a schedule change
 * or the next-episode countdown. Schedule changes run moveToSchedule or switchChannel, then
 * fetchSchedulesFor, then onSchedulesLoaded, which stores the chosen schedule in CastManager and
 * calls reloadFragment. onAttach must run first, since almost every method uses the activity
 * field, and broadcastManager is only set in onResume.
 */
package app.home.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.mediarouter.app.MediaRouteButton;

import app.core.common.AppConfig;
import app.remote.ApiClient;
import app.support.CastManager;
import app.support.AppSession;
import app.support.ServerClock;
import app.datetime.DateUtils2;
import app.datetime.ImageUrlProvider;
import app.datetime.Logger;
import app.menu.MenuRouter;
import app.playback.channelbar.VolumeBarFragment;
import app.catchup.schedule.ChannelPlaybackFragment;
import app.playback2.VodPlaybackFragment;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.OnMeContent;
import com.belretra.viettelottcommons.resource.ProgramVodInfo;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.listener.OnFragmentInteractionListener;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.vod.ListWatchingDialog;
import com.belretra.viettelphone.util.DetailUtil;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;

/**
 * The fragment is its own click listener and seek-bar listener, so every button bound in
 * bindVodViews or bindChannelViews and each seek bar given this listener reports back to onClick
 * and the three SeekBar callbacks below.
 */
public class ChromeControlFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public static final String TAG_VOD_CHROME = "VOD_CHROME";
    public static final String KEY_CURRENT_POSITION = "CURRENT_POSITION";
    public static final String KEY_DURATION = "DURATION";
    public static final int REQUEST_PREV_CHANNEL = 1;
    public static final int REQUEST_NEXT_CHANNEL = 2;
    public static final int REQUEST_CHANNEL_TOGGLE = 3;

    public static final String KEY_TYPE = "TYPE";
    public static final String KEY_IS_BINGLE_SHOW = "IS_BINGLE_SHOW";
    public static final int DIRECTION_FORWARD = 1;
    public static final int DIRECTION_BACKWARD = -1;
    public static final int STEP_FORWARD = 1;
    public static final int STEP_BACKWARD = -1;
    public static final int STEP_NONE = 0;
    public static final String KEY_CHANNEL_TITLE = "CHANNEL_TITLE";
    public static final String KEY_SCHEDULE = "SCHEDULE";
    /**
     * Action of the local broadcast that carries the cast position in milliseconds under
     * KEY_CURRENT_POSITION; progressReceiver divides it by 1000 before it touches any seek bar.
     */
    public static final String ACTION_PROGRESS = "ACTION_PROGRESS_REMOTE";
    /**
     * Delay for every message resetTimer posts. Because toggleVolumeBar calls resetTimer after
     * showing the bar, the volume bar is detached 3000 ms after it was last shown.
     */
    public static final int SEEK_DELAY_MS = 3000;

    public NavigationActivity activity;
    public LocalBroadcastManager broadcastManager;
    /**
     * Handler for delayed UI messages. resetTimer posts to it, and cancelMessage clears pending
     * messages that share a what value, so at most one message per value waits at a time.
     */
    public ChromeTimerHandler chromeHandler = new ChromeTimerHandler();

    public View chromeView;
    public ImageView closeChromeButton;
    public ImageView volumeButton;
    public ImageView timeShiftButton;
    public ImageView episodeButton;
    public ImageView playPauseButton;
    public ImageView prevButton;
    public ImageView nextButton;
    public View closeView;
    /**
     * Length in seconds of the bound schedule (end minus start). It is the maximum of both seek
     * bars in channel mode and the base from which progressReceiver works out the time left.
     */
    public long channelDurationSec;
    /**
     * Runtime of the cast VOD in whole seconds; it caps chromeSeekBar and is the base for the
     * remaining-time text.
     */
    public int vodDurationSec;
    public FontTextView durationText;
    public MediaRouteButton mediaRouteButton;
    public FontTextView vodNameText;
    public ImageView posterImage;
    public SeekBar chromeSeekBar;
    public SeekBar timeShiftSeekBar;
    public RelativeLayout bingleLayout;
    public RelativeLayout controlLayout;
    public RelativeLayout bingleControl;
    public LinearLayout stopWatchButton;
    public LinearLayout playNextButton;
    public CircularProgressBar countdownProgress;
    /**
     * Schedule start and end in epoch seconds, stored by bindScheduleInfo and read by
     * updateTimeShiftProgress.
     */
    public long startScheduleSec;
    public long endScheduleSec;
    public View bottomSheet;
    public View centerView;
    public FontTextView channelNumberText;
    public FontTextView scheduleTitleText;
    public ImageView channelLogo;
    public ImageView hdIcon;
    public ImageView channelUpButton;
    public ImageView channelDownButton;
    public ImageView channelButton;
    public MediaRouteButton mediaRouteButtonAlt;
    public boolean userSeeking;
    public long timeShiftOffset;
    /**
     * Length of the next-episode countdown in milliseconds; the same value drives both the
     * CountDownTimer and the circular progress animation, so they finish together.
     */
    public int countdownMs = 6000;
    /**
     * Latch set on the first accepted finish broadcast, so one fragment instance reacts to a VOD
     * ending only once.
     */
    public boolean castFinished;
    public CountDownTimer nextCountdown;
    public ArrayList<ChannelProduct> channelProducts;
    public FontTextView numberText;
    public long vodPositionSec;
    /**
     * Cast position in seconds taken when the VOD layout is bound; it becomes the initial seek-bar
     * progress.
     */
    public int savedProgress;
    public DefaultDialogFactory dialogFactory;
    public ProgramVodInfo nextVodInfo;

    /**
     * True after checkScheduleSwitch has asked for the next schedule. It blocks repeat requests
     * until progress reports more than 2 seconds left or the schedule fetch fails.
     */
    public boolean scheduleSwitchPending;
    /**
     * Set when the user first drops the schedule seek bar at 0; a later drop at 0 then moves to
     * the previous schedule instead of seeking.
     */
    public boolean atPrevSchedule;
    public Vod currentVod = null;
    public Schedule currentSchedule = null;
    public final String logTag = ChromeControlFragment.class.getName();

    public OnFragmentInteractionListener listener;

    /**
     * Jumps 30 seconds toward the present. For a live schedule it re-casts with a smaller offset;
     * otherwise it seeks the remote player on the seek-bar scale. The loading indicator is hidden
     * and shown again to restart it, and the next progress broadcast hides it.
     */
    private void seekForward() {
        long currentServerTime =  ServerClock.getInstance().currentServerMillis() / 1000;
        activity.hideLoading();
        activity.showLoading();
        // The schedule branch reduces by 30 the same argument of castLiveSchedule that
        // onStopTrackingTouch fills with seconds behind the server clock, clamped at 0.
        if (CastManager.getInstance().getCastType() == CastManager.TYPE_SCHEDULE  && chromeSeekBar.getProgress() + 30 < currentServerTime) {
            long currentPositionSec = CastManager.getInstance().getCurrentPositionSec();
            currentPositionSec -= 30;
            if (currentPositionSec < 0) {
                currentPositionSec = 0;
            }
            activity.castLiveSchedule(CastManager.getInstance().getCurrentSchedule(), (int) currentPositionSec * 1000, 0);
        } else {
            // Non-schedule casts seek within the bar: with progress 100 and max 120 the target is
            // 130, which is past the end, so the indicator is hidden and nothing is sent.
            int progress = chromeSeekBar.getProgress() + 30;
            if (progress > chromeSeekBar.getMax()) {
                activity.hideLoading();
                return;
            }
            seekChromeTo(progress * 1000);
            Logger.log("TAG", " OnNextClick progress " + progress);
        }
    }

    /**
     * Mirror of seekForward. For a live schedule it adds 30 seconds to the offset passed to
     * castLiveSchedule when the bar is past 30; otherwise it seeks 30 seconds back on the bar.
     */
    private void seekBackward() {
        activity.hideLoading();
        activity.showLoading();
        if (CastManager.getInstance().getCastType() == CastManager.TYPE_SCHEDULE  && chromeSeekBar.getProgress() > 30) {
            long currentPositionSec = CastManager.getInstance().getCurrentPositionSec();
            currentPositionSec += 30;
            activity.castLiveSchedule(CastManager.getInstance().getCurrentSchedule(), (int) currentPositionSec * 1000, 0);

        } else {
            // Example: progress 20 gives -10, so the player is sent to 0; progress 100 gives 70
            // and a seek to 70000 ms.
            int progress = chromeSeekBar.getProgress() - 30;
            if (progress < 0) {
                seekChromeTo(0);
                activity.hideLoading();
                return;
            }
            seekChromeTo(progress * 1000);
            Logger.log("TAG", " OnNextClick progress " + progress);
        }
    }

    /**
     * Called when a VOD cast ends without a playlist. It asks CastManager to load the next
     * program's info; on success the next-episode card and countdown appear, and on any error the
     * panel closes and remote playback stops.
     */
    private void onCastStatusChangedInternal() {
        CastManager.getInstance().loadProgramVodInfo(new WindmillCallback() {
            @Override
            public void onError(ApiError error) {
                dismissChrome();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                dismissChrome();
            }

            @Override
            public void onSuccess(Object object) {
                showNextVodCard(CastManager.getInstance().getProgramVodInfo());
            }
        });
    }

    /**
     * Finds the cast VOD in the session playlist by id and, when it is not the last entry, checks
     * access to the following entry and casts it from position 0, then broadcasts CAST_VOD so the
     * panel rebinds. Entries with no single product are skipped while searching, and the search
     * ends at the first id match.
     */
    private void playNextVodInList() {
        ArrayList<Vod> vods = AppSession.getInstance().getPlaylist();
        Vod currentVod = CastManager.getInstance().getCurrentVod();
        if (vods == null) {
            return;
        }
        int length = vods.size();
        for (int i = 0; i < length; i++) {
            Vod vod = vods.get(i);
            if (vod.getAvailableSingleProduct() == null) {
                continue;
            }
            if (vod.getId().equals(currentVod.getId())) {
                if (i < length - 1) {
                    i++;
                    final Vod next = vods.get(i);
                    activity.checkProgram(next, new GlobalActivity.CheckProgram() {
                        @Override
                        public void onChecked(OnMeContent onMeContent) {
                            CastManager.getInstance().playVod(next, 0L, true);
                            broadcastManager.sendBroadcast(new Intent("CAST_VOD"));
                        }

                        @Override
                        public void onFailed(GlobalActivity.CheckFailure failure) {
                        }
                    });
                }
                return;
            }
        }
    }

    /**
     * Sets the time-shift bar from server time and the stored schedule bounds, with 7200 seconds
     * as the replay window. Example: start 1000, now 4600, end 5000 gives 3600 seconds into the
     * window, so progress is 3600. Equal values, such as exactly 7200 seconds or an end equal to
     * now, match no branch and leave the bar unchanged.
     */
    private void updateTimeShiftProgress() {
        long startSec = startScheduleSec;
        long endSec = endScheduleSec;
        long nowSec = ServerClock.getInstance().currentServerMillis() / 1000;
        Logger.log("TAG", "checkTimeShiftProgress now  " + nowSec + " startSchedule " + startSec + " endSchedule " + endSec);
        if (!CastManager.getInstance().isTimeShift()) {
            timeShiftSeekBar.setProgress(0);
        } else if (nowSec - startSec < 7200L && endSec < nowSec) {
            timeShiftSeekBar.setThumb(activity.getResources().getDrawable(R.drawable.progress_volume_chrome));
            timeShiftSeekBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progress_volume_chrome_timeshift));
            Logger.log("TAG", "checkTimeShiftProgress seekbarChromeTimeShift.getMax() ");
            timeShiftSeekBar.setProgress(timeShiftSeekBar.getMax());
        } else if (nowSec - startSec < 7200L && endSec > nowSec) {
            timeShiftSeekBar.setThumb(activity.getResources().getDrawable(R.drawable.progress_volume_chrome));
            timeShiftSeekBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progress_volume_chrome_timeshift));
            Logger.log("TAG", "checkTimeShiftProgress now - startSchedule now " + nowSec + " startSchedule " + startSec);
            timeShiftSeekBar.setProgress((int) (nowSec - startSec));
        } else if (nowSec - startSec > 7200L) {
            timeShiftSeekBar.setThumb(activity.getResources().getDrawable(R.drawable.progress_volume_chrome));
            timeShiftSeekBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progress_chrome_timeshift_right));
            Logger.log("TAG", "checkTimeShiftProgress > ChromeCastManager.SEEK_ALLOWABLE ");
            timeShiftSeekBar.setProgress(timeShiftSeekBar.getMax());
        }
    }

    /**
     * If the phone is already showing the VOD player, the panel just closes; otherwise the series
     * view for currentVod opens first, then the panel closes.
     */
    private void openEpisodeOrPlayer() {
        Fragment current = activity.getCurrentFragment();
        if (current != null && current instanceof VodPlaybackFragment) {
            activity.closeCastPlayer();
        } else {
            activity.openSeries(currentVod, null);
            activity.closeCastPlayer();
        }
    }

    private void selectPrevChannel() {
        moveChannel(STEP_BACKWARD);
    }

    /**
     * Closes the panel, then opens the first menu whose route matches the channel playback screen;
     * if none matches, only the close happens.
     */
    private void openChannelList() {
        activity.closeCastPlayer();
        List<Menu> menus = MenuManager.getInstance().getMenuList();
        int length = menus.size();
        for (int i = 0; i < length; i++) {
            Menu menu = menus.get(i);
            String route = MenuRouter.getInstance().getRoute(menu);
            if (route.equalsIgnoreCase(ChannelPlaybackFragment.CLASS_NAME)) {
                activity.openMenu(menu, false);
                break;
            }
        }
    }

    private void selectNextChannel() {
        moveChannel(STEP_FORWARD);
    }

    /**
     * Rebinds the panel to whatever CastManager now holds, used after a cast changes and when
     * CAST_VOD is received. The VOD branch rebinds its views and rereads duration and position.
     * The schedule branch relies on bindScheduleInfo to bind channel views if they are missing,
     * then broadcasts ACTION_SCHEDULE_CHANGED. Catch-up shows the next schedule. A missing
     * schedule stops the reload without touching the views.
     */
    private void reloadFragment() {
        int castType = CastManager.getInstance().getCastType();
        if (castType == CastManager.TYPE_VOD) {
            bindVodViews(chromeView);
            currentVod = CastManager.getInstance().getCurrentVod();
            vodDurationSec = DateUtils2.parseHmsToMillis(currentVod.getProgram().getDisplay_runtime()) / 1000;
            savedProgress = (int) CastManager.getInstance().getPositionMs() / 1000;
            showVodControls();
        } else if (castType == CastManager.TYPE_SCHEDULE) {
            currentSchedule = CastManager.getInstance().getCurrentSchedule();
            if (currentSchedule == null) {
                return;
            }
            Logger.log("hanz", " hanz title currernt schedules reloadFragment " + currentSchedule.getTitle(AppConfig.language) + " next title " + currentSchedule.getTitle(AppConfig.language));
            showScheduleControls();
            broadcastManager.sendBroadcast(new Intent(CastManager.ACTION_SCHEDULE_CHANGED));
        } else if (castType == CastManager.TYPE_CATCHUP) {
            bindChannelViews(chromeView);
            currentSchedule = CastManager.getInstance().getNextSchedule();
            if (currentSchedule ==null ) {
                return;
            }
            showScheduleView();
        }
    }

    /**
     * Both steps are needed: closing only removes this panel, while stopRemotePlayback ends
     * playback on the receiver.
     */
    private void dismissChrome() {
        activity.closeCastPlayer();
        activity.stopRemotePlayback();
    }

    private void cancelCountdown() {
        if (nextCountdown != null) {
            Logger.log(logTag, " removeCoundownTimer() ");
            nextCountdown.cancel();
        }
    }

    private void updateVolumeIcon() {
        int volume = ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volumeButton != null) {
            volumeButton.setImageResource(volume == 0 ? R.drawable.btn_volume_mute : R.drawable.btn_volume);
        }
    }

    private void showScheduleView() {
        bottomSheet.setVisibility(View.VISIBLE);
        bindLiveSchedule(currentSchedule);
    }

    private void showScheduleControls() {
        bottomSheet.setVisibility(View.VISIBLE);
        bindScheduleInfo(currentSchedule);
    }

    private void showVodControls() {
        bottomSheet.setVisibility(View.VISIBLE);
        bindVodInfo(currentVod);
    }

    /**
     * The current remote state decides the command; the icon follows later, when the paused or
     * resumed broadcast reaches progressReceiver.
     */
    private void togglePlayPause() {
        if (activity.isRemotePlaying()) {
            activity.pauseRemoteMedia();
        } else {
            activity.playRemoteMedia();
        }
    }

    private void updatePlayPauseIcon() {
        activity.hideLoading();
        if (activity.isRemotePlaying()) {
            playPauseButton.setImageResource(R.drawable.bg_btn_pause_chr_control);
        } else {
            playPauseButton.setImageResource(R.drawable.bg_btn_play_chr_control);
        }
    }

    /**
     * When time-shift is off, the time-shift button is removed and forward seeking is disabled
     * with alpha 51 (255 × 0.2, truncated), because a live stream has nothing ahead of it.
     */
    private void refreshTimeShiftButtons() {
        if (CastManager.getInstance().isTimeShift()) {
            timeShiftButton.setVisibility(View.VISIBLE);
            nextButton.setAlpha(255);
            nextButton.setEnabled(true);
        } else {
            timeShiftButton.setVisibility(View.GONE);
            nextButton.setAlpha((int) (255 * 0.2f));
            nextButton.setEnabled(false);
        }
    }

    /**
     * Shows or hides the volume bar in R.id.volume_bar_chrome. A resumed bar is detached with a
     * fade; otherwise it is added the first time or reattached, and resetTimer schedules an
     * auto-hide. Commits allow state loss so a toggle during a state save does not throw; nothing
     * happens while the activity is finishing.
     */
    public void toggleVolumeBar() {
        String volumeBarTag = VolumeBarFragment.CLASS_NAME;
        if (!activity.isFinishing()) {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            Fragment volumeBar = fm.findFragmentById(R.id.volume_bar_chrome);
            if (volumeBar != null && volumeBar.isResumed()) {
                fm.beginTransaction().setCustomAnimations(R.anim.no_anim, R.anim.fadeout).detach(volumeBar).commitAllowingStateLoss();
            } else {
                if (volumeBar == null) {
                    transaction.add(R.id.volume_bar_chrome, Fragment.instantiate(activity, volumeBarTag), volumeBarTag).commitAllowingStateLoss();
                } else {
                    transaction.attach(volumeBar).commitAllowingStateLoss();
                }
                resetTimer(ChromeControlFragment.ChromeTimerHandler.MSG_HIDE);
            }
        }
    }

    /**
     * Run by the handler's hide message. It checks the activity again because the message arrives
     * 3 seconds later, when the activity may be gone.
     */
    public void hideVolumeBar() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment volumeBar = fm.findFragmentById(R.id.volume_bar_chrome);
        if (volumeBar != null) {
            fm.beginTransaction().setCustomAnimations(R.anim.no_anim, R.anim.fadeout).detach(volumeBar).commitAllowingStateLoss();
        }
    }

    /**
     * Shows the playlist picker; choosing an item recasts that VOD from the start. The dialog
     * cannot be cancelled, so it closes only through its own actions.
     */
    public void showPlaylistDialog() {
        final ListWatchingDialog dialog = new ListWatchingDialog();
        dialog.setPlaylistListener(new ListWatchingDialog.OnClickPlaylistItem() {
            @Override
            public void onPlaylistItemClick(Vod vod) {
                castVodFromStart(vod);
            }
        });
        dialog.setCancelable(false);
        Handler handler = new Handler();
        // Showing is posted to the main looper so it runs after the current click has finished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog.show(getActivity().getSupportFragmentManager(), ListWatchingDialog.CLASS_NAME);
            }
        });
    }

    /**
     * First binding after the views exist. KEY_TYPE from the arguments selects the VOD,
     * live-schedule or catch-up layout. The matching CastManager item is read, and with
     * KEY_IS_BINGLE_SHOW the next-episode card opens at once. The play/pause icon is refreshed for
     * every type, even when no arguments were given.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            int type = getArguments().getInt(KEY_TYPE);
            if (type == CastManager.TYPE_VOD) {
                bindVodViews(chromeView);

                currentVod = CastManager.getInstance().getCurrentVod();
                vodDurationSec = DateUtils2.parseHmsToMillis(currentVod.getProgram().getDisplay_runtime()) / 1000;
                savedProgress = (int) CastManager.getInstance().getPositionMs() / 1000;
                showVodControls();
                boolean isBingleShow = getArguments().getBoolean(KEY_IS_BINGLE_SHOW);
                if (isBingleShow) {
                    showNextVodCard(CastManager.getInstance().getProgramVodInfo());
                }
            } else if (type == CastManager.TYPE_SCHEDULE) {
                bindChannelViews(chromeView);
                currentSchedule = CastManager.getInstance().getCurrentSchedule();
                Logger.log("TAG", "onActivityCreated Chrome Control mSchedule " + currentSchedule.getTitle(AppConfig.language));
                showScheduleControls();

            } else if (type == CastManager.TYPE_CATCHUP) {
                bindChannelViews(chromeView);
                currentSchedule = CastManager.getInstance().getNextSchedule();
                showScheduleView();
                timeShiftButton.setVisibility(View.GONE);
            }
        }
        updatePlayPauseIcon();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (NavigationActivity) activity;
    }

    @Override
    public void onClick(View v) {
        // Every bound control lands here. Episode opens the playlist dialog when one exists, else
        // the series or player. Time-shift returns to the live schedule through moveToSchedule(0,
        // false). Play-next and stop-watch act on the next-episode card, and stop also cancels its
        // countdown.
        switch (v.getId()) {
            case R.id.imvCloseChrome:
                activity.closeCastPlayer();
                break;
            case R.id.imvPrev:
                seekBackward();
                break;
            case R.id.imvNext:
                seekForward();
                break;
            case R.id.imvChromePlay:
                togglePlayPause();
                break;
            case R.id.imvEpisode:
                if (CastManager.getInstance().hasPlaylist()) {
                    showPlaylistDialog();
                } else {
                    openEpisodeOrPlayer();
                }
                break;
            // Offset 0 makes onSchedulesLoaded find the schedule airing now and cast it at the
            // live edge, whatever the second argument.
            case R.id.imvTimeShift: {
                moveToSchedule(0, false);
                Logger.log("TAG", "hanz checkNextSchedulePlay imvTimeShift ");
            }
            break;
            case R.id.imvChannel: {
                openChannelList();
            }
            break;
            case R.id.imvChannelUp:
                selectNextChannel();
                break;
            case R.id.imvChannelDown:
                selectPrevChannel();
                break;
            case R.id.closeView:
                activity.closeCastPlayer();
                break;
            case R.id.imvVol:
                toggleVolumeBar();
                break;
            case R.id.btnPlayNext:
                playNextVod(nextVodInfo);
                break;
            case R.id.btnstopWatch:
                cancelCountdown();
                dismissChrome();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        chromeView = inflater.inflate(R.layout.chrome_control, container, false);

        // Swallow clicks so they do not reach views underneath
        chromeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return chromeView;
    }

    /**
     * Cancels the countdown so it cannot start the next VOD after the panel is gone, and
     * unregisters the receiver added in onResume.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelCountdown();
        broadcastManager.unregisterReceiver(progressReceiver);
        activity.hideLoading();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        cancelCountdown();
    }

    @Override
    public void onPause() {
        super.onPause();
        activity.hideLoading();
    }

    /**
     * The progress value is ignored here; all seeking happens when the drag ends in
     * onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        userSeeking = false;


    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume with the filter below, replacing any earlier registration.
        // The receiver is removed in onDestroy.
        broadcastManager = LocalBroadcastManager.getInstance(activity);
        broadcastManager.unregisterReceiver(progressReceiver);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PROGRESS);
        filter.addAction(VolumeBarFragment.ACTION_VOLUME_CHANGED);
        filter.addAction("GlobalActivity.ACTION_MEDIA_PAUSED");
        filter.addAction("GlobalActivity.ACTION_MEDIA_RESUMED");
        filter.addAction("ACTION_MEDIA_CHROME_FINISH");
        filter.addAction("CHROME_CAST_VOLUME_CHANGE");
        filter.addAction("CAST_VOD");
        broadcastManager.registerReceiver(progressReceiver, filter);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        userSeeking = true;
    }

    /**
     * Runs when a drag ends and turns the thumb position into a cast. For a live schedule, 0 (the
     * second time) moves to the previous schedule, the maximum moves to the next unless the
     * current one is live, and anything else re-casts at an offset behind server time. Other cast
     * types seek the remote player to the thumb in milliseconds.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.showLoading();
        if (CastManager.getInstance().getCastType() == CastManager.TYPE_SCHEDULE) {
            int progress = seekBar.getProgress();
            Logger.log("hanz", "progress onStopTrackingTouch " + progress);
            if (progress == 0 && atPrevSchedule) {
                moveToSchedule(-1, true);
                Logger.log("TAG", "hanz checkNextSchedulePlay onStopTrackingTouch PREV_SCHEDULE");
            } else if (progress == seekBar.getMax()) {
                if (!activity.isCurrentScheduleLive()) {
                    moveToSchedule(1, true);
                    Logger.log("TAG", "hanz checkNextSchedulePlay onStopTrackingTouch  NEXT_SCHEDULE");
                }
            } else {
                if (progress == 0) {
                    atPrevSchedule = true;
                }
                long scheduleStartSec = CastManager.getInstance().getCurrentSchedule().getStart() / 1000;
                long currentServerTime =  ServerClock.getInstance().currentServerMillis() / 1000;
                // Seconds between now and the thumb. Example: schedule started 3600 s ago and the
                // thumb is at 1800, so timeDistance is 1800 and castLiveSchedule gets 1800000 ms
                // with progress 1800.
                long timeDistance = currentServerTime - scheduleStartSec - progress;
                // Seeking further back than the two-hour time-shift window is ignored
                if ( timeDistance * 1000 > 7200000L ) {
                    Logger.log("hanz", "progress current timeDistance  return");
                    return;
                }
                Logger.log("hanz", "progress current timeDistance  onStopTrackingTouch " + timeDistance + " progress " + progress);
                // A distance of 0 or 1 second sends nothing; a negative one, a thumb ahead of
                // server time, casts at the live edge.
                if (timeDistance > 1) {
                    activity.castLiveSchedule(CastManager.getInstance().getCurrentSchedule(), (int) timeDistance * 1000, progress);
                }
                else if (timeDistance < 0) {
                    activity.castLiveSchedule(CastManager.getInstance().getCurrentSchedule(), 0, progress);
                }
            }
        } else {
            userSeeking = false;
            Logger.log("hanz", "progress current timeDistance  none ChromeCastManager.TYPE_CHANNEL_CAST" );
            seekChromeTo(seekBar.getProgress() * 1000);
        }
    }

    /**
     * Delayed-message handler for the panel. Each message carries a WeakReference to the fragment,
     * and messages whose referent has been collected are dropped. Only MSG_HIDE is acted on.
     */
    public class ChromeTimerHandler extends Handler {
        public final static int MSG_HIDE = 0;
        public final static int MSG_RESET = 1;
        public final static int MSG_SEEK = 3;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            WeakReference ref = (WeakReference) msg.obj;
            final ChromeControlFragment fragment = (ChromeControlFragment) ref.get();

            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                case MSG_HIDE:
                    hideVolumeBar();
                    break;
            }
        }

        public void cancelHide() {
            this.removeMessages(MSG_HIDE);
        }

    }

    /**
     * Binds the VOD layout: hides the channel area, looks up every VOD control, and registers this
     * fragment as click listener. The next-episode card and its buttons start hidden;
     * showNextVodCard reveals them. The custom skin swaps the seek-bar thumb and track.
     */
    private void bindVodViews(View view) {
        view.findViewById(R.id.viewChannel).setVisibility(View.GONE);
        view.findViewById(R.id.viewVod).setVisibility(View.VISIBLE);
        bottomSheet = view.findViewById(R.id.bottomsheet);
        bottomSheet.setVisibility(View.VISIBLE);
        chromeSeekBar = view.findViewById(R.id.seekbarChrome);

        if (CastManager.getInstance().isCustomSkin() ) {
            chromeSeekBar.setThumb(activity.getResources().getDrawable(R.drawable.btn_pointer_trim));
            chromeSeekBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progress_volume_chrome));
        }

        closeChromeButton = view.findViewById(R.id.imvCloseChrome);
        closeChromeButton.setOnClickListener(this);

        closeView = view.findViewById(R.id.closeView);
        closeView.setOnClickListener(this);

        vodNameText = view.findViewById(R.id.txtVodChromeName);

        durationText = view.findViewById(R.id.txtChromeDuration);

        posterImage = view.findViewById(R.id.imvChromePoster);
        volumeButton = view.findViewById(R.id.imvVol);
        volumeButton.setOnClickListener(this);

        playPauseButton = view.findViewById(R.id.imvChromePlay);
        playPauseButton.setOnClickListener(this);

        nextButton = view.findViewById(R.id.imvNext);
        prevButton = view.findViewById(R.id.imvPrev);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);

        episodeButton = view.findViewById(R.id.imvEpisode);
        episodeButton.setVisibility(View.VISIBLE);
        episodeButton.setOnClickListener(this);

        timeShiftButton = view.findViewById(R.id.imvTimeShift);
        timeShiftButton.setVisibility(View.GONE);

        // INVISIBLE rather than GONE keeps the card buttons' space in the layout while they are
        // hidden.
        stopWatchButton = view.findViewById(R.id.btnstopWatch);
        stopWatchButton.setVisibility(View.INVISIBLE);
        playNextButton = view.findViewById(R.id.btnPlayNext);
        playNextButton.setVisibility(View.INVISIBLE);
        stopWatchButton.setOnClickListener(this);
        playNextButton.setOnClickListener(this);

        bingleLayout = view.findViewById(R.id.layout_bingle);
        bingleLayout.setVisibility(View.GONE);
        controlLayout = view.findViewById(R.id.layout_control);
        bingleControl = view.findViewById(R.id.bingle_control);
        bindRouteButton(view);
    }

    /**
     * Binds the channel layout used for live schedules and catch-up. Catch-up gets no channel
     * up/down buttons and no listeners on them. Under the custom skin both seek bars are
     * reskinned. The play icon is preset to the pause image until updatePlayPauseIcon reads the
     * real state.
     */
    private void bindChannelViews(View view) {
        view.findViewById(R.id.viewChannel).setVisibility(View.VISIBLE);
        view.findViewById(R.id.viewVod).setVisibility(View.GONE);
        bottomSheet = view.findViewById(R.id.bottomsheet);
        bottomSheet.setVisibility(View.VISIBLE);

        chromeSeekBar = view.findViewById(R.id.seekbarChrome);
        timeShiftSeekBar = view.findViewById(R.id.seekbarChromeTimeShift);
        timeShiftSeekBar.setVisibility(View.VISIBLE);
        channelButton = view.findViewById(R.id.imvChannel);
        channelButton.setVisibility(View.VISIBLE);
        centerView = view.findViewById(R.id.viewCenter);
        centerView.setVisibility(View.VISIBLE);
        channelUpButton = view.findViewById(R.id.imvChannelUp);
        channelDownButton = view.findViewById(R.id.imvChannelDown);

        if ( CastManager.getInstance().getCastType() == CastManager.TYPE_CATCHUP) {
            channelUpButton.setVisibility(View.GONE);
            channelDownButton.setVisibility(View.GONE);
        } else {
            channelUpButton.setVisibility(View.VISIBLE);
            channelDownButton.setVisibility(View.VISIBLE);
            channelUpButton.setOnClickListener(this);
            channelDownButton.setOnClickListener(this);
        }
        channelButton.setOnClickListener(this);

        if ( CastManager.getInstance().isCustomSkin() ) {
            chromeSeekBar.setThumb(activity.getResources().getDrawable(R.drawable.btn_pointer_trim));
            chromeSeekBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progress_volume_chrome));
            timeShiftSeekBar.setThumb(activity.getResources().getDrawable(R.drawable.progress_volume_chrome));
            timeShiftSeekBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progress_volume_chrome_timeshift));
        }

        closeChromeButton = view.findViewById(R.id.imvCloseChrome);
        closeChromeButton.setOnClickListener(this);

        closeView = view.findViewById(R.id.closeView);
        closeView.setOnClickListener(this);
        vodNameText = view.findViewById(R.id.txtVodChromeName);
        durationText = view.findViewById(R.id.txtChromeDuration);

        posterImage = view.findViewById(R.id.imvChromePoster);
        volumeButton = view.findViewById(R.id.imvVol);
        volumeButton.setOnClickListener(this);

        playPauseButton = view.findViewById(R.id.imvChromePlay);
        playPauseButton.setOnClickListener(this);
        playPauseButton.setImageResource(R.drawable.btn_pause_portrait);

        nextButton = view.findViewById(R.id.imvNext);
        prevButton = view.findViewById(R.id.imvPrev);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);

        vodNameText = view.findViewById(R.id.txtVodChromeName);
        vodNameText.setVisibility(View.GONE);
        channelNumberText = view.findViewById(R.id.txtChannelNumber);
        scheduleTitleText = view.findViewById(R.id.txtScheduleTitle);
        channelLogo = view.findViewById(R.id.imvLogoChannel);
        hdIcon = view.findViewById(R.id.imvHd);
        centerView = view.findViewById(R.id.viewCenter);

        episodeButton = view.findViewById(R.id.imvEpisode);
        episodeButton.setVisibility(View.GONE);

        timeShiftButton = view.findViewById(R.id.imvTimeShift);
        timeShiftButton.setVisibility(View.VISIBLE);
        timeShiftButton.setOnClickListener(this);

        bingleLayout = view.findViewById(R.id.layout_bingle);
        bingleLayout.setVisibility(View.GONE);
        bingleControl = view.findViewById(R.id.bingle_control);
        bingleControl.setVisibility(View.GONE);

        bindRouteButton(view);
    }

    /**
     * Fills the VOD card: title, runtime text, and a poster URL built from the poster view's
     * current size. The seek bar is set to the runtime and saved position. The episode button
     * shows a list icon when a playlist exists, the default icon for series, and is hidden
     * otherwise.
     */
    private void bindVodInfo(Vod vod) {
        vodNameText.setText(vod.getProgram().getTitle(AppConfig.language));

        String displayRuntime = vod.getProgram().getDisplay_runtime();
        durationText.setText(displayRuntime);

        int width = posterImage.getWidth();
        int height = posterImage.getHeight();
        String posterUrl = DetailUtil.getImageUrl(vod.getProgram().getId(), "poster", width, height);
        if (activity != null) {
            Picasso.with(activity).load(posterUrl)
                    .error(getResources().getDrawable(R.drawable.img_default_poster))
                    .placeholder(getResources().getDrawable(R.drawable.img_default_poster))
                    .into(posterImage);
        }
        // The maximum must be set before the progress, or a saved position above the old maximum
        // would be clamped.
        chromeSeekBar.setMax(vodDurationSec);
        chromeSeekBar.setProgress(savedProgress);
        chromeSeekBar.incrementProgressBy(1);
        chromeSeekBar.setOnSeekBarChangeListener(this);

        if (CastManager.getInstance().hasPlaylist()) {
            episodeButton.setVisibility(View.VISIBLE);
            episodeButton.setImageResource(R.drawable.icon_catchup_list);
        } else if (vod.isSeries()) {
            episodeButton.setVisibility(View.VISIBLE);
        } else {
            episodeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the track drawable each time, because updateTimeShiftProgress swaps drawables on the
     * other bar while live progress arrives.
     */
    private void setChromeProgress(int position) {
        long currentTime = ServerClock.getInstance().currentServerMillis() / 1000;
        chromeSeekBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progress_volume_chrome));
        chromeSeekBar.setProgress(position);
    }

    /**
     * Moves to the neighbouring channel. With the list already cached it switches at once;
     * otherwise it loads the channels first and switches in the callback. Load errors only hide
     * the loading indicator.
     */
    private void moveChannel(final int step) {
        if (ChannelManager.getInstance().isLoaded()) {
            channelProducts = ChannelManager.getInstance().getChannelList();
            switchChannel(channelProducts, step);
            return;
        }
        ChannelManager.getInstance().loadChannels(new ChannelManager.OnChannelCallback() {
            @Override
            public void onLoading(boolean loading) {
            }

            @Override
            public void onChannelsLoaded(ArrayList<ChannelProduct> list) {
                switchChannel(list, step);
            }

            @Override
            public void onError(ApiError error) {
                activity.hideLoading();
            }

            @Override
            public void onFailed(int count) {
                activity.hideLoading();
            }
        });
    }

    private void cancelMessage(int tag) {
        chromeHandler.removeMessages(tag);
    }

    /**
     * Replaces any pending message with the same what value by a new one due in SEEK_DELAY_MS.
     * Repeated calls therefore push the deadline back instead of queueing several messages.
     */
    private void resetTimer(int tag) {
        Logger.logDebug(logTag, "resetTimer:" + tag);
        cancelMessage(tag);
        Message msg = Message.obtain();
        WeakReference ref = null;
        ref = new WeakReference(this);
        msg.obj = ref;
        msg.what = tag;
        chromeHandler.sendMessageDelayed(msg, SEEK_DELAY_MS);
    }

    private void setTimeShiftText(long millis) {
        numberText = chromeView.findViewById(R.id.txtNumber);
        // Shows whole seconds. For example, 5999 ms shows "5".
        String text = "" + millis/1000;
        numberText.setText(text);
    }

    /**
     * Shows the next-episode card over the controls and starts the countdown. Each one-second tick
     * shows the whole seconds left, and on finish the next VOD plays. It returns early when the
     * fragment is detached or there is no next item.
     */
    private void showNextVodCard(final ProgramVodInfo programVodInfo) {
        if (activity == null || !isAdded()) {
            return;
        }
        if (programVodInfo == null) {
            return;
        }
        nextVodInfo = programVodInfo;
        bingleLayout.setVisibility(View.VISIBLE);
        controlLayout.setVisibility(View.GONE);
        stopWatchButton.setVisibility(View.VISIBLE);
        playNextButton.setVisibility(View.VISIBLE);

        countdownProgress = chromeView.findViewById(R.id.circurlar);
        // The countdown is stored in nextCountdown so cancelCountdown, run from stop-watch,
        // onDetach and onDestroy, can stop it before onFinish fires.
        nextCountdown = new CountDownTimer(countdownMs, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Logger.logDebug(logTag, " coundown onTick " + millisUntilFinished);
                setTimeShiftText(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                Logger.logDebug(logTag, " coundown finish");
                playNextVod(programVodInfo);
                nextVodInfo = programVodInfo;
            }
        };
        nextCountdown.start();
        countdownProgress.setProgressWithAnimation(100, countdownMs);


    }

    /**
     * Connects the cast route button to the activity's route selector and shows it only when
     * casting is enabled in AppConfig. The custom skin tints its icon yellow.
     */
    private void bindRouteButton(View view) {
        mediaRouteButton = view.findViewById(R.id.media_route_button);
        mediaRouteButton.setRouteSelector(activity.getMediaRouteSelector());

        if (AppConfig.castEnabled) {
            mediaRouteButton.setVisibility(View.VISIBLE);
        } else {
            mediaRouteButton.setVisibility(View.GONE);
        }

        if ( CastManager.getInstance().isCustomSkin() ) {
            setRemoteTint(true);
        }
        dialogFactory = new DefaultDialogFactory();
        mediaRouteButton.setDialogFactory(dialogFactory);
    }

    /**
     * Opaque yellow (0xFFFFFF00) when tinted, opaque white otherwise, applied to a fresh copy of
     * the cast icon given to the route button.
     */
    private void setRemoteTint(boolean tinted) {
        int color = (tinted) ? 0xFFFFFF00 : 0xFFFFFFFF;
        Drawable drawable = activity.getResources().getDrawable(R.drawable.icon_main_chromecast_f);
        DrawableCompat.setTint(drawable, color);
        mediaRouteButton.setRemoteIndicatorDrawable(drawable);
    }

    /**
     * Plays the next episode once the activity has checked access. With a screen in front, the VOD
     * is cast with -1L, ACTION_PLAY_NEXT is broadcast and the panel closes. Without one, the
     * series view opens at position 1 and the panel closes. A failed check does nothing.
     */
    private void playNextVod(final ProgramVodInfo programVodInfo) {
        if (programVodInfo == null) {
            return;
        }
        programVodInfo.getVod().getSingleProduct();
        activity.checkProgram(programVodInfo.getVod(), new GlobalActivity.CheckProgram() {
            @Override
            public void onChecked(OnMeContent onMeContent) {
                if (activity.getCurrentFragment() != null) {
                    CastManager.getInstance().playVod(programVodInfo.getVod(), -1L);
                    broadcastManager.sendBroadcast(new Intent(CastManager.ACTION_PLAY_NEXT));
                    activity.closeCastPlayer();
                } else {
                    Logger.log("tag", "mNextVodInfo " +  programVodInfo.getVod().getProgram().getTitle(AppConfig.language));
                    activity.showSeriesAtPosition(programVodInfo.getVod(), null, 1);
                    activity.closeCastPlayer();
                }
            }

            @Override
            public void onFailed(GlobalActivity.CheckFailure failure) {
            }
        });
    }

    /**
     * Receiver registered in onResume. Position updates redraw the bars and remaining time by cast
     * type. Pause and resume refresh icons, and a finish on a VOD leads to the next-episode flow.
     * Volume changes refresh the icon, and CAST_VOD rebinds the panel.
     */
    public BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_PROGRESS.equals(action)) {
                activity.hideLoading();
                // The extra is in milliseconds and is turned into whole seconds.
                vodPositionSec = intent.getLongExtra(KEY_CURRENT_POSITION, savedProgress) / 1000;
                if (CastManager.getInstance().getCastType() == CastManager.TYPE_VOD) {

                    // Remaining time is clamped at 0. Example: duration 5400 s and position 5000 s
                    // leave 400 s, formatted from 400000 ms.
                    long remainSec = vodDurationSec - vodPositionSec;
                    String timeString = DateUtils2.formatDurationHms(1000 * (remainSec >= 0 ? remainSec : 0));
                    durationText.setText(timeString);
                    Logger.log("hanz", "progress current vod " + vodPositionSec + " vodDuration " + vodDurationSec);
                    chromeSeekBar.setProgress((int) vodPositionSec);

                } else if (CastManager.getInstance().getCastType() == CastManager.TYPE_SCHEDULE) {
                    // Worked out before any offset update, so on a tick where the offset is still
                    // -1 it uses -1 / 1000, which is 0. Example: duration 3600 s, position 3000 s
                    // and a 590000 ms offset give 10 seconds.
                    long timeDistance = channelDurationSec - vodPositionSec - CastManager.getInstance().getTimeShiftMs() / 1000;
                    // An unknown time-shift is derived from the server clock and the reported position
                    if (CastManager.getInstance().getTimeShiftMs() == -1L) {
                        long currentTimeMillis = ServerClock.getInstance().currentServerMillis();
                        long timeShiftOffset = currentTimeMillis - vodPositionSec * 1000 - CastManager.getInstance().getCurrentSchedule().getStart();
                        CastManager.getInstance().setTimeShiftOffset(timeShiftOffset);
                    }
                    // The bar shows the position plus the time-shift offset in seconds, then the
                    // time-shift bar and the schedule switch check follow.
                    setChromeProgress((int) vodPositionSec + (int) CastManager.getInstance().getTimeShiftMs() / 1000);
                    updateTimeShiftProgress();
                    checkScheduleSwitch(timeDistance, vodPositionSec);
                } else if (CastManager.getInstance().getCastType() == CastManager.TYPE_CATCHUP) {
                    long remainSec = channelDurationSec - vodPositionSec;
                    String timeString = DateUtils2.formatDurationHms(1000 * (remainSec >= 0 ? remainSec : 0));
                    Logger.log("hanz", "progress current catch up " + vodPositionSec + " durationTimeChannel " + channelDurationSec);
                    durationText.setText(timeString);
                    chromeSeekBar.setProgress((int) vodPositionSec);
                }
            } else if ("GlobalActivity.ACTION_MEDIA_PAUSED".equals(action) || "GlobalActivity.ACTION_MEDIA_RESUMED".equals(action)) {
                updatePlayPauseIcon();
                if (CastManager.getInstance().getCastType() == CastManager.TYPE_SCHEDULE) {
                    refreshTimeShiftButtons();
                }
            } else if ("GlobalActivity.ACTION_MEDIA_FINISHED".equals(action) || "GlobalActivity.ACTION_MEDIA_RESUMED".equals(action)) {
                updatePlayPauseIcon();
            } else if ("ACTION_MEDIA_CHROME_FINISH".equals(action)) {
                if (CastManager.getInstance().isRemoteIdle() == false
                        && (CastManager.getInstance().getCastType() == CastManager.TYPE_VOD)) {
                    activity.hideLoading();
                    if (castFinished) {
                        return;
                    }
                    castFinished = true;
                    if (CastManager.getInstance().hasPlaylist()) {
                        return;
                    }
                    Logger.log("hanz", "hanz ACTION_MEDIA_CHROME_FINISH");
                    onCastStatusChangedInternal();
                }
            } else if ("CHROME_CAST_VOLUME_CHANGE".equals(action)) {
                updateVolumeIcon();
            } else if ("CAST_VOD".equals(action)) {
                reloadFragment();
            }
        }
    };

    /**
     * Asks for the next schedule once when fewer than 2 seconds remain during remote playback.
     * Example: 10 s left clears the pending flag; 1 s left sets it and calls moveToSchedule(1,
     * false); 0 s on the next tick is skipped because the flag is set. Exactly 2 seconds matches
     * neither branch.
     */
    private void checkScheduleSwitch(long timeLeft, long currentPosition) {
        if ((!scheduleSwitchPending && timeLeft < 2) || timeLeft > 2) {
            if (activity.isRemotePlaying()) {
                if (timeLeft > 2) {
                    scheduleSwitchPending = false;
                } else {
                    scheduleSwitchPending = true;
                    moveToSchedule(1, false);
                    Logger.log("TAG", "hanz checkNextSchedulePlay moveToSchedule ");
                }
            }
        }
    }

    /**
     * Seeks the remote player to a position in milliseconds and, on success, moves the bar to the
     * same point in seconds. Failures leave the bar as it was.
     */
    private void seekChromeTo(final long positionOnSeekbar) {
        activity.seekRemote((int) positionOnSeekbar, new WindmillCallback() {
            @Override
            public void onSuccess(Object object) {
                if (chromeSeekBar != null) {
                    chromeSeekBar.setProgress((int) positionOnSeekbar / 1000);
                }
            }

            @Override
            public void onError(ApiError error) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
    }

    /**
     * Finds the current channel in the list and picks its neighbour in the step direction,
     * wrapping around. Encrypted targets show a message instead. After the access check the new
     * channel's schedules are fetched with offset 0, so the schedule airing now is cast at the
     * live edge.
     */
    private void switchChannel(final ArrayList<ChannelProduct> products, int step) {
        String channelId = CastManager.getInstance().getCurrentSchedule().getChannel().getId();
        int length = products.size();
        for (int i = 0; i < length; i++) {
            ChannelProduct product = products.get(i);
            final String productId = product.getChannel().getId();
            if (!productId.equalsIgnoreCase(channelId)) {
                continue;
            }
            // Adding length before the modulo keeps the index non-negative: with 5 channels, index
            // 0 and step -1 give 4, and index 4 and step +1 give 0.
            int newIndex = (i + step + length) % length;
            final String newId = products.get(newIndex).getChannel().getId();
            if (activity.isChannelEncrypted(newId)) {
                activity.showEncryptedMessage();
                return;
            }
            final ChannelProduct newProduct = ChannelManager.getInstance().getChannelProduct(newId);
            if (newProduct == null) {
                return;
            }
            activity.checkProgram(newProduct, new GlobalActivity.CheckProgram() {
                @Override
                public void onChecked(OnMeContent onMeContent) {
                    fetchSchedulesFor(newId, 0, false);
                }

                @Override
                public void onFailed(GlobalActivity.CheckFailure failure) {
                }
            });
            return;
        }
    }

    /**
     * Binds a live schedule: title, channel number, end time and logo. It stores the schedule
     * bounds and sets both bars to the schedule length. It returns without changes when the
     * schedule or its channel product is missing.
     */
    private void bindScheduleInfo(Schedule schedule) {
        if (schedule == null) {
            return;
        }
        ChannelProduct product = ChannelManager.getInstance().getChannelProduct(schedule.getChannel().getId());
        if (product == null) {
            return;
        }

        // Schedule reloads can reach here before the channel views were bound, so they are bound
        // on demand.
        if (scheduleTitleText == null ) {
            bindChannelViews(chromeView);
        }
        scheduleTitleText.setText(schedule.getTitle(AppConfig.language));
        channelNumberText.setText(product.getChannelNumber());
        hdIcon.setVisibility(View.INVISIBLE);

        long startSchedule = schedule.getStart() / 1000;
        startScheduleSec = startSchedule;
        long endSchedule = schedule.getEnd() / 1000;
        endScheduleSec = endSchedule;
        long currentServerTime = ServerClock.getInstance().currentServerMillis() / 1000;
        String timeText = DateUtils2.reformatDate(schedule.getEnd_time(), "yyyy-MM-dd'T'HH:mm:ssZ", "HH:mm");
        durationText.setText(timeText);
        long progressStart;

        Schedule  thisSchedule = CastManager.getInstance().getCurrentSchedule();
        // The offset is reset to now minus schedule start only when no schedule is cast yet or the
        // channel changes; within the same channel the stored offset is kept.
        if (thisSchedule  == null || !schedule.getChannel().getId().equalsIgnoreCase(thisSchedule.getChannel().getId())) {
            timeShiftOffset = ServerClock.getInstance().currentServerMillis() - schedule.getStart();
            Logger.log("hanz","progress current channel getUriLive chrome control" + timeShiftOffset);
            CastManager.getInstance().setTimeShiftOffset(timeShiftOffset);
        }

        // Only the last two hours of a schedule can be replayed
        if (currentServerTime - startSchedule < 7200) {
            progressStart = 0;
            Logger.log("hanz", "hanz progressStart 111 " + progressStart);
        } else {
            // Example: start 10:00, end 12:00 (7200 s), now 13:00 (10800 s after start) gives 7200
            // - 3600 = 3600, the thumb at 11:00, two hours before now.
            progressStart = endSchedule - startSchedule - (currentServerTime - startSchedule - 7200);
            Logger.log("hanz", "hanz progressStart 222 " + progressStart);
        }

        channelDurationSec = endSchedule - startSchedule;

        chromeSeekBar.setMax((int) channelDurationSec);
        timeShiftSeekBar.setMax((int) channelDurationSec);
        chromeSeekBar.setProgress((int) progressStart);


        String url = ImageUrlProvider.getInstance().getPictureUrlWithIcon(schedule.getChannel().getId(), null, null);
        Picasso.with(activity).load(url)
                .error(activity.getResources().getDrawable(R.drawable.img_default_poster))
                .placeholder(activity.getResources().getDrawable(R.drawable.img_default_poster))
                .into(channelLogo);
        chromeSeekBar.setOnSeekBarChangeListener(this);
        refreshTimeShiftButtons();
    }

    /**
     * Entry point for schedule moves on the current channel: 0 for the live schedule, 1 for next,
     * -1 for previous. With no current schedule the panel closes and the pending switch flag is
     * cleared.
     */
    private void moveToSchedule(final int position, boolean resetState) {

        if (CastManager.getInstance().getCurrentSchedule() == null) {
            activity.closeCastPlayer();
            scheduleSwitchPending = false;
            return;
        }
        final String channelId = CastManager.getInstance().getCurrentSchedule().getChannel().getId();
        Logger.log("hanz", "hanz title currernt schedules  moveToSchedule number " + position );
        fetchSchedulesFor(channelId, position, resetState);
    }

    /**
     * Requests the channel's schedules for the two-day range and hands them to onSchedulesLoaded.
     * Errors clear the pending switch flag, and every outcome hides the loading indicator.
     */
    private void fetchSchedulesFor(final String channelId, final int offset, final boolean move) {
        // Schedules from yesterday's midnight up to tomorrow's midnight
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, 0);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        next.add(Calendar.DAY_OF_YEAR, -1);
        final long start = next.getTimeInMillis();

        next.add(Calendar.DAY_OF_YEAR, 2);
        final long end = next.getTimeInMillis();

        ApiClient apiClient = ApiClient.getInstance();
        apiClient.getSchedules(channelId, start, end, 10000, new WindmillCallback() {
            @Override
            public void onError(ApiError error) {
                scheduleSwitchPending = false;
                activity.hideLoading();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                scheduleSwitchPending = false;
                activity.hideLoading();
            }

            @Override
            public void onSuccess(Object object) {
                ScheduleListRes res = (ScheduleListRes) object;
                ArrayList<Schedule> list = res.getData();
                onSchedulesLoaded(list, offset, move);
                activity.hideLoading();
            }
        });
    }

    /**
     * Applies a fetched schedule list. With offset 0 it casts the schedule airing now at the live
     * edge. Otherwise it locates the current schedule by id and steps one entry in the offset
     * direction, staying put at either end of the list. It casts only when navigate is true, but
     * it always stores and rebinds the new schedule.
     */
    public void onSchedulesLoaded(ArrayList<Schedule> list, int offset, boolean navigate) {
        if (list == null) {
            return;
        }
        if (offset == 0) {
            long currentServerTime = ServerClock.getInstance().currentServerMillis();
            int length = list.size();
            for (int i = 0; i < length; i++) {
                Schedule schedule = list.get(i);
                if (schedule.getStart() < currentServerTime && currentServerTime <=  schedule.getEnd()) {
                    CastManager.getInstance().setCurrentSchedule(schedule);
                    reloadFragment();
                    activity.castLiveSchedule(CastManager.getInstance().getCurrentSchedule(), 0, 0);
                   return;
                }
            }
        } else {
            int length = list.size();
            if (CastManager.getInstance().getCurrentSchedule() == null) {
                return;
            }
            String currentId = CastManager.getInstance().getCurrentSchedule().getId();
            long currentServerTime = ServerClock.getInstance().currentServerMillis();
            for (int i = 0; i < length; i++) {
                Schedule schedule = list.get(i);
                if (schedule.getId().equalsIgnoreCase(currentId)) {
                    // Stepping happens only while the current schedule started less than two hours
                    // ago; otherwise the loop ends with nothing changed.
                    if (schedule.getStart()  > currentServerTime - 7200000L && currentServerTime - 7200000L   <= schedule.getEnd()) {
                        int seekTo = 0;
                        if (offset > 0) {
                            if (i < length - 1) {
                                i += 1;
                            }
                        } else if (offset < 0) {
                            if (i > 0) {
                                i -= 1;
                            }
                        }
                        CastManager.getInstance().setCurrentSchedule(list.get(i));
                        reloadFragment();
                        // Milliseconds since the target schedule began, capped at two hours.
                        // Example: a start 3 hours ago gives 10800000, so seekTo becomes 7200000
                        // and seekOffset 3600 seconds.
                        seekTo = (int) (currentServerTime - list.get(i).getStart());

                        int seekOffset = 0;
                        if (seekTo > 7200000) {
                            seekOffset = (seekTo - 7200000) / 1000;
                            seekTo = 7200000;
                        }
                        Logger.log("hanz", " hanz title currernt schedules " + schedule.getTitle(AppConfig.language) + " next title " + list.get(i).getTitle(AppConfig.language) + " timeDistance " + seekTo );
                        if (navigate) {
                            activity.castLiveSchedule(CastManager.getInstance().getCurrentSchedule(), seekTo, seekOffset);
                        }
                    }
                    break;
                }
            }

        }
    }

    /**
     * Casts a VOD from position 0 and rebinds the panel, only under the custom skin. While the
     * receiver is registered, the CAST_VOD broadcast also reaches it and runs reloadFragment a
     * second time.
     */
    public void castVod(Vod vod) {
        if (CastManager.getInstance().isCustomSkin()) {

            CastManager.getInstance().playVod(vod, 0L);
            broadcastManager.sendBroadcast(new Intent("CAST_VOD"));
            reloadFragment();
        }
    }

    /**
     * Catch-up variant of the schedule card: title, number and logo, with the bar set to the
     * seconds since the schedule began. Example: started 900 s ago gives progress 900. The logo is
     * requested at 200 dp square, scaled by AppConfig.density.
     */
    private void bindLiveSchedule(Schedule schedule) {
        if (schedule == null) {
            return;
        }
        ChannelProduct product = ChannelManager.getInstance().getChannelProduct(schedule.getChannel().getId());
        if (product == null) {
            return;
        }
        scheduleTitleText.setText(schedule.getTitle(AppConfig.language));
        channelNumberText.setText(product.getChannelNumber());
        hdIcon.setVisibility(View.INVISIBLE);


        long startSchedule = schedule.getStart() / 1000;
        long endSchedule = schedule.getEnd() / 1000;
        long nowSec = ServerClock.getInstance().currentServerMillis() / 1000;
        channelDurationSec = endSchedule - startSchedule;
        chromeSeekBar.setMax((int) channelDurationSec);
        int currentPosition = (int) (nowSec - startSchedule);
        chromeSeekBar.setProgress(currentPosition);

        int w = (int) (AppConfig.density * 200);
        int h = (int) (AppConfig.density * 200);
        String imageUrl = DetailUtil.getImageUrl(schedule.getChannel().getId(), "poster", w, h);
        Picasso.with(activity).load(imageUrl)
                .error(getResources().getDrawable(R.drawable.img_default_poster))
                .placeholder(getResources().getDrawable(R.drawable.img_default_poster))
                .into(channelLogo);
        chromeSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Same as castVod but passes true to playVod; it is what the playlist dialog uses when an item
     * is chosen.
     */
    public void castVodFromStart(Vod vod) {
        if (CastManager.getInstance().isCustomSkin()) {
            CastManager.getInstance().playVod(vod, 0L, true);
            broadcastManager.sendBroadcast(new Intent("CAST_VOD"));
            reloadFragment();
        }
    }
}

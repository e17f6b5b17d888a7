/*
 * Drives the control bar shown during ad playback: it inflates the ad control layout, wires its
 * buttons, and keeps the seek bar, time labels, play/pause icon and volume icon in step with the
 * player. Playback state comes from the CallCallBackAds callback. That callback must be set before
 * the view is created, because onCreateView already refreshes the views from it. Updates arrive as
 * local broadcasts, registered in onCreateView and unregistered in onDestroyView. Live positions
 * are measured from the current schedule's start using server time minus the callback's seek
 * offset; VOD positions are measured from zero. A seek runs startSeeking, then onSeeking for each
 * move, then onSeekStopped, and the seeking flag freezes automatic seek bar updates in between.
 */
package com.belretra.viettelphone.playback.fragment.component;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.common.AppConfig;
import app.support.CastManager;
import app.support.ServerClock;
import app.datetime.Logger;
import app.datetime.NetworkUtil;
import app.playback.channelbar.ControlBarFragment2;
import app.playback.channelbar.VolumeBarFragment;
import app.player.quality.StreamSet;
import app.player.quality.VideoQualityDialog;
import app.model.ServiceInfo;

import com.belretra.media.AltiPlayer;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.VodInfo;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.playback.callback.CallCallBackAds;
import com.belretra.viettelphone.playback.fragment.AdPlayerFragment;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;
import com.belretra.viettelphone.widget.SeekBarListener;
import com.belretra.viettelphone.widget.UnoSeekBar;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AdControllBarFragment extends ControlBarFragment2 implements View.OnClickListener, SeekBarListener {

    public static final String CLASS_NAME = AdControllBarFragment.class.getName();
    /**
     * Action names are built from the class name, so they stay unique among local broadcasts; the
     * receiver below branches on them.
     */
    public static final String ACTION_START_HORIZONTAL_SCROLL = CLASS_NAME + ".ACTION_START_HORIZONTAL_SCROLL";
    public static final String ACTION_HORIZONTAL_SCROLL = CLASS_NAME + ".ACTION_HORIZONTAL_SCROLL";
    public static final String ACTION_STOP_HORIZONTAL_SCROLL = CLASS_NAME + ".ACTION_STOP_HORIZONTAL_SCROLL";
    public static final String TAG = AdControllBarFragment.class.getSimpleName();

    private UnoSeekBar seekBar;
    private TextView seekingInfo;
    private TextView seekingScheduleInfo;

    private ImageButton playPauseButton;
    private TextView elapsedTime;
    private TextView totalTime;

    private ImageView volumeButton;
    private ImageView fullscreenButton;
    private Button skipButton;
    private RelativeLayout adLayout;
    private TextView adMessage;
    private LinearLayout skipLayout;
    private TextView skipTimeText;


    private AdPlayerFragment adFragment;
    /**
     * While true, updateSeekBar returns at once, so periodic progress updates do not move the
     * thumb under the user's finger; startSeeking sets it and onSeekStopped clears it.
     */
    private boolean seeking;

    /**
     * Read from the PLAY_CONTROL_TYPE argument in onCreateView; enableViews uses it to decide
     * whether the play/pause button is enabled.
     */
    private boolean playControlType = false;

    /**
     * Drawable ids for the play/pause button, assigned only in updateLayoutForOrientation so that
     * updatePlayPauseIcon picks the landscape or portrait variant.
     */
    private int playIconRes;
    private int pauseIconRes;

    /**
     * Formats the wall-clock time shown while seeking in a live program, in the device's default
     * time zone.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Supplies schedule, VOD info, position, duration and seek offset, and receives user actions;
     * almost every method here dereferences it without a null check.
     */
    public CallCallBackAds callback;
    LocalBroadcastManager broadcastManager;

    /**
     * Reacts to playback broadcasts: a reset disables the controls, pause and resume refresh the
     * icon, ad progress rescales and redraws the seek bar, and volume changes refresh the mute
     * icon.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("GlobalActivity.ACTION_MEDIA_RESET".equals(action)) {
                Logger.log(TAG, "onReceive " + action);
                disableViews();
            } else if ("GlobalActivity.ACTION_MEDIA_PAUSED".equals(action)) {
                Logger.log(TAG, "ACTION_MEDIA_PAUSED");
                updatePlayPauseIcon();
            } else if ("GlobalActivity.ACTION_MEDIA_RESUMED".equals(action)) {
                Logger.log(TAG, "ACTION_MEDIA_RESUMED");
                updatePlayPauseIcon();
            } else if (AdPlayerFragment.AD_PROGRESS_ACTION.equals(action)) {
                // The ad duration can differ from the previous content, so the maximum is reset
                // before redrawing, and the start is reset so the whole bar is seekable.
                seekBar.setMax(callback.getDuration());
                seekBar.setStart(0);
                updateSeekBar();
            }else if (AdPlayerFragment.STOP_AD_PROGRESS_ACTION.equals(action)) {

            } else if (ACTION_START_HORIZONTAL_SCROLL.equals(action)) {
                // Snapshots the current time labels before pausing, then records the playback
                // position the scroll started from.
                updateTimeViews();
                startSeeking();
                lastPosition = getCurrentPlayPosition();
            } else if (ACTION_HORIZONTAL_SCROLL.equals(action)) {
                Logger.log(TAG, "ACTION_HORIZONTAL_SCROLL");
            } else if (ACTION_STOP_HORIZONTAL_SCROLL.equals(action)) {
            } else if (VolumeBarFragment.ACTION_VOLUME_CHANGED.equals(action)) {
                updateVolumeIcon();
            }
        }
    };

    /**
     * Returning true consumes every touch event on any view it is attached to, whatever the
     * action.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            return true;
        }
    };


    private void disableViews() {
        Logger.log(TAG, "disableViews");
        seekBar.setEnabled(false);
        playPauseButton.setEnabled(false);
    }

    private void enableViews() {
        Logger.log(TAG, "enableViews");
        // The seek bar stays disabled even here, so during ads only the play/pause button can
        // become active, and only when playControlType allows it.
        seekBar.setEnabled(false);
        playPauseButton.setEnabled(playControlType);
    }

    /**
     * Set when a horizontal scroll starts; -1 means no position has been captured.
     */
    private int lastPosition = -1;
    /**
     * Returns the playback offset in ms into the current live schedule, or the callback position
     * for VOD; -1 when neither is available or the live program has ended.
     */
    private int getCurrentPlayPosition() {
        Schedule schedule = callback.getCurrentSchedule();
        VodInfo vodInfo = callback.getVodInfo();
        Logger.log(TAG, "getCurrent() " + schedule);
        if (schedule != null) {
            long startTime = schedule.getStart();
            long endTime = schedule.getEnd();

            // The seek offset is how far playback lags live, so subtracting it from server time
            // gives the instant actually being played.
            long now = ServerClock.getInstance().currentServerMillis() - callback.getSeekPosition();


            // Once playback passes the program end, the callback is asked to move to the next
            // program and the method falls through to -1.
            if (now <= endTime) {
                Logger.log(TAG, "getCurrent() " + (now - startTime));
                return (int) (now - startTime);
            } else {
                callback.onNextClicked();
            }
        } else if (vodInfo != null) {
            return callback.getCurrentPosition();
        }
        return -1;
    }

    private void updatePlayPauseIcon() {
        if (callback.isPlaying()) {
            playPauseButton.setImageResource(pauseIconRes);
        } else {
            playPauseButton.setImageResource(playIconRes);
        }
    }


    /**
     * 2 h × 60 min × 60 s × 1000 ms = 7,200,000 ms, the depth of the live seek window.
     */
    public static final int TWO_HOURS_MS = 2 * 60 * 60 * 1000;

    /**
     * Computes live progress from server time. Example: schedule 10:00–12:00, server time 11:30,
     * seek offset 10 min. Position is 11:20, so progress is 4,800,000 ms and secondary progress,
     * the live edge, is 5,400,000 ms.
     */
    private void updateSeekBar() {
        if (seeking) return;

        Schedule schedule = callback.getCurrentSchedule();
        VodInfo vodInfo = callback.getVodInfo();

        if (schedule != null) {
            long startTime = schedule.getStart();
            long endTime = schedule.getEnd();
            long now = ServerClock.getInstance().currentServerMillis();
            long position = now - callback.getSeekPosition();


            // Past the end of the program the next one is requested instead of drawing progress
            // beyond the bar.
            if (position > endTime) {
                callback.onNextClicked();
            } else {
                seekBar.setProgress((int) (position - startTime));
                seekBar.setSecondaryProgress((int) (now - startTime));
            }


            // The footer shows only when the program has already finished in real time.
            boolean footerVisible = (endTime < now);

            // only the last two hours can be sought back to
            long twoHoursAgo = now - TWO_HOURS_MS;
            boolean headerVisible = true;
            int start = 0;
            // Example: program starts 08:00, now 11:30, so twoHoursAgo is 09:30. Start becomes
            // 5,400,000 ms, the bar cannot go earlier, and the header is hidden.
            if (startTime < twoHoursAgo) {
                start = (int) (twoHoursAgo - startTime);
                headerVisible = false;
            }

            seekBar.setFooterVisible(footerVisible);
            seekBar.setHeaderVisible(headerVisible);
            seekBar.setStart(start);
        } else {
            // Without a schedule the content is treated as VOD, driven by the plain player
            // position.
            updateProgress(callback.getCurrentPosition());
        }
    }

    /**
     * Shows the mute icon when the music stream volume is 0; does nothing before the fragment is
     * attached or the view is inflated.
     */
    private void updateVolumeIcon() {
        Activity activity = getActivity();
        if (volumeButton == null || activity == null) return;

        AudioManager audioManager =
                (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeButton.setImageResource(volume == 0 ?
                R.drawable.btn_volume_mute : R.drawable.btn_volume);
    }


    /**
     * Opens the quality dialog from the player's current stream info, which AltiPlayer returns as
     * JSON and Gson parses into a StreamSet.
     */
    private void showStreamChooser() {
        final VideoQualityDialog dialog = new VideoQualityDialog();

        String result = AltiPlayer.getCurrentAsInfo();
        Logger.log(TAG, "getCurrentAsInfo result : " + result);

        final StreamSet streamSet
                = new Gson().fromJson(result, StreamSet.class);

        Logger.log(TAG, "getProtocol_type() : " + streamSet.getLabel());
        Logger.log(TAG, "getProtocol_version() :" + streamSet.getGroup());
        Logger.log(TAG, "getReturn_code() :" + streamSet.getCount());
        Logger.log(TAG, "" + streamSet.getRenditionsWithAuto().length);

        // With no renditions, including the automatic one, there is nothing to choose, so no
        // dialog is shown.
        if (streamSet.getRenditionsWithAuto() == null || streamSet.getRenditionsWithAuto().length == 0) {
            return;
        }
        dialog.setRenditions(streamSet.getRenditionsWithAuto());

        dialog.setQualityClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.log(TAG, "called onItemClick()");

                StreamSet.Rendition item = streamSet.getRenditionsWithAuto()[position];
                Logger.log(TAG, item.getIndex() + " " + item.getDisplayLabel());

                // The request carries the stream set's label, group and count together with the
                // chosen rendition's index, serialized to JSON for AltiPlayer.requestData.
                ServiceInfo serviceInfo = new ServiceInfo(streamSet.getLabel(), streamSet.getGroup(), streamSet.getCount(), item.getIndex());
                String request = new Gson().toJson(serviceInfo);

                Logger.log(TAG, "requestData() : " + request);
                PlayBackFragment.onQualityChanged(AltiPlayer.requestData(request));
                dialog.dismiss();
            }
        });

        dialog.setLanguageClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The language list position is passed straight through as the selected language.
                PlayBackFragment.onLanguageSelected(position);
                dialog.dismiss();
            }
        });
        dialog.show(getActivity().getFragmentManager(), VideoQualityDialog.CLASS_NAME);
    }

    /**
     * Remaining time is clamped at zero. Example: duration 30,000 ms and position 12,000 ms show
     * 00:18 remaining and 00:12 elapsed.
     */
    private void updateTimeViews() {
        if (totalTime == null) {
            return;
        }
        int duration = (callback.getDuration() - callback.getCurrentPosition()) / 1000;
        if (duration < 0) {
            duration = 0;
        }
        totalTime.setText(DateUtils.formatElapsedTime(duration));
        elapsedTime.setText(DateUtils.formatElapsedTime(callback.getCurrentPosition() / 1000));

        // Resets the bar to plain VOD form (0 to duration, no header or footer); updateSeekBar
        // then reapplies live bounds when a schedule exists.
        seekBar.setFooterVisible(false);
        seekBar.setHeaderVisible(false);
        seekBar.setMax(callback.getDuration());
        seekBar.setStart(0);

        updateSeekBar();
        updatePlayPauseIcon();
    }

    /**
     * Time labels, enabled state and volume icon are refreshed together; onCreateView and
     * updateViews both come through here.
     */
    private void refreshViews() {
        updateTimeViews();
        enableViews();
        updateVolumeIcon();
    }


    @Override
    public void updateViews() {
        refreshViews();
    }

    public void startSeeking() {
        // Playback is paused so the position does not move while the user drags; the overlay
        // labels are cleared until onSeeking fills them.
        callback.pausePlayback();
        seekingInfo.setVisibility(View.VISIBLE);
        seekingInfo.setText("");
        seekingScheduleInfo.setVisibility(View.VISIBLE);
        seekingScheduleInfo.setText("");
        seeking = true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_pause_button:
                // Does nothing while the device has no connection; otherwise it asks the callback
                // to retry.
                if(NetworkUtil.getConnectionType(getActivity()) == NetworkUtil.StreamRequest.DISCONNECT) return;
                    callback.onRetryClicked();
                break;
            case R.id.option_button:
                // For live content this jumps forward only when playback lags live, since a seek
                // offset of 0 is already at the live edge; VOD toggles play/pause.
                Schedule currentSchedule = callback.getCurrentSchedule();
                if(currentSchedule != null) {
                    if (callback.getSeekPosition() != 0) {
                        callback.seekForward();
                    }
                } else {
                    callback.togglePlayPause();
                }
                break;
            case R.id.btn_fullscreen:
                // Orientation is left alone while casting. Otherwise the requested orientation
                // flips, and onConfigurationChanged then adapts the layout.
                if(CastManager.getInstance().isConnected()) return;
                if (getActivity().getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_PORTRAIT) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                break;
            case R.id.volume_button:
                callback.onMuteClicked();
                break;
        }
    }

    /**
     * Only landscape and portrait change the layout; any other orientation value leaves it as it
     * was.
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
     * The callback must already be set: refreshViews and the receiver both use it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(
                R.layout.fragment_control_bar_ads, container, false);

        seekBar = v.findViewById(R.id.progress);
        seekingInfo = v.findViewById(R.id.seeking_info);
        seekingScheduleInfo = v.findViewById(R.id.seeking_schedule_info);
        elapsedTime = v.findViewById(R.id.elapsed_time);
        totalTime = v.findViewById(R.id.total_time);

        playPauseButton = v.findViewById(R.id.play_pause_button);
        playPauseButton.setOnClickListener(this);

        View buttonsBar = v.findViewById(R.id.buttons_bar);
        buttonsBar.setOnClickListener(this);

        View progressBar = v.findViewById(R.id.progress_bar);
        progressBar.setOnClickListener(this);

        volumeButton = v.findViewById(R.id.volume_button);
        volumeButton.setOnClickListener(this);
        volumeButton.setVisibility(View.INVISIBLE);

        fullscreenButton = v.findViewById(R.id.btn_fullscreen);
        fullscreenButton.setOnClickListener(this);

        adLayout = v.findViewById(R.id.layoutAd);
        adMessage = v.findViewById(R.id.txtAdvertiseMsg);
        skipLayout = v.findViewById(R.id.layoutSkipTime);
        skipTimeText = v.findViewById(R.id.txtSkipTime);
        skipButton = v.findViewById(R.id.btnSkip);
        adLayout.setVisibility(View.VISIBLE);

        seekBar.setSeekBarListener(this);

        // The placement's skip offset is shown as text in the skip label, and the play control
        // flag decides whether enableViews enables the play/pause button.
        Bundle arguments = getArguments();

        if (arguments != null) {
            Placement placement = arguments.getParcelable(Placement.class.getName());
            if (placement != null) {
                skipTimeText.setText(placement.getSkipOffset());
            }
            playControlType = arguments.getBoolean("PLAY_CONTROL_TYPE", false);
        }

        // The receiver is registered here and unregistered in onDestroyView, so it lives exactly
        // as long as the view.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction("GlobalActivity.ACTION_MEDIA_RESET");
        filter.addAction("GlobalActivity.ACTION_MEDIA_PAUSED");
        filter.addAction("GlobalActivity.ACTION_MEDIA_RESUMED");
        filter.addAction(AdPlayerFragment.AD_PROGRESS_ACTION);
        filter.addAction(AdPlayerFragment.STOP_AD_PROGRESS_ACTION);
        filter.addAction(VolumeBarFragment.ACTION_VOLUME_CHANGED);

        broadcastManager.registerReceiver(receiver, filter);

        // updateLayoutForOrientation runs after refreshViews, so the play/pause icon ends up with
        // the ids for the current orientation.
        refreshViews();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateLayoutForOrientation(true);
        } else {
            updateLayoutForOrientation(false);
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; the same receiver instance must be passed.
        broadcastManager.unregisterReceiver(receiver);
    }

    /**
     * Must be called before the view is created.
     */
    public void setmControlBarCallback(CallCallBackAds callbackListener) {
        this.callback = callbackListener;
    }


    /**
     * Sets VOD progress and labels. Remaining time is clamped at zero when the position passes the
     * duration; for example, a duration of 60,000 ms at progress 15,000 ms shows 00:45 remaining
     * and 00:15 elapsed.
     */
    private void updateProgress(int progress) {
        seekBar.setProgress(progress);
        int totalDuration = callback.getDuration() - progress;
        if (totalDuration < 0) {
            totalDuration = 0;
            totalTime.setText(DateUtils.formatElapsedTime(totalDuration));
        } else {
            totalTime.setText(DateUtils.formatElapsedTime((callback.getDuration() - progress) / 1000));
        }
        elapsedTime.setText(DateUtils.formatElapsedTime(progress / 1000));
    }

    @Override
    public void onStopTrackingTouch(View view) {
        onSeekStopped(seekBar);
    }

    /**
     * Landscape shows the volume button and the minimize icon; portrait hides the volume button
     * and shows the fullscreen icon.
     */
    public void updateLayoutForOrientation(boolean fullscreen) {
        volumeButton.setVisibility(fullscreen ? View.VISIBLE : View.GONE);
        fullscreenButton.setImageResource(fullscreen ?
                R.drawable.bg_button_miniscreen : R.drawable.bg_button_fullscreen);

        // The icon ids must be set before updatePlayPauseIcon, which reads them.
        playIconRes = fullscreen ? R.drawable.btn_play_land : R.drawable.btn_play_portrait;
        pauseIconRes = fullscreen ? R.drawable.btn_pause_land : R.drawable.btn_pause_portrait;

        updatePlayPauseIcon();
    }


    /**
     * Updates the overlay while dragging. Live progress is an offset from the schedule start: with
     * a 10:00:00 start and progress 90,000, the label reads 10:01:30.
     */
    public void onSeeking(int progress) {

        Schedule currentSchedule = callback.getCurrentSchedule();
        if (currentSchedule != null) {
            Logger.log(TAG, "onSeeking:" + progress);
            // -1 and -2 mark a jump to the previous or next program
            if (progress == -1) {
                Schedule prev = callback.getPreviousSchedule();
                seekingScheduleInfo.setText(prev != null ? prev.getTitle(AppConfig.language) : "PREV PROGRAM");
                seekingInfo.setText("");

            } else if (progress == -2) {
                Schedule next = callback.getNextSchedule();
                seekingScheduleInfo.setText(next != null ? next.getTitle(AppConfig.language) : "NEXT PROGRAM");

                seekingInfo.setText("");
            } else {
                long startTime = currentSchedule.getStart();
                seekingInfo.setText(timeFormat.format(new Date(startTime + progress)));
                seekingScheduleInfo.setText("");
            }
        } else {
            // For VOD the overlay shows elapsed time, e.g. 125,000 ms as 02:05.
            seekingInfo.setText(DateUtils.formatElapsedTime(progress / 1000));
            seekingScheduleInfo.setText("");
        }
    }

    /**
     * A disabled view also loses its click listener and is dimmed to 20% opacity; enabling
     * restores the listener and full opacity.
     */
    private void setButtonEnabled(View v, boolean state) {
        Logger.log(TAG, "called setBtnEnable()-v : " + v + " ,state : " + state);

        if (state) {
            v.setEnabled(true);
            v.setOnClickListener(this);
            v.setAlpha(1.0f);
            v.setClickable(true);
        } else {
            v.setEnabled(false);
            v.setOnClickListener(null);
            v.setClickable(false);
            v.setAlpha(0.2f);
        }
    }

    /**
     * Ends a drag. Ignored unless startSeeking ran, so a stray stop does not seek.
     */
    public void onSeekStopped(UnoSeekBar seekBar) {
        if(!seeking) return;
        Schedule currentSchedule = callback.getCurrentSchedule();
        if (currentSchedule != null) {
            int progress = seekBar.getProgress();
            if(progress >= 0) {
                // The target is clamped between the bar's start, the two-hour window, and the
                // secondary progress, the live edge.
                progress = Math.min(progress, seekBar.getSecondaryProgress());
                progress = Math.max(progress, seekBar.getStart());

                long startTime = currentSchedule.getStart();
                // Converts the target into a lag behind live. Example: start 10:00, progress
                // 1,800,000 (10:30), server time 11:00 gives distance 1,800,000 ms, matching the
                // seek offset that getCurrentPlayPosition subtracts from server time.
                int distance = (int) (ServerClock.getInstance().currentServerMillis() - (startTime + progress));
                callback.seekTo(distance);
                Logger.log(TAG, "ACTION_STOP_SEEKING distance:" + distance);
            }
            if (progress == -1) {
                callback.onSettingsClicked();
            } else if (progress == -2) {
                callback.pausePlayback();
            }
        } else {
            // VOD progress is an absolute position in ms, passed directly to seekTo.
            int progress = seekBar.getProgress();
            if(progress >= 0) {
                callback.seekTo(progress);
                Logger.log(TAG, "ACTION_STOP_SEEKING:" + progress);
            }
        }
        // The overlay is hidden and the flag cleared last, so updateSeekBar resumes only after the
        // seek request has been sent.
        seekingInfo.setVisibility(View.INVISIBLE);
        seekingScheduleInfo.setVisibility(View.INVISIBLE);
        seeking = false;
    }


    @Override
    public void onStartTrackingTouch(View view) {
        startSeeking();
    }

    /**
     * Each progress change refreshes the seeking overlay; the fromUser flag is not checked.
     */
    @Override
    public void onProgressChanged(View view, int progress, boolean fromUser) {
        onSeeking(progress);
    }

}

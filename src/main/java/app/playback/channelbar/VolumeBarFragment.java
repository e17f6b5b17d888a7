/*
 * Shows a seek bar and number for the device's music stream volume and keeps them, the stream and
 * other listeners in step. Volume steps arrive as an EXTRA_VOLUME_ACTION argument at attach time
 * or as a local broadcast with that action string; they are stored in pendingAction and applied by
 * applyPendingAction, which moves the stream one step clamped to 0..max. setVolume writes the
 * stream and announces each change with local broadcasts, while touches on the bar broadcast
 * ACTION_CHANGE_START and ACTION_CHANGE_STOP. The receiver lives from onAttach to onDetach, and
 * the view is refreshed from AudioManager on creation and resume.
 */
package app.playback.channelbar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.datetime.Logger;
import app.support.CastManager;

import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

public class VolumeBarFragment extends Fragment {

	public static final String CHROME_VOLUME_TAG = "CHROME_VOLUME";
	public static final String CLASS_NAME = VolumeBarFragment.class.getName();
	public static final String ACTION_CHANGE_START = CLASS_NAME + ".ACTION_CHANGE_START";
	public static final String ACTION_CHANGE_STOP = CLASS_NAME + ".ACTION_CHANGE_STOP";
	public static final String ACTION_VOLUME_CHANGED = CLASS_NAME + ".ACTION_VOLUME_CHANGED";
	public static final String EXTRA_VOLUME_ACTION = "VOLUME_ACTION";
	public static final int ACTION_INCREASE = 1;
	public static final int ACTION_DECREASE = -1;

	public static final String SIMPLE_TAG = VolumeBarFragment.class.getSimpleName();
    public View background;
	public SeekBar volumeSeekBar;
	public TextView valueView;
	/**
	 * 0 means no step queued; applyPendingAction acts only on ACTION_INCREASE or ACTION_DECREASE.
	 */
	public int pendingAction;
	public LocalBroadcastManager broadcastManager;
	public NavigationActivity navigationActivity;

	public static String getLogTag() {
		return SIMPLE_TAG;
	}

	/**
	 * Applies one step per broadcast; a missing extra reads as 0, so nothing changes. When
	 * CastManager reports a connection, the bar and number are also reloaded from the stream.
	 */
	public BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			pendingAction = intent.getIntExtra(EXTRA_VOLUME_ACTION, 0);
            applyPendingAction();
            if(CastManager.getInstance().isConnected()){
                updateViews();
            }
        }
	};

    /**
     * Falls back to a fixed 15 when no activity is attached.
     */
    private int getMaxVolume(){
        if(getActivity() == null){
            return 15;
        }
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }
    private int getCurrentVolume(){
        if(getActivity() == null){
            return 0;
        }
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
	/**
	 * Example: at 14 of a 15 maximum the step gives 15; at 15 it stays 15, but setVolume still
	 * runs and broadcasts.
	 */
	private void increaseVolume() {
		Activity activity = getActivity();
		if (activity == null) {
			pendingAction = ACTION_INCREASE;
			return;
		}
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		Logger.debug("VolumeControl", "increaseVolume volume:"+volume);
		volume = Math.min(maxVolume, volume + 1);
		setVolume(volume);
		if (volumeSeekBar == null) {
			return;
		}
		volumeSeekBar.setProgress(volume);
	}

	/**
	 * Writes with flags 0, so the system volume panel is not shown. broadcastManager is set in
	 * onAttach, and a non-null activity here means that has run. Both broadcasts fire on every
	 * call, even when the value is unchanged.
	 */
	private void setVolume(int volume) {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		if (valueView != null) {
			valueView.setText(String.valueOf(volume));
		}
		broadcastManager.sendBroadcast(new Intent(ACTION_VOLUME_CHANGED));

        //update volume for chrome
        broadcastManager.sendBroadcast(new Intent("CHROME_CAST_VOLUME_CHANGE"));
	}


	/**
	 * Consumes pendingAction: at most one step, then a reset to 0 so a repeated call does nothing.
	 */
	private void applyPendingAction() {
		if (pendingAction == ACTION_INCREASE) {
			increaseVolume();
		} else if (pendingAction == ACTION_DECREASE) {
			decreaseVolume();
		}
		pendingAction = 0;
	}

    /**
     * Needs valueView and volumeSeekBar bound, so it is only called from onCreateView after lookup
     * and from onResume.
     */
    private void updateViews() {
        int volume = getCurrentVolume();
        Logger.debugObject("TAG", "VolumeBar updateViews  currentVolume " + volume);
        valueView.setText(String.valueOf(volume));
        volumeSeekBar.setProgress(volume);
    }

	/**
	 * Example: at 0 the step stays at 0 and setVolume still broadcasts.
	 */
	private void decreaseVolume() {
		Activity activity = getActivity();
		if (activity == null) {
			pendingAction = ACTION_DECREASE;
			return;
		}
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Logger.debug("VolumeControl", "decreaseVolume volume:"+volume);
		volume = Math.max(0, volume - 1);
		setVolume(volume);
		if (volumeSeekBar == null) {
			return;
		}
		volumeSeekBar.setProgress(volume);
	}

	public VolumeBarFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		app.datetime.Logger.debug(SIMPLE_TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_volume_bar,
			container, false);
		valueView = view.findViewById(R.id.volume_value);
        background = view.findViewById(R.id.volume_background);
		volumeSeekBar = view.findViewById(R.id.volume_controller);
		// Both branches use the stream maximum; the connected branch also hides the number and
		// shows the background view.
		if(CastManager.getInstance().isConnected()) {
			volumeSeekBar.setMax(getMaxVolume());
			valueView.setVisibility(View.GONE);
            background.setVisibility(View.VISIBLE);
		}else{
			volumeSeekBar.setMax(getMaxVolume());
		}
		// This listener runs before the SeekBar handles the event, so on ACTION_MOVE it writes the
		// progress from before this move; onProgressChanged then writes the new one. Returning
		// false leaves the drag to the SeekBar.
		volumeSeekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    broadcastManager.sendBroadcast(new Intent(ACTION_CHANGE_START));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    app.datetime.Logger.debug(SIMPLE_TAG, "MotionEvent.ACTION_UP");
                    broadcastManager.sendBroadcast(new Intent(ACTION_CHANGE_STOP));
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    setVolume(volumeSeekBar.getProgress());
                }
				return false;
			}
		});
		volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The fromUser check keeps setProgress calls from the step methods and updateViews
				// from writing the stream again.
				if (fromUser) {
					setVolume(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

        updateViews();

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(CastManager.getInstance().isConnected()) {
			volumeSeekBar.setThumb(navigationActivity.getResources().getDrawable(R.drawable.btn_pointer_trim));
			volumeSeekBar.setProgressDrawable(navigationActivity.getResources().getDrawable(R.drawable.progress_volume_cast));
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// Arguments and broadcastManager are set here, before onCreate, because applyPendingAction
		// there reaches setVolume, which sends broadcasts.
		super.onAttach(activity);
		app.datetime.Logger.debug(SIMPLE_TAG, "onAttach");
		Bundle args = getArguments();
		if (args != null) {
			pendingAction = args.getInt(EXTRA_VOLUME_ACTION);
		}
		broadcastManager = LocalBroadcastManager.getInstance(activity);
		IntentFilter intentFilter = new IntentFilter(EXTRA_VOLUME_ACTION);
		broadcastManager.registerReceiver(volumeReceiver, intentFilter);
        navigationActivity = (NavigationActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.datetime.Logger.debug(SIMPLE_TAG, "onCreate");
		// Only on first creation, so a fragment restored from saved state does not repeat the step
		// from its arguments.
		if (savedInstanceState == null) {
			applyPendingAction();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Pairs with the registration in onAttach, so the receiver is not left registered after
		// detach.
		broadcastManager.unregisterReceiver(volumeReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
        // Reloads the stream volume, which may have changed elsewhere while the fragment was
        // paused.
        updateViews();
	}
}

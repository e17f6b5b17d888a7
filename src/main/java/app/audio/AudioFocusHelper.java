package app.audio;

import android.content.Context;
import android.media.AudioManager;

import app.datetime.Logger;

import com.belretra.viettelphone.helper.MusicFocusable;

/**
 * Passes audio focus changes for STREAM_MUSIC on to a MusicFocusable.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

  private static final String TAG = AudioFocusHelper.class.getSimpleName();

  AudioManager audioManager = null;
  MusicFocusable focusable = null;

  public AudioFocusHelper(Context context, MusicFocusable focusable) {
    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    this.focusable = focusable;
  }

  /** Sets the music stream to maximum volume and requests focus. Returns true on success. */
  public boolean requestFocus() {

    Logger.debug(TAG, "called requestFocus()");
    // Raises the music stream to its maximum before requesting focus. FLAG_PLAY_SOUND plays the
    // volume-change sound.
    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_PLAY_SOUND);

    return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
  }

  /** Abandons audio focus. Returns true on success. */
  public boolean abandonFocus() {
    Logger.debug(TAG, "called abandonFocus()");
    return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
            audioManager.abandonAudioFocus(this);
  }

  /** Returns the volume of playing device based on maximum volume */
  public float getVolume() {
    Logger.debug(TAG, "called getVolume()");
    // Returns a ratio from 0 to 1, e.g. volume 5 of max 15 gives 0.333.
    return (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ;
  }

  /**
   * Called by AudioManager on focus changes. We implement this by calling our
   * MusicFocusable appropriately to relay the message.
   */
  @Override
  public void onAudioFocusChange(int focusChange) {
    Logger.debug(TAG, "called onAudioFocusChange() - focusChange : " + focusChange);

    // Without a focusable, focus changes are only logged.
    if (focusable == null)
      return;

    switch (focusChange) {
      case AudioManager.AUDIOFOCUS_GAIN:
        focusable.onFocusGained();
        break;
      case AudioManager.AUDIOFOCUS_LOSS:
      // Permanent and transient losses both report false. A duckable loss reports true. Other
      // codes are ignored.
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        focusable.onFocusChanged(false);
        break;
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        focusable.onFocusChanged(true);
        break;
    }
  }
}

/*
 * Shows a remote-control pad of navigation, playback, volume, channel and colour buttons, and
 * turns each press into one remote key command. onCreateView inflates the layout and makes this
 * fragment the click listener of every button, so all presses arrive at onClick. onClick picks an
 * integer code by view id and passes the string "sendKey" with that code to a new
 * IETP.KeySenderTask. The host activity is kept from onAttach, but no state travels with a
 * command, so each press is independent of earlier ones.
 */
package app.remote.ui.pad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belretra.viettelottcommons.IETP.IETP;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

/**
 * Implementing View.OnClickListener lets one onClick serve every button. RemoteControllerFragment
 * creates this class by reflection as its first page, which needs the public no-argument
 * constructor.
 */
public class DirectionPadFragment extends Fragment implements View.OnClickListener {
    public static final String SIMPLE_NAME = DirectionPadFragment.class.getSimpleName();
    public static final String CLASS_NAME = DirectionPadFragment.class.getName();

    /**
     * Set in onAttach and null before it. The host must be a NavigationActivity, or the cast there
     * throws ClassCastException.
     */
    public NavigationActivity navigationActivity;

    public DirectionPadFragment() {}

    public static DirectionPadFragment newInstance(Context context) {
        return new DirectionPadFragment();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        navigationActivity = (NavigationActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_direction_pad, container, false);
        // Giving the root a listener makes it clickable, so taps that land between the buttons are
        // consumed by this pad instead of passing through to views behind it.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }); // Do not so anything

        // Each id registered here needs a matching case in onClick, or its presses reach the
        // default branch and send nothing. An id missing from the layout makes findViewById return
        // null, and the setOnClickListener call then throws NullPointerException.
        v.findViewById(R.id.control_exit_button).setOnClickListener(this);
        v.findViewById(R.id.control_up_button).setOnClickListener(this);
        v.findViewById(R.id.control_back_button).setOnClickListener(this);
        v.findViewById(R.id.control_left_button).setOnClickListener(this);
        v.findViewById(R.id.control_ok_button).setOnClickListener(this);
        v.findViewById(R.id.control_right_button).setOnClickListener(this);
        v.findViewById(R.id.control_search_button).setOnClickListener(this);
        v.findViewById(R.id.control_down_button).setOnClickListener(this);
        v.findViewById(R.id.control_info_button).setOnClickListener(this);

        v.findViewById(R.id.rec_button).setOnClickListener(this);
        v.findViewById(R.id.rew_button).setOnClickListener(this);
        v.findViewById(R.id.play_pause_button).setOnClickListener(this);
        v.findViewById(R.id.ff_button).setOnClickListener(this);

        v.findViewById(R.id.volume_up_button).setOnClickListener(this);
        v.findViewById(R.id.volume_down_button).setOnClickListener(this);
        v.findViewById(R.id.mute_button).setOnClickListener(this);
        v.findViewById(R.id.ff_button).setOnClickListener(this);
        v.findViewById(R.id.channel_up_button).setOnClickListener(this);
        v.findViewById(R.id.channel_down_button).setOnClickListener(this);

        v.findViewById(R.id.yellow_button).setOnClickListener(this);
        v.findViewById(R.id.blue_button).setOnClickListener(this);
        v.findViewById(R.id.red_button).setOnClickListener(this);
        v.findViewById(R.id.green_button).setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {
        // Send the remote key code mapped to the pressed button
        switch (v.getId()) {
            // Each case maps a view id to a key code that is sent as a plain int with no other
            // check, so changing a number changes what the receiver gets for that button. Example:
            // tapping volume up sends "sendKey" with 447.
            case R.id.volume_up_button:
                // A fresh task is built for every press rather than reused.
                new IETP.KeySenderTask().execute("sendKey", 447);
                break;
            case R.id.volume_down_button:
                new IETP.KeySenderTask().execute("sendKey", 448);
                break;
            case R.id.mute_button:
                new IETP.KeySenderTask().execute("sendKey", 449);
                break;
            case R.id.channel_up_button:
                new IETP.KeySenderTask().execute("sendKey", 427);
                break;
            case R.id.channel_down_button:
                new IETP.KeySenderTask().execute("sendKey", 428);
                break;
            case R.id.red_button:
                new IETP.KeySenderTask().execute("sendKey", 403);
                break;
            case R.id.blue_button:
                new IETP.KeySenderTask().execute("sendKey", 406);
                break;
            case R.id.green_button:
                new IETP.KeySenderTask().execute("sendKey", 404);
                break;
            case R.id.yellow_button:
                new IETP.KeySenderTask().execute("sendKey", 405);
                break;
            case R.id.control_exit_button:
                new IETP.KeySenderTask().execute("sendKey", 601);
                break;
            // The four arrow codes 37 to 40 are the same ones TouchPadFragment sends for flicks,
            // so pad arrows and touchpad gestures act alike.
            case R.id.control_down_button:
                new IETP.KeySenderTask().execute("sendKey", 40);
                break;
            case R.id.control_up_button:
                new IETP.KeySenderTask().execute("sendKey", 38);
                break;
            case R.id.control_left_button:
                new IETP.KeySenderTask().execute("sendKey", 37);
                break;
            case R.id.control_right_button:
                new IETP.KeySenderTask().execute("sendKey", 39);
                break;
            // OK sends 10, the same code TouchPadFragment sends for a single tap.
            case R.id.control_ok_button:
                new IETP.KeySenderTask().execute("sendKey", 10);
                break;
            // Back (608) and exit (601) match the codes that TouchPadFragment's own back and exit
            // buttons send.
            case R.id.control_back_button:
                new IETP.KeySenderTask().execute("sendKey", 608);
                break;
            case R.id.control_search_button:
                new IETP.KeySenderTask().execute("sendKey", 117);
                break;
            case R.id.control_info_button:
                new IETP.KeySenderTask().execute("sendKey", 457);
                break;
            case R.id.rec_button:
                new IETP.KeySenderTask().execute("sendKey", 416);
                break;
            case R.id.rew_button:
                new IETP.KeySenderTask().execute("sendKey", 412);
                break;
            case R.id.play_pause_button:
                new IETP.KeySenderTask().execute("sendKey", 415);
                break;
            case R.id.ff_button:
                new IETP.KeySenderTask().execute("sendKey", 417);
                break;
            // A click from any view without a case here is ignored and sends nothing.
            default:
                break;
        }
    }
}

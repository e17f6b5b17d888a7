/*
 * Turns gestures on a TouchPadView, and taps on its back and exit buttons, into remote key
 * commands. The fragment is both the view's flick listener and the buttons' click listener. A
 * single tap sends 10, a flick sends one of 37 to 40 by direction, and the buttons send 608 and
 * 601. These are the same codes DirectionPadFragment sends for its OK, arrow, back and exit
 * buttons.
 */
package app.remote.ui.pad;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belretra.viettelottcommons.IETP.IETP;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.widget.TouchPadView;

public class TouchPadFragment extends Fragment implements TouchPadView.OnFlickListener, View.OnClickListener {
    public static final String SIMPLE_NAME = TouchPadFragment.class.getSimpleName();
    public static final String CLASS_NAME = TouchPadFragment.class.getName();

    public TouchPadFragment() {
    }

    public static TouchPadFragment newInstance(Context context) {
        return new TouchPadFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_touchpad, container, false);
        // As on the other pad pages, this consumes taps on empty parts of the root.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }); // Do not so anything
        TouchPadView touchPad = v.findViewById(R.id.touchpad_view);
        touchPad.setOnFlickListener(this);

        v.findViewById(R.id.exit_button).setOnClickListener(this);
        v.findViewById(R.id.back_button).setOnClickListener(this);

        return v;
    }

    @Override
    public void onSingleTap() {
        new IETP.KeySenderTask().execute("sendKey", 10);
    }

    @Override
    public void onFlick(int direction) {
        // 0 = left, 1 = up, 2 = right, 3 = down
        if (direction == 0) {
            // Directions outside 0 to 3 send nothing. Example: a flick with direction 2 sends 39,
            // the same code as the direction pad's right arrow.
            new IETP.KeySenderTask().execute("sendKey", 37);
        } else if (direction == 1) {
            new IETP.KeySenderTask().execute("sendKey", 38);
        } else if (direction == 2) {
            new IETP.KeySenderTask().execute("sendKey", 39);
        } else if (direction == 3) {
            new IETP.KeySenderTask().execute("sendKey", 40);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons registered in onCreateView reach here; any other id matches no case
        // and sends nothing.
        switch (v.getId()) {
            case R.id.back_button:
                new IETP.KeySenderTask().execute("sendKey", 608);
                break;
            case R.id.exit_button:
                new IETP.KeySenderTask().execute("sendKey", 601);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}

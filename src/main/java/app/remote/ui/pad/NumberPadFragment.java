/*
 * Shows a grid of digit buttons and sends the character code of the pressed digit as a remote key
 * command. onCreateView labels and tags each grid child with its digit, and onClick reads that tag
 * back, so the tag is the only link between the label a user sees and the code sent.
 */
package app.remote.ui.pad;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;

import androidx.fragment.app.Fragment;

import com.belretra.viettelottcommons.IETP.IETP;
import com.belretra.viettelphone.onme.R;

public class NumberPadFragment extends Fragment implements View.OnClickListener {
    public static final String SIMPLE_NAME = NumberPadFragment.class.getSimpleName();
    public static final String CLASS_NAME = NumberPadFragment.class.getName();

    public NumberPadFragment() {
        // Required empty public constructor
    }

    public static NumberPadFragment newInstance(Context context) {
        return new NumberPadFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_number_pad, container, false);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }); // Do not so anything
        GridLayout grid = v.findViewById(R.id.grid);
        // Child order sets the digits: index i gets (i + 1) % 10, so children 0 to 8 read 1 to 9
        // and child 9 reads 0. Every child must be a Button, or the cast throws
        // ClassCastException.
        for (int i = 0; i < grid.getChildCount(); i++) {
            Button b = (Button) grid.getChildAt(i);
            int num = (i + 1) % 10;
            b.setText(String.valueOf(num));
            b.setTag(num);
            b.setOnClickListener(this);
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        // The tag is the boxed Integer set in onCreateView, and a view without one would fail to
        // unbox. Example: button 7 sends 48 + 7 = 55.
        int num = (int) v.getTag();
        // Digits are sent as their character codes ('0' = 48)
        new IETP.KeySenderTask().execute("sendKey", 48 + num);
    }
}

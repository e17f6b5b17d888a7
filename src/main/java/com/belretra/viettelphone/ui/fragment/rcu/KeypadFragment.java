/*
 * Provides a text keypad for the remote control: an editor action sends the typed text, and
 * helpers show or hide the soft keyboard around the one input field. onCreateView must run before
 * showKeyboard, hideKeyboard or any editor action, since each of them uses inputField. onCreate
 * takes an optional listener from a parent RcuFragment, and that listener is told before each
 * send. When the view is destroyed, the hosting activity is asked to close the keyboard.
 */
package com.belretra.viettelphone.ui.fragment.rcu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.remote.ui.pad.RcuFragment;

import com.belretra.viettelottcommons.IETP.IETP;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

public class KeypadFragment extends Fragment implements TextView.OnEditorActionListener {

    public static final String TAG = KeypadFragment.class.getSimpleName();
    public static final String CLASS_NAME = KeypadFragment.class.getName();

    public EditText inputField;

    /**
     * hostActivity is filled in onCreate and attachedActivity in onAttach. Both casts require the
     * host activity to be a NavigationActivity.
     */
    public NavigationActivity hostActivity;
    public NavigationActivity attachedActivity;
    public OnActionListener actionListener = null;

    public static KeypadFragment newInstance(Context context) {
        return new KeypadFragment();
    }

    /**
     * Looks for a window token in this order: the input field, then the currently focused view,
     * then the activity's decor view, so hiding can work even when the field is not attached. A
     * NullPointerException, such as one raised when no activity exists, is caught and the call
     * does nothing.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            IBinder iBinder = inputField.getWindowToken();
            if (iBinder == null) {
                View currentFocus = hostActivity.getCurrentFocus();
                if (currentFocus != null)
                    iBinder = currentFocus.getWindowToken();
            }

            if (iBinder == null) {
                iBinder = hostActivity.getWindow().getDecorView().getWindowToken();
            }

            // toggle the soft input when there is no token or hiding it did not work
            boolean needsToggle = true;
            if (iBinder != null) {
                needsToggle = !inputManager.hideSoftInputFromWindow(iBinder, 0);
            }

            // hideSoftInputFromWindow returns false when it hid nothing. As a fallback, the toggle
            // is tried only while the input method manager reports that it is accepting text.
            if (needsToggle) {
                if (inputManager.isAcceptingText()) {
                    inputManager.toggleSoftInput(0, 0);
                }
            }
        } catch (NullPointerException e) {
        }
    }

    public void showKeyboard() {
        // Posting defers the work until the field's view is attached and pending layout has run.
        // Focus is requested first because the soft keyboard is shown for the focused editor.
        inputField.post(new Runnable() {
            @Override
            public void run() {

                inputField.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachedActivity = (NavigationActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = (NavigationActivity) getActivity();

        // Only an RcuFragment parent becomes the listener, and the cast assumes it implements
        // OnActionListener. Otherwise actionListener stays null and text is sent without a
        // notification.
        Fragment fragment = getParentFragment();
        if (fragment instanceof RcuFragment) {
            actionListener = (OnActionListener) fragment;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_keypad, container, false);

        // set the listeners
        inputField = view.findViewById(R.id.input);
        inputField.setOnEditorActionListener(this);

        // A click listener makes the root view clickable, so taps on the keypad are consumed
        // instead of reaching views behind it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sink the touch event
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This calls the activity's hideKeyboard, not this fragment's, because the fragment's view
        // is going away.
        attachedActivity.hideKeyboard();
    }

    /**
     * Non-empty text first notifies the listener, then starts an IETP.KeySenderTask with the
     * command "sendText" and the text, then clears the field so the next action does not resend
     * it. Returning true consumes every action, even one with empty text, so the editor skips its
     * default handling.
     */
    @Override
    public boolean onEditorAction(TextView tv, int i, KeyEvent keyEvent) {
        // send the text to the remote control

        if (tv.getText().length() > 0) {
            if (actionListener != null) {
                actionListener.onTextSubmitted();
            }
            IETP.KeySenderTask sendText = new IETP.KeySenderTask();
            sendText.execute("sendText", tv.getText().toString());
            tv.setText("");
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public interface OnActionListener {
        void onTextSubmitted();
    }
}

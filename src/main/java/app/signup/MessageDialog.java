/*
 * Reads every text from the fragment arguments when the dialog is built, so the caller must fill
 * the Bundle before showing it. Each text view and button is hidden when its text is missing; for
 * example, a dialog with only button1 text shows a single button. The three buttons share one
 * listener field, and the dismiss listener is also a field rather than an argument.
 * ARG_CANCELABLE, when present, overrides the fragment's current cancelable flag.
 */
package app.signup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belretra.viettelphone.onme.R;

/**
 * A title, a message with an optional line under the title, and up to three buttons (button1,
 * button2, button3), each shown only when its text is given in the arguments. A click goes to the
 * button listener, which tells the buttons apart by view id; without a listener a click closes
 * the dialog. Callers spell the argument keys several ways; each spelling below is one of the six
 * keys.
 */
public class MessageDialog extends DialogFragment {

    public static final String TAG = MessageDialog.class.getSimpleName();
    /**
     * Same string as TAG, the simple class name. CLASS_NAME below is the fully qualified name, so
     * the two do not match when used as fragment tags.
     */
    public static final String DIALOG_TAG = TAG;
    public static final String CLASS_NAME = MessageDialog.class.getName();

    public static final String ARG_TITLE = "MessageDialog.TITLE";
    public static final String ARG_MESSAGE = "MessageDialog.MESSAGE";
    public static final String ARG_SUB_MESSAGE = "MessageDialog.SUB_MESSAGE";
    /**
     * Despite the positive and negative names, the code gives these keys no roles: each key only
     * sets the text of button1, button2 or button3.
     */
    public static final String ARG_POSITIVE_TEXT = "MessageDialog.BUTTON1";
    public static final String ARG_NEGATIVE_TEXT = "MessageDialog.BUTTON2";
    public static final String ARG_BUTTON3_TEXT = "MessageDialog.BUTTON3";
    /**
     * Read as a boolean; when it is absent, the current cancelable setting is kept.
     */
    public static final String ARG_CANCELABLE = "MessageDialog.CANCELABLE";

    // Other spellings of the title
    public static final String KEY_TITLE = ARG_TITLE;
    /**
     * Every alias holds the same string as its base key, so putting a value under two spellings of
     * one key leaves only the later value.
     */
    public static final String TITLE_KEY = ARG_TITLE;
    public static final String PARAM_TITLE = ARG_TITLE;
    public static final String KEY_LOGIN_TITLE = ARG_TITLE;
    // ... of the message
    public static final String KEY_MESSAGE = ARG_MESSAGE;
    public static final String MESSAGE_KEY = ARG_MESSAGE;
    public static final String PARAM_MESSAGE = ARG_MESSAGE;
    public static final String ARG_MESSAGE_ALT = ARG_MESSAGE;
    public static final String KEY_LOGIN_MESSAGE_1 = ARG_MESSAGE;
    // ... of the line under the title
    public static final String ARG_SUB_TITLE = ARG_SUB_MESSAGE;
    public static final String SUBTITLE_KEY = ARG_SUB_MESSAGE;
    public static final String ARG_DESCRIPTION = ARG_SUB_MESSAGE;
    public static final String KEY_DESCRIPTION = ARG_SUB_MESSAGE;
    public static final String KEY_DETAIL_MESSAGE = ARG_SUB_MESSAGE;
    public static final String KEY_LOGIN_MESSAGE_2 = ARG_SUB_MESSAGE;
    // ... of the first button
    public static final String ARG_BUTTON = ARG_POSITIVE_TEXT;
    /**
     * For example, ARG_BUTTON_TEXT, KEY_CONFIRM_TEXT and BUTTON1_KEY all set the text of button1.
     */
    public static final String ARG_BUTTON_TEXT = ARG_POSITIVE_TEXT;
    public static final String ARG_POSITIVE = ARG_POSITIVE_TEXT;
    public static final String ARG_POSITIVE_BUTTON = ARG_POSITIVE_TEXT;
    public static final String ARG_BUTTON_POSITIVE = ARG_POSITIVE_TEXT;
    public static final String ARG_BUTTON1_TEXT = ARG_POSITIVE_TEXT;
    public static final String KEY_POSITIVE = ARG_POSITIVE_TEXT;
    public static final String KEY_POSITIVE_TEXT = ARG_POSITIVE_TEXT;
    public static final String KEY_POSITIVE_BUTTON = ARG_POSITIVE_TEXT;
    public static final String KEY_CONFIRM_TEXT = ARG_POSITIVE_TEXT;
    public static final String KEY_BUTTON_TEXT = ARG_POSITIVE_TEXT;
    public static final String KEY_BUTTON1 = ARG_POSITIVE_TEXT;
    public static final String KEY_BUTTON_1 = ARG_POSITIVE_TEXT;
    public static final String BUTTON1_KEY = ARG_POSITIVE_TEXT;
    public static final String POSITIVE_KEY = ARG_POSITIVE_TEXT;
    public static final String PARAM_POSITIVE = ARG_POSITIVE_TEXT;
    // ... of the second button
    public static final String ARG_NEGATIVE = ARG_NEGATIVE_TEXT;
    public static final String ARG_NEGATIVE_BUTTON = ARG_NEGATIVE_TEXT;
    public static final String ARG_BUTTON_NEGATIVE = ARG_NEGATIVE_TEXT;
    public static final String ARG_BUTTON2_TEXT = ARG_NEGATIVE_TEXT;
    public static final String KEY_NEGATIVE = ARG_NEGATIVE_TEXT;
    public static final String KEY_NEGATIVE_TEXT = ARG_NEGATIVE_TEXT;
    public static final String KEY_NEGATIVE_BUTTON = ARG_NEGATIVE_TEXT;
    public static final String KEY_CANCEL_TEXT = ARG_NEGATIVE_TEXT;
    public static final String KEY_BUTTON2 = ARG_NEGATIVE_TEXT;
    public static final String KEY_BUTTON_2 = ARG_NEGATIVE_TEXT;
    public static final String BUTTON2_KEY = ARG_NEGATIVE_TEXT;
    public static final String NEGATIVE_KEY = ARG_NEGATIVE_TEXT;
    public static final String PARAM_NEGATIVE = ARG_NEGATIVE_TEXT;
    // ... of the third button
    public static final String KEY_BUTTON_3 = ARG_BUTTON3_TEXT;
    public static final String BUTTON3_KEY = ARG_BUTTON3_TEXT;

    /**
     * Shared by all three buttons. The listener receives the clicked view and must close the
     * dialog itself, because setting it replaces the default dismiss.
     */
    public View.OnClickListener buttonListener;
    public DialogInterface.OnDismissListener dismissListener;

    public void setOnButtonClickListener(View.OnClickListener listener) {
        buttonListener = listener;
    }

    /**
     * This setter and the next three are aliases that replace the one shared button listener, so
     * the last call of any of them wins.
     */
    public void setButtonListener(View.OnClickListener listener) {
        setOnButtonClickListener(listener);
    }

    public void setClickListener(View.OnClickListener listener) {
        setOnButtonClickListener(listener);
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        setOnButtonClickListener(listener);
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        setOnButtonClickListener(listener);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Alias of setOnDismissListener.
     */
    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_message);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // The default is the fragment's own current flag, so a missing key leaves cancelability as
        // it was.
        setCancelable(args.getBoolean(ARG_CANCELABLE, isCancelable()));

        // All six ids must exist in dialog_message, because bindText calls methods on each view
        // without a null check.
        bindText((TextView) dialog.findViewById(R.id.title), args.getString(ARG_TITLE));
        bindText((TextView) dialog.findViewById(R.id.sub_message), args.getString(ARG_SUB_MESSAGE));
        bindText((TextView) dialog.findViewById(R.id.message), args.getString(ARG_MESSAGE));
        bindButton((TextView) dialog.findViewById(R.id.button1), args.getString(ARG_POSITIVE_TEXT));
        bindButton((TextView) dialog.findViewById(R.id.button2), args.getString(ARG_NEGATIVE_TEXT));
        bindButton((TextView) dialog.findViewById(R.id.button3), args.getString(ARG_BUTTON3_TEXT));
        return dialog;
    }

    /**
     * A null text gives an empty view that is set GONE, so it also gives up its space; for
     * example, a missing sub message collapses its line.
     */
    private static void bindText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    /**
     * The click handler is attached even to hidden buttons; it only takes effect once the button
     * is visible.
     */
    private void bindButton(TextView button, String text) {
        bindText(button, text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onClick(v);
                } else {
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super runs first, then the caller's listener. The listener fires on every dismissal of
        // the dialog, not only after button clicks.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}

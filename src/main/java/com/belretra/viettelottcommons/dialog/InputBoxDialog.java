/*
 * Shows a dialog that asks for one line of text, built from its arguments in onCreateDialog, where
 * each text or button given null text is hidden. All three buttons go to a single buttonListener,
 * which can read getInputText, setErrorText and showLoading while it checks the text; with no
 * listener set, any button just dismisses. The view fields are set only in onCreateDialog, so the
 * helpers that use them do nothing, or return "", before that runs. A dismiss is passed on to
 * dismissListener.
 */
package com.belretra.viettelottcommons.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belretra.viettelphone.onme.R;

/**
 * Asks for one line of text, such as a password, under a title and message. Its buttons (button1,
 * button2) and, for a password, the forgotten-password link (tv_login_forgot_pw) go to the button
 * listener, which reads getInputText and may show an error or a spinner while it checks the text.
 */
public class InputBoxDialog extends DialogFragment {

    /** Told whether the password typed in the dialog was accepted. */
    public interface PasswordListener {
        void onPasswordResult(boolean result);
    }

    public static final String TAG = InputBoxDialog.class.getSimpleName();

    public static final String ARG_TITLE = "InputBoxDialog.TITLE";
    public static final String ARG_SUBTITLE = "InputBoxDialog.SUBTITLE";
    public static final String ARG_MESSAGE = "InputBoxDialog.MESSAGE";
    public static final String ARG_POSITIVE_BUTTON = "InputBoxDialog.POSITIVE";
    public static final String ARG_NEGATIVE_BUTTON = "InputBoxDialog.NEGATIVE";
    public static final String ARG_INPUT_TYPE = "InputBoxDialog.INPUT_TYPE";
    public static final String ARG_MAX_LENGTH = "InputBoxDialog.MAX_LENGTH";
    /**
     * Each KEY_ constant is the same string as its ARG_ constant, so either name reads the same
     * argument; subtitle and max length have only ARG_ names.
     */
    public static final String KEY_TITLE = ARG_TITLE;
    public static final String KEY_MESSAGE = ARG_MESSAGE;
    public static final String KEY_POSITIVE = ARG_POSITIVE_BUTTON;
    public static final String KEY_NEGATIVE = ARG_NEGATIVE_BUTTON;
    public static final String KEY_INPUT_TYPE = ARG_INPUT_TYPE;

    /**
     * One listener serves every button; it gets the clicked view, whose id tells the buttons
     * apart.
     */
    public View.OnClickListener buttonListener;
    public DialogInterface.OnDismissListener dismissListener;
    public EditText editText;
    public TextView errorText;
    public View progress;

    public void setOnButtonClickListener(View.OnClickListener listener) {
        buttonListener = listener;
    }

    public void setButtonListener(View.OnClickListener listener) {
        setOnButtonClickListener(listener);
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_input_box);
        // With no arguments, every text reads null and is hidden, and the input falls back to the
        // default password type.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();

        bindText((TextView) dialog.findViewById(R.id.title), args.getString(ARG_TITLE));
        bindText((TextView) dialog.findViewById(R.id.sub_message), args.getString(ARG_SUBTITLE));
        bindText((TextView) dialog.findViewById(R.id.message), args.getString(ARG_MESSAGE));
        editText = dialog.findViewById(R.id.input);
        int inputType = args.getInt(ARG_INPUT_TYPE, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setInputType(inputType);
        // Zero or less means no limit; 6, for example, stops input at six characters.
        int maxLength = args.getInt(ARG_MAX_LENGTH, 0);
        if (maxLength > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        errorText = dialog.findViewById(R.id.error_text);
        errorText.setVisibility(View.GONE);
        progress = dialog.findViewById(R.id.progress);
        progress.setVisibility(View.GONE);

        // A mask test, so variations that contain the password bits, such as the visible or web
        // password, also count; a numeric password type does not.
        boolean password = (inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) == InputType.TYPE_TEXT_VARIATION_PASSWORD;
        // For a non-password input, null text hides the forgotten-password link.
        bindButton((TextView) dialog.findViewById(R.id.tv_login_forgot_pw), password ? getString(R.string.forgot_password) : null);
        bindButton((TextView) dialog.findViewById(R.id.button1), args.getString(ARG_POSITIVE_BUTTON));
        bindButton((TextView) dialog.findViewById(R.id.button2), args.getString(ARG_NEGATIVE_BUTTON));
        return dialog;
    }

    /**
     * Only null hides the view; an empty string still shows it.
     */
    private static void bindText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    private void bindButton(TextView button, String text) {
        bindText(button, text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onClick(v);
                } else {
                    // Allowing state loss lets the dialog close even after the host has saved its
                    // state.
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    public String getInputText() {
        // Empty rather than null when the view is not built yet.
        return editText == null ? "" : editText.getText().toString();
    }

    /**
     * Null hides the error line, and any other text shows it.
     */
    public void setErrorText(String text) {
        if (errorText == null) return;
        bindText(errorText, text);
    }

    public void showLoading() {
        if (progress != null) progress.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (progress != null) progress.setVisibility(View.GONE);
    }

    public void hideKeyboard() {
        // Needs the activity to reach the input method service, so it does nothing once detached.
        if (editText == null || getActivity() == null) return;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The fragment handles its own dismissal first; only then does the listener hear of it.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}

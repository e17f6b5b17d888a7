/*
 * Runs a full-screen, three-step sign-up dialog: the user enters an id of at least ten characters,
 * which FrontEndLoader checks, and if it is not yet registered an SMS code is requested for it;
 * the user then enters the six-character code, and finally picks and confirms a password before
 * the account is created. showStep swaps both the step bodies and the header layouts and records
 * currentStep, which onClick reads to decide which header taps are allowed. FieldWatcher
 * recomputes the verify, SMS-confirm and create button states on every keystroke. CountdownHandler
 * ticks the code's remaining time once per second and, on expiry, locks the SMS field and
 * re-enables verify. Loader calls pair showLoading with dismissLoading and report problems through
 * MessageDialog instances on the child fragment manager.
 */
package app.signup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.AuthCodeRes;
import com.belretra.viettelottcommons.resource.ResultRes;

import com.belretra.viettelphone.onme.R;
import app.core.common.application.MainApplication;

import retrofit2.Call;

public class SignupDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String CLASS_NAME = SignupDialogFragment.class.getName();
    public static final String SIMPLE_NAME = SignupDialogFragment.class.getSimpleName();

    /**
     * Distinct step ids compared by showStep, showStepContent and onClick; their values only need
     * to differ from each other.
     */
    public static final int STEP_ONE = 11;
    public static final int STEP_TWO = 12;
    public static final int STEP_THREE = 13;

    /**
     * Written by setCurrentStep from showStep, and read by onClick to restrict header navigation.
     */
    public int currentStep;

    public TextView statusText;
    public ImageView backButton;
    public Button verifyButton;
    public Button smsConfirmButton;
    public Button createButton;
    public ImageView checkMessageImage;
    public EditText idInput;
    public EditText smsInput;
    public EditText passwordInput;
    public EditText passwordConfirmInput;
    public TextView passwordCheckMessage;
    public ProgressDialogFragment loadingDialog;
    public DialogInterface.OnDismissListener dismissListener;
    public TextView authInvalidCountView = null;
    public TextView authCountView = null;
    public LinearLayout authCountLayout = null;

    /**
     * Holds the id that the availability check reported as unregistered, which is the number the
     * current SMS code was sent to. FieldWatcher compares the id field against it to keep verify
     * disabled for that same number while a code is live.
     */
    public String phoneNumber;
    /**
     * Set by validateSmsCode to the trimmed SMS field, then passed to createAccount's loader call,
     * so step three relies on the value captured when the confirm button was pressed.
     */
    public String smsCode;

    public View stepOneView, stepTwoView, stepThreeView;

    public View layoutOneFocus, layoutTwoFocus, layoutThreeFocus,
            layoutOneNormal, layoutTwoNormal, layoutThreeNormal;

    public static SignupDialogFragment newInstance(Context c) {
        return new SignupDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the fullscreen dialog theme before the dialog is created; setStyle only takes
        // effect when called before onCreateDialog.
        setStyle(STYLE_NORMAL, R.style.Dialog_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v;

        v = inflater.inflate(R.layout.fragment_signup_tablet_land, container, false);
        backButton = v.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        // showStep inside bindStepViews sets this again, so both agree on step one.
        currentStep = STEP_ONE;

        // Must run before the input fields are bound: showStep(STEP_ONE) only toggles header and
        // body views. Steps two and three call updateSmsStep and updatePasswordStep, which use
        // buttons bound further down.
        bindStepViews(v);


        passwordCheckMessage = v.findViewById(R.id.password_check_message);


        verifyButton = v.findViewById(R.id.verify_button);
        // Verify starts disabled and dimmed; FieldWatcher enables it once the id field reaches ten
        // characters.
        setButtonEnabled(verifyButton, false);
        idInput = v.findViewById(R.id.id_input);
        idInput.addTextChangedListener(new FieldWatcher(idInput));
        verifyButton.setOnClickListener(this);


        smsInput = v.findViewById(R.id.sms_input);
        smsInput.addTextChangedListener(new FieldWatcher(smsInput));
        smsConfirmButton = v.findViewById(R.id.sms_button_confirm);
        smsConfirmButton.setOnClickListener(this);
        authInvalidCountView = v.findViewById(R.id.authInvalideCnt);
        authCountView = v.findViewById(R.id.auchCnt);
        authCountLayout = v.findViewById(R.id.authCntLayout);
        // INVISIBLE rather than GONE keeps the timer row's space in the layout, so the form does
        // not shift when the first countdown tick shows it.
        authCountLayout.setVisibility(View.INVISIBLE);

        passwordInput = v.findViewById(R.id.password_input);
        passwordConfirmInput = v.findViewById(R.id.password_confirm_input);
        createButton = v.findViewById(R.id.create_button);

        passwordInput.setTypeface(Typeface.SANS_SERIF);
        passwordConfirmInput.setTypeface(Typeface.SANS_SERIF);

        createButton.setOnClickListener(this);
        checkMessageImage = v.findViewById(R.id.imv_check_message);


        passwordCheckMessage.setText("");
        // Starts with no match message or icon; FieldWatcher fills these in once both password
        // fields have equal length.
        checkMessageImage.setVisibility(View.GONE);

        passwordInput.addTextChangedListener(new FieldWatcher(passwordInput));
        passwordConfirmInput.addTextChangedListener(new FieldWatcher(passwordConfirmInput));


        // Focus landing on the root view, for example after a tap outside the fields, closes the
        // soft keyboard.
        v.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideKeyboard();
                }
            }
        });

        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-up events are handled, so a single back press triggers confirmQuit once
                // instead of on both down and up; down events return false and pass through.
                if (!(event.getAction() == KeyEvent.ACTION_UP)) {
                    return false;
                }

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    SignupDialogFragment.this.confirmQuit();
                    return true;
                }

                return false;
            }
        });

        return v;
    }

    /**
     * Reads the id and both password fields. A mismatch is rejected locally: both fields are
     * cleared and the error message is shown without a request being made. Otherwise the loader is
     * called with the id, the password and the smsCode captured at step two.
     */
    private void createAccount() {
        String userId = idInput.getText().toString();
        String password = passwordInput.getText().toString();
        String confirmPassword = passwordConfirmInput.getText().toString();

        if (!password.equals(confirmPassword)) {
            passwordConfirmInput.getText().clear();
            passwordInput.getText().clear();
            passwordCheckMessage.setText(R.string.myaccount_wrongpassword);
            checkMessageImage.setVisibility(View.GONE);
            return;
        }

        showLoading();
        FrontEndLoader.getInstance().createAccount(userId, password, smsCode, new WindmillCallback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                dismissLoading();
                // Network failures are reported on the activity's fragment manager, not the child
                // one, and the dialog stays open at step three.
                MainApplication.showNetworkErrorDialog(getActivity(), getFragmentManager(), null);
            }

            @Override
            public void onSuccess(Object rsp) {
                dismissLoading();
                MainApplication.makeToast(getActivity(), getString(R.string.create_account_title),
                        getString(R.string.create_account_noti, userId), false).show();
                // MSG_CANCEL stops the running countdown so no queued tick touches the views
                // after dismissal.
                countdownHandler.sendEmptyMessage(CountdownHandler.MSG_CANCEL);

                dismiss();
            }

            @Override
            public void onError(ApiError error) {
                dismissLoading();
                // A server-side error is treated as a bad SMS code: the SMS field is emptied and
                // the invalid-code message is shown, but the visible step stays at three.
                smsInput.setText("");
                final MessageDialog dialog = new MessageDialog();
                Bundle args = new Bundle();
                args.putString(MessageDialog.ARG_TITLE, getString(R.string.findPassword_invalid_sms_title));
                args.putString(MessageDialog.ARG_MESSAGE_ALT, getString(R.string.findPassword_invalid_sms_msg));
                args.putString(MessageDialog.ARG_BUTTON_POSITIVE, getString(R.string.ok));
                dialog.setArguments(args);
                dialog.setOnConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show(getChildFragmentManager(), MessageDialog.TAG);
            }
        });
    }

    /**
     * Checks whether the typed id is already registered. An unregistered id is stored in
     * phoneNumber and chained straight into requestSmsCode; a registered one is cleared and
     * explained in a message dialog.
     */
    private void checkIdAvailability() {
        String userId = idInput.getText().toString();
        showLoading();
        FrontEndLoader.getInstance().checkAccount(userId, new WindmillCallback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                dismissLoading();
                MainApplication.showNetworkErrorDialog(getActivity(), getFragmentManager(), null);
            }

            @Override
            public void onSuccess(Object rsp) {
                verifyButton.setEnabled(false);
                ResultRes res = (ResultRes) rsp;
                // The code treats a true result as "already registered", so only false moves on to
                // the SMS request.
                final boolean registered = res.isResult();
                if (!registered) {
                    phoneNumber = idInput.getText().toString();
                    requestSmsCode();
                } else {
                    idInput.setText("");
                    showMessage(getString(R.string.create_account_already_title),
                            getString(R.string.create_account_already_sub) + "\n" + getString(R.string.create_account_already_des));
                }
                // This runs after requestSmsCode has only been started, so the spinner closes
                // before the code request answers; that request's callbacks call dismissLoading
                // again, which does nothing when no dialog is showing.
                dismissLoading();
            }

            @Override
            public void onError(ApiError error) {
                dismissLoading();
                idInput.setText("");
                showMessage(getString(R.string.notice), error.getError().getMessage());
            }
        });
    }

    /**
     * Requires phoneNumber to be set beforehand by checkIdAvailability. On success it restarts the
     * countdown from the returned timeout and moves to step two; on error it clears the id so the
     * user starts step one again.
     */
    private void requestSmsCode() {
        FrontEndLoader.getInstance().requestAuthCode(phoneNumber, new WindmillCallback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                dismissLoading();
                MainApplication.showNetworkErrorDialog(getActivity(), getFragmentManager(), null);
            }

            @Override
            public void onSuccess(Object rsp) {
                dismissLoading();
                AuthCodeRes res = (AuthCodeRes) rsp;
                // Any previous countdown is cancelled before being replaced. MSG_CANCEL is queued
                // ahead of that handler's delayed tick, so the pending tick sees the cancelled
                // flag and stops instead of updating the views alongside the new handler.
                if (countdownHandler != null) {
                    countdownHandler.sendEmptyMessage(CountdownHandler.MSG_CANCEL);
                    countdownHandler = null;
                }

                verifyButton.setEnabled(false);

                countdownHandler = new CountdownHandler(res.getTimeout());
                // An immediate first tick shows the full time at once; later ticks reschedule
                // themselves every second.
                countdownHandler.sendEmptyMessage(CountdownHandler.MSG_TICK);

                showStep(STEP_TWO);
            }

            @Override
            public void onError(ApiError error) {
                dismissLoading();
                idInput.setText("");
                showMessage(getString(R.string.notice), error.getError().getMessage());
            }
        });
    }

    /**
     * Trims before checking, so " 123456 " passes as "123456", while "12345" or "1234567" fails
     * and switches the hint. The trimmed value is stored in smsCode even when it is invalid.
     */
    private boolean validateSmsCode() {
        smsCode = smsInput.getText().toString().trim();

        boolean isValid = smsCode != null && smsCode.length() == 6;
        if (!isValid) {
            setSmsHintError();
        }

        return isValid;
    }

    private void setSmsHintError() {
        // The hint only shows while the field is empty, so the error hint becomes visible once the
        // user clears the field.
        smsInput.setHint(R.string.msgSignupHintSMSError);
    }

    /**
     * Only disables the confirm button for an empty field; enabling is left to FieldWatcher, which
     * needs six or more characters.
     */
    private void updateSmsStep() {
        if (smsInput == null || smsInput.getText().toString().length() == 0) {
            setButtonEnabled(smsConfirmButton, false);
        }
    }

    /**
     * Resets the create button and the match message when either password field is empty. When
     * both hold text it leaves whatever state FieldWatcher last set.
     */
    private void updatePasswordStep() {
        if (passwordInput == null || passwordInput.getText().toString().length() == 0 ||
                passwordConfirmInput == null || passwordConfirmInput.getText().toString().length() == 0) {
            setButtonEnabled(createButton, false);
            passwordCheckMessage.setText("");
            checkMessageImage.setVisibility(View.GONE);
            return;
        }
    }

    @Override
    public void dismiss() {
        // Closes the keyboard while the input views are still attached, before the fragment tears
        // down its dialog.
        hideKeyboard();
        super.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Forwards to the listener set through setOnDismissListener, if one was set.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countdownHandler == null) {
            return;
        }
        // Stops the tick chain so no queued MSG_TICK updates views of a destroyed fragment.
        countdownHandler.sendEmptyMessage(CountdownHandler.MSG_CANCEL);
    }

    /**
     * Shows a yes/no dialog. onConfirm runs only when the clicked view is button1, the positive
     * button. Any other button just closes the dialog.
     */
    private void showConfirmDialog(String title, String message, final Runnable onConfirm) {
        final MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(MessageDialog.ARG_TITLE, title);
        args.putString(MessageDialog.ARG_MESSAGE, message);
        args.putString(MessageDialog.ARG_BUTTON_POSITIVE, getString(R.string.yes));
        args.putString(MessageDialog.ARG_BUTTON_NEGATIVE, getString(R.string.no));
        dialog.setArguments(args);
        dialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.button1) {
                    onConfirm.run();
                }
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), MessageDialog.TAG);
    }

    private void showMessage(String title, String message) {
        final MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(MessageDialog.ARG_TITLE, title);
        args.putString(MessageDialog.ARG_MESSAGE, message);
        args.putString(MessageDialog.ARG_BUTTON_POSITIVE, getString(R.string.ok));
        dialog.setArguments(args);
        dialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), MessageDialog.TAG);
    }

    /**
     * Updates the body views first, then records the step, then switches the header pair so that
     * the active step shows its focus layout and the other two show their normal layouts. Steps
     * two and three also refresh their button state on entry.
     */
    private void showStep(int step) {
        showStepContent(step);
        setCurrentStep(step);

        switch (step) {
            case STEP_ONE:
                layoutOneFocus.setVisibility(View.VISIBLE);
                layoutTwoFocus.setVisibility(View.GONE);
                layoutThreeFocus.setVisibility(View.GONE);
                layoutOneNormal.setVisibility(View.GONE);
                layoutTwoNormal.setVisibility(View.VISIBLE);
                layoutThreeNormal.setVisibility(View.VISIBLE);
                break;
            case STEP_TWO:
                layoutOneFocus.setVisibility(View.GONE);
                layoutTwoFocus.setVisibility(View.VISIBLE);
                layoutThreeFocus.setVisibility(View.GONE);
                layoutOneNormal.setVisibility(View.VISIBLE);
                layoutTwoNormal.setVisibility(View.GONE);
                layoutThreeNormal.setVisibility(View.VISIBLE);
                updateSmsStep();
                break;
            case STEP_THREE:
                layoutOneFocus.setVisibility(View.GONE);
                layoutTwoFocus.setVisibility(View.GONE);
                layoutThreeFocus.setVisibility(View.VISIBLE);
                layoutOneNormal.setVisibility(View.VISIBLE);
                layoutTwoNormal.setVisibility(View.VISIBLE);
                layoutThreeNormal.setVisibility(View.GONE);
                updatePasswordStep();
                break;
        }
    }

    private void showStepContent(int step) {
        switch (step) {
            case STEP_ONE:
                stepOneView.setVisibility(View.VISIBLE);
                stepTwoView.setVisibility(View.GONE);
                stepThreeView.setVisibility(View.GONE);

                break;
            case STEP_TWO:
                stepOneView.setVisibility(View.GONE);
                stepTwoView.setVisibility(View.VISIBLE);
                stepThreeView.setVisibility(View.GONE);

                break;
            case STEP_THREE:
                stepOneView.setVisibility(View.GONE);
                stepTwoView.setVisibility(View.GONE);
                stepThreeView.setVisibility(View.VISIBLE);

                break;
        }
    }


    private void bindStepViews(View v) {
        stepOneView = v.findViewById(R.id.fragment_signup_one);
        stepTwoView = v.findViewById(R.id.fragment_signup_two);
        stepThreeView = v.findViewById(R.id.fragment_signup_three);

        // The casts fix each header's layout type; a layout file that used a different view class
        // for one of these ids would fail here with a ClassCastException.
        layoutOneFocus = (RelativeLayout) v.findViewById(R.id.layout_one_focus);
        layoutTwoFocus = (RelativeLayout) v.findViewById(R.id.layout_two_focus);
        layoutThreeFocus = (LinearLayout) v.findViewById(R.id.layout_three_focus);
        layoutOneNormal = (RelativeLayout) v.findViewById(R.id.layout_one_normal);
        layoutTwoNormal = (RelativeLayout) v.findViewById(R.id.layout_two_normal);
        layoutThreeNormal = (LinearLayout) v.findViewById(R.id.layout_three_normal);

        layoutOneFocus.setOnClickListener(this);
        layoutTwoFocus.setOnClickListener(this);
        layoutThreeFocus.setOnClickListener(this);
        layoutOneNormal.setOnClickListener(this);
        layoutTwoNormal.setOnClickListener(this);
        layoutThreeNormal.setOnClickListener(this);

        showStep(STEP_ONE);
    }

    /**
     * Each field's window token is used in turn, ending with whatever view the activity has
     * focused. A NullPointerException, such as from a detached fragment with no activity or from
     * no focused view, is swallowed, and any hide calls already made stay in effect.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(idInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(passwordConfirmInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException e) {
        }
    }

    public void showSoftKeyboard() {
        try {
            // Posting with a 100 ms delay via passwordInput defers the focus and keyboard request
            // until the view can take input; it still focuses and opens the keyboard for idInput.
            passwordInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    idInput.requestFocus();
                    InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(idInput, 0);
                }
            }, 100);
        } catch (Exception e) {

        }
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            confirmQuit();
        } else if (id == R.id.verify_button) {
            checkIdAvailability();
        } else if (id == R.id.create_button) {
            createAccount();
        } else if (id == R.id.layout_one_normal) {
            if (getCurrentStep() == STEP_TWO) {
                showStep(STEP_ONE);
            }
        } else if (id == R.id.layout_two_normal) {
            // Tapping the second normal header moves forward only from step one. Step three is
            // reached only through the SMS confirm button after validateSmsCode passes. Clicks on
            // the focus headers reach no branch and do nothing.
            if (getCurrentStep() == STEP_ONE) {
                showStep(STEP_TWO);
            }
        } else if (id == R.id.sms_button_confirm) {
            if (validateSmsCode()) {
                showStep(STEP_THREE);
            }
        }
    }

    /**
     * Null until the first successful code request, then replaced on each new request;
     * FieldWatcher and createAccount's success path read it.
     */
    public CountdownHandler countdownHandler = null;

    // Re-checks all inputs and button states whenever any watched field changes.
    public class FieldWatcher implements TextWatcher {
        /**
         * Identifies which field this watcher is attached to; only the id field gets extra
         * handling before the shared checks below.
         */
        public View view = null;

        public FieldWatcher(View v) {
            view = v;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            final int id = view.getId();
            if (id == R.id.id_input) {

                if (countdownHandler != null && !countdownHandler.isCancelled()) {
                    // Editing the id while a countdown runs switches the verify label to its
                    // re-send text.
                    verifyButton.setText(getString(R.string.create_account_id_re_button_phone));
                }
                verifyButton.setEnabled(idInput.length() > 0 && !idInput.getText().toString().equals(phoneNumber));
            } else if (id == R.id.sms_input) {

            } else if (id == R.id.password_input) {

            } else if (id == R.id.password_confirm_input) {

            }

            String password = passwordInput.getText().toString();
            String confirmPassword = passwordConfirmInput.getText().toString();
            // Equal length is the trigger for judging the pair: "abc" against "abd" shows the
            // mismatch text and hides the icon but keeps its space, while "abc" against "ab"
            // clears the message and removes the icon entirely.
            if (password.length() == confirmPassword.length()) {
                if (password.equals(confirmPassword)) {
                    passwordCheckMessage.setText(R.string.msgSignupRightConfirmPassword);
                    passwordCheckMessage.setTextColor(0xFF00C4BF);
                    checkMessageImage.setVisibility(View.VISIBLE);
                } else {
                    passwordCheckMessage.setText(R.string.myaccount_wrongpassword);
                    passwordCheckMessage.setTextColor(0xFFFF606C);
                    checkMessageImage.setVisibility(View.INVISIBLE);
                }
            } else {
                passwordCheckMessage.setText("");
                checkMessageImage.setVisibility(View.GONE);
            }


            // This runs after the earlier verify-button rule, so for every field change the
            // ten-character minimum sets the button's final enabled state and alpha; while a code
            // is live, the number it was sent to stays disabled.
            boolean codeLive = countdownHandler != null && !countdownHandler.isCancelled() && countdownHandler.remainingSeconds > 0;
            setButtonEnabled(verifyButton, idInput.getText().toString().length() >= 10
                    && !(codeLive && idInput.getText().toString().equals(phoneNumber)));
            // Uses the raw length, so "1234567" enables the button and is then rejected by
            // validateSmsCode, which needs exactly six characters after trimming.
            setButtonEnabled(smsConfirmButton, smsInput.length() >= 6);
            boolean enabled = false;
            // Create is enabled only when both fields match and are non-empty: "abc" with "abc"
            // enables it, and two empty fields do not.
            enabled = !confirmPassword.equals(password) || password.length() <= 0 ? false : true;
            setButtonEnabled(createButton, enabled);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }


    /**
     * A disabled button is also dimmed to 30% opacity so the state is visible.
     */
    private void setButtonEnabled(Button btn, boolean enabled) {
        btn.setEnabled(enabled);
        if (enabled) {
            btn.setAlpha(1.0f);
        } else {
            btn.setAlpha(0.3f);
        }
    }

    /**
     * Quitting always goes through a yes/no dialog; only the positive answer dismisses the sign-up
     * dialog.
     */
    public void confirmQuit() {
        showConfirmDialog(getString(R.string.pop_quit_create_account_title),
                getString(R.string.pop_quit_create_account_desc), new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    public void showLoading() {
        // If a spinner is already showing, that instance is dismissed and shown again. If a
        // previous one exists but is not showing, a fresh ProgressDialogFragment replaces it.
        if (loadingDialog != null && loadingDialog.isDialogShowing()) {
            loadingDialog.dismiss();
        } else {
            loadingDialog = new ProgressDialogFragment();
        }

        loadingDialog.show(getFragmentManager(), "");
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isDialogShowing()) {
            loadingDialog.dismiss();
        }
    }

    // Counts down the validity of the SMS code once per second and updates the timer views.
    public class CountdownHandler extends Handler {
        public final static int MSG_TICK = 0x00;
        public final static int MSG_CANCEL = 0x01;
        public final static int MSG_EXPIRED = 0x02;
        public final String TAG = CountdownHandler.class.getSimpleName();
        /**
         * One-way flag: once MSG_CANCEL sets it, every later tick returns at once, so a cancelled
         * handler is never reused and requestSmsCode builds a new one.
         */
        public boolean cancelled = false;

        /**
         * Counted down by one on each tick; FieldWatcher reads it to decide whether a code is
         * still live.
         */
        public int remainingSeconds = 0;
        public final int tickIntervalMs = 1000;

        /**
         * The handler binds to the looper of the thread that constructs it, and views are updated
         * there. The timeout is in milliseconds and is cut to whole seconds: 180000 becomes 180,
         * and 1500 becomes 1.
         */
        public CountdownHandler(int timeout) {
            remainingSeconds = timeout / 1000;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_TICK:
                    if (cancelled) {
                        return;
                    }

                    if (remainingSeconds > 0) {
                        authCountLayout.setVisibility(View.VISIBLE);
                        authInvalidCountView.setText(getString(R.string.create_account_auth_cnt_title));
                        // Post-decrement shows the current value and then lowers it. With 3 left,
                        // the view shows 3 and 2 remains. After the tick that shows 1 the count is
                        // 0, so the next tick takes the expiry branch one second later.
                        authCountView.setText(formatTime(remainingSeconds--));

                        smsInput.setEnabled(true);
                        // Reschedules itself, which keeps a one-second chain going until the count
                        // runs out or the cancelled flag is seen.
                        sendEmptyMessageDelayed(MSG_TICK, tickIntervalMs);
                    } else {
                        // On expiry the SMS field is locked and verify is re-enabled with its
                        // re-send label, so the user can request a new code for the same id.
                        verifyButton.setText(getString(R.string.create_account_id_re_button_phone));
                        verifyButton.setEnabled(true);
                        authCountLayout.setVisibility(View.VISIBLE);
                        smsInput.setEnabled(false);
                        authInvalidCountView.setText(getString(R.string.create_account_auth_cnt_over));
                        authCountView.setText("");
                        // MSG_EXPIRED is handled as a no-op below, so this message only ends the
                        // chain without further effect.
                        sendEmptyMessage(MSG_EXPIRED);
                    }
                    break;
                case MSG_CANCEL:
                    cancelled = true;
                    authCountLayout.setVisibility(View.INVISIBLE);
                    break;
                case MSG_EXPIRED:
                default:
                    break;
            }
        }

        public boolean isCancelled() {
            return cancelled;
        }

        /**
         * Pads seconds to two digits and drops the minutes part when it is zero. For example, 125
         * gives 2, the min string, 05, then the sec string, while 45 gives 45 followed by the sec
         * string.
         */
        private String formatTime(int totalSeconds) {
            int minute = totalSeconds / 60;
            int second = totalSeconds % 60;
            String secStr;
            if (second < 10) {
                secStr = "0" + String.valueOf(second);
            } else {
                secStr = String.valueOf(second);
            }
            if (minute == 0) {
                return secStr + " " + getString(R.string.sec);
            } else {
                return String.valueOf(minute) + " " + getString(R.string.min) + " " + secStr + " " + getString(R.string.sec);
            }
        }
    }
}

/*
 * Runs a three-step phone signup inside a full-screen dialog: the user enters a phone number,
 * confirms an SMS code, then sets a password. The verify button checks the number through
 * FrontEndLoader and, if no account exists, requests a code and starts an AuthCountdown handler
 * that ticks once per second and returns the user to step one when time runs out. A successful
 * code check stores the returned code in invitationCode, which the create button later sends with
 * the number and password. One FieldWatcher type, attached to all four inputs, recomputes every
 * button's enabled state and the password match message on each edit, while updateStepViews
 * switches panels and headers and keeps the step field in sync.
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
import com.belretra.viettelottcommons.resource.response.VerifyCodeRes;

import app.core.common.AppConfig;
import app.ott.mobile.R;
import app.core.common.application.MainApplication;
import app.datetime.FieldValidator;

import retrofit2.Call;

/**
 * Acts as its own click listener for the back button, the step headers and the three action
 * buttons; onClick dispatches by view id.
 */
public class SignupPhoneFragment extends DialogFragment implements View.OnClickListener {
    private static final String CLASS_NAME = SignupPhoneFragment.class.getName();
    private static final String SIMPLE_CLASS_NAME = SignupPhoneFragment.class.getSimpleName();
    /**
     * The three step values are distinct ints used as switch labels and compared with step;
     * nothing in this class reads their bits.
     */
    public static final int STEP_ONE = 0b1011;
    public static final int STEP_TWO = 0b1100;
    public static final int STEP_THREE = 0b1101;
    /**
     * Current step, set by onCreateView and by setCurrentStep through updateStepViews, and read by
     * onClick through getStep.
     */
    private int step;
    private TextView authInvalidCount = null;
    private LinearLayout authCountLayout = null;
    /**
     * phoneNumber is captured when verify is pressed and reused for the code request and the code
     * check; smsCode is set by validateSmsCode; invitationCode comes from the code check response
     * and is passed to createAccount.
     */
    private String phoneNumber, smsCode, invitationCode;
    /**
     * Null until the first code request succeeds; each resend replaces it with a new instance.
     */
    private AuthCountdown countdown = null;
    /**
     * Static, so it is shared by every instance and outlives any single dialog; AuthCountdown
     * reads its display strings from it.
     */
    private static Context appContext;

    private DialogInterface.OnDismissListener dismissListener;

    private View stepOneView, stepTwoView, stepThreeView, layoutOneFocus, layoutTwoFocus, layoutThreeFocus;
    private View layoutOneNormal, layoutTwoNormal, layoutThreeNormal;

    private TextView messageText, passwordCheckMessage;
    private EditText idInput, smsInput, passwordInput, passwordConfirmInput;
    private Button verifyButton, createButton, smsConfirmButton;
    private ImageView backButton, checkIcon;
    /**
     * Created by showLoading and reused when it is already showing.
     */
    private ProgressDialogFragment loadingDialog;

    /**
     * Stores the given context in the static field before returning; the fragment itself gets no
     * arguments.
     */
    public static SignupPhoneFragment newInstance(Context context) {
        SignupPhoneFragment fragment = new SignupPhoneFragment();
        appContext = context;
        return fragment;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the activity's application context when newInstance was not used or left
        // the field unset.
        if (appContext == null) {
            appContext = getActivity().getApplicationContext();
        }

        setStyle(STYLE_NORMAL, R.style.Dialog_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // One layout holds all three step panels; moving between steps only changes visibility.
        View view = inflater.inflate(R.layout.fragment_signup_phone_num_p2, container, false);
        backButton = view.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        step = STEP_ONE;

        // bindViews must run before any step switch; its STEP_ONE call touches only header and
        // panel views, which are bound by then, while the input and button fields below are still
        // null.
        bindViews(view);

        //Step one
        passwordCheckMessage = view.findViewById(R.id.password_check_message);

        verifyButton = view.findViewById(R.id.verify_button);
        // Starts disabled; FieldWatcher enables it once the number is long enough.
        setButtonState(verifyButton, false);

        idInput = view.findViewById(R.id.id_input);
        idInput.addTextChangedListener(new FieldWatcher(idInput));
        verifyButton.setOnClickListener(this);
        //Step Two
        smsInput = view.findViewById(R.id.sms_input);
        smsInput.addTextChangedListener(new FieldWatcher(smsInput));
        smsConfirmButton = view.findViewById(R.id.sms_button_confirm);
        smsConfirmButton.setOnClickListener(this);

        authInvalidCount = view.findViewById(R.id.authInvalideCnt);
        authCountLayout = view.findViewById(R.id.authCntLayout);
        // INVISIBLE rather than GONE keeps the countdown row's space reserved until the first tick
        // shows it.
        authCountLayout.setVisibility(View.INVISIBLE);
        //Step Three
        passwordInput = view.findViewById(R.id.password_input);
        passwordConfirmInput = view.findViewById(R.id.password_confirm_input);
        createButton = view.findViewById(R.id.create_button);
        passwordInput.setTypeface(Typeface.SANS_SERIF);
        passwordConfirmInput.setTypeface(Typeface.SANS_SERIF);
        createButton.setOnClickListener(this);
        checkIcon = view.findViewById(R.id.imv_check_message);

        // The password is empty on creation, so the confirm field cannot take touch focus until
        // FieldWatcher sees a non-empty password.
        if (passwordInput.getText().toString().length() == 0) {
            passwordConfirmInput.setFocusableInTouchMode(false);
        }
        passwordCheckMessage.setText("");
        checkIcon.setVisibility(View.GONE);

        passwordInput.addTextChangedListener(new FieldWatcher(passwordInput));
        passwordConfirmInput.addTextChangedListener(new FieldWatcher(passwordConfirmInput));

        // Whenever the root view itself gains focus, the soft keyboard is hidden.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideKeyboard();
                }
            }
        });

        // Only the back key on release is consumed and routed to the same quit confirmation as the
        // back button; every other key returns false and keeps its default handling.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            confirmQuit();
                            return true;

                    }
                }

                return false;
            }
        });

        // Opens the keyboard on the number field after the 100 ms delay in showKeyboard.
        showKeyboard(idInput);
        return view;
    }


    /**
     * Uses the number still in idInput, not phoneNumber, together with invitationCode from the
     * code check.
     */
    private void submitCreateAccount() {
        final String id = idInput.getText().toString();
        String pwd = passwordInput.getText().toString();
        String pwdConfirm = passwordConfirmInput.getText().toString();
        String code = invitationCode;
        // On a mismatch both fields are cleared and no request is sent; for example "abc1" against
        // "abc2" shows the wrong password message and empties both.
        if (!pwd.equals(pwdConfirm)) {
            passwordConfirmInput.getText().clear();
            passwordInput.getText().clear();
            passwordCheckMessage.setText(R.string.myaccount_wrongpassword);
            checkIcon.setVisibility(View.GONE);
            return;
        }
        showLoading();
        FrontEndLoader.getInstance().createAccount(id, pwd, code, new WindmillCallback<Object>() {
            @Override
            public void onSuccess(Object obj) {
                dismissLoading();
                MainApplication.makeToast(getActivity(), getString(R.string.create_account_title),
                        getString(R.string.create_account_noti, id), false).show();
                // Stops the code countdown before closing; dismiss below would also send the
                // finish message.
                countdown.sendEmptyMessage(AuthCountdown.MSG_FINISH);
                dismiss();

            }

            @Override
            public void onError(ApiError e) {
                dismissLoading();
                // The SMS field is cleared, a dialog explains the failure, and the flow restarts
                // at step one with the number kept and the code and password fields emptied.
                smsInput.setText("");

                final MessageDialog confirmDialog = new MessageDialog();
                Bundle bundle = new Bundle();
                bundle.putString(MessageDialog.KEY_TITLE, getString(R.string.findPassword_invalid_sms_title));
                bundle.putString(MessageDialog.KEY_MESSAGE, getString(R.string.findPassword_invalid_sms_msg));
                bundle.putString(MessageDialog.KEY_CONFIRM_TEXT, getString(R.string.ok));
                confirmDialog.setArguments(bundle);
                confirmDialog.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show(getChildFragmentManager(), MessageDialog.TAG);

                updateStepViews(STEP_ONE);
                clearStepInput(STEP_TWO);
                clearStepInput(STEP_THREE);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                dismissLoading();
                // A network failure resets to step one in the same way as an API error, but shows
                // the network error dialog instead of the message dialog.
                MainApplication.showNetworkErrorDialog(getActivity(), getFragmentManager(), null);

                updateStepViews(STEP_ONE);
                clearStepInput(STEP_TWO);
                clearStepInput(STEP_THREE);

            }
        });

    }

    /**
     * One watcher type serves all four inputs; field tells which input fired, but most of
     * onTextChanged runs the same way whatever the field.
     */
    private class FieldWatcher implements TextWatcher {
        View field = null;

        public FieldWatcher(View view) {
            field = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the number field has its own branch; the SMS and password branches are empty,
            // so those fields run only the shared checks below.
            int id = field.getId();
            if (id == R.id.id_input) {
                // While a countdown exists and is not finished, editing the number relabels the
                // verify button with the resend text.
                if (countdown != null && !countdown.finished) {
                    verifyButton.setText(getString(R.string.create_account_id_re_button_phone));
                }
                // This enabled state is replaced by the setButtonState call below in the same
                // pass, so the label change is what persists from this branch.
                verifyButton.setEnabled((idInput.length() > 0 && !(idInput.getText().toString().equals(phoneNumber))));
            } else if (id == R.id.sms_input) {
            } else if (id == R.id.password_input) {
            }

            final String pwd = passwordInput.getText().toString();
            final String confirmPwd = passwordConfirmInput.getText().toString();
            // Nothing shows until both passwords have the same length; for example "secret" and
            // "secre" stay blank, "secret" and "secret" show the success message and check icon,
            // and "secret" and "secreT" show the mismatch message.
            if (pwd.length() == 0 || pwd.length() != confirmPwd.length()) {
                passwordCheckMessage.setText("");
                checkIcon.setVisibility(View.GONE);
            } else if (pwd.equals(confirmPwd)) {
                passwordCheckMessage.setText(R.string.msgSignupRightConfirmPassword);
                // Of the two setTextColor calls, the literal color set second is the one that
                // stays.
                passwordCheckMessage.setTextColor(getResources().getColor(R.color.green_success));
                passwordCheckMessage.setTextColor(0xFF00C4BF);
                checkIcon.setVisibility(View.VISIBLE);
            } else {
                passwordCheckMessage.setText(R.string.myaccount_wrongpassword);
                passwordCheckMessage.setTextColor(getResources().getColor(R.color.red_error));
                passwordCheckMessage.setTextColor(0xFFFF606C);
                checkIcon.setVisibility(View.GONE);
            }

            // The verify button needs at least 10 characters; for example, 9 digits keeps it
            // disabled. While a code is live, the number it was sent to stays disabled.
            boolean codeLive = countdown != null && !countdown.finished && countdown.remainingSeconds > 0;
            setButtonState(verifyButton,
                    (idInput.getText().toString().length() >= 10)
                            && !(codeLive && idInput.getText().toString().equals(phoneNumber)));

            // Counts raw length, so "1234567" enables the button, while validateSmsCode then
            // rejects it because the trimmed code must be exactly 6 characters.
            setButtonState(smsConfirmButton,
                    smsInput.length() >= 6);

            // Create needs a non-empty password whose confirmation matches it exactly.
            setButtonState(createButton,
                    (confirmPwd.equals(pwd) && pwd.length() > 0));

            // Keeps the confirm field touch-focusable only while a password has been entered, the
            // same rule onCreateView applies at start.
            if (pwd != null && pwd.length() > 0) {
                passwordConfirmInput.setFocusableInTouchMode(true);
            } else {
                passwordConfirmInput.setFocusableInTouchMode(false);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Disabled buttons are drawn at 30 percent opacity, enabled ones fully opaque.
     */
    private void setButtonState(Button button, boolean enabled) {
        button.setEnabled(enabled);
        if (enabled) {
            button.setAlpha(1.0f);
        } else {
            button.setAlpha(0.3f);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            confirmQuit();
        } else if (id == R.id.verify_button) {
            checkIdAvailability();
        } else if (id == R.id.create_button) {
            submitCreateAccount();
        } else if (id == R.id.layout_one_normal && getStep() != STEP_ONE) {
            // step headers do nothing when tapped
        } else if (id == R.id.layout_two_normal && getStep() != STEP_TWO) {
        } else if (id == R.id.sms_button_confirm) {
            // validateSmsCode fills smsCode, so it must run before verifyAuthCode reads that
            // field.
            if (validateSmsCode()) {
                showLoading();
                FrontEndLoader.getInstance().verifyAuthCode(phoneNumber, smsCode,
                        new WindmillCallback<VerifyCodeRes>() {
                            @Override
                            public void onSuccess(VerifyCodeRes verifyCodeRes) {
                                // The returned code is kept for submitCreateAccount, and the
                                // countdown is stopped so its expiry can no longer send the user
                                // back to step one while they set a password.
                                invitationCode = verifyCodeRes.getCode();
                                if (countdown != null) {
                                    countdown.sendEmptyMessage(AuthCountdown.MSG_FINISH);
                                }
                                updateStepViews(STEP_THREE);
                                dismissLoading();
                            }

                            @Override
                            public void onError(ApiError e) {
                                dismissLoading();
                                // An API error leaves the user on step two with the entered code
                                // and shows the error's own message.
                                showAlert(getString(R.string.notice), e.getError().getMessage());
                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                dismissLoading();
                                MainApplication.showNetworkErrorDialog(getActivity(), getFragmentManager(), null);
                            }
                        });
            }

        }
    }

    /**
     * Only ever disables the confirm button, when the SMS field is missing or empty; enabling it
     * is left to FieldWatcher.
     */
    private void updateSmsConfirmState() {
        if (smsInput == null || smsInput.getText().toString().length() == 0) {
            setButtonState(smsConfirmButton, false);
        }
    }

    /**
     * Likewise only disables create and clears the match message when either password field is
     * empty, so returning to step three never shows a stale success state.
     */
    private void updatePasswordState() {
        if (passwordInput == null || passwordInput.getText().toString().length() == 0 ||
                passwordConfirmInput == null || passwordConfirmInput.getText().toString().length() == 0) {
            setButtonState(createButton, false);
            passwordCheckMessage.setText("");
            checkIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the three panels plus a focused and a normal header for each step; all six headers
     * send taps to onClick, where no branch acts on them.
     */
    private void bindViews(View view) {
        stepOneView = view.findViewById(R.id.fragment_signup_one);
        stepTwoView = view.findViewById(R.id.fragment_signup_two);
        stepThreeView = view.findViewById(R.id.fragment_signup_three);
        // The casts require the step one and two headers to be RelativeLayout and the step three
        // headers LinearLayout; any other type throws ClassCastException at bind time.
        layoutOneFocus = (RelativeLayout) view.findViewById(R.id.layout_one_focus);
        layoutTwoFocus = (RelativeLayout) view.findViewById(R.id.layout_two_focus);
        layoutThreeFocus = (LinearLayout) view.findViewById(R.id.layout_three_focus);
        layoutOneNormal = (RelativeLayout) view.findViewById(R.id.layout_one_normal);
        layoutTwoNormal = (RelativeLayout) view.findViewById(R.id.layout_two_normal);
        layoutThreeNormal = (LinearLayout) view.findViewById(R.id.layout_three_normal);
        layoutOneFocus.setOnClickListener(this);
        layoutTwoFocus.setOnClickListener(this);
        layoutThreeFocus.setOnClickListener(this);
        layoutOneNormal.setOnClickListener(this);
        layoutTwoNormal.setOnClickListener(this);
        layoutThreeNormal.setOnClickListener(this);
        updateStepViews(STEP_ONE);
    }


    /**
     * Shows the current step's panel and focused header while the other two steps show their
     * normal headers; for example STEP_TWO shows layoutTwoFocus, layoutOneNormal and
     * layoutThreeNormal.
     */
    private void updateStepViews(int step) {
        updateStepPanels(step);
        // The step field changes here, so every caller of updateStepViews also changes what
        // getStep returns to onClick.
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
                updateSmsConfirmState();
                break;

            case STEP_THREE:
                layoutOneFocus.setVisibility(View.GONE);
                layoutTwoFocus.setVisibility(View.GONE);
                layoutThreeFocus.setVisibility(View.VISIBLE);
                layoutOneNormal.setVisibility(View.VISIBLE);
                layoutTwoNormal.setVisibility(View.VISIBLE);
                layoutThreeNormal.setVisibility(View.GONE);
                updatePasswordState();
                break;

        }
    }

    /**
     * A value other than the three steps matches no case and leaves the panels as they were.
     */
    private void updateStepPanels(int step) {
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

    /**
     * Clears all four inputs; each setText fires FieldWatcher, which recomputes the buttons for
     * the empty fields.
     */
    public void clearInputs() {
        idInput.setText("");
        smsInput.setText("");
        passwordInput.setText("");
        passwordConfirmInput.setText("");
    }

    /**
     * Clears only one step's fields: STEP_ONE empties the number, STEP_TWO the code, STEP_THREE
     * both password fields.
     */
    public void clearStepInput(int step) {
        switch (step) {
            case STEP_ONE:
                idInput.setText("");
                break;
            case STEP_TWO:
                smsInput.setText("");
                break;
            case STEP_THREE:
                passwordInput.setText("");
                passwordConfirmInput.setText("");
                break;
        }
    }

    /**
     * Does nothing unless a loading dialog exists and is showing, so callbacks can call it without
     * checking first.
     */
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isDialogShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    public int getStep() {
        return step;
    }

    public void setCurrentStep(int step) {
        this.step = step;
    }

    /**
     * Trims before checking, so " 123456 " passes; any other length shows a hint dialog and
     * returns false before any request.
     */
    private boolean validateSmsCode() {
        smsCode = smsInput.getText().toString().trim();
        if (smsCode == null || smsCode.length() != 6) {
            final MessageDialog confirmDialog = new MessageDialog();
            Bundle bundle = new Bundle();
            bundle.putString(MessageDialog.KEY_TITLE, getString(R.string.notice));
            bundle.putString(MessageDialog.KEY_MESSAGE, getString(R.string.msgSignupHintSMSError));
            bundle.putString(MessageDialog.KEY_CONFIRM_TEXT, getString(R.string.ok));
            confirmDialog.setArguments(bundle);
            confirmDialog.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.show(getChildFragmentManager(), MessageDialog.TAG);
            return false;
        }
        return true;
    }

    /**
     * Forwards the dismissal to the listener set through setOnDismissListener, after the base
     * class has handled it.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * Closes the signup only when the user picks the confirm button in the dialog; dismiss then
     * also stops the countdown.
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

    /**
     * If a loading dialog is already showing, that same instance is dismissed and shown again;
     * otherwise a new one is created and stored.
     */
    public void showLoading() {
        if (loadingDialog != null && loadingDialog.isDialogShowing()) {
            this.loadingDialog.dismiss();

        } else {
            this.loadingDialog = new ProgressDialogFragment();
        }
        this.loadingDialog.show(getFragmentManager(), "");
    }

    /**
     * Hides the keyboard while the input views still exist and sends MSG_FINISH so later ticks
     * stop before the dialog closes.
     */
    @Override
    public void dismiss() {
        hideKeyboard();
        if (null != countdown) {
            countdown.sendEmptyMessage(AuthCountdown.MSG_FINISH);
        }
        super.dismiss();
    }

    /**
     * Hides the keyboard from each input's window and from the activity's focused view; a null
     * activity or no focused view throws inside the try, which silently skips the remaining calls.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(idInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(passwordConfirmInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException npe) {
        }
    }

    public void showKeyboard(final EditText input) {
        try {
            // The focus request and keyboard call run 100 ms later through the view's handler; the
            // try covers only the posting.
            input.postDelayed(new Runnable() {
                public void run() {
                    input.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(input, 0);
                }
            }, 100);
        } catch (Exception e) {
        }
    }

    /**
     * Same delayed focus and keyboard sequence as showKeyboard, fixed to the password field.
     */
    public void focusPasswordInput() {
        try {
            passwordInput.postDelayed(new Runnable() {
                public void run() {
                    passwordInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(passwordInput, 0);
                }
            }, 100);
        } catch (Exception e) {
        }
    }

    /**
     * Also stops the countdown on destroy, covering paths that do not go through dismiss.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null == countdown) return;
        countdown.sendEmptyMessage(AuthCountdown.MSG_FINISH);
    }

    /**
     * Bound to the Looper of the thread that constructs it, it drives the countdown by posting
     * MSG_TICK to itself every tickMillis until time runs out or MSG_FINISH arrives.
     */
    class AuthCountdown extends Handler {
        static final int MSG_TICK = 0;
        static final int MSG_FINISH = 1;
        static final int MSG_EXPIRED = 2;

        /**
         * Once true it stays true; every later MSG_TICK returns at the top without posting
         * another, which ends the chain.
         */
        private boolean finished = false;
        final String tag = AuthCountdown.class.getSimpleName();
        private int remainingSeconds = 0;
        /**
         * Records the kind of the last message handled; within this class only getState reads it.
         */
        private int state;
        private final int tickMillis;

        AuthCountdown(int seconds) {
            tickMillis = 1000;
            state = MSG_EXPIRED;
            // The argument is divided by 1000, so a timeout of 180000 gives 180 ticks, and
            // anything under 1000 gives 0 so the first tick expires at once.
            this.remainingSeconds = seconds / 1000;
        }

        public boolean isFinished() {
            return finished;
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String time;
            switch (msg.what) {
                case MSG_TICK:
                    // A queued tick that arrives after finish or after the fragment is detached
                    // stops here before touching any view.
                    if (finished || null == getActivity() || getActivity().isFinishing() || !isAdded()) {
                        state = MSG_FINISH;
                        return;
                    }

                    if (remainingSeconds > 0) {
                        // Post-decrement shows the current value and then lowers it; with 3
                        // remaining the ticks show 3, 2 and 1, and the fourth tick, about three
                        // seconds in, takes the expiry branch.
                        time = formatTime(remainingSeconds--);
                        authCountLayout.setVisibility(View.VISIBLE);
                        authInvalidCount.setText(String.format(appContext.getString(R.string.create_account_auth_cnt_title), time));
                        smsInput.setEnabled(true);
                        sendEmptyMessageDelayed(MSG_TICK, tickMillis);
                        state = MSG_TICK;
                    } else {
                        // On expiry the verify button is re-enabled with its resend label, the SMS
                        // field is disabled, and the user is returned to step one with the code
                        // cleared.
                        verifyButton.setText(getString(R.string.create_account_id_re_button_phone));
                        verifyButton.setEnabled(true);
                        authCountLayout.setVisibility(View.VISIBLE);
                        smsInput.setEnabled(false);
                        authInvalidCount.setText(appContext.getString(R.string.create_account_auth_cnt_over));

                        sendEmptyMessage(MSG_EXPIRED);
                        state = MSG_EXPIRED;

                        updateStepViews(STEP_ONE);
                        clearStepInput(STEP_TWO);
                    }

                    break;

                case MSG_FINISH:
                    // Marks the countdown finished even when the fragment is gone, so pending
                    // ticks stop without touching views.
                    if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                        finished = true;
                        state = MSG_FINISH;
                        return;
                    }

                    finished = true;
                    // Hides the countdown row but keeps its space, matching its state at creation.
                    authCountLayout.setVisibility(View.INVISIBLE);
                    state = MSG_FINISH;


                    break;
            }
        }

        /**
         * Splits seconds into minutes and zero-padded seconds joined with the min and sec strings;
         * 125 gives 2 and "05", while 45 drops the minute part entirely.
         */
        private String formatTime(int remainingSec) {
            int min;

            min = remainingSec / 60;
            remainingSec = remainingSec % 60;

            String secStr = (remainingSec < 10) ? (String.valueOf("0" + remainingSec)) :
                    (String.valueOf(remainingSec));

            return (min == 0) ? (secStr + " " + getString(R.string.sec)) :
                    (min + " " + getString(R.string.min) + " " + secStr + " " + getString(R.string.sec));
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }

    /**
     * phoneNumber is overwritten with the current input before either path runs, so the code
     * request and code check use this value.
     */
    private void checkIdAvailability() {
        phoneNumber = idInput.getText().toString();

        // Which request chain runs depends on AppConfig.checkIdOnServer. The new path makes the
        // validateAccount call first and makes the checkAccount call only when its result is true.
        if (!AppConfig.checkIdOnServer) {
            // The local path checks the number with FieldValidator and stops with an error dialog
            // before any request is made.
            if (!FieldValidator.isValid(phoneNumber)) {
                MainApplication.showErrorDialog(getActivity(), getActivity().getSupportFragmentManager(),
                        null, getString(R.string.create_account_id_invalide_sub), null);
                return;
            }

            FrontEndLoader.getInstance().checkAccount(phoneNumber, new WindmillCallback<ResultRes>() {
                @Override
                public void onSuccess(ResultRes checkResult) {
                    // Verify is disabled before the result is read; a true result clears the
                    // number and reports an existing account, a false one continues to
                    // requestAuthCode.
                    verifyButton.setEnabled(false);
                    if (checkResult.isResult()) {
                        idInput.setText("");
                        showAlert(getString(R.string.create_account_already_title), getString(R.string.create_account_already_sub) +
                                "\n" + getString(R.string.create_account_already_des));
                    } else {
                        requestAuthCode();
                    }
                    dismissLoading();
                }

                @Override
                public void onError(ApiError e) {
                    dismissLoading();
                    showAlert(getString(R.string.notice), e.getError().getMessage());
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    dismissLoading();
                    MainApplication.showNetworkErrorDialog(getActivity(), getFragmentManager(), null);
                }
            });
        } else {
            FrontEndLoader.getInstance().validateAccount(phoneNumber, new WindmillCallback<ResultRes>() {
                @Override
                public void onSuccess(ResultRes resultRes) {
                    // A true result lets the number go on to checkAccount; a false one shows the
                    // same invalid-number dialog as the local path.
                    if (resultRes.isResult()) {
                        FrontEndLoader.getInstance().checkAccount(phoneNumber, new WindmillCallback<ResultRes>() {
                            @Override
                            public void onSuccess(ResultRes checkResult) {
                                verifyButton.setEnabled(false);
                                if (checkResult.isResult()) {
                                    idInput.setText("");
                                    showAlert(getString(R.string.create_account_already_title), getString(R.string.create_account_already_sub) +
                                            "\n" + getString(R.string.create_account_already_des));
                                } else {
                                    requestAuthCode();
                                }
                                dismissLoading();
                            }

                            @Override
                            public void onError(ApiError e) {
                                dismissLoading();
                                showAlert(getString(R.string.notice), e.getError().getMessage());
                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                dismissLoading();
                                MainApplication.showNetworkErrorDialog(getActivity(), getFragmentManager(), null);
                            }
                        });
                    } else {
                        MainApplication.showErrorDialog(getActivity(), getActivity().getSupportFragmentManager(),
                                null, getString(R.string.create_account_id_invalide_sub), null);
                    }
                    // Runs right after checkAccount is started, not when it returns.
                    dismissLoading();

                }

                @Override
                public void onError(ApiError e) {
                    // validateAccount errors and failures go through MainApplication with the
                    // activity's own fragment manager and do not call dismissLoading.
                    MainApplication.showError(getActivity(), getActivity().getSupportFragmentManager(), e);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    MainApplication.showNetworkErrorDialog(getActivity(), getActivity().getSupportFragmentManager(), null);
                }
            });
        }
    }

    private void setSmsHint() {
        smsInput.setHint(R.string.msgSignupHintSMSError);
    }

    /**
     * On success any running countdown is stopped and dropped before a new one starts, so only one
     * chain of ticks updates the views.
     */
    private void requestAuthCode() {
        FrontEndLoader.getInstance().requestAuthCode(phoneNumber, new WindmillCallback<AuthCodeRes>() {
            @Override
            public void onSuccess(AuthCodeRes authCodeRes) {
                dismissLoading();
                if (countdown != null) {
                    countdown.sendEmptyMessage(AuthCountdown.MSG_FINISH);
                    countdown = null;
                }

                verifyButton.setEnabled(false);
                // The first tick is sent right away, so the countdown row appears immediately
                // showing the full time.
                countdown = new AuthCountdown(authCodeRes.getTimeout());
                countdown.sendEmptyMessage(AuthCountdown.MSG_TICK);
                updateStepViews(STEP_TWO);
                showKeyboard(smsInput);
            }

            @Override
            public void onError(ApiError e) {
                dismissLoading();
                // A failed code request clears the number so the user must enter it again.
                idInput.setText("");
                showAlert(getString(R.string.notice), e.getError().getMessage());
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                dismissLoading();
                MainApplication.showNetworkErrorDialog(getActivity(), getFragmentManager(), null);
            }
        });
    }

    /**
     * Uses the detail message key, while the code and account failure dialogs above use the plain
     * message key.
     */
    private void showAlert(String title, String msg) {
        final MessageDialog alert = new MessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString(MessageDialog.KEY_TITLE, title);
        bundle.putString(MessageDialog.KEY_DETAIL_MESSAGE, msg);
        bundle.putString(MessageDialog.KEY_CONFIRM_TEXT, getString(R.string.ok));
        alert.setArguments(bundle);
        alert.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        alert.show(getChildFragmentManager(), MessageDialog.TAG);
    }

    /**
     * onOk runs only when the clicked view has id button1; the dialog is dismissed on any click.
     */
    private void showConfirmDialog(String title, String message, final Runnable onOk) {
        final MessageDialog confirmDialog = new MessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString(MessageDialog.KEY_TITLE, title);
        bundle.putString(MessageDialog.KEY_DETAIL_MESSAGE, message);
        bundle.putString(MessageDialog.KEY_CONFIRM_TEXT, getString(R.string.yes));
        bundle.putString(MessageDialog.KEY_CANCEL_TEXT, getString(R.string.no));
        confirmDialog.setArguments(bundle);
        confirmDialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.button1) {
                    if (onOk != null) {
                        onOk.run();
                    }
                }
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show(getChildFragmentManager(), MessageDialog.TAG);
    }
}

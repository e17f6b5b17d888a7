/*
 * Drives a three-step phone sign-up screen. In step one the entered number is checked, either
 * locally through FieldValidator or on the server depending on AppConfig.checkIdOnServer. If no
 * account exists yet, an SMS code is requested. In step two the six-character code is verified
 * through FrontEndLoader and the returned authCode is stored; step three collects a password twice
 * and creates the account with number, password and authCode. showStep switches the visible step
 * container and header layouts and records currentStep, while the inner CountdownHandler re-posts
 * a tick every second to show how long the code stays valid and, on expiry, sends the user back to
 * step one. FieldWatcher re-evaluates the password match and the button states on every keystroke,
 * and every exit goes through finishSignup, which cancels any running countdown first.
 */
package app.account.recovery;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.common.AppConfig;
import app.R;
import app.ui.promo.BaseFragment;
import app.datetime.FieldValidator;
import app.signup.MessageDialog;
import app.core.common.application.MainApplication;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.AuthCodeRes;
import com.belretra.viettelottcommons.resource.ResultRes;
import com.belretra.viettelottcommons.resource.response.VerifyCodeRes;

import retrofit2.Call;

public class PhoneSignupFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set from the verify-code response in step two and sent with createAccount in step three; it
     * stays null until an SMS code has been verified.
     */
    public String authCode;
    /**
     * Replaced with a new instance on each successful code request and null before the first one,
     * which is why most callers check for null before sending MSG_CANCEL.
     */
    public CountdownHandler countdownHandler = null;
    public TextView infoText;
    public EditText idInput;
    public EditText smsInput;
    public ImageView checkMessageImage;
    public EditText passwordInput;
    public EditText passwordConfirmInput;
    public Button verifyButton;
    public Button createButton;
    public Button smsConfirmButton;
    public ImageView backButton;
    public View layoutOneNormal, layoutOneFocus;
    public View layoutTwoNormal, layoutTwoFocus;
    public View layoutThreeNormal, layoutThreeFocus;
    /**
     * Holds the countdown text; onCreateView hides it and the first tick shows it.
     */
    public LinearLayout authCountLayout = null;
    public TextView authInvalidCountView = null;

    public TextView passwordCheckMessage;
    /**
     * Trimmed content of smsInput, filled by validateSmsCode and then sent with verifyAuthCode.
     */
    public String smsCode;
    public DialogInterface.OnDismissListener onDismissListener;
    /**
     * Number last submitted in step one; requestAuthCode, verifyAuthCode and finishSignup use it,
     * and FieldWatcher compares the current input against it when deciding whether the verify
     * button may be enabled again.
     */
    public String phoneNumber;

    /**
     * Host activity cast in onAttach, used for the loading indicator and for strings, so it must
     * be set before any click or callback arrives.
     */
    public GlobalActivity globalActivity;
    public static final String CLASS_NAME = PhoneSignupFragment.class.getName();
    public static final String SIMPLE_CLASS_NAME = PhoneSignupFragment.class.getSimpleName();

    /**
     * Counts down the validity window of the SMS code by chaining delayed messages on the Looper
     * of the thread that constructs it. Each MSG_TICK updates the label and posts the next
     * MSG_TICK one second later, so the chain runs until remainingSeconds reaches zero or
     * cancelled becomes true. MSG_CANCEL sets that flag, and the next queued tick then ends the
     * chain at its first check. status mirrors the last state handled and can be read through
     * getStatus.
     */
    public class CountdownHandler extends Handler {
        public static final int MSG_TICK = 0;
        public static final int MSG_CANCEL = 1;
        public static final int MSG_EXPIRED = 2;
        /**
         * Once MSG_CANCEL sets this flag nothing clears it, so a cancelled handler cannot be
         * restarted; sendAuthCode builds a fresh handler instead.
         */
        public boolean cancelled = false;
        public final String TAG = CountdownHandler.class.getSimpleName();

        /**
         * Whole seconds left; each tick displays the current value and then decrements it.
         */
        public int remainingSeconds = 0;
        public final int tickIntervalMs = 1000;

        /**
         * Starts as MSG_EXPIRED, so a handler that has not yet ticked reports itself as expired.
         */
        public int status = MSG_EXPIRED;

        public boolean isCancelled() {
            return cancelled;
        }

        /**
         * Integer division turns the server timeout in milliseconds into whole seconds. For
         * example, 180500 ms becomes 180 s, and any value under 1000 ms becomes 0, which sends the
         * very first tick straight into the expired branch.
         */
        public CountdownHandler(int durationMs) {
            remainingSeconds = durationMs / 1000;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TICK:
                    // Stops touching views once the fragment is detached or its activity is
                    // finishing; no further tick is posted, so the chain ends here.
                    if (cancelled || getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                        status = MSG_CANCEL;
                        return;
                    }
                    // Trace with remainingSeconds 3: the ticks show 3, 2 and 1, because the
                    // post-decrement passes the value before decrementing. The fourth tick, one
                    // second after 1 was shown, finds 0 and takes the expired branch.
                    if (remainingSeconds > 0) {
                        authCountLayout.setVisibility(View.VISIBLE);

                        authInvalidCountView.setText(
                                String.format(globalActivity.getString(R.string.create_account_auth_cnt_title),
                                        formatRemaining(remainingSeconds--)));
                        // Re-enabled on every tick because the expired branch disables the field;
                        // after a new code is requested, the first tick of the new handler
                        // restores input.
                        smsInput.setEnabled(true);
                        sendEmptyMessageDelayed(MSG_TICK, tickIntervalMs);
                        status = MSG_TICK;
                    } else {
                        // Time is up: the user has to request a new code.
                        verifyButton.setText(getString(R.string.create_account_id_re_button_phone));
                        verifyButton.setEnabled(true);
                        authCountLayout.setVisibility(View.VISIBLE);
                        smsInput.setEnabled(false);

                        authInvalidCountView.setText(
                                globalActivity.getString(R.string.create_account_auth_cnt_over));
                        sendEmptyMessage(MSG_EXPIRED);
                        status = MSG_EXPIRED;
                        showStep(STEP_ONE);
                        clearStepInputs(STEP_TWO);
                    }
                    break;
                case MSG_CANCEL:
                    if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                        status = MSG_CANCEL;
                        cancelled = true;
                        return;
                    }
                    // Sets the flag before hiding the label so any tick already queued stops at
                    // its first check instead of showing the label again.
                    cancelled = true;
                    authCountLayout.setVisibility(View.INVISIBLE);
                    status = MSG_CANCEL;
                    break;
            }
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }

        /**
         * Pads seconds to two digits and shows minutes only when non-zero. For example, 125 gives
         * "2 <min> 05 <sec>", 45 gives "45 <sec>" and 7 gives "07 <sec>", where <min> and <sec>
         * are the localized unit strings.
         */
        private String formatRemaining(int totalSeconds) {
            String ret = "";
            int min = totalSeconds / 60;
            int sec = totalSeconds % 60;
            String secText = "";

            secText = "";
            if (sec < 10)
                secText = "0" + sec;
            else
                secText += sec;

            if (min != 0)
                ret = min + " " + getString(R.string.min) + " " + secText + " " + getString(R.string.sec);
            else
                ret = secText + " " + getString(R.string.sec);

            return ret;
        }

    }

    /**
     * The values only need to be distinct and to match the cases in showStep, showStepContainer
     * and clearStepInputs.
     */
    public static final int STEP_ONE = 11;
    public static final int STEP_TWO = 12;
    public static final int STEP_THREE = 13;
    /**
     * Updated only through showStep, via setCurrentStep; onClick reads it to decide whether a
     * header click is ignored.
     */
    public int currentStep;
    public View stepOne;
    public View stepTwo;
    public View stepThree;

    @Override
    public void onClick(View view) {
        // Drops any click arriving less than 1000 ms after the last accepted one, for every view
        // using this listener, so a double tap does not start duplicate requests; the timestamp
        // moves only when a click is accepted.
        if (SystemClock.elapsedRealtime() - lastActionTime < 1000L)
            return;
        lastActionTime = SystemClock.elapsedRealtime();
        final int id = view.getId();
        if (id == R.id.btn_back) {
            onReady();
        } else if (id == R.id.verify_button) {
            verifyIdentifier();
        } else if (id == R.id.create_button) {
            createAccount();
        } else if (((id == R.id.layout_one_normal && getCurrentStep() != STEP_ONE)
                || (id == R.id.layout_two_normal && getCurrentStep() != STEP_TWO))) {
            // Earlier steps are only shown, not reopened.
        } else if (id == R.id.sms_button_confirm) {
            // The network call runs only when validateSmsCode accepts the input, and that check
            // also fills smsCode, which is sent here.
            if (validateSmsCode()) {
                globalActivity.showLoading();
                FrontEndLoader.getInstance().verifyAuthCode(phoneNumber, smsCode, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // The returned code is what createAccount later presents. The countdown is
                        // cancelled because the verified code no longer depends on the SMS timer,
                        // and the flow then moves to the password step.
                        authCode = ((VerifyCodeRes) result).getCode();
                        if (countdownHandler != null) {
                            countdownHandler.sendEmptyMessage(CountdownHandler.MSG_CANCEL);
                        }
                        showStep(STEP_THREE);
                        globalActivity.hideLoading();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        globalActivity.hideLoading();
                        MainApplication.showNetworkErrorDialog(getActivity(),
                                getActivity().getSupportFragmentManager(), null);
                    }

                    @Override
                    public void onError(ApiError error) {
                        globalActivity.hideLoading();
                        // Shows the server's message text in a plain notice dialog; the user stays
                        // on step two and can retry.
                        showMessageDialog(getString(R.string.notice), error.getError().getMessage());
                    }

                });

            }
        }
    }

    /**
     * Reads the number again from idInput and requires both password fields to match exactly. On a
     * mismatch both fields are cleared, an error text is shown and the server is not called. After
     * a network failure or an API error, the flow returns to step one with the SMS and password
     * fields cleared, so the number must be verified again.
     */
    private void createAccount() {
        final String phoneNumber = idInput.getText().toString();
        String pass = passwordInput.getText().toString();
        String passConfirm = passwordConfirmInput.getText().toString();
        if (!pass.equals(passConfirm)) {
            passwordConfirmInput.getText().clear();
            passwordInput.getText().clear();
            passwordCheckMessage.setText(R.string.myaccount_wrongpassword);
            checkMessageImage.setVisibility(View.GONE);
            return;
        }
        globalActivity.showLoading();
        FrontEndLoader.getInstance().createAccount(phoneNumber, pass, authCode, new WindmillCallback() {
            @Override
            public void onSuccess(Object result) {
                globalActivity.hideLoading();
                MainApplication
                        .makeToast(getActivity(), getString(R.string.create_account_title),
                                getString(R.string.create_account_noti, maskPhoneNumber(phoneNumber)), false)
                        .show();
                countdownHandler.sendEmptyMessage(CountdownHandler.MSG_CANCEL);
                finishSignup();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                globalActivity.hideLoading();
                showStep(STEP_ONE);
                clearStepInputs(STEP_TWO);
                clearStepInputs(STEP_THREE);
            }

            @Override
            public void onError(ApiError error) {
                globalActivity.hideLoading();
                smsInput.setText("");
                showStep(STEP_ONE);
                clearStepInputs(STEP_TWO);
                clearStepInputs(STEP_THREE);
                if (error != null) {
                    MainApplication.showApiAlertDialog(getActivity(), getChildFragmentManager(), error,
                            new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {

                                }
                            });

                }
            }
        });

    }

    /**
     * Requests an SMS code for phoneNumber and starts the timer with the timeout the server
     * returns. Any running countdown is cancelled and dropped first, so only one tick chain
     * updates the label at a time. The verify button stays disabled while the code is valid; the
     * expired branch of CountdownHandler re-enables it.
     */
    private void sendAuthCode() {
        globalActivity.showLoading();
        FrontEndLoader.getInstance().requestAuthCode(phoneNumber, new WindmillCallback() {

            @Override
            public void onSuccess(Object result) {

                globalActivity.hideLoading();

                AuthCodeRes res = (AuthCodeRes) result;
                if (countdownHandler != null) {
                    countdownHandler.sendEmptyMessage(CountdownHandler.MSG_CANCEL);
                    countdownHandler = null;
                }
                verifyButton.setEnabled(false);
                countdownHandler = new CountdownHandler(res.getTimeout());
                // MSG_TICK starts the once-per-second chain right away.
                countdownHandler.sendEmptyMessage(CountdownHandler.MSG_TICK);
                showStep(STEP_TWO);
                // Moves to step two and raises the keyboard on the SMS field so the code can be
                // typed at once.
                showKeyboard(smsInput);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                globalActivity.hideLoading();
                MainApplication.showNetworkErrorDialog(getActivity(),
                        getActivity().getSupportFragmentManager(), null);
            }

            @Override
            public void onError(ApiError error) {
                globalActivity.hideLoading();
                // On an API error the number field is cleared, so a different number has to be
                // entered before trying again.
                idInput.setText("");
                showMessageDialog(getString(R.string.notice), error.getError().getMessage());
            }
        });
    }

    /**
     * Accepts exactly six characters after trimming. For example, " 123456 " passes, while "12345"
     * or "1234567" opens a notice dialog and returns false, which stops onClick before any network
     * call.
     */
    private boolean validateSmsCode() {
        smsCode = smsInput.getText().toString().trim();
        if (smsCode == null || smsCode.length() != 6) {
            MessageDialog dlg = new MessageDialog();
            Bundle args = new Bundle();
            args.putString(MessageDialog.KEY_TITLE, getString(R.string.notice));
            args.putString(MessageDialog.KEY_MESSAGE, getString(R.string.msgSignupHintSMSError));
            args.putString(MessageDialog.KEY_POSITIVE_TEXT, getString(R.string.ok));
            dlg.setArguments(args);
            dlg.setOnButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });
            dlg.show(getChildFragmentManager(), MessageDialog.TAG);
            return false;
        }
        return true;
    }

    private void showSmsHint() {
        smsInput.setHint(R.string.msgSignupHintSMSError);
    }

    /**
     * Only ever disables the create button and clears the match message when a password field is
     * empty; enabling happens in FieldWatcher. Called when step three is shown.
     */
    private void updateCreateButtonState() {
        if (passwordInput == null || passwordInput.getText().toString().length() == 0
                || passwordConfirmInput == null || passwordConfirmInput.getText().toString().length() == 0) {
            setButtonEnabled(createButton, false);
            passwordCheckMessage.setText("");
            checkMessageImage.setVisibility(View.GONE);
        }
    }

    /**
     * Disables the SMS confirm button when the code field is empty; FieldWatcher enables it once
     * six characters are present. Called when step two is shown.
     */
    private void updateSmsButtonState() {
        if (smsInput == null || smsInput.getText().toString().length() == 0) {
            setButtonEnabled(smsConfirmButton, false);
        }
    }

    /**
     * Stores the number in phoneNumber before any check, so later steps and finishSignup use the
     * submitted value. A checkAccount result of true means an account already exists: the input is
     * cleared and an explanatory dialog is shown. A result of false goes on to sendAuthCode. In
     * both cases the verify button is disabled before the branch.
     */
    private void verifyIdentifier() {
        phoneNumber = idInput.getText().toString();
        // With the server check off, the number is validated locally. With it on, validateAccount
        // decides validity first and checkAccount then runs the same existence check as the local path.
        if (!AppConfig.checkIdOnServer) {
            if (FieldValidator.isValid(phoneNumber)) {
                globalActivity.showLoading();
                FrontEndLoader.getInstance().checkAccount(phoneNumber, new WindmillCallback() {

                    @Override
                    public void onSuccess(Object result) {

                        verifyButton.setEnabled(false);
                        ResultRes res = (ResultRes) result;
                        if (res.isResult()) {
                            idInput.setText("");
                            showMessageDialog(getString(R.string.create_account_already_title),
                                    getString(R.string.create_account_already_sub) + "\n"
                                            + getString(R.string.create_account_already_des));

                        } else {
                            sendAuthCode();
                        }

                        globalActivity.hideLoading();

                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        globalActivity.hideLoading();
                        MainApplication.showNetworkErrorDialog(getActivity(),
                                getActivity().getSupportFragmentManager(), null);
                    }

                    @Override
                    public void onError(ApiError error) {
                        globalActivity.hideLoading();
                        showMessageDialog(getString(R.string.notice), error.getError().getMessage());
                    }
                });

            } else {
                // invalid
                MainApplication.showErrorDialog(getActivity(), getActivity().getSupportFragmentManager(), null,
                        getString(R.string.create_account_id_invalide_sub), null);
            }
        } else {
            globalActivity.showLoading();
            FrontEndLoader.getInstance().validateAccount(phoneNumber, new WindmillCallback() {

                @Override
                public void onSuccess(Object result) {

                    // On this path a true result from validateAccount means the number is
                    // acceptable, and only then is the existence check requested.
                    if (((ResultRes) result).isResult()) {
                        FrontEndLoader.getInstance().checkAccount(phoneNumber, new WindmillCallback() {

                            @Override
                            public void onSuccess(Object result) {

                                verifyButton.setEnabled(false);
                                ResultRes res = (ResultRes) result;
                                if (res.isResult()) {
                                    idInput.setText("");
                                    showMessageDialog(getString(R.string.create_account_already_title),
                                            getString(R.string.create_account_already_sub) + "\n"
                                                    + getString(R.string.create_account_already_des));

                                } else {
                                    sendAuthCode();
                                }

                                globalActivity.hideLoading();

                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                globalActivity.hideLoading();
                                MainApplication.showNetworkErrorDialog(getActivity(),
                                        getActivity().getSupportFragmentManager(), null);
                            }

                            @Override
                            public void onError(ApiError error) {
                                globalActivity.hideLoading();
                                showMessageDialog(getString(R.string.notice), error.getError().getMessage());
                            }
                        });
                    } else {
                        // invalid
                        MainApplication.showErrorDialog(getActivity(), getActivity().getSupportFragmentManager(), null,
                                getString(R.string.create_account_id_invalide_sub), null);
                    }

                    globalActivity.hideLoading();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    globalActivity.hideLoading();
                    MainApplication.showNetworkErrorDialog(getActivity(),
                            getActivity().getSupportFragmentManager(), null);
                }

                @Override
                public void onError(ApiError error) {
                    globalActivity.hideLoading();
                    // Unlike the other error branches, a validateAccount API error is reported
                    // through MainApplication.showError with the whole ApiError.
                    MainApplication.showError(getActivity(), getActivity().getSupportFragmentManager(), error);

                }
            });
        }
    }

    /**
     * Back-button handling. The decision to confirm or leave directly rests on anyNotEmpty across all
     * four inputs.
     */
    @Override
    public void onReady() {
        if (anyNotEmpty(idInput, smsInput, passwordInput, passwordConfirmInput)) {
            confirmQuitSignup();
        } else {
            finishSignup();
        }
    }

    public int getCurrentStep() {
        return currentStep;
    }

    /**
     * Called when the root view gains focus; it hides the keyboard for the number and both
     * password fields.
     */
    public void onFieldsFocused() {
        hideKeyboard(idInput, passwordInput, passwordConfirmInput);
    }

    public void clearAllFields() {
        idInput.setText("");
        smsInput.setText("");
        passwordInput.setText("");
        passwordConfirmInput.setText("");
    }

    /**
     * finishSignup runs only through the dialog's positive button; the negative button merely
     * dismisses it and keeps the entered data.
     */
    public void confirmQuitSignup() {
        showConfirmDialog(getString(R.string.pop_quit_create_account_title),
                getString(R.string.pop_quit_create_account_desc),
                new Runnable() {
                    @Override
                    public void run() {
                        finishSignup();
                    }
                });
    }

    /**
     * One instance is attached to each of the four inputs and records which view it watches. Every
     * change reruns the password and button checks for all fields, not just the watched one,
     * because the button states depend on several inputs at once.
     */
    public class FieldWatcher implements TextWatcher {

        public View view = null;

        public FieldWatcher(View view) {
            this.view = view;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int id = view.getId();
            if (id == R.id.id_input) {
                // While a countdown is still live, editing the number relabels the verify button
                // with the re-request text.
                if (countdownHandler != null && !countdownHandler.cancelled) {
                    verifyButton.setText(getString(R.string.create_account_id_re_button_phone));
                }
                // After "0912345678" has been submitted, typing exactly that number again fails
                // this condition, while any other non-empty text satisfies it.
                verifyButton.setEnabled(idInput.length() > 0
                        && !idInput.getText().toString().equals(phoneNumber));
            } else if (id == R.id.sms_input) {
            } else if (id == R.id.password_input) {
            }

            /* password 길이/내용 일치 여부 체크 */
            String pw = passwordInput.getText().toString();
            String pwConfirm = passwordConfirmInput.getText().toString();

            // The match message appears only once both fields have the same length. For example,
            // "abc1" against "abc" shows nothing, "abc1" against "abc2" shows the error text, and
            // "abc1" against "abc1" shows the success text with the check icon.
            if (pw.length() == 0) {
                passwordCheckMessage.setText("");
                checkMessageImage.setVisibility(View.GONE);
            } else if (pw.length() == pwConfirm.length()) {
                if (pw.equals(pwConfirm)) {
                    passwordCheckMessage.setText(R.string.msgSignupRightConfirmPassword);
                    passwordCheckMessage.setTextColor(getResources().getColor(R.color.green_success));
                    passwordCheckMessage.setTextColor(0xFF00C4BF);
                    checkMessageImage.setVisibility(View.VISIBLE);
                } else {
                    passwordCheckMessage.setText(R.string.myaccount_wrongpassword);
                    passwordCheckMessage.setTextColor(getResources().getColor(R.color.red_error));
                    passwordCheckMessage.setTextColor(0xFFFF606C);
                    checkMessageImage.setVisibility(View.GONE);
                }

            } else {
                passwordCheckMessage.setText("");
                checkMessageImage.setVisibility(View.GONE);
            }

            /* verify button, confirm button 에 대해서 longth 에 따른 enabled/disabled */
            setButtonEnabled(verifyButton, idInput.getText().toString().length() >= 10);
            setButtonEnabled(smsConfirmButton, smsInput.getText().length() >= 6);
            setButtonEnabled(createButton,
                    pwConfirm.equals(pw) && (pw.length() > 0));

            // The confirmation field cannot be focused by touch until a password has been typed,
            // and it becomes unfocusable again when the password is emptied.
            if (pw == null || pw.length() <= 0) {
                passwordConfirmInput.setFocusableInTouchMode(false);
            } else {
                passwordConfirmInput.setFocusableInTouchMode(true);
            }

        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        globalActivity = (GlobalActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews must run before the text watchers fire, because it binds the step views and
        // calls showStep. The match label and check icon are looked up before the password
        // watchers are added, since every watcher callback writes to them.
        final View view = inflater.inflate(R.layout.fragment_signup_phone_num_p2, container, false);
        backButton = view.findViewById(R.id.btn_back);

        backButton.setOnClickListener(this);
        currentStep = STEP_ONE;

        bindViews(view);

        passwordCheckMessage = view.findViewById(R.id.password_check_message);

        verifyButton = view.findViewById(R.id.verify_button);
        setButtonEnabled(verifyButton, false);
        idInput = view.findViewById(R.id.id_input);
        // Each watcher is given its own input so onTextChanged can tell which field changed.
        idInput.addTextChangedListener(new FieldWatcher(idInput));
        verifyButton.setOnClickListener(this);

        smsInput = view.findViewById(R.id.sms_input);
        smsInput.addTextChangedListener(new FieldWatcher(smsInput));

        smsConfirmButton = view.findViewById(R.id.sms_button_confirm);
        smsConfirmButton.setOnClickListener(this);

        authInvalidCountView = view.findViewById(R.id.authInvalideCnt);
        authCountLayout = view.findViewById(R.id.authCntLayout);
        // Hidden until the first countdown tick makes it visible.
        authCountLayout.setVisibility(View.INVISIBLE);

        passwordInput = view.findViewById(R.id.password_input);
        passwordConfirmInput = view.findViewById(R.id.password_confirm_input);
        createButton = view.findViewById(R.id.create_button);

        passwordInput
                .setTypeface(Typeface.SANS_SERIF);
        passwordConfirmInput
                .setTypeface(Typeface.SANS_SERIF);

        createButton.setOnClickListener(this);
        checkMessageImage = view.findViewById(R.id.imv_check_message);

        // The password field is normally empty at this point, so the confirmation field starts
        // unfocusable by touch until FieldWatcher enables it.
        if (passwordInput.getText().toString().length() == 0)
            passwordConfirmInput.setFocusableInTouchMode(false);

        passwordCheckMessage.setText("");
        checkMessageImage.setVisibility(View.GONE);

        passwordInput.addTextChangedListener(new FieldWatcher(passwordInput));
        passwordConfirmInput.addTextChangedListener(new FieldWatcher(passwordConfirmInput));

        // When the root view itself gains focus, the keyboard is hidden through onFieldsFocused.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    onFieldsFocused();
                }
            }
        });

        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The hardware back key always asks before leaving. The on-screen back button goes
                // through onReady, which asks only when anyNotEmpty reports true and otherwise leaves
                // directly.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    confirmQuitSignup();
                    return true;
                }
                return false;
            }
        });
        showKeyboard(idInput);
        return view;

    }

    @Override
    public void onDestroy() {
        // Cancels the countdown so queued ticks stop; the MSG_CANCEL branch itself checks isAdded
        // before touching any views.
        super.onDestroy();
        if (countdownHandler == null)
            return;
        countdownHandler.sendEmptyMessage(CountdownHandler.MSG_CANCEL);
    }

    /**
     * All six header layouts send clicks to onClick, but no branch there acts on them, so header
     * taps never change the step. Ends by showing step one, which needs the layouts bound just
     * before.
     */
    private void bindViews(View view) {
        stepOne = view.findViewById(R.id.fragment_signup_one);
        stepTwo = view.findViewById(R.id.fragment_signup_two);
        stepThree = view.findViewById(R.id.fragment_signup_three);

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
        showStep(STEP_ONE);
    }

    /**
     * For the active step, its focus header is shown and its normal header hidden, while the other
     * two steps show their normal headers. Entering step two or three also re-applies the disabled
     * state of that step's button when its fields are empty.
     */
    private void showStep(int step) {
        showStepContainer(step);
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
                updateSmsButtonState();
                break;
            case STEP_THREE:
                layoutOneFocus.setVisibility(View.GONE);
                layoutTwoFocus.setVisibility(View.GONE);
                layoutThreeFocus.setVisibility(View.VISIBLE);
                layoutOneNormal.setVisibility(View.VISIBLE);
                layoutTwoNormal.setVisibility(View.VISIBLE);
                layoutThreeNormal.setVisibility(View.GONE);
                updateCreateButtonState();
                break;
        }
    }

    /**
     * Exactly one of the three step containers is visible after each call; an unknown step value
     * leaves all of them unchanged.
     */
    private void showStepContainer(int step) {
        switch (step) {
            case STEP_ONE:
                stepOne.setVisibility(View.VISIBLE);
                stepTwo.setVisibility(View.GONE);
                stepThree.setVisibility(View.GONE);
                break;
            case STEP_TWO:
                stepOne.setVisibility(View.GONE);
                stepTwo.setVisibility(View.VISIBLE);
                stepThree.setVisibility(View.GONE);
                break;
            case STEP_THREE:
                stepOne.setVisibility(View.GONE);
                stepTwo.setVisibility(View.GONE);
                stepThree.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Each setText call here runs that field's FieldWatcher, so button states and the password
     * message are re-evaluated right after clearing.
     */
    public void clearStepInputs(int step) {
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

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    /**
     * A one-button notice whose button only dismisses it; it is shown through the child fragment
     * manager under MessageDialog.TAG.
     */
    private void showMessageDialog(String title, String message) {
        MessageDialog dlg = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(MessageDialog.KEY_TITLE, title);
        args.putString(MessageDialog.KEY_DESCRIPTION, message);
        args.putString(MessageDialog.KEY_POSITIVE_TEXT, getString(R.string.ok));
        dlg.setArguments(args);
        dlg.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
        dlg.show(getChildFragmentManager(), MessageDialog.TAG);
    }

    /**
     * onConfirm runs only when the clicked button's id is button1 and onConfirm is not null; every
     * button press dismisses the dialog.
     */
    private void showConfirmDialog(String title, String message, final Runnable onConfirm) {
        MessageDialog dlg = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(MessageDialog.KEY_TITLE, title);
        args.putString(MessageDialog.KEY_DESCRIPTION, message);
        args.putString(MessageDialog.KEY_POSITIVE_TEXT, getString(R.string.yes));
        args.putString(MessageDialog.KEY_NEGATIVE_TEXT, getString(R.string.no));
        dlg.setArguments(args);
        dlg.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.button1 && onConfirm != null) {
                    onConfirm.run();
                }
                dlg.dismiss();
            }
        });
        dlg.show(getChildFragmentManager(), MessageDialog.TAG);
    }

    // Keeps the first three and the last character visible.
    private String maskPhoneNumber(String phone) {
        // For example, "0912345678" has length 10, so indices 3 to 8 are replaced, giving
        // "091XXXXXX8". Inputs of four characters or fewer come back unchanged, because the loop
        // range is empty.
        char masked[] = phone.toCharArray();
        for (int i = 3, n = masked.length - 1; i < n; i++) {
            masked[i] = 'X';
        }
        return String.valueOf(masked);
    }

    /**
     * Cancels the countdown before leaving so no tick touches views afterwards, then passes the
     * submitted number on to AuthFlowNavigator.showPhoneScreen; phoneNumber is still null if step
     * one was never submitted.
     */
    public void finishSignup() {
        if (countdownHandler != null) {
            countdownHandler.sendEmptyMessage(CountdownHandler.MSG_CANCEL);
        }
        AuthFlowNavigator.showPhoneScreen(globalActivity, phoneNumber, 1);
    }
}

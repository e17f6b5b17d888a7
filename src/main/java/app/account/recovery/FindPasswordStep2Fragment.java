/*
 * Drives a three-step password recovery screen: the user enters an account ID, proves ownership
 * with an SMS code, then sets a new password. Clicks go through onClick, which checks the ID with
 * the server (verifyAccountId, then sendAuthCode), verifies the code to obtain verificationToken,
 * and finally submits the password with that token in submitNewPassword. showStep swaps which of
 * the three step layouts is expanded, while PasswordInputWatcher recomputes every button's enabled
 * state on each keystroke. An AuthTimerHandler counts down the SMS code's lifetime and sends the
 * screen back to the ID step when it runs out. Fields such as accountId, phoneNumber, smsCode,
 * verificationToken and authTimer carry state between these asynchronous steps.
 */
package app.account.recovery;

import android.app.Activity;
import android.content.Context;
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
import com.belretra.viettelphone.onme.R;
import app.ui.promo.BaseFragment;
import app.core.common.application.MainApplication;
import app.datetime.FieldValidator;
import app.signup.MessageDialog;
import app.support.AppSession;
import app.support.SessionManager;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.AuthCodeRes;
import com.belretra.viettelottcommons.resource.ResultRes;
import com.belretra.viettelottcommons.resource.response.VerifyCodeRes;

import retrofit2.Call;

/**
 * Must be attached to a GlobalActivity, because onAttach and showStep cast the host activity to
 * it; the fragment is itself the click listener for every button and step layout.
 */
public class FindPasswordStep2Fragment extends BaseFragment implements View.OnClickListener {

    public static final String CLASS_NAME = FindPasswordStep2Fragment.class.getName();
    public static final String TAG = FindPasswordStep2Fragment.class.getSimpleName();
    /**
     * Step values stored in currentStep and switched on by showStep and showStepIndicator; any
     * other value leaves the layouts untouched.
     */
    public static final int STEP_ID_INPUT = 11;
    public static final int STEP_SMS_INPUT = 12;
    public static final int STEP_PASSWORD_INPUT = 13;
    /**
     * Trimmed ID text saved when verify is pressed; later sent with the SMS code and passed when
     * leaving for the phone screen, and still null if verify was never pressed.
     */
    public String accountId;
    /**
     * Value returned by verifyAuthCode on success; resetPassword receives it, so the password step
     * only works after the SMS code was accepted.
     */
    public String verificationToken;
    /**
     * Trimmed SMS code captured by isSmsCodeValid just before it is sent for verification.
     */
    public String smsCode;
    public int currentStep;
    /**
     * Chooses in navigateBack between returning to the previous screen and opening the phone
     * screen.
     */
    public boolean isFromSettings = false;
    public ImageView backButton;
    public Button verifyButton;
    public Button smsConfirmButton;
    public EditText idInput;
    public EditText smsInput;
    public EditText passwordInput;
    public EditText passwordConfirmInput;
    public Button createButton;
    public View layoutOneFocus;
    public View layoutTwoFocus;
    public View layoutThreeFocus;
    public View layoutOneNormal;
    public View layoutTwoNormal;
    public View layoutThreeNormal;
    public GlobalActivity globalActivity = null;
    public ImageView checkImage = null;
    public TextView authFailCountText = null;
    public LinearLayout authCountLayout = null;
    /**
     * Countdown for the current SMS code; replaced on every successful code request and null until
     * the first one.
     */
    public AuthTimerHandler authTimer = null;
    public View stepOneIndicator;
    public View stepTwoIndicator;
    public View stepThreeIndicator;
    /**
     * Untrimmed ID text for which a code was last requested; the watcher keeps verify disabled for
     * this same text while its countdown is still running.
     */
    public String phoneNumber;
    public TextView passwordCheckMessage;

    private void bindViews(View view) {
        this.stepOneIndicator = view.findViewById(R.id.fragment_signup_one);
        this.stepTwoIndicator = view.findViewById(R.id.fragment_signup_two);
        this.stepThreeIndicator = view.findViewById(R.id.fragment_signup_three);
        this.layoutOneFocus = (RelativeLayout) view.findViewById(R.id.layout_one_focus);
        this.layoutTwoFocus = (RelativeLayout) view.findViewById(R.id.layout_two_focus);
        this.layoutThreeFocus = (LinearLayout) view.findViewById(R.id.layout_three_focus);
        this.layoutOneNormal = (RelativeLayout) view.findViewById(R.id.layout_one_normal);
        this.layoutTwoNormal = (RelativeLayout) view.findViewById(R.id.layout_two_normal);
        this.layoutThreeNormal = (LinearLayout) view.findViewById(R.id.layout_three_normal);
        // All six step layouts report to onClick, but only the collapsed layout_one_normal and
        // layout_two_normal have branches there; clicks on the expanded layouts and the third
        // collapsed one fall through with no action.
        this.layoutOneFocus.setOnClickListener(this);
        this.layoutTwoFocus.setOnClickListener(this);
        this.layoutThreeFocus.setOnClickListener(this);
        this.layoutOneNormal.setOnClickListener(this);
        this.layoutTwoNormal.setOnClickListener(this);
        this.layoutThreeNormal.setOnClickListener(this);
        showStep(STEP_ID_INPUT);
    }

    /**
     * The context argument is not used; a plain new instance is returned.
     */
    public static FindPasswordStep2Fragment newInstance(Context context) {
        return new FindPasswordStep2Fragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity is not a GlobalActivity; the network
        // callbacks use this reference to show and hide the progress indicator.
        this.globalActivity = (GlobalActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_password_p2, container, false);
        ImageView backImage = view.findViewById(R.id.btn_back);
        this.backButton = backImage;
        backImage.setOnClickListener(this);
        this.currentStep = STEP_ID_INPUT;
        this.passwordCheckMessage = view.findViewById(R.id.password_check_message);
        this.verifyButton = view.findViewById(R.id.verify_button);
        // Verify starts disabled and is enabled only by the text watcher once the ID field has
        // text.
        setButtonEnabled(this.verifyButton, false);
        EditText idField = view.findViewById(R.id.id_input);
        this.idInput = idField;
        // Each input gets its own watcher instance holding that field, so onTextChanged can tell
        // which one changed.
        idField.addTextChangedListener(new PasswordInputWatcher(this.idInput));
        this.verifyButton.setOnClickListener(this);
        EditText smsField = view.findViewById(R.id.sms_input);
        this.smsInput = smsField;
        smsField.addTextChangedListener(new PasswordInputWatcher(this.smsInput));
        Button smsConfirm = view.findViewById(R.id.sms_button_confirm);
        this.smsConfirmButton = smsConfirm;
        smsConfirm.setOnClickListener(this);
        this.authFailCountText = view.findViewById(R.id.authInvalideCnt);
        LinearLayout countdownLayout = view.findViewById(R.id.authCntLayout);
        this.authCountLayout = countdownLayout;
        // INVISIBLE rather than GONE keeps its space in the layout; the first countdown tick makes
        // it visible.
        countdownLayout.setVisibility(View.INVISIBLE);
        this.passwordInput = view.findViewById(R.id.password_input);
        EditText confirmField = view.findViewById(R.id.password_confirm_input);
        this.passwordConfirmInput = confirmField;
        // The confirmation field cannot be focused by touch until the password field has text; the
        // watcher toggles this.
        confirmField.setFocusableInTouchMode(false);
        Button createPassword = view.findViewById(R.id.create_button);
        this.createButton = createPassword;
        createPassword.setText(R.string.msgTitleCreatePassword);
        this.passwordInput.setTypeface(Typeface.SANS_SERIF);
        this.passwordConfirmInput.setTypeface(Typeface.SANS_SERIF);
        this.createButton.setOnClickListener(this);
        ImageView checkImageView = view.findViewById(R.id.imv_check_message);
        this.checkImage = checkImageView;
        this.passwordCheckMessage.setText("");
        this.checkImage.setVisibility(View.GONE);
        this.passwordInput.addTextChangedListener(new PasswordInputWatcher(this.passwordInput));
        this.passwordConfirmInput.addTextChangedListener(new PasswordInputWatcher(this.passwordConfirmInput));
        // Focus landing on the root view means no field holds it, so the keyboard is hidden.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    FindPasswordStep2Fragment.this.resetFieldFocus();
                }
            }
        });
        view.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on the release of the back key (KeyEvent.ACTION_UP is 1, KEYCODE_BACK
                // is 4) and always asks before leaving, unlike the on-screen back arrow, which
                // skips the dialog when every field is empty.
                if (event.getAction() != 1 || keyCode != 4) {
                    return false;
                }
                FindPasswordStep2Fragment.this.showQuitDialog();
                return true;
            }
        });
        // Showing the ID step focuses idInput, so the steps are bound once the inputs are.
        bindViews(view);
        showKeyboard(this.idInput);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its queued ticks end rather than touching views of a destroyed
        // fragment; message 1 is MSG_CANCEL.
        if (this.authTimer == null) {
            return;
        }
        this.authTimer.sendEmptyMessage(1);
    }

    public void resetFieldFocus() {
        // smsInput is not among the fields whose keyboard is hidden here.
        hideKeyboard(this.idInput, this.passwordInput, this.passwordConfirmInput);
    }

    /**
     * Expands the layout of the given step, shows the collapsed rows of the other two, records the
     * step and moves focus to that step's input. For example, showStep(STEP_SMS_INPUT) hides
     * layoutTwoNormal and shows layoutTwoFocus while steps one and three show their collapsed
     * rows, then focuses smsInput.
     */
    private void showStep(int step) {
        showStepIndicator(step);
        setCurrentStep(step);
        GlobalActivity activity = (GlobalActivity) getActivity();
        switch (step) {
            case STEP_ID_INPUT:
                this.layoutOneFocus.setVisibility(View.VISIBLE);
                this.layoutTwoFocus.setVisibility(View.GONE);
                this.layoutThreeFocus.setVisibility(View.GONE);
                this.layoutOneNormal.setVisibility(View.GONE);
                this.layoutTwoNormal.setVisibility(View.VISIBLE);
                this.layoutThreeNormal.setVisibility(View.VISIBLE);
                activity.focusInput(this.idInput);
                return;
            case STEP_SMS_INPUT:
                this.layoutOneFocus.setVisibility(View.GONE);
                this.layoutTwoFocus.setVisibility(View.VISIBLE);
                this.layoutThreeFocus.setVisibility(View.GONE);
                this.layoutOneNormal.setVisibility(View.VISIBLE);
                this.layoutTwoNormal.setVisibility(View.GONE);
                this.layoutThreeNormal.setVisibility(View.VISIBLE);
                // Entering a step only re-disables its button when its field is empty; a field
                // that already has text keeps whatever state the watcher last set.
                updateSmsConfirmButton();
                activity.focusInput(this.smsInput);
                return;
            case STEP_PASSWORD_INPUT:
                this.layoutOneFocus.setVisibility(View.GONE);
                this.layoutTwoFocus.setVisibility(View.GONE);
                this.layoutThreeFocus.setVisibility(View.VISIBLE);
                this.layoutOneNormal.setVisibility(View.VISIBLE);
                this.layoutTwoNormal.setVisibility(View.VISIBLE);
                this.layoutThreeNormal.setVisibility(View.GONE);
                updateCreateButtonState();
                activity.focusInput(this.passwordInput);
                return;
            // An unknown step still sets currentStep and leaves the layouts as they were.
            default:
                return;
        }
    }

    /**
     * Shows exactly one of the three progress indicators; an unknown step changes none.
     */
    private void showStepIndicator(int step) {
        switch (step) {
            case STEP_ID_INPUT:
                this.stepOneIndicator.setVisibility(View.VISIBLE);
                this.stepTwoIndicator.setVisibility(View.GONE);
                this.stepThreeIndicator.setVisibility(View.GONE);
                return;
            case STEP_SMS_INPUT:
                this.stepOneIndicator.setVisibility(View.GONE);
                this.stepTwoIndicator.setVisibility(View.VISIBLE);
                this.stepThreeIndicator.setVisibility(View.GONE);
                return;
            case STEP_PASSWORD_INPUT:
                this.stepOneIndicator.setVisibility(View.GONE);
                this.stepTwoIndicator.setVisibility(View.GONE);
                this.stepThreeIndicator.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }

    @Override
    public void onReady() {
        // Back arrow path: unsaved text in any of the four fields triggers a confirmation,
        // otherwise the screen is left at once.
        if (anyNotEmpty(idInput, smsInput, passwordInput, passwordConfirmInput)) {
            showQuitDialog();
        } else {
            navigateBack();
        }
    }

    private void updateCreateButtonState() {
        // Disables create and hides the match icon when either password field is empty; with both
        // filled it leaves the watcher's result alone.
        if (this.passwordInput == null || this.passwordInput.getText().toString().length() == 0 || this.passwordConfirmInput == null || this.passwordConfirmInput.getText().toString().length() == 0) {
            setButtonEnabled(this.createButton, false);
            this.checkImage.setVisibility(View.GONE);
        }
    }

    private void verifyAccountId() {
        // The trimmed value is stored even when validation fails below, so a later back navigation
        // passes whatever was last typed.
        String s = this.idInput.getText().toString().trim();
        this.accountId = s;
        // When the server check is off, the ID must pass the local phone number format check
        // before any request; otherwise validateAccount runs first and checkAccount only after it
        // succeeds.
        if (!AppConfig.checkIdOnServer) {
            if (!FieldValidator.isValidPhoneNumber(s)) {
                MainApplication.showErrorDialog(getActivity(), getActivity().getSupportFragmentManager(), null, getString(R.string.create_account_id_invalide_sub), null);
                return;
            }
            this.globalActivity.showProgress();
            FrontEndLoader.getInstance().checkAccount(accountId, new WindmillCallback() {
                public void onSuccess(Object object) {
                    ResultRes response = (ResultRes) object;
                    // A true result means the account exists and a code can be requested; progress
                    // stays shown because sendAuthCode shows it again and hides it in its own
                    // callbacks.
                    if (response.isResult()) {
                        FindPasswordStep2Fragment.this.phoneNumber = idInput.getText().toString();
                        sendAuthCode();
                    } else {
                        globalActivity.hideProgress();
                        FindPasswordStep2Fragment.this.showMessage(FindPasswordStep2Fragment.this.getString(R.string.create_account_id_invalide_title), FindPasswordStep2Fragment.this.getString(R.string.create_account_id_invalide_sub) + "\n" + FindPasswordStep2Fragment.this.getString(R.string.create_account_id_invalide_des));
                    }
                }

                public void onError(ApiError error) {
                    globalActivity.hideProgress();
                    FindPasswordStep2Fragment.this.showMessage(FindPasswordStep2Fragment.this.getString(R.string.notice), error.getError().getMessage());
                }

                public void onFailure(Call call, Throwable t) {
                    globalActivity.hideProgress();
                    MainApplication.showNetworkErrorDialog(FindPasswordStep2Fragment.this.getActivity(), FindPasswordStep2Fragment.this.getActivity().getSupportFragmentManager(), null);
                }
            });
            return;
        }
        this.globalActivity.showProgress();
        FrontEndLoader.getInstance().validateAccount(accountId, new WindmillCallback() {

            public void onSuccess(Object object) {
                // Same existence check as the local path, chained so both requests must succeed
                // before a code is requested.
                FrontEndLoader.getInstance().checkAccount(accountId, new WindmillCallback() {
                    public void onSuccess(Object object) {
                        ResultRes response = (ResultRes) object;
                        if (response.isResult()) {
                            FindPasswordStep2Fragment.this.phoneNumber = idInput.getText().toString();
                            sendAuthCode();
                        } else {
                            globalActivity.hideProgress();
                            FindPasswordStep2Fragment.this.showMessage(FindPasswordStep2Fragment.this.getString(R.string.create_account_id_invalide_title), getString(R.string.create_account_id_invalide_sub) + "\n" + getString(R.string.create_account_id_invalide_des));
                        }
                    }

                    public void onError(ApiError error) {
                        globalActivity.hideProgress();
                        FindPasswordStep2Fragment.this.showMessage(FindPasswordStep2Fragment.this.getString(R.string.notice), error.getError().getMessage());
                    }

                    public void onFailure(Call call, Throwable t) {
                        globalActivity.hideProgress();
                        MainApplication.showNetworkErrorDialog(FindPasswordStep2Fragment.this.getActivity(), FindPasswordStep2Fragment.this.getActivity().getSupportFragmentManager(), null);
                    }
                });
            }

            public void onError(ApiError error) {
                globalActivity.hideProgress();
                // Validation errors go whole to showError, unlike checkAccount errors, which show
                // only their message text in a notice dialog.
                MainApplication.showError(FindPasswordStep2Fragment.this.getActivity(), FindPasswordStep2Fragment.this.getActivity().getSupportFragmentManager(), error);
            }

            public void onFailure(Call call, Throwable t) {
                globalActivity.hideProgress();
                MainApplication.showNetworkErrorDialog(FindPasswordStep2Fragment.this.getActivity(), FindPasswordStep2Fragment.this.getActivity().getSupportFragmentManager(), null);
            }
        });
    }

    private void updateSmsConfirmButton() {
        if (this.smsInput == null || this.smsInput.getText().toString().length() == 0) {
            setButtonEnabled(this.smsConfirmButton, false);
        }
    }

    private boolean isSmsCodeValid() {
        // Any six characters pass; digits are not checked. For example " 12345" enables the
        // confirm button through the watcher's untrimmed length check, but trims to "12345" here,
        // fails and shows the error hint instead of sending a request.
        smsCode = this.smsInput.getText().toString().trim();
        if (smsCode == null || smsCode.length() != 6) {
            showSmsCodeError();
            return false;
        }
        return true;
    }

    private void showSmsCodeError() {
        // Only the hint text changes; the field's content is left as typed.
        this.smsInput.setHint(R.string.msgSignupHintSMSError);
    }

    private void sendAuthCode() {
        this.globalActivity.showProgress();
        // Requests a code for phoneNumber, which verifyAccountId sets just before calling this.
        FrontEndLoader.getInstance().requestAuthCode(phoneNumber, new WindmillCallback() {

            public void onSuccess(Object object) {
                globalActivity.hideProgress();
                AuthCodeRes response = (AuthCodeRes) object;
                // The previous countdown is cancelled before being dropped, so its pending delayed
                // tick finds it cancelled and stops instead of updating the shared countdown views
                // alongside the new one.
                if (authTimer != null) {
                    authTimer.sendEmptyMessage(AuthTimerHandler.MSG_CANCEL);
                    authTimer = null;
                }
                FindPasswordStep2Fragment.this.verifyButton.setEnabled(false);
                // The timeout is treated as milliseconds and cut to whole seconds, so 180000 gives
                // a 180-second countdown; message 0 starts ticking at once.
                FindPasswordStep2Fragment.this.authTimer = new AuthTimerHandler(response.getTimeout());
                FindPasswordStep2Fragment.this.authTimer.sendEmptyMessage(0);
                showStep(STEP_SMS_INPUT);
            }

            public void onError(ApiError error) {
                globalActivity.hideProgress();
                // Clearing the ID fires the watcher, which then disables verify because the field
                // is empty.
                idInput.setText("");
                showMessage(getString(R.string.notice), error.getError().getMessage());
            }

            public void onFailure(Call call, Throwable t) {
                globalActivity.hideProgress();
                MainApplication.showNetworkErrorDialog(FindPasswordStep2Fragment.this.getActivity(), FindPasswordStep2Fragment.this.getActivity().getSupportFragmentManager(), null);
            }
        });
    }

    /**
     * One instance watches one field, but every change reruns all button and password-match rules
     * across the screen, so the state never depends on which field was edited last.
     */
    public class PasswordInputWatcher implements TextWatcher {
        public View watchedView = null;

        public PasswordInputWatcher(View v) {
            this.watchedView = v;
        }

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int vId = this.watchedView.getId();
            if (vId == R.id.id_input) {
                // While a countdown runs, editing the ID relabels verify as a resend button.
                if (authTimer != null && !authTimer.isCancelled()) {
                    verifyButton.setText(getString(R.string.create_account_id_re_button_phone));
                }
                boolean enabled = true;
                // Verify stays off for an empty ID or for the number a code was already sent to;
                // the shared rule below then applies its own condition.
                if (idInput.length() <= 0 || idInput.getText().toString().equals(phoneNumber)) {
                    enabled = false;
                }
                verifyButton.setEnabled(enabled);
            } else if (vId != R.id.sms_input) {
                int i = R.id.password_input;
            }
            String orginPassword = passwordInput.getText().toString();
            String confirmPassword = passwordConfirmInput.getText().toString();
            // Confirmation becomes touch-focusable only after a password is typed, and is locked
            // again if the password is cleared.
            passwordConfirmInput.setFocusableInTouchMode(orginPassword.length() > 0);
            // Feedback appears only when both fields have the same nonzero length: "abc1" against
            // "abc" clears it, "abc1" against "abd1" shows the mismatch message without the icon,
            // and "abc1" against "abc1" shows the match message with the icon.
            if (orginPassword.length() == confirmPassword.length() && orginPassword.length() > 0) {
                if (orginPassword.equals(confirmPassword)) {
                    passwordCheckMessage.setText(R.string.msgSignupRightConfirmPassword);
                    passwordCheckMessage.setVisibility(View.VISIBLE);
                    passwordCheckMessage.setTextColor(-16726849);
                    checkImage.setVisibility(View.VISIBLE);
                } else {
                    passwordCheckMessage.setText(R.string.myaccount_wrongpassword);
                    passwordCheckMessage.setTextColor(-40852);
                    passwordCheckMessage.setVisibility(View.VISIBLE);
                    checkImage.setVisibility(View.GONE);
                }
            } else {
                passwordCheckMessage.setText("");
                checkImage.setVisibility(View.GONE);
            }
            // Final button rules on every keystroke: verify needs ID text other than the number
            // whose code is still counting down, SMS confirm needs exactly 6 characters, create
            // needs a non-empty password equal to its confirmation.
            setButtonEnabled(verifyButton, idInput.getText().toString().length() > 0 && (!idInput.getText().toString().equals(phoneNumber) || authTimer == null || authTimer.getState() == 2));
            setButtonEnabled(smsConfirmButton, smsInput.length() == 6);
            setButtonEnabled(createButton, confirmPassword.equals(orginPassword) && orginPassword.length() > 0);
        }
    }

    private void submitNewPassword() {
        // The ID is read again from the field rather than taken from accountId.
        final String accountId = this.idInput.getText().toString().trim();
        final String vtoken = this.verificationToken;
        String cpassword = this.passwordConfirmInput.getText().toString();
        this.globalActivity.showProgress();
        // Only the confirmation text is sent, which the create button's rule makes equal to the
        // password; vtoken is the token obtained in the SMS step.
        FrontEndLoader.getInstance().resetPassword(accountId, cpassword, vtoken, new WindmillCallback() {
            public void onSuccess(Object object) {
                globalActivity.hideProgress();
                // The countdown is cancelled before leaving so it stops ticking.
                if (authTimer != null) {
                    authTimer.sendEmptyMessage(1);
                }
                // The toast shows the ID through maskPhone instead of in full.
                MainApplication.makeToast(FindPasswordStep2Fragment.this.getActivity(), getString(R.string.forgot_pwd_step3_msg), getString(R.string.create_password_noti, maskPhone(accountId)), false).show();
                clearSessionAndLogin();
            }

            public void onError(ApiError error) {
                globalActivity.hideProgress();
                FindPasswordStep2Fragment.this.showMessage(getString(R.string.notice), error.getError().getMessage());
            }

            public void onFailure(Call call, Throwable t) {
                globalActivity.hideProgress();
                MainApplication.showNetworkErrorDialog(FindPasswordStep2Fragment.this.getActivity(), FindPasswordStep2Fragment.this.getActivity().getSupportFragmentManager(), null);
            }
        });
    }

    private void clearSessionAndLogin() {
        // A logged-in user is logged out, the app session cleared and the activity told, before
        // moving to the phone screen.
        if (SessionManager.getInstance().isLoggedIn()) {
            SessionManager.getInstance().logout();
            AppSession.getInstance().clear();
            ((GlobalActivity) getActivity()).onLoggedOut();
        }
        // Passes accountId, the trimmed ID stored at verification time.
        AuthFlowNavigator.showPhoneScreen(this.globalActivity, accountId, 1);
    }

    /**
     * Counts down one second per self-posted tick message; cancellation works through the
     * cancelled flag, since a queued tick that sees it set stops posting. Its state is read by the
     * watcher and onClick to tell whether the code has expired.
     */
    public class AuthTimerHandler extends Handler {

        public static final int MSG_TICK = 0;

        public static final int MSG_CANCEL = 1;

        public static final int MSG_EXPIRED = 2;

        /**
         * Delay between ticks and the divisor that turns the timeout into seconds.
         */
        public final int tickIntervalMillis = 1000;
        public boolean cancelled = false;
        public final String simpleClassName = AuthTimerHandler.class.getSimpleName();
        /**
         * Seconds left to show; decremented once per tick.
         */
        public int remainingSeconds = 0;
        /**
         * State field
         * RUNNING: 0, STOP: 1, EXPIRED: 2
         */
        public int state = 2;

        public AuthTimerHandler(int millisUntilExpired) {
            // Integer division drops the remainder, so 90500 gives 90 seconds.
            remainingSeconds = millisUntilExpired / tickIntervalMillis; // init count
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getState() {
            return this.state;
        }

        /**
         * Only MSG_TICK and MSG_CANCEL are handled; other codes pass through the switch without
         * effect.
         */
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case MSG_TICK:
                {
                    // A cancelled timer or a detached fragment ends the loop here without posting
                    // another tick, marking it stopped.
                    if (cancelled || getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                        state = 1;
                        return;
                    }
                    if(remainingSeconds > 0) {
                        authCountLayout.setVisibility(View.VISIBLE);
                        // The value is shown before being decremented, so a 3-second timeout
                        // displays 3, 2 and 1, and the expiry branch runs on the fourth tick,
                        // about three seconds after the first.
                        authFailCountText.setText(String.format(getString(R.string.create_account_auth_cnt_title), formatTime(remainingSeconds--)));
                        smsInput.setEnabled(true);

                        // Reposting itself is what keeps the countdown alive; without it the
                        // display would freeze after one tick.
                        sendEmptyMessageDelayed(0, tickIntervalMillis);

                        state = 0;

                    } else {
                        // On expiry the code input is locked, verify is relabeled and enabled for
                        // a resend, and the screen returns to the ID step.
                        verifyButton.setText(getString(R.string.create_account_id_re_button_phone));
                        verifyButton.setEnabled(true);
                        authCountLayout.setVisibility(View.VISIBLE);
                        smsInput.setEnabled(false);
                        authFailCountText.setText(getString(R.string.create_account_auth_cnt_over));
                        sendEmptyMessage(MSG_EXPIRED);


                        showStep(FindPasswordStep2Fragment.STEP_ID_INPUT);
                        // The expired state lets the watcher re-enable verify for the same number
                        // and keeps onClick from reopening the SMS step.
                        state = 2;
                    }
                    break;
                }
                // Sets cancelled even when the fragment is detached, so a queued tick still stops;
                // the countdown row is hidden only while the views are usable.
                case MSG_CANCEL: {
                    if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                        state = 1;
                        cancelled = true;
                        return;
                    }
                    cancelled = true;
                    authCountLayout.setVisibility(View.INVISIBLE);

                    state = 1;
                    break;
                }
            }
        }

        /**
         * Splits seconds into minutes and two-digit seconds: 125 gives "2 min 05 sec" and 45 gives
         * "45 sec", using the localized unit strings.
         */
        private String formatTime(int totalSeconds) {
            int minutes = totalSeconds / 60;
            int seconds = totalSeconds % 60;
            String secondStr = seconds < 10 ? "0" + seconds : String.valueOf(seconds);

            if (minutes == 0) {
                return secondStr + " " + getString(R.string.sec);
            }
            return minutes + " " + getString(R.string.min) + " " + secondStr + " " + getString(R.string.sec);
        }
    }

    public void setCurrentStep(int step) {
        this.currentStep = step;
    }

    public int getCurrentStep() {
        return this.currentStep;
    }

    /**
     * Read by navigateBack to pick the settings path; it defaults to false.
     */
    public void setFromSettings(boolean value) {
        this.isFromSettings = value;
    }

    public void onClick(View v) {
        // Ignores any click arriving less than 1000 ms after the last accepted one, measured on
        // the monotonic elapsedRealtime clock so wall-clock changes do not affect it.
        if (SystemClock.elapsedRealtime() - this.lastActionTime >= 1000) {
            this.lastActionTime = SystemClock.elapsedRealtime();
            if (v.getId() == R.id.btn_back) {
                onReady();
            } else {
                if (v.getId() == R.id.verify_button) {
                    verifyAccountId();
                } else {
                    if (v.getId() == R.id.create_button) {
                        submitNewPassword();
                    } else {
                        // The collapsed step-one row reopens the ID step from either later step
                        // without stopping the countdown.
                        if (v.getId() == R.id.layout_one_normal && getCurrentStep() != STEP_ID_INPUT) {
                            showStep(STEP_ID_INPUT);
                        } else {
                            if (v.getId() == R.id.layout_two_normal && getCurrentStep() != STEP_SMS_INPUT) {
                                // The SMS step can be reopened only while a countdown exists and
                                // has not expired.
                                if (authTimer != null && authTimer.getState() != 2) {
                                    showStep(STEP_SMS_INPUT);
                                }
                            } else {
                                if (v.getId() == R.id.sms_button_confirm && isSmsCodeValid()) {
                                    this.globalActivity.showProgress();
                                    // Sends the trimmed accountId with the code; the password step
                                    // opens only after the server returns a token.
                                    FrontEndLoader.getInstance().verifyAuthCode(accountId, smsCode, new WindmillCallback() {

                                        public void onSuccess(Object object) {
                                            VerifyCodeRes response = (VerifyCodeRes) object;
                                            verificationToken = response.getCode();
                                            showStep(STEP_PASSWORD_INPUT);
                                            globalActivity.hideProgress();
                                        }

                                        public void onError(ApiError error) {
                                            globalActivity.hideProgress();
                                            showMessage(getString(R.string.notice), error.getError().getMessage());
                                        }

                                        public void onFailure(Call call, Throwable t) {
                                            globalActivity.hideProgress();
                                            MainApplication.showNetworkErrorDialog(FindPasswordStep2Fragment.this.getActivity(), FindPasswordStep2Fragment.this.getActivity().getSupportFragmentManager(), null);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void navigateBack() {
        // Cancels any countdown before leaving so its ticks stop.
        if (this.authTimer != null) {
            this.authTimer.sendEmptyMessage(1);
        }
        if (isFromSettings) {
            this.globalActivity.goBack();
        } else {
            // accountId is null here if verify was never pressed.
            AuthFlowNavigator.showPhoneScreen(globalActivity, accountId, 1);
        }
    }

    public void showQuitDialog() {
        String title = getString(R.string.pop_quit_create_password_title);
        String message = getString(R.string.pop_quit_create_account_desc);
        // Confirming the dialog runs navigateBack; declining only closes it.
        Runnable onConfirm = new Runnable() {

            public void run() {
                FindPasswordStep2Fragment.this.navigateBack();
            }
        };
        showConfirmDialog(title, message, onConfirm);
    }

    private void showMessage(String title, String message) {
        // A single OK button that only dismisses the dialog.
        final MessageDialog dialog = new MessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString(MessageDialog.KEY_TITLE, title);
        bundle.putString(MessageDialog.KEY_MESSAGE, message);
        bundle.putString(MessageDialog.KEY_BUTTON1, getString(R.string.ok));
        dialog.setArguments(bundle);
        dialog.setOnButtonClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), MessageDialog.TAG);
    }

    private void showConfirmDialog(String title, String message, final Runnable onConfirm) {
        // Both buttons dismiss the dialog after the confirm check.
        final MessageDialog dialog = new MessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString(MessageDialog.KEY_TITLE, title);
        bundle.putString(MessageDialog.KEY_MESSAGE, message);
        bundle.putString(MessageDialog.KEY_BUTTON1, getString(R.string.yes));
        bundle.putString(MessageDialog.KEY_BUTTON2, getString(R.string.no));
        dialog.setArguments(bundle);
        dialog.setOnButtonClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // only the first button confirms
                if (v.getId() == R.id.button1) {
                    onConfirm.run();
                }
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), MessageDialog.TAG);
    }

    /**
     * Replaces every character from index 3 up to, but not including, the last with X:
     * "0123456789" becomes "012XXXXXX9", and IDs of four characters or fewer come back unchanged.
     */
    private String maskPhone(String phNumber) {
        char[] com = phNumber.toCharArray();
        for (int i = 3; i < com.length - 1; i++) {
            com[i] = 'X';
        }
        return String.valueOf(com);
    }
}

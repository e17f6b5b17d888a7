/*
 * A full-screen dialog fragment walks a user through resetting a password in three steps: entering
 * an ID, confirming a six-character SMS code, and typing a new password twice. The verify button
 * checks the account, requests an auth code and starts a CountdownHandler that ticks once a second
 * to show how long the code stays valid. The SMS confirm button sends the code, and the code in
 * the reply is kept in password for the final resetPassword call. InputWatcher reruns on every
 * edit in any of the four inputs and recomputes the match message and all three button states.
 * showStep swaps the visible step header and tab layouts, and currentStep records the step for
 * onClick's tab navigation.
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

import com.belretra.viettelphone.onme.R;
import app.core.common.application.MainApplication;

import retrofit2.Call;

/**
 * Serves as the click listener for the back button, the three action buttons and the six step tab
 * layouts, and onClick dispatches on the view id.
 */
public class ForgotPasswordDialog extends DialogFragment implements View.OnClickListener {

    public View layoutTwoNormal;
    public View layoutThreeNormal;
    public View stepOneView;
    public View stepTwoView;
    public View stepThreeView;
    /**
     * Holds STATE_ONE, STATE_TWO or STATE_THREE; set to STATE_ONE in onCreateView and otherwise
     * through showStep, and read by onClick to allow tab jumps between steps one and two.
     */
    public int currentStep;
    public TextView authInvalidCount = null;
    public TextView authCountText = null;
    public LinearLayout authCountLayout = null;
    public static final String CLASS_NAME = ForgotPasswordDialog.class.getName();
    public static final String SIMPLE_CLASS_NAME = ForgotPasswordDialog.class.getSimpleName();

    /**
     * Step identifiers are only compared by equality in switch statements and in onClick, so their
     * values just need to be distinct.
     */
    public static final int STATE_ONE = 11;
    public static final int STATE_TWO = 12;
    public static final int STATE_THREE = 13;

    public ImageView backButton;
    public EditText idInput = null;
    public EditText smsInput = null;
    public Button verifyButton = null;
    public Button smsConfirmButton = null;
    public EditText passwordInput = null;
    public Button createButton = null;
    public EditText passwordConfirmInput = null;
    public ImageView checkMessageIcon = null;
    public TextView passwordCheckMessage = null;
    /**
     * Stays null until an auth code has been requested; it is replaced on each new request and
     * cancelled when the reset succeeds or the fragment is destroyed.
     */
    public CountdownHandler countdownHandler = null;
    /**
     * Reused across requests by showProgress; dismissProgress only acts on it while it is showing.
     */
    public ProgressDialogFragment progressDialog;
    /**
     * Trimmed ID captured by verifyAccountId and sent together with the SMS code to
     * verifyAuthCode.
     */
    public String accountId;
    /**
     * Untrimmed ID text, recorded once checkAccount reports a valid account; the auth code is
     * requested for it, and InputWatcher keeps the verify button disabled while the ID field still
     * equals it.
     */
    public String phoneNumber;
    public String smsCode;
    /**
     * Filled from the code in the verifyAuthCode reply, not from the password fields, and passed
     * as the last string argument to resetPassword.
     */
    public String password;
    public View layoutThreeFocus;
    public View layoutTwoFocus;
    public View layoutOneNormal;
    public View layoutOneFocus;
    public DialogInterface.OnDismissListener dismissListener;
    public TextView headerText;

    /**
     * The context parameter is not read; the fragment is created without arguments.
     */
    public static ForgotPasswordDialog newInstance(Context context) {
        ForgotPasswordDialog fragment = new ForgotPasswordDialog();
        return fragment;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Runs the base dismissal first, then forwards the event to the listener set through
     * setOnDismissListener, if one was set.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Fullscreen);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_forgot_pass_tablet, container, false);
        backButton = view.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        // Step one is recorded before initStepViews, which also calls showStep(STATE_ONE).
        currentStep = STATE_ONE;
        initStepViews(view);

        passwordCheckMessage = view.findViewById(R.id.password_check_message);

        verifyButton = view.findViewById(R.id.verify_button);
        // The verify button starts disabled and faded until InputWatcher sees an ID of at least
        // ten characters.
        setButtonEnabled(verifyButton, false);
        idInput = view.findViewById(R.id.id_input);
        idInput.addTextChangedListener(new InputWatcher(idInput));
        verifyButton.setOnClickListener(this);
        smsInput = view.findViewById(R.id.sms_input);
        smsInput.addTextChangedListener(new InputWatcher(smsInput));
        smsConfirmButton = view.findViewById(R.id.sms_button_confirm);
        smsConfirmButton.setOnClickListener(this);
        authInvalidCount = view.findViewById(R.id.authInvalideCnt);
        authCountText = view.findViewById(R.id.auchCnt);
        authCountLayout = view.findViewById(R.id.authCntLayout);
        // The countdown area stays hidden until the first tick of a CountdownHandler makes it
        // visible.
        authCountLayout.setVisibility(View.INVISIBLE);

        passwordInput = view.findViewById(R.id.password_input);
        passwordConfirmInput = view.findViewById(R.id.password_confirm_input);
        // The confirm field cannot take touch focus until InputWatcher finds a non-empty password.
        passwordConfirmInput.setFocusableInTouchMode(false);
        createButton = view.findViewById(R.id.create_button);
        createButton.setText(R.string.msgTitleCreatePassword);

        passwordInput.setTypeface(Typeface.SANS_SERIF);
        passwordConfirmInput.setTypeface(Typeface.SANS_SERIF);
        createButton.setOnClickListener(this);
        checkMessageIcon = view.findViewById(R.id.imv_check_message);


        // The match message and check icon start cleared; InputWatcher fills them once both
        // password fields have the same non-zero length.
        passwordCheckMessage.setText("");
        checkMessageIcon.setVisibility(View.GONE);

        passwordInput.addTextChangedListener(new InputWatcher(passwordInput));
        passwordConfirmInput.addTextChangedListener(new InputWatcher(passwordConfirmInput));

        // Whenever the root view itself gains focus, the soft keyboard is closed.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideKeyboard();
                }
            }
        });

        // Back key releases reaching this view are consumed by returning true and routed to
        // confirmQuit; every other key returns false so default handling continues.
        view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							confirmQuit();
							return true;

						default:
							break;
					}
				}
				return false;
			}
		});

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // There is nothing to stop if no auth code was ever requested.
        if (countdownHandler == null) {
            return;
        }
        // The cancel is queued as a message, so the flag is only set when the handler processes
        // it; pending ticks handled after that return early.
        countdownHandler.sendEmptyMessage(CountdownHandler.STATE_CANCEL);
    }

    /**
     * One instance is attached to each of the four inputs; inputView tells onTextChanged which
     * field changed, but the password check and the button updates run for every field.
     */
    public class InputWatcher implements TextWatcher {
        public View inputView = null;

        public InputWatcher(View view) {
            this.inputView = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // While a countdown is still running, editing the ID relabels the verify button with
            // the resend label.
            if (inputView.getId() == R.id.id_input) {
                // handle countdown button
                if (countdownHandler != null && !countdownHandler.isCancelled()) {
                    verifyButton.setText(getString(R.string.create_account_id_re_button_phone));
                }
                // Enabled only for a non-empty ID that differs from the one the current code was
                // requested for; after requesting with a ten-character ID, the button stays off
                // until that text changes.
                verifyButton.setEnabled(
                        (idInput.length() > 0) &&
                                !idInput.getText().toString().equals(phoneNumber)
                );
            } else if (inputView.getId() == R.id.sms_input) {
            } else if (inputView.getId() == R.id.password_input) {
            }

            // handle password checking
            
            String strPassword = passwordInput.getText().toString();
            String strPasswordConfirm = passwordConfirmInput.getText().toString();
            // The confirm field is touch-focusable only while the password field is non-empty.
            passwordConfirmInput.setFocusableInTouchMode((strPassword.length() > 0));
            // A message appears only once both fields have the same non-zero length: "abc1" and
            // "abc2" show the wrong-password message, "abc1" and "abc1" show the matching message
            // with the check icon, and "abc1" with "ab" blanks the message.
            if (strPassword.length() == strPasswordConfirm.length() && strPassword.length() > 0) {
                if (strPassword.equals(strPasswordConfirm)) {
                    passwordCheckMessage.setText(R.string.msgSignupRightConfirmPassword);
                    passwordCheckMessage.setVisibility(View.VISIBLE);
                    // Fixed ARGB colour for the matching message; the mismatch branch sets a
                    // different one.
                    passwordCheckMessage.setTextColor(-16726849);
                    checkMessageIcon.setVisibility(View.VISIBLE);
                } else {
                    passwordCheckMessage.setText(R.string.myaccount_wrongpassword);
                    passwordCheckMessage.setVisibility(View.VISIBLE);
                    passwordCheckMessage.setTextColor(-40852);
                    checkMessageIcon.setVisibility(View.GONE);
                }
            } else {
                passwordCheckMessage.setText("");
                passwordCheckMessage.setVisibility(View.VISIBLE);
                checkMessageIcon.setVisibility(View.GONE);
            }

            // handle button states
            setButtonEnabled(verifyButton, verifyButton.isEnabled() && idInput.getText().toString().length() >= 10);
            // The statement above combines the verify button's earlier state with a ten-character
            // ID minimum, so a nine-character ID stays disabled. The SMS button needs at least six
            // characters, and the create button needs a non-empty password equal to its
            // confirmation. setButtonEnabled also fades disabled buttons.
            setButtonEnabled(smsConfirmButton, smsInput.length() >= 6);
            setButtonEnabled(createButton, strPasswordConfirm.equals(strPassword) && strPassword.length() > 0);
        }
    }

    /**
     * Drives the auth-code timer on the looper this Handler is bound to. Each STATE_TICK message
     * updates the countdown text and posts the next tick one second later, until the time runs out
     * or STATE_CANCEL sets cancelled.
     */
    public class CountdownHandler extends Handler {
        public int remainingSeconds = 0;
        public final String simpleName = CountdownHandler.class.getSimpleName();
        public boolean cancelled = false;
        public static final int STATE_TICK = 0;
        public static final int STATE_CANCEL = 1;
        public static final int STATE_FINISHED = 2;
        public final int tickIntervalMs;

        /**
         * The timeout is treated as milliseconds and converted to whole seconds by integer
         * division; 180000 becomes 180 and 1999 becomes 1.
         */
        public CountdownHandler(int time) {
            this.tickIntervalMs = 1000;
            this.remainingSeconds = time / tickIntervalMs;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case STATE_TICK:
                    // Ticks still queued after a cancel are dropped here, which stops the chain of
                    // delayed messages.
                    if (cancelled)
                        return;

                    if (remainingSeconds > 0) {
                        authCountLayout.setVisibility(View.VISIBLE);
                        authInvalidCount.setText(getString(R.string.create_account_auth_cnt_title));
                        // Shows the current count and then decrements it. A count of 180 displays
                        // 180 down to 1 over 180 ticks, and the next tick reaches the expiry
                        // branch.
                        authCountText.setText(formatTime(remainingSeconds--));
                        smsInput.setEnabled(true);
                        sendEmptyMessageDelayed(STATE_TICK, tickIntervalMs);
                    } else {
                        // On expiry the verify button is re-enabled with the resend label, and the
                        // SMS field is disabled until a new code is requested.
                        verifyButton.setText(getString(R.string.create_account_id_re_button_phone));
                        verifyButton.setEnabled(true);
                        authCountLayout.setVisibility(View.VISIBLE);
                        smsInput.setEnabled(false);
                        authInvalidCount.setText(getString(R.string.create_account_auth_cnt_over));
                        authCountText.setText("");
                        // STATE_FINISHED is handled as a no-op and no further tick is posted, so
                        // the chain ends here.
                        sendEmptyMessage(STATE_FINISHED);
                    }
                    break;

                case STATE_CANCEL:
                    // This only marks the timer cancelled and hides the countdown area. It does
                    // not remove queued messages, which the check in STATE_TICK then ignores.
                    cancelled = true;
                    authCountLayout.setVisibility(View.INVISIBLE);
                    break;

                case STATE_FINISHED:
                    break;
            }
        }

        /**
         * Pads seconds to two digits and drops the minutes part under one minute. 65 gives 1, the
         * min label, 05 and the sec label; 9 gives 09 and the sec label.
         */
        private String formatTime(int timeSeconds) {
            int mins = timeSeconds / 60;
            int secs = timeSeconds % 60;
            String strSeconds = (secs < 10) ? "0" + secs : String.valueOf(secs);
            if (mins == 0) {
                return strSeconds + " "
                        + getString(R.string.sec);
            } else {
                return mins + " " + getString(R.string.min) + " " + strSeconds + " "
                        + getString(R.string.sec);
            }
        }
    }

    /**
     * Posts the focus and keyboard request to run 100 ms later on the password field's queue. Only
     * the posting is inside the try; the delayed Runnable runs outside it.
     */
    public void showKeyboardDelayed() {
        try {
            passwordInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    passwordInput.requestFocus();
                    InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imgr.showSoftInput(passwordInput, 0);
                }
            }, 100);
        } catch (Exception ignore) {
        }
    }

    /**
     * Hides the keyboard before the base dismissal, which then leads to onDismiss and the
     * registered listener.
     */
    @Override
    public void dismiss() {
        hideKeyboard();
        super.dismiss();
    }

    /**
     * Hides the keyboard for each input's window and then for the view holding focus in the
     * activity. A NullPointerException, for example with no attached activity or no focused view,
     * silently ends the sequence at that point.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imgr.hideSoftInputFromWindow(idInput.getWindowToken(), 0);
            imgr.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
            imgr.hideSoftInputFromWindow(passwordConfirmInput.getWindowToken(), 0);
            imgr.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException ignore) {
        }
    }

    /**
     * Trims the ID, shows progress and asks the server whether the account exists. On a positive
     * result the progress dialog stays up, because sendAuthCode's callbacks dismiss it. On a
     * negative result, a network failure or an API error, it is dismissed here and a message is
     * shown.
     */
    private void verifyAccountId() {
        accountId = idInput.getText().toString().trim();
        showProgress();

        FrontEndLoader.getInstance().checkAccount(accountId, new WindmillCallback() {

            @Override
            public void onSuccess(Object arg) {
                ResultRes resultRes = (ResultRes) arg;
                if (resultRes.isResult()) {
                    // phoneNumber takes the untrimmed text, which InputWatcher compares against to
                    // keep the verify button off until the ID changes.
                    phoneNumber = idInput.getText().toString();
                    sendAuthCode();
                } else {
                    dismissProgress();
                    showMessageDialog(getString(R.string.create_account_id_invalide_title),
                            getString(R.string.create_account_id_invalide_sub) + "\n" +
                                    getString(R.string.create_account_id_invalide_des));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                dismissProgress();
                MainApplication.showNetworkErrorDialog(getActivity(), getFragmentManager(), null);
            }

            @Override
            public void onError(ApiError ex) {
                dismissProgress();
                showMessageDialog(getString(R.string.notice), ex.getError().getMessage());
            }
        });
    }

    /**
     * Acts only when either password field is null or empty: the create button is disabled and the
     * match message and icon are hidden.
     */
    private void updateCreateButtonState() {
        if ((
                passwordInput != null && passwordInput.getText().toString().length() != 0) &&
                (passwordConfirmInput != null && passwordConfirmInput.getText().toString().length() != 0
                )) {
        } else {
            setButtonEnabled(createButton, false);
            passwordCheckMessage.setVisibility(View.INVISIBLE);
            checkMessageIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the trimmed ID, the confirmation field's text and the code stored from verifyAuthCode
     * to resetPassword, in that order. On success the countdown is cancelled, a toast names the ID
     * and the dialog is dismissed. Failures only dismiss progress and show an error.
     */
    private void createAccount() {
        String id = idInput.getText().toString().trim();
        String password = this.password;
        String confirmPassword = passwordConfirmInput.getText().toString();

        showProgress();

        FrontEndLoader.getInstance().resetPassword(id, confirmPassword, password, new WindmillCallback() {

            @Override
            public void onSuccess(Object arg) {
                dismissProgress();
                InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                if (countdownHandler != null) {
                    countdownHandler.sendEmptyMessage(CountdownHandler.STATE_CANCEL);
                }
                MainApplication.makeToast(getActivity(), getString(R.string.forgot_pwd_step3_msg),
                        getString(R.string.create_account_noti, id), false).show();
                ForgotPasswordDialog.this.dismiss();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                dismissProgress();
                MainApplication.showNetworkErrorDialog(getActivity(), getFragmentManager(), null);
            }

            @Override
            public void onError(ApiError ex) {
                dismissProgress();
                showMessageDialog(getString(R.string.notice), ex.getError().getMessage());
            }
        });
    }

    /**
     * Disables the SMS button only when the field is missing or empty; otherwise the state set by
     * InputWatcher is kept.
     */
    private void updateSmsButtonState() {
        if (smsInput == null || smsInput.getText().toString().length() == 0)
            setButtonEnabled(smsConfirmButton, false);
    }

    /**
     * Stores the trimmed SMS text and accepts exactly six characters. Anything else switches the
     * field's hint to the error hint and returns false, so no request is sent.
     */
    private boolean validateSmsCode() {

        this.smsCode = smsInput.getText().toString().trim();
        if (this.smsCode == null || this.smsCode.length() != 6) {
            showSmsHintError();
            return false;
        }
        return true;
    }

    /**
     * If a progress dialog is already showing, it is dismissed and the same instance is shown
     * again. Otherwise a fresh instance is created, replacing any instance that exists but is not
     * showing.
     */
    public void showProgress() {

        if (progressDialog != null && progressDialog.isDialogShowing()) {
            progressDialog.dismiss();
        } else {
            progressDialog = new ProgressDialogFragment();
        }
        progressDialog.show(getFragmentManager(), "");
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isDialogShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Requests a code for phoneNumber. It relies on the progress dialog that verifyAccountId
     * already showed and dismisses it in each callback branch.
     */
    private void sendAuthCode() {

        // Send a request to get auth code
        FrontEndLoader.getInstance().requestAuthCode(phoneNumber, new WindmillCallback() {
            @Override
            public void onSuccess(Object arg) {

                dismissProgress();
                AuthCodeRes authCodeRes = (AuthCodeRes) arg;

                // Any earlier countdown is cancelled and dropped before the new one starts, so
                // only the new timer keeps updating the views.
                if (countdownHandler != null) {
                    countdownHandler.sendEmptyMessage(CountdownHandler.STATE_CANCEL);
                    countdownHandler = null;
                }

                // The verify button stays off until the ID text changes or the countdown expires.
                verifyButton.setEnabled(false);
                countdownHandler = new CountdownHandler(authCodeRes.getTimeout());
                countdownHandler.sendEmptyMessage(CountdownHandler.STATE_TICK);

                showStep(STATE_TWO);

            }

            @Override
            public void onFailure(Call call, Throwable t) {

                dismissProgress();
                MainApplication.showNetworkErrorDialog(getActivity(), getFragmentManager(), null);
            }

            @Override
            public void onError(ApiError ex) {
                dismissProgress();
                // Clearing the ID triggers InputWatcher, which disables the verify button again.
                idInput.setText("");
                showMessageDialog(getString(R.string.notice), ex.getError().getMessage());
            }
        });
    }

    /**
     * Shows a single-button message dialog through the child fragment manager; its button only
     * closes it.
     */
    private void showMessageDialog(String title, String message) {
        final MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(MessageDialog.ARG_TITLE, title);
        args.putString(MessageDialog.ARG_MESSAGE, message);
        args.putString(MessageDialog.ARG_POSITIVE, getString(R.string.ok));
        dialog.setArguments(args);
        dialog.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show(getChildFragmentManager(), MessageDialog.TAG);
    }

    private void showSmsHintError() {
        smsInput.setHint(R.string.msgSignupHintSMSError);
    }

    /**
     * Tab layouts only switch between steps one and two, and only from the other of the two. Step
     * three is reached only after a successful verifyAuthCode. Clicks on the focused layouts or
     * the step-three tabs match no branch and do nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_back) {
            confirmQuit();
        } else if (id == R.id.verify_button) {
            verifyAccountId();
        } else if (id == R.id.create_button) {
            createAccount();
        } else if (id == R.id.layout_one_normal && getCurrentStep() == STATE_TWO) {
            showStep(STATE_ONE);
        } else if (id == R.id.layout_two_normal && getCurrentStep() == STATE_ONE) {
            showStep(STATE_TWO);
        } else if (id == R.id.sms_button_confirm) {
            // Uses the accountId captured by verifyAccountId. On success the returned code is kept
            // in password, step three is shown and progress is dismissed.
            if (validateSmsCode()) {
                showProgress();
                FrontEndLoader.getInstance().verifyAuthCode(accountId, smsCode, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object arg) {
                        VerifyCodeRes verifyCodeRes = (VerifyCodeRes) arg;
                        password = verifyCodeRes.getCode();
                        showStep(STATE_THREE);
                        dismissProgress();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        dismissProgress();
                        MainApplication.showNetworkErrorDialog(getActivity(), getFragmentManager(), null);
                    }

                    @Override
                    public void onError(ApiError ex) {
                        dismissProgress();
                        showMessageDialog(getString(R.string.notice), ex.getError().getMessage());
                    }
                });
            }
        }
    }

    /**
     * Pairs the enabled state with opacity: full for enabled, 0.3 for disabled.
     */
    private void setButtonEnabled(Button button, boolean isEnable) {
        button.setEnabled(isEnable);
        if (isEnable) {
            button.setAlpha(1.0f);
        } else {
            button.setAlpha(0.3f);
        }
    }

    /**
     * Asks for a yes or no confirmation; only the positive answer dismisses this dialog.
     */
    public void confirmQuit() {
        showConfirmDialog(getString(R.string.pop_quit_create_password_title),
                getString(R.string.pop_quit_create_account_desc),
                new Runnable() {
                    public void run() {
                        ForgotPasswordDialog.this.dismiss();
                    }
                });
    }

    private void showConfirmDialog(String title, String content, final Runnable onConfirm) {
        final MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(MessageDialog.ARG_TITLE, title);
        args.putString(MessageDialog.ARG_MESSAGE, content);
        args.putString(MessageDialog.ARG_POSITIVE, getString(R.string.yes));
        args.putString(MessageDialog.ARG_NEGATIVE, getString(R.string.no));
        dialog.setArguments(args);
        dialog.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the positive button, with id button1, runs onConfirm; either button closes
                // the confirmation dialog.
                if (view.getId() == R.id.button1) {
                    onConfirm.run();
                }
                dialog.dismiss();
            }
        });

        dialog.show(getChildFragmentManager(), MessageDialog.TAG);
    }

    /**
     * Looks up the step headers and the focused and normal tab layout for each step, registers
     * this fragment as their click listener and shows step one. The casts require the layouts to
     * be those widget types.
     */
    private void initStepViews(View v) {
        stepOneView = v.findViewById(R.id.fragment_signup_one);
        stepTwoView = v.findViewById(R.id.fragment_signup_two);
        stepThreeView = v.findViewById(R.id.fragment_signup_three);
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

        showStep(STATE_ONE);
    }

    /**
     * Switches the header, records the step, then shows the focused tab of the current step with
     * the normal tabs of the other two. An unknown value still changes currentStep but leaves the
     * tabs and headers as they were.
     */
    private void showStep(int step) {
        showStepHeader(step);

        setCurrentStep(step);
        switch (step) {
            case STATE_ONE:
                layoutOneFocus.setVisibility(View.VISIBLE);
                layoutTwoFocus.setVisibility(View.GONE);
                layoutThreeFocus.setVisibility(View.GONE);
                layoutOneNormal.setVisibility(View.GONE);
                layoutTwoNormal.setVisibility(View.VISIBLE);
                layoutThreeNormal.setVisibility(View.VISIBLE);
                break;
            case STATE_TWO:
                layoutOneFocus.setVisibility(View.GONE);
                layoutTwoFocus.setVisibility(View.VISIBLE);
                layoutThreeFocus.setVisibility(View.GONE);
                layoutOneNormal.setVisibility(View.VISIBLE);
                layoutTwoNormal.setVisibility(View.GONE);
                layoutThreeNormal.setVisibility(View.VISIBLE);
                updateSmsButtonState();
                break;
            case STATE_THREE:
                layoutOneFocus.setVisibility(View.GONE);
                layoutTwoFocus.setVisibility(View.GONE);
                layoutThreeFocus.setVisibility(View.VISIBLE);
                layoutOneNormal.setVisibility(View.VISIBLE);
                layoutTwoNormal.setVisibility(View.VISIBLE);
                layoutThreeNormal.setVisibility(View.GONE);
                updateCreateButtonState();
                break;
            default:
                break;
        }
    }

    /**
     * Shows only the header view for the given step; any other value leaves all three headers
     * unchanged.
     */
    private void showStepHeader(int step) {
        switch (step) {
            case STATE_ONE:
                stepOneView.setVisibility(View.VISIBLE);
                stepTwoView.setVisibility(View.GONE);
                stepThreeView.setVisibility(View.GONE);
                break;
            case STATE_TWO:
                stepOneView.setVisibility(View.GONE);
                stepTwoView.setVisibility(View.VISIBLE);
                stepThreeView.setVisibility(View.GONE);
                break;
            case STATE_THREE:
                stepOneView.setVisibility(View.GONE);
                stepTwoView.setVisibility(View.GONE);
                stepThreeView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }
}

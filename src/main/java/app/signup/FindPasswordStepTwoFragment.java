/*
 * Runs a three-stage password reset inside a full-screen dialog: the user enters an account ID,
 * then an SMS code, then a new password typed twice. Clicks go through onClick to verifyAccountId,
 * which checks the account and chains into requestAuthCode. requestAuthCode starts a
 * CountdownHandler and opens step two. The SMS confirm click calls verifyAuthCode, keeps the
 * returned code in mobileNumber and opens step three, and createPassword sends the ID, the
 * password and mobileNumber to resetPassword. goToStep decides which views are shown at each
 * stage, while every InputTextWatcher edit recomputes button states and the password-match message
 * from all the inputs.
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

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.AuthCodeRes;
import com.belretra.viettelottcommons.resource.ResultRes;
import com.belretra.viettelottcommons.resource.response.VerifyCodeRes;

import app.core.common.AppConfig;
import app.R;
import app.core.common.application.MainApplication;
import app.datetime.FieldValidator;
import app.support.AppSession;
import app.support.SessionManager;

import retrofit2.Call;

public class FindPasswordStepTwoFragment extends DialogFragment implements View.OnClickListener {
    public static final String        CLASS_NAME                  = FindPasswordStepTwoFragment.class.getName();
    public static final String        SIMPLE_CLASS_NAME           = FindPasswordStepTwoFragment.class
            .getSimpleName();

    /**
     * Step identifiers shared by goToStep, showStepContainer and currentStep. Any other value is
     * still stored as currentStep, but both switches then leave every view as it was.
     */
    public static final int           STEP_ONE                    = 11;
    public static final int           STEP_TWO                    = 12;
    public static final int           STEP_THREE                  = 13;

    /**
     * Set to STEP_ONE in onCreateView and afterwards only through goToStep; onClick reads it so
     * that tapping a collapsed header for the current step does nothing.
     */
    public int 						currentStep;

    /**
     * One progress dialog instance is reused across requests; showLoading replaces it only when it
     * is null or not currently showing.
     */
    public ProgressDialogFragment 		loadingDialog;
    public DialogInterface.OnDismissListener dismissListener;

    public Button 						verifyButton;
    public ImageView 					backButton;
    public EditText 					idInput;

    public EditText 					smsInput;
    public Button						smsConfirmButton;

    public EditText 					passwordInput;
    public EditText 					passwordConfirmInput;
    public TextView										checkMessageView;
    public ImageView												checkIcon;
    public Button					   				createButton;

    public View 						stepOneView;
    public View							stepOneFocusLayout;
    public View							stepOneNormalLayout;

    public View						stepTwoView;
    public View 						stepTwoFocusLayout;
    public View 						stepTwoNormalLayout;

    public View						stepThreeView;
    public View							stepThreeFocusLayout;
    public View							stepThreeNormalLayout;

    /**
     * Trimmed ID text captured at the start of verifyAccountId; the SMS verification call later
     * sends this value, not whatever the ID field holds by then.
     */
    public String 						accountId;
    /**
     * Untrimmed ID text saved once checkAccount reports success. requestAuthCode sends it, and the
     * watcher compares the live field against it to decide whether the verify button may be
     * pressed again.
     */
    public String 						verifiedId;

    public TextView authInvalidCountView = null;
    /**
     * Filled by validateSmsCode just before the verification request.
     */
    public String                                                                       smsCode;
    public LinearLayout authCountLayout = null;
    /**
     * Stays null until the first auth code arrives; requestAuthCode stops and replaces it on every
     * new request, so at most one countdown drives the UI.
     */
    public CountdownHandler countdownHandler = null;
    /**
     * Taken from VerifyCodeRes.getCode() after a successful SMS check and passed to resetPassword
     * as the mobile argument, so createPassword relies on step two having succeeded.
     */
    public String mobileNumber;

    /**
     * Expands the focus layout of the chosen step and shows the collapsed normal layouts of the
     * other two. It then refreshes that step's button state and hands keyboard focus to the step's
     * input. The host activity must be a GlobalActivity, or the cast throws ClassCastException.
     */
    private void goToStep(int step) {
        showStepContainer(step);
        setCurrentStep(step);
        GlobalActivity globalActivity =( GlobalActivity)getActivity();
        switch(step) {
            case STEP_ONE:
                stepOneFocusLayout.setVisibility(View.VISIBLE);
                stepTwoFocusLayout.setVisibility(View.GONE);
                stepThreeFocusLayout.setVisibility(View.GONE);

                stepOneNormalLayout.setVisibility(View.GONE);
                stepTwoNormalLayout.setVisibility(View.VISIBLE);
                stepThreeNormalLayout.setVisibility(View.VISIBLE);

                globalActivity.focusInput(idInput);
                break;

            case STEP_TWO:
                stepOneFocusLayout.setVisibility(View.GONE);
                stepTwoFocusLayout.setVisibility(View.VISIBLE);
                stepThreeFocusLayout.setVisibility(View.GONE);

                stepOneNormalLayout.setVisibility(View.VISIBLE);
                stepTwoNormalLayout.setVisibility(View.GONE);
                stepThreeNormalLayout.setVisibility(View.VISIBLE);

                // This only disables the SMS button when the field is empty; enabling it is left
                // to InputTextWatcher.
                updateSmsButtonState();
                globalActivity.focusInput(smsInput);
                break;

            case STEP_THREE:
                stepOneFocusLayout.setVisibility(View.GONE);
                stepTwoFocusLayout.setVisibility(View.GONE);
                stepThreeFocusLayout.setVisibility(View.VISIBLE);

                stepOneNormalLayout.setVisibility(View.VISIBLE);
                stepTwoNormalLayout.setVisibility(View.VISIBLE);
                stepThreeNormalLayout.setVisibility(View.GONE);

                updateCreateButtonState();
                globalActivity.focusInput(passwordInput);
                break;
        }
    }

    /**
     * Exactly one of the three step containers is visible after each known step value.
     */
    private void showStepContainer(int step){
        switch(step) {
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
     * The casts require these layouts to be RelativeLayout or LinearLayout as listed, or inflation
     * fails with ClassCastException. All six headers report to onClick, but only layout_one_normal
     * and layout_two_normal have branches there.
     */
    private void bindViews(View view) {
        stepOneView = view.findViewById(R.id.fragment_signup_one);
        stepTwoView = view.findViewById(R.id.fragment_signup_two);
        stepThreeView = view.findViewById(R.id.fragment_signup_three);

        stepOneFocusLayout = (RelativeLayout) view.findViewById(R.id.layout_one_focus);
        stepTwoFocusLayout = (RelativeLayout) view.findViewById(R.id.layout_two_focus);
        stepThreeFocusLayout = (LinearLayout) view.findViewById(R.id.layout_three_focus);
        stepOneNormalLayout = (RelativeLayout) view.findViewById(R.id.layout_one_normal);
        stepTwoNormalLayout = (RelativeLayout) view.findViewById(R.id.layout_two_normal);
        stepThreeNormalLayout = (LinearLayout) view.findViewById(R.id.layout_three_normal);

        stepOneFocusLayout.setOnClickListener(this);
        stepTwoFocusLayout.setOnClickListener(this);
        stepThreeFocusLayout.setOnClickListener(this);
        stepOneNormalLayout.setOnClickListener(this);
        stepTwoNormalLayout.setOnClickListener(this);
        stepThreeNormalLayout.setOnClickListener(this);

        goToStep(STEP_ONE);
    }

    /**
     * Returns a fresh fragment with no arguments.
     */
    public static FindPasswordStepTwoFragment newInstance(Context context) {
        FindPasswordStepTwoFragment fragment = new FindPasswordStepTwoFragment();
        return fragment;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Runs the superclass teardown first, then tells the optional external listener.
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
        // Applies the full-screen dialog theme, which has to happen before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_find_password_p2, container, false);
        backButton = view.findViewById(R.id.btn_back);
        backButton.setOnClickListener( this);
        currentStep = STEP_ONE;

        checkMessageView = view.findViewById(R.id.password_check_message);
        verifyButton = view.findViewById(R.id.verify_button);
        // The verify button starts disabled at 30% opacity until the ID field has text.
        updateButtonAlpha( verifyButton, false);
        idInput = view.findViewById(R.id.id_input);
        idInput.addTextChangedListener( new InputTextWatcher(idInput));

        verifyButton.setOnClickListener(this);

        smsInput = view.findViewById(R.id.sms_input);
        smsInput.addTextChangedListener( new InputTextWatcher(smsInput));
        smsConfirmButton= view.findViewById(R.id.sms_button_confirm);
        smsConfirmButton.setOnClickListener(this);

        authInvalidCountView = view.findViewById(R.id.authInvalideCnt);
        authCountLayout = view.findViewById(R.id.authCntLayout);
        // INVISIBLE rather than GONE keeps the countdown row's space in the layout while it is
        // hidden.
        authCountLayout.setVisibility(View.INVISIBLE);

        passwordInput = view.findViewById(R.id.password_input);

        passwordConfirmInput = view.findViewById(R.id.password_confirm_input);
        // Touch focus on the confirm field stays off until the password field has text; the
        // watcher turns it back on.
        passwordConfirmInput.setFocusableInTouchMode(false);

        createButton = view.findViewById(R.id.create_button);
        createButton.setText(R.string.msgTitleCreatePassword);

        passwordInput.setTypeface(Typeface.SANS_SERIF);
        passwordConfirmInput.setTypeface(Typeface.SANS_SERIF);

        createButton.setOnClickListener(this);
        checkIcon = view.findViewById(R.id.imv_check_message);
        checkMessageView.setText("");
        checkIcon.setVisibility(View.GONE);


        passwordInput.addTextChangedListener( new InputTextWatcher(passwordInput));
        passwordConfirmInput.addTextChangedListener( new InputTextWatcher(passwordConfirmInput));

        // When the root view itself takes focus, for example after a tap outside the inputs, the
        // soft keyboard is hidden.
        view.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true) {
                    hideKeyboard();
                }
            }
        });

        // The back key is consumed only on key release and opens the quit confirmation; the
        // key-down event returns false and is not handled here.
        view.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int code, KeyEvent event) {
                boolean handled = false;
                switch (code) {
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            showQuitConfirmation();
                            handled = true;
                        }
                        break;
                }
                return handled;
            }
        });

        // Showing the ID step focuses idInput, so the steps are bound once the inputs are.
        bindViews(view);
        return view;
    }

    /**
     * The 100 ms delay lets the view settle before it asks for focus and the soft keyboard. The
     * try covers only the scheduling; the runnable runs later, outside it.
     */
    public void focusPasswordInput() {
        try {
            passwordInput.postDelayed(new Runnable() {
                @Override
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
     * Each hide call stands alone, but any NullPointerException, such as a missing activity or no
     * focused view, ends the sequence and the remaining calls are skipped.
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

    /**
     * If a progress dialog is showing, it is dismissed and the same instance is shown again;
     * otherwise a new instance is created. Either way one progress dialog is put on screen.
     */
    public void showLoading() {
        if (loadingDialog != null && loadingDialog.isDialogShowing()) {
            loadingDialog.dismiss();
        } else {
            loadingDialog = new ProgressDialogFragment();
        }
        loadingDialog.show(getFragmentManager(), "");
    }

    /**
     * Does nothing when no progress dialog is showing, so repeated calls from several callbacks do
     * no harm.
     */
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isDialogShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Message 1 is CountdownHandler.MSG_STOP, which pauses the handler so that queued ticks stop
     * updating views of a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(countdownHandler ==null) return;
        countdownHandler.sendEmptyMessage(1);
    }

    /**
     * Dispatches by view id. The SMS branch also runs the network call, while ID verification and
     * password creation are delegated to their own methods.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            showQuitConfirmation();
        } else if(id == R.id.verify_button) {
            verifyAccountId();
        } else if(id == R.id.create_button) {
            createPassword();
        } else if (id == R.id.layout_one_normal) {
            if(getCurrentStep() !=STEP_ONE){
                goToStep(STEP_ONE);
            }
        } else if (id == R.id.layout_two_normal) {
            // Going back to step two needs a countdown that has not expired. With no handler
            // nothing happens; after a successful verification the state is MSG_STOP, so returning
            // is still allowed.
            if (getCurrentStep() != STEP_TWO) {
                if (countdownHandler == null) {
                } else if (countdownHandler.getState() != CountdownHandler.MSG_EXPIRED) {
                    goToStep(STEP_TWO);
                }
            }
        } else if (id == R.id.sms_button_confirm) {
            // Only an input of exactly six characters after trimming is sent; anything else just
            // swaps the field's hint.
            if(validateSmsCode()) {
                showLoading();
                FrontEndLoader.getInstance().verifyAuthCode(this.accountId, this.smsCode, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        VerifyCodeRes response = (VerifyCodeRes) result;
                        // The countdown is stopped before step three opens, so expiry cannot pull
                        // the user back to step one mid-reset.
                        mobileNumber = response.getCode();
                        if (countdownHandler != null)
                            countdownHandler.sendEmptyMessage(CountdownHandler.MSG_STOP);
                        goToStep(STEP_THREE);
                        dismissLoading();
                    }

                    @Override
                    public void onError(ApiError error) {
                        dismissLoading();
                        showMessage( getString( R.string.notice), error.getError().getMessage());
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        dismissLoading();
                        MainApplication.showNetworkErrorDialog(getActivity(), getActivity().getSupportFragmentManager(), null);
                    }
                });
            }
        }
    }

    // state management
    public int getCurrentStep() {
        return this.currentStep;
    }

    public void setCurrentStep(int step) {
        this.currentStep = step;
    }

    // networking
    private void verifyAccountId() {
        this.accountId = idInput.getText().toString().trim();
        if(!AppConfig.checkIdOnServer) {
            if (!FieldValidator.isValid(this.accountId)) {
                MainApplication.showErrorDialog(this.getActivity(), this.getActivity().getSupportFragmentManager(), null, getString(R.string.create_account_id_invalide_sub), null);
                return;
            }
            showLoading();
            FrontEndLoader.getInstance().checkAccount(this.accountId, new WindmillCallback() {
                @Override
                public void onSuccess(Object result) {
                    ResultRes response = (ResultRes) result;
                    // A false result means no matching account, so the user gets the invalid-ID
                    // title, subtitle and description joined by a newline.
                    if (response.isResult()) {
                        verifiedId = idInput.getText().toString();
                        requestAuthCode();
                    } else {
                        dismissLoading();
                        showMessage( getString( R.string.create_account_id_invalide_title), getString(R.string.create_account_id_invalide_sub) + "\n" + getString(R.string.create_account_id_invalide_des));
                    }
                }

                @Override
                public void onError(ApiError error) {
                    dismissLoading();
                    showMessage( getString( R.string.notice), error.getError().getMessage());
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    dismissLoading();
                    MainApplication.showNetworkErrorDialog(getActivity(), getActivity().getSupportFragmentManager(), null);
                }
            });
        } else {
            showLoading();
            FrontEndLoader.getInstance().validateAccount(this.accountId, new WindmillCallback() {
                @Override
                public void onSuccess(Object result) {
                    // The qualified this is needed because a bare this inside the anonymous
                    // callback would refer to the callback, not the fragment.
                    FrontEndLoader.getInstance().checkAccount(FindPasswordStepTwoFragment.this.accountId, new WindmillCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            ResultRes response = (ResultRes) result;
                            if (response.isResult()) {
                                verifiedId = idInput.getText().toString();
                                requestAuthCode();
                            } else {
                                dismissLoading();
                                showMessage( getString( R.string.create_account_id_invalide_title), getString(R.string.create_account_id_invalide_sub) + "\n" + getString(R.string.create_account_id_invalide_des));
                            }
                        }

                        @Override
                        public void onError(ApiError error) {
                            dismissLoading();
                            showMessage( getString( R.string.notice), error.getError().getMessage());
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            dismissLoading();
                            MainApplication.showNetworkErrorDialog(getActivity(), getActivity().getSupportFragmentManager(), null);
                        }
                    });
                }

                @Override
                public void onError(ApiError error) {
                    dismissLoading();
                    // A validateAccount failure goes to MainApplication.showError with the whole
                    // ApiError, unlike the checkAccount errors, which show only its message text.
                    MainApplication.showError( getActivity(), getActivity().getSupportFragmentManager(), error);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    dismissLoading();
                    MainApplication.showNetworkErrorDialog(getActivity(), getActivity().getSupportFragmentManager(), null);
                }
            });
        }
    }

    /**
     * On success any earlier countdown is stopped and dropped, the verify button is disabled, and
     * a new countdown is created from response.getTimeout() in milliseconds. Its first tick is
     * sent, and step two opens. For example, 180000 gives 180 seconds and a first label of 3 min
     * 00 sec.
     */
    private void requestAuthCode() {

        FrontEndLoader.getInstance().requestAuthCode(this.verifiedId,new WindmillCallback() {
            @Override
            public void onSuccess(Object result) {
                dismissLoading();
                AuthCodeRes response = (AuthCodeRes) result;
                if (countdownHandler != null) {
                    countdownHandler.sendEmptyMessage(countdownHandler.MSG_STOP);
                    countdownHandler = null;
                }
                verifyButton.setEnabled(false);
                countdownHandler = new CountdownHandler(response.getTimeout());
                countdownHandler.sendEmptyMessage( countdownHandler.MSG_TICK);
                goToStep(STEP_TWO);
            }

            @Override
            public void onError(ApiError error) {
                dismissLoading();
                // A failed code request clears the ID field, which also disables the verify button
                // through the watcher.
                idInput.setText("");
                showMessage( getString( R.string.notice), error.getError().getMessage());
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                dismissLoading();
                MainApplication.showNetworkErrorDialog(getActivity(), getActivity().getSupportFragmentManager(), null);
            }
        });
    }

    // UI modification modules
    private void updateButtonAlpha( Button button, boolean enableStatus){
        button.setEnabled( enableStatus);
        if(enableStatus){
            button.setAlpha(1.0f);
        }else{
            button.setAlpha(0.30f);
        }
    }

    /**
     * Informational dialog whose single OK button only closes it; it is shown on the child
     * fragment manager, so it belongs to this dialog.
     */
    private void showMessage(String title, String text) {

        final MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(MessageDialog.ARG_TITLE, title);
        args.putString(MessageDialog.ARG_MESSAGE, text);
        args.putString(MessageDialog.ARG_BUTTON1_TEXT,getString(R.string.ok));
        dialog.setArguments(args);
        dialog.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), MessageDialog.TAG);
    }

    /**
     * The action runs only when the first (yes) button is pressed; either button closes the
     * dialog.
     */
    private void showConfirmDialog(String title, String text, final Runnable action) {
        final MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(MessageDialog.ARG_TITLE, title);
        args.putString(MessageDialog.ARG_MESSAGE, text);
        args.putString(MessageDialog.ARG_BUTTON1_TEXT, getString(R.string.yes));
        args.putString(MessageDialog.ARG_BUTTON2_TEXT, getString(R.string.no));
        dialog.setArguments(args);
        dialog.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.button1) {
                    action.run();
                }
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), MessageDialog.TAG);
    }

    /**
     * Confirming calls this fragment's own dismiss, which also hides the keyboard and stops any
     * countdown.
     */
    public void showQuitConfirmation() {
        showConfirmDialog(getString(R.string.pop_quit_create_password_title),
                getString(R.string.pop_quit_create_account_desc),
                new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
    }

    /**
     * Each input gets its own watcher, but onTextChanged recomputes every button and the password
     * message from all fields. An edit in any field therefore leaves the whole form consistent.
     */
    public class InputTextWatcher implements TextWatcher{
        public View targetView = null;

        public InputTextWatcher(View targetView) {
            this.targetView = targetView;
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            int targetViewId = targetView.getId();
            if ( targetViewId == R.id.id_input) {
                // While a countdown is running and not paused, editing the ID relabels the verify
                // button with the re-request text.
                if ( countdownHandler != null && ! countdownHandler.isPaused() ) {
                    verifyButton.setText(getString(R.string.create_account_id_re_button_phone));
                }
                verifyButton.setEnabled( idInput.length() > 0 && !idInput.getText().toString().equals(verifiedId));
            }
            String passwordText = passwordInput.getText().toString();
            String passwordConfirmText = passwordConfirmInput.getText().toString();
            passwordConfirmInput.setFocusableInTouchMode(passwordText.length() > 0);

            // The match message appears only when both passwords are non-empty and of equal
            // length. For example, abcd against abce shows the wrong-password text, while abc
            // against abcd clears the message. Each outcome uses its own text colour.
            if(passwordText.length() == passwordConfirmText.length() && passwordText.length() > 0) {
                if(passwordText.equals(passwordConfirmText)) {
                    checkMessageView.setText(R.string.msgSignupRightConfirmPassword);
                    checkMessageView.setVisibility(View.VISIBLE);
                    checkMessageView.setTextColor(-16726849);
                    checkIcon.setVisibility(View.VISIBLE);
                } else {
                    checkMessageView.setText(R.string.myaccount_wrongpassword);
                    checkMessageView.setTextColor(-40852);
                    checkMessageView.setVisibility(View.VISIBLE);
                    checkIcon.setVisibility(View.GONE);
                }
            }  else {
                checkMessageView.setText("");
                checkIcon.setVisibility(View.GONE);
            }
            // Verify is enabled when the ID is non-empty and there is no countdown, or the
            // countdown is not ticking, or the ID differs from verifiedId. With a live countdown
            // for abc, typing abc keeps it disabled and abcd enables it.
            updateButtonAlpha( verifyButton, idInput.getText().toString().length() >0 && (countdownHandler == null || countdownHandler.getState() != CountdownHandler.MSG_TICK || !idInput.getText().toString().equals(verifiedId)));
            // The button enables at six or more characters, while validateSmsCode accepts exactly
            // six after trimming.
            updateButtonAlpha( smsConfirmButton, smsInput.length() >= 6);
            // Create is enabled only when both password fields are non-empty and equal.
            updateButtonAlpha( createButton, !passwordConfirmText.equals(passwordText) || passwordText.length() <= 0? false: true);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Only ever disables the button and hides the tick icon; the watcher is what turns the button
     * back on.
     */
    private void updateCreateButtonState(){
        if ((passwordInput == null || passwordInput.getText().toString().length() ==0) || (passwordConfirmInput == null || passwordConfirmInput.getText().toString().length() ==0)) {
            updateButtonAlpha( createButton, false);
            checkIcon.setVisibility(View.GONE);
        }

    }

    private void updateSmsButtonState(){
        if(smsInput == null || smsInput.getText().toString().length() ==0) {
            updateButtonAlpha( smsConfirmButton, false);
        }
    }

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that creates it,
     * which is the thread running requestAuthCode's success callback. As an inner class it reaches
     * the fragment's views and getActivity directly.
     */
    public class CountdownHandler extends Handler {
        /**
         * The only assignments after construction set paused to true, in the MSG_STOP case, so a
         * stopped handler never ticks again and a new code request builds a fresh one.
         */
        public boolean paused = false;
        public final String 	TAG = CountdownHandler.class.getSimpleName();

        public int 		remainingSeconds = 0;
        /**
         * Reuses the message codes as states. It starts at MSG_EXPIRED and becomes MSG_TICK after
         * the first tick is handled; onClick and the watcher read it.
         */
        public int		state;
        public final int		tickIntervalMs = 1000;
        public static final int MSG_TICK = 0;
        public static final int MSG_STOP = 1;
        public static final int MSG_EXPIRED	= 2;

        /**
         * Integer division drops partial seconds, so 90500 ms becomes 90.
         */
        public CountdownHandler(int timeoutMs) {
            this.state = MSG_EXPIRED;
            this.remainingSeconds = timeoutMs / 1000;
        }

        public boolean isPaused() {
            return this.paused;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TICK:
                    // A paused handler drops the tick without scheduling another, which is how a
                    // stop ends the self-rescheduling loop.
                    if(this.paused == true) {
                        this.state = MSG_STOP;
                        return;
                    }
                    // If the fragment is detached or its activity is finishing, the loop ends
                    // here, so no view is touched.
                    if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                        this.state = MSG_STOP;
                        return;
                    }
                    // The label shows the value before the post-decrement. With 2 seconds left,
                    // the ticks show 02 sec and then 01 sec, and the third tick expires, about two
                    // seconds after the first.
                    if (this.remainingSeconds > 0) {
                        authCountLayout.setVisibility( View.VISIBLE);
                        authInvalidCountView.setText(String.format(getString(R.string.create_account_auth_cnt_title),
                                formatTime(remainingSeconds--)));
                        smsInput.setEnabled(true);
                        this.sendEmptyMessageDelayed(MSG_TICK, tickIntervalMs);
                        state = MSG_TICK;
                    } else {
                        // On expiry the verify button is relabelled and re-enabled for a new
                        // request, SMS entry is locked, and the user is sent back to step one.
                        verifyButton.setText(getString(R.string.create_account_id_re_button_phone));
                        verifyButton.setEnabled(true);
                        authCountLayout.setVisibility( View.VISIBLE);
                        smsInput.setEnabled(false);

                        authInvalidCountView.setText(getString(R.string.create_account_auth_cnt_over));

                        this.sendEmptyMessage(MSG_EXPIRED);
                        goToStep(STEP_ONE);
                        // The state is set after goToStep, and it is this field, not the
                        // MSG_EXPIRED message, that blocks the step-two header in onClick.
                        state = MSG_EXPIRED;
                    }
                    break;
                case MSG_STOP:
                    // Stopping while detached only records the state and pauses, because the views
                    // may no longer be valid.
                    if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                        this.state = MSG_STOP;
                        this.paused = true;
                        return;
                    }
                    this.paused = true;
                    authCountLayout.setVisibility(View.INVISIBLE);
                    this.state = MSG_STOP;
                    break;
                default:
                    break;
            }
        }

        public int getState() {
            return this.state;
        }

        public void setState(int state) {
            this.state = state;
        }

        /**
         * Seconds are padded to two digits and minutes are dropped when zero. For example, 125
         * gives 2 min 05 sec and 45 gives 45 sec, using the localized unit strings.
         */
        private String formatTime(int timeSeconds) {
            int minutes = timeSeconds / 60;
            int seconds = timeSeconds % 60;
            String secondsString = "";
            if (seconds < 10) {
                secondsString = "0" + seconds;
            } else {
                secondsString = String.valueOf(seconds);
            }
            if (minutes == 0)
                return secondsString + " " + getString(R.string.sec);
            else
                return minutes + " " + getString(R.string.min) + " "  + secondsString + " " + getString(R.string.sec);
        }
    }

    /**
     * Sends the trimmed ID as it currently reads, the confirm field's value (equal to the password
     * whenever the create button is enabled) and the mobileNumber kept from step two. The local
     * accountId shadows the field and is what the callback masks for the toast.
     */
    private void createPassword() {
        String accountId = idInput.getText().toString().trim();
        String mobile = mobileNumber;
        String password =passwordConfirmInput.getText().toString();
        showLoading();
        FrontEndLoader.getInstance().resetPassword(accountId, password, mobile, new WindmillCallback() {
            @Override
            public void onSuccess(Object response) {
                dismissLoading();
                if (countdownHandler != null)
                    countdownHandler.sendEmptyMessage(countdownHandler.MSG_STOP);

                MainApplication.makeToast(getActivity(), getString(R.string.forgot_pwd_step3_msg),
                        getString(R.string.create_password_noti, maskAccountId(accountId)), false).show();

                // Any logged-in session is ended before this dialog is dismissed.
                returnToLogin();
                dismiss();
            }

            @Override
            public void onError(ApiError error) {
                dismissLoading();
                showMessage(getString(R.string.notice), error.getError().getMessage());
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                dismissLoading();
                MainApplication.showNetworkErrorDialog(getActivity(), getActivity().getSupportFragmentManager(), null);
            }
        });
    }

    // keeps the first three characters and the last one, masks the rest
    private String maskAccountId(String str){
        // IDs of four characters or fewer come back unchanged because the loop never runs; abcdefg
        // becomes abcXXXg.
        char[] value = str.toCharArray();
        for (int i = 3; i < value.length - 1; i++)
            value[i] = 'X';
        return String.valueOf(value);
    }

    /**
     * Stores the trimmed code in smsCode before checking it, so a valid code is already in place
     * when onClick sends the request.
     */
    private boolean validateSmsCode() {
        this.smsCode = smsInput.getText().toString().trim();

        if(this.smsCode == null || this.smsCode.length() != 6) {
            showInvalidSmsHint();
            return false;
        }
        return true;
    }

    private void showInvalidSmsHint() {
        smsInput.setHint(R.string.msgSignupHintSMSError);
    }

    /**
     * Every close path goes through here, so the keyboard is hidden and the countdown is stopped
     * before the superclass closes the dialog and onDismiss notifies the listener.
     */
    @Override
    public void dismiss() {
        hideKeyboard();
        if (countdownHandler != null) {
            countdownHandler.sendEmptyMessage(countdownHandler.MSG_STOP);
        }
        super.dismiss();
    }

    /**
     * Only acts when a session is logged in. It clears the session state first and then tells the
     * GlobalActivity host to update its login UI.
     */
    private void returnToLogin() {
        if(SessionManager.getInstance().isLoggedIn() == true) {
            SessionManager.getInstance().logout();
            AppSession.getInstance().clear();

            GlobalActivity globalActivity =( GlobalActivity) getActivity();
            globalActivity.onLoggedOut();
            globalActivity.updateLoginStatus(false);
        }
    }
}

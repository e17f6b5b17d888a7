/*
 * Screen for entering a six-digit code. A text watcher enables the confirm button only at exactly
 * six characters. A CountdownHandler ticks once per second to show the remaining time and disables
 * input at zero. Refresh requests a new code and restarts the countdown. Confirm sends phone and
 * code to FrontEndLoader.verifyAuthCode; on success completeVerification(true) sends phone and
 * password through a second loader call, then refreshes the session, broadcasts an account change
 * and finishes the flow. Back, and the error paths of that second call, clear the session and
 * return to the phone screen through onReady.
 */
package app.account.recovery;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belretra.viettelphone.onme.R;
import app.core.common.application.MainApplication;
import app.signup.MessageDialog;
import app.support.AppSession;
import app.support.SessionManager;
import app.ui.promo.BaseFragment;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.AuthCodeRes;

import retrofit2.Call;

public class ConfirmOtpFragment extends BaseFragment implements View.OnClickListener {
    public static final String className = ConfirmOtpFragment.class.getName();
    public static final String simpleName = ConfirmOtpFragment.class.getSimpleName();
    public ImageView backButton;
    public EditText otpInput;
    public Button confirmButton;
    public Button refreshButton;
    public TextView invalidCountText = null;
    public LinearLayout countLayout = null;
    /**
     * Replaced whenever a new code arrives; the old handler is first sent MSG_STOP so its queued
     * ticks end without touching the views.
     */
    public CountdownHandler countdownHandler = null;
    public String phoneNumber;
    public String password;
    public GlobalActivity hostActivity;
    /**
     * Filled by isOtpValid from the trimmed input, then read by the verify request.
     */
    public String otpCode;
    public AuthCodeRes authCodeResponse;
    /**
     * Static, so it is shared by every instance: it is set true by any constructor call and false
     * by any instance's onDestroy.
     */
    public static boolean active;

    public ConfirmOtpFragment() {
        active = true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = (GlobalActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_otp, container, false);

        backButton = view.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        otpInput = view.findViewById(R.id.otpInput);
        otpInput.addTextChangedListener(new OtpTextWatcher(otpInput));

        confirmButton = view.findViewById(R.id.btnConfirm);
        refreshButton = view.findViewById(R.id.btnRefreshOtp);

        confirmButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        // Stays disabled until OtpTextWatcher sees exactly six characters.
        confirmButton.setEnabled(false);
        setButtonEnabled(confirmButton,false);

        // countdown layout
        invalidCountText = view.findViewById(R.id.authInvalideCnt);
        countLayout = view.findViewById(R.id.authCntLayout);
        // INVISIBLE rather than GONE keeps the layout's space; the first countdown tick makes it
        // visible.
        countLayout.setVisibility(View.INVISIBLE);

        // When the root view itself takes focus, the keyboard is hidden.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    hideKeyboard();
                }
            }
        });

        // handle back pressed event
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP is handled, so one press of the key acts once. It is treated like
                // the back button, and returning true consumes it.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    completeVerification(false);
                    return true;
                } else return false;
            }
        });

        // No countdown runs unless the caller supplied the code response. Its timeout is treated
        // as milliseconds by CountdownHandler.
        if(authCodeResponse != null){
            Log.e("Tracer","Tracer Timeout " + authCodeResponse.getTimeout());
            // Stopping the previous handler first keeps two handlers from updating the same views.
            if (countdownHandler != null) {
                countdownHandler.sendEmptyMessage(CountdownHandler.MSG_STOP);
                countdownHandler = null;
            }
            countdownHandler = new CountdownHandler(authCodeResponse.getTimeout());
            countdownHandler.sendEmptyMessage(CountdownHandler.MSG_TICK);
        }
        // The keyboard opens straight away on the code field.
        showKeyboard(otpInput);
        return view;
    }




    /**
     * Stopping the countdown here keeps a queued tick from updating the views after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        active = false;
        if (countdownHandler == null)
            return;

        countdownHandler.sendEmptyMessage(CountdownHandler.MSG_STOP);
    }

    @Override
    public void onClick(View view) {
        // action debounce
        if (SystemClock.elapsedRealtime() - lastActionTime < 1000) {
            // Clicks that come less than 1000 ms after the previous accepted click are dropped; a
            // tap 500 ms after the last one is ignored.
            return;
        }
        lastActionTime = SystemClock.elapsedRealtime();
        int viewId = view.getId();
        if (viewId == R.id.btn_back) {
            completeVerification(false);
        } else if (viewId == R.id.btnRefreshOtp) {
            resendOtp();
        }
        else if(viewId == R.id.btnConfirm){
            // isOtpValid also stores the trimmed text into otpCode, which the request below sends.
            if (isOtpValid()) {
                hostActivity.showLoading();
                // A successful check does not finish the flow directly; completeVerification(true)
                // makes a second request with the password.
                FrontEndLoader.getInstance().verifyAuthCode(phoneNumber, otpCode, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        hostActivity.hideLoading();
                        completeVerification(true);

                    }

                    @Override
                    public void onFailure(Call call, Throwable throwable) {
                        hostActivity.hideLoading();
                        MainApplication.showNetworkErrorDialog(getActivity(), getChildFragmentManager(), null);
                    }

                    @Override
                    public void onError(ApiError error) {
                        hostActivity.hideLoading();
                        showNotice(ConfirmOtpFragment.this, getString(R.string.notice), error.getError().getMessage());
                    }
                });
            }
        }
    }

    /**
     * Returns a bare instance; phone, password and code response must still be set through the
     * setters.
     */
    public static ConfirmOtpFragment newInstance(Context context) {
        ConfirmOtpFragment fragment = new ConfirmOtpFragment();
        return fragment;
    }

    @Override
    public void onReady() {
        // Returns to the phone entry screen with this number pre-filled, using animation type 1.
        AuthFlowNavigator.showPhoneScreen(hostActivity, phoneNumber, 1);
    }




    /**
     * Length is checked after trimming, so " 12345 " (five digits) fails. The failure only changes
     * the field hint, and no request is sent.
     */
    private boolean isOtpValid() {
        otpCode = otpInput.getText().toString().trim();
        if (otpCode == null || otpCode.length() != 6) {
            // OTP invalid
            showInvalidOtpHint();
            return false;
        }
        return true;
    }

    /**
     * Logs out, and whichever of the three callbacks fires, hides loading, clears both session
     * stores and returns to the phone screen.
     */
    private void submitAccount() {
        hostActivity.showLoading();
        FrontEndLoader.getInstance()
                .logout(new WindmillCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        hostActivity.hideLoading();
                        SessionManager.getInstance().clearSession();
                        AppSession.getInstance().clear();
                        onReady();

                    }

                    @Override
                    public void onFailure(Call call, Throwable throwable) {
                        hostActivity.hideLoading();
                        SessionManager.getInstance().clearSession();
                        AppSession.getInstance().clear();
                        onReady();
                    }

                    @Override
                    public void onError(ApiError error) {
                        hostActivity.hideLoading();
                        SessionManager.getInstance().clearSession();
                        AppSession.getInstance().clear();
                        onReady();
                    }
                });
    }

    /**
     * Clearing the field first makes the watcher disable confirm. On success the new response's
     * timeout starts a fresh countdown that replaces the old handler. Failures only show a dialog
     * and leave the current countdown running.
     */
    private void resendOtp() {
        hostActivity.showLoading();
        otpInput.setText("");
        FrontEndLoader.getInstance()
                .requestAuthCode(phoneNumber, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        hostActivity.hideLoading();
                        AuthCodeRes response = (AuthCodeRes)data;
                        if (countdownHandler != null) {
                            countdownHandler.sendEmptyMessage(CountdownHandler.MSG_STOP);
                            countdownHandler = null;

                        }
                        countdownHandler = new CountdownHandler(response.getTimeout());
                        countdownHandler.sendEmptyMessage(CountdownHandler.MSG_TICK);
                    }


                    @Override
                    public void onFailure(Call call, Throwable t) {
                        hostActivity.hideLoading();
                        MainApplication.showNetworkErrorDialog(getActivity(), getChildFragmentManager(), null);
                    }

                    @Override
                    public void onError(ApiError error) {
                        hostActivity.hideLoading();
                        showNotice(ConfirmOtpFragment.this, getString(R.string.notice), error.getError().getMessage());
                    }
                });
    }

    /**
     * Watches one view; only the otpInput branch acts, and the other two ids have no effect.
     */
    public class OtpTextWatcher implements TextWatcher {
        public View watchedView = null;

        public OtpTextWatcher(View view) {
            this.watchedView = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            int viewId = watchedView.getId();
            if (viewId == R.id.otpInput) {
                // enable confirm button
                confirmButton.setEnabled(otpInput.length() == 6);
                // The enabled flag and the BaseFragment styling change together; deleting one
                // digit from six disables both.
                setButtonEnabled(confirmButton, otpInput.length() == 6);
            } else if (viewId == R.id.sms_input) {
            } else if (viewId == R.id.password_input) {
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Input errors are shown through the field hint, not through a dialog.
     */
    private void showInvalidOtpHint() {
        otpInput.setHint(R.string.msgSignupHintSMSError);
    }



    /**
     * true sends phone and the stored password through verifyAuthCode; false goes back to the
     * phone screen. The keyboard is hidden in both cases.
     */
    public void completeVerification(boolean complete) {
        hideKeyboard();
        if(complete){
            verifyAuthCode(phoneNumber, password);
        }
        else {
            onReady();
        }

    }

    public void setAuthCodeResponse(AuthCodeRes authCodeResponse){
        this.authCodeResponse = authCodeResponse;
    }

    public void hideKeyboard() {
        hideKeyboard(new EditText[]{otpInput});
    }
    public void setPhoneNumber(String phoneNumber){
        this.phoneNumber = phoneNumber;
    }

    public void setPassword(String password){
        this.password = password;
    }

    /**
     * Static wrapper so the anonymous callbacks can reach the private showDialog.
     */
    public static void showNotice(ConfirmOtpFragment confirmOtpFragment, String title, String message) {
        confirmOtpFragment.showDialog(title, message);
    }

    public static void submitAccount(ConfirmOtpFragment confirmOtpFragment) {
        confirmOtpFragment.submitAccount();
    }


    /**
     * Driven by messages. MSG_TICK shows the remaining time and reschedules itself every
     * intervalMillis until zero, then shows the expired text, disables input and enables refresh.
     * MSG_STOP sets finished, so any tick still queued returns without touching the views. state
     * records the last branch taken.
     */
    public class CountdownHandler extends Handler {
        public static final int MSG_TICK = 0;
        public static final int MSG_STOP = 1;
        public static final int MSG_EXPIRED = 2;

        public boolean finished = false;
        public final String tag = CountdownHandler.class.getSimpleName();
        public final int intervalMillis = 1000;

        /**
         * Reads as expired until the first tick runs.
         */
        public int state = MSG_EXPIRED;
        public int remainingSeconds = 0;

        /**
         * Integer division gives whole seconds: 120000 ms gives 120 and 1500 ms gives 1. Anything
         * under 1000 gives 0, so the first tick goes straight to the expired branch.
         */
        public CountdownHandler(int millisUntilExpire) {
            remainingSeconds = millisUntilExpire / intervalMillis;
        }

        public int getState() {
            return state;
        }

        public boolean isFinished() {
            return finished;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TICK:

                    // Ticking stops once the handler is finished or the fragment has left its
                    // activity, so the views are not touched after detach.
                    if (finished
                            || getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                        state = MSG_STOP;
                        return;
                    }

                    if (remainingSeconds > 0) {
                        countLayout.setVisibility(View.VISIBLE);
                        // The post-decrement shows the current value and then lowers it: starting
                        // at 3, the ticks show 3, 2 and 1, and the fourth tick expires.
                        invalidCountText.setText(String.format(getString(R.string.create_account_auth_cnt_title),
                                formatTime(remainingSeconds--)));
                        otpInput.setEnabled(true);
                        sendEmptyMessageDelayed(MSG_TICK, intervalMillis);
                        state = MSG_TICK;
                    } else {
                        refreshButton.setEnabled(true);
                        countLayout.setVisibility(View.VISIBLE);
                        otpInput.setEnabled(false);
                        invalidCountText.setText(getString(R.string.create_account_auth_cnt_over));
                        sendEmptyMessage(MSG_EXPIRED);
                        state = MSG_EXPIRED;
                    }
                    break;

                case MSG_STOP:
                    // When detached, only the flags change; the layout is hidden only while the
                    // fragment is still attached.
                    if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                        finished = true;
                        state = MSG_STOP;
                        return;
                    }
                    finished = true;
                    countLayout.setVisibility(View.INVISIBLE);
                    state = MSG_STOP;
                    break;
            }
        }


        public void setState(int state) {
            this.state = state;
        }

        /**
         * Seconds are padded to two digits, and minutes appear only when at least one: 125 gives
         * "2 min 05 sec" and 45 gives "45 sec", using the min and sec strings.
         */
        private String formatTime(int seconds) {

            int min = seconds / 60;
            int sec = seconds % 60;

            String secondStr;
            if (sec < 10) {
                secondStr = "0" + sec;
            } else {
                secondStr = "" + sec;
            }

            if (min == 0) {
                return secondStr + " " + getString(R.string.sec);
            } else {
                return min + " " + getString(R.string.min) + " " + secondStr + " " + getString(R.string.sec);
            }
        }
    }

    /**
     * Static accessors hand the fragment's handler and views to callers outside the class.
     */
    public static CountdownHandler getCountdownHandler(ConfirmOtpFragment confirmOtpFragment) {
        return confirmOtpFragment.countdownHandler;
    }

    /**
     * Returns the handler just assigned.
     */
    public static CountdownHandler setCountdownHandler(ConfirmOtpFragment confirmOtpFragment, CountdownHandler countdownHandler) {
        return confirmOtpFragment.countdownHandler = countdownHandler;
    }

    public static EditText getOtpInput(ConfirmOtpFragment confirmOtpFragment) {
        return confirmOtpFragment.otpInput;
    }

    public static Button getConfirmButton(ConfirmOtpFragment confirmOtpFragment) {
        return confirmOtpFragment.confirmButton;
    }

    public static Button getRefreshButton(ConfirmOtpFragment confirmOtpFragment) {
        return confirmOtpFragment.refreshButton;
    }

    public static TextView getInvalidCountText(ConfirmOtpFragment confirmOtpFragment) {
        return confirmOtpFragment.invalidCountText;
    }

    public static LinearLayout getCountLayout(ConfirmOtpFragment confirmOtpFragment) {
        return confirmOtpFragment.countLayout;
    }


    /**
     * Sends phone and the value given as authCode through FrontEndLoader.a; completeVerification
     * passes the password here. Success refreshes the account, sends the CHANGE_ACCOUNT_STATE
     * broadcast locally, marks the session logged in and ends the flow.
     */
    private void verifyAuthCode(String phone, String authCode) {
        hostActivity.showLoading();
        FrontEndLoader.getInstance().a(phone, authCode, new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                hostActivity.hideLoading();
                SessionManager.getInstance().refreshAccount();
                Intent localIntent = new Intent("MainActivityKey.CHANGE_ACCOUNT_STATE");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(localIntent);
                SessionManager.getInstance().setLoggedIn(true);
                hostActivity.finishAuthFlow();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hostActivity.hideLoading();
                MainApplication.showNetworkErrorDialog(getActivity(), getChildFragmentManager(), null);
            }

            @Override
            public void onError(ApiError error) {
                hostActivity.hideLoading();
                if(error!=null){
                    MainApplication.showApiAlertDialog(getActivity(),getChildFragmentManager(), error, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            ApiError.Error errorInfo = error.getError();
                            // After the alert is dismissed, status 401 with code F0102 clears the
                            // session and returns to the phone screen directly. Any other error
                            // logs out first through submitAccount.
                            if (errorInfo != null && errorInfo.getStatus() == 401 && "F0102".equals(errorInfo.getCode())) {
                                SessionManager.getInstance().clearSession();
                                AppSession.getInstance().clear();
                                onReady();
                            } else {
                                submitAccount();
                            }
                        }
                    });
                }
                else {
                    // With a null error no alert is shown, and the logout runs at once.
                    submitAccount();
                }
            }
        });
    }

    /**
     * Single OK button that only dismisses the dialog.
     */
    private void showDialog(String title, String message) {
        MessageDialog dialog = new MessageDialog();
        Bundle arguments = new Bundle();
        arguments.putString(MessageDialog.ARG_TITLE, title);
        arguments.putString(MessageDialog.ARG_MESSAGE, message);
        arguments.putString(MessageDialog.ARG_POSITIVE_TEXT, getString(R.string.ok));
        dialog.setArguments(arguments);
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        dialog.setButtonListener(buttonListener);
        dialog.show(getChildFragmentManager(), MessageDialog.TAG);
    }

    /**
     * onConfirm runs only when button1 is pressed; either button then dismisses the dialog.
     */
    private void showConfirmDialog(String title, String message, Runnable onConfirm) {
        MessageDialog dialog = new MessageDialog();
        Bundle arguments = new Bundle();
        arguments.putString(MessageDialog.ARG_TITLE, title);
        arguments.putString(MessageDialog.ARG_MESSAGE, message);
        arguments.putString(MessageDialog.ARG_POSITIVE_TEXT, getString(R.string.yes));
        arguments.putString(MessageDialog.ARG_NEGATIVE_TEXT, getString(R.string.no));
        dialog.setArguments(arguments);
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.button1) {
                    onConfirm.run();
                }
                dialog.dismiss();
            }
        };
        dialog.setButtonListener(buttonListener);
        dialog.show(getChildFragmentManager(), MessageDialog.TAG);
    }

}

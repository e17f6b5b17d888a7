/*
 * Shows a full-screen dialog where the user enters a six-character one-time code for a phone
 * number, sends it for verification, and can ask for a new code. A text watcher enables the
 * confirm button only at exactly six characters. On confirm, validateOtp stores the trimmed text,
 * a loading dialog opens and FrontEndLoader.verifyAuthCode runs; success calls
 * actionListener.onConfirm and closes the dialog, while failures show a message dialog and leave
 * it open. A CountdownHandler seeded from an AuthCodeRes timeout in milliseconds ticks once per
 * second; at zero it disables the input and enables the resend button. setPhoneNumber,
 * setActionListener and setAuthCode must be called before onCreateView, which reads authCode to
 * start the first countdown.
 */
package app.signup.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.signup.MessageDialog;
import app.signup.ProgressDialogFragment;

import app.signup.ui.R;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.dialog.ActionListener;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.AuthCodeRes;

import retrofit2.Call;

public class GuideTabFragment extends DialogFragment implements View.OnClickListener{
    public static final String className = GuideTabFragment.class.getName();
    public static final String simpleName = GuideTabFragment.class.getSimpleName();
    /**
     * Static, so it is shared by every instance: the constructor sets it to true, and dismiss and
     * onDestroy set it back to false.
     */
    public static boolean isShowing = false;
    public ImageView backBtn;
    public EditText otpInput;
    public Button refreshOtpButton;
    public Button confirmBtn;
    public TextView invalidCountText = null;
    public LinearLayout authCntLayout = null;

    /**
     * Replaced whenever a new code arrives; the previous handler is sent MSG_HIDE first so that
     * its tick loop stops.
     */
    public CountdownHandler countdownHandler = null;

    public String phoneNumber;
    /**
     * Filled by validateOtp and read by the verifyAuthCode request, so it holds the trimmed text
     * from the last confirm press.
     */
    public String verificationCode;

    public ActionListener actionListener;

    public DialogInterface.OnDismissListener dismissListener;
    public ProgressDialogFragment loadingDialog;

    /**
     * Its getTimeout value in milliseconds seeds the first countdown, and it is read only in
     * onCreateView.
     */
    public AuthCodeRes authCode;

    /**
     * The context argument is not used; the dialog's data comes only through the setters.
     */
    public static GuideTabFragment newInstance(Context ctx) {
        return new GuideTabFragment();
    }

    public GuideTabFragment() {
        isShowing = true;

    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setAuthCode(AuthCodeRes authCode) {
        this.authCode = authCode;
    }

    public void setDismissListener(DialogInterface.OnDismissListener l) {
        dismissListener = l;
    }

    /**
     * onYes runs only for the positive button (id button1), but either button dismisses the
     * dialog; the dialog is shown in the child fragment manager, so it belongs to this dialog.
     */
    private void showConfirmDialog(String title, String content, final Runnable onYes) {
        final MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(MessageDialog.ARG_TITLE, title);
        args.putString(MessageDialog.ARG_MESSAGE, content);
        String yes = this.getString(R.string.yes);
        String no =  this.getString(R.string.no);
        args.putString(MessageDialog.ARG_POSITIVE_TEXT, yes);
        args.putString(MessageDialog.ARG_NEGATIVE_TEXT, no);
        dialog.setArguments(args);
        dialog.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.button1) {
                    onYes.run();
                }
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), MessageDialog.TAG);
    }

    /**
     * Single OK button, and a click on it only dismisses the message.
     */
    private void showErrorDialog(String title, String content) {
        final MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(MessageDialog.ARG_TITLE, title);
        args.putString(MessageDialog.ARG_MESSAGE, content);
        String ok = this.getString(R.string.ok);
        args.putString(MessageDialog.ARG_POSITIVE_TEXT, ok);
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
     * button enable/disable
     *
     * @param btn   button
     * @param enabled boolean
     */
    private void updateButtonState(Button btn, boolean enabled){
        // A disabled button is drawn at 30% opacity, so the user can see its state as well as
        // being unable to press it.
        btn.setEnabled(enabled);
        if(enabled)
            btn.setAlpha(1F);
        else
            btn.setAlpha(0.3F);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            dismissWithResult(false);

        } else if (id == R.id.btnRefreshOtp) {
            resendOtp();

        } else if (id == R.id.btnConfirm) {
            // validateOtp runs before any network call, so a wrong-length code only changes the
            // hint and sends nothing.
            if (validateOtp()) {
                showLoading();
                // Only reached after validateOtp has set verificationCode. Success closes with a
                // confirmed result, and an API error keeps the dialog open with a message.
                FrontEndLoader.getInstance().verifyAuthCode(phoneNumber, verificationCode, new WindmillCallback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        dismissLoading();
                        // The callback can arrive after the fragment has been detached, and
                        // getString on a detached fragment throws, so the error is shown only
                        // while it is added.
                        if (!isAdded()) return;
                        showErrorOf(GuideTabFragment.this, getString(R.string.notice), getString(R.string.error_h1001));
                    }

                    @Override
                    public void onSuccess(Object response) {
                        dismissLoading();
                        // dismissWithResult(true) calls onConfirm before the dialog closes.
                        dismissWithResult(true);
                    }

                    @Override
                    public void onError(ApiError error) {
                        dismissLoading();
                        if (!isAdded()) return;
                        showErrorOf(GuideTabFragment.this, getString(R.string.notice), error.getError().getMessage());
                    }
                });
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NORMAL keeps the standard dialog window, and the Dialog_Fullscreen theme makes it
        // fill the screen.
        int style = STYLE_NORMAL, theme = R.style.Dialog_Fullscreen;
        setStyle(style, theme);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_otp, container, false);
        backBtn = view.findViewById(R.id.btn_back);
        backBtn.setOnClickListener(this);

        EditText otpInputText = view.findViewById(R.id.otpInput);
        otpInputText.addTextChangedListener(new OtpTextWatcher(otpInputText));
        this.otpInput = otpInputText;

        confirmBtn = view.findViewById(R.id.btnConfirm);
        refreshOtpButton = view.findViewById(R.id.btnRefreshOtp);
        confirmBtn.setOnClickListener(this);
        refreshOtpButton.setOnClickListener(this);
        confirmBtn.setEnabled(false);

        // The confirm button starts disabled and dimmed until the text watcher sees six
        // characters.
        updateButtonState(confirmBtn, false);

        invalidCountText = view.findViewById(R.id.authInvalideCnt);
        authCntLayout = view.findViewById(R.id.authCntLayout);
        // INVISIBLE rather than GONE keeps the countdown row's space, so the layout does not shift
        // when the first tick shows it.
        authCntLayout.setVisibility(View.INVISIBLE);

        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    hideKeyboard();
                }
            }
        });

        // Only the key-up of BACK is handled: it cancels through dismissWithResult(false) and
        // returns true to consume the event, and all other keys fall through.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK: {
                            dismissWithResult(false);
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        // For example, a timeout of 180000 ms becomes 180 seconds, and the first tick, sent at
        // once with no delay, shows "3 min 00 sec" using the min and sec string resources.
        if(authCode != null) {
            if (this.countdownHandler != null) {
                this.countdownHandler.sendEmptyMessage(CountdownHandler.MSG_HIDE);
                this.countdownHandler = null;
            }
            this.countdownHandler = new CountdownHandler(authCode.getTimeout());
            this.countdownHandler.sendEmptyMessage(CountdownHandler.MSG_TICK);
        }

        // The focus and keyboard request is posted 100 ms later, so it runs after this method has
        // returned the view.
        showKeyboard();

        return view;
    }

    @Override
    public void dismiss() {
        hideKeyboard();
        isShowing = false;
        // Sending MSG_HIDE sets isHidden, so any tick already queued stops rescheduling itself.
        if (countdownHandler != null) {
            countdownHandler.sendEmptyMessage(CountdownHandler.MSG_HIDE);
        }
        super.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isShowing = false;


        // The handler is still null when no authCode was set and no resend has succeeded.
        if(countdownHandler == null) return;
        countdownHandler.sendEmptyMessage(CountdownHandler.MSG_HIDE);


    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The base class handles the dismissal first, and then the optional outside listener is
        // told.
        if(dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * Hides the keyboard from both the code field's window and the activity's focused view; a
     * NullPointerException, for example when there is no activity or no focused view, is caught
     * and ignored.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(otpInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException e) {

        }
    }

    public void showKeyboard() {
        try {
            otpInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    otpInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(otpInput, 0);
                }
            }, 100);

        } catch (Exception e) {
        }
    }
    /**
     * Only the branch for otpInput acts; the sms_input and password_input branches do nothing.
     */
    public class OtpTextWatcher implements TextWatcher {
        public View watchedView = null;
        public OtpTextWatcher(View v) {
            watchedView = v;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int id = watchedView.getId();
            if (id == R.id.otpInput) {
                // Each edit sets the enabled state to whether the field holds exactly six
                // characters, so a seventh character or a deletion disables the button again.
                confirmBtn.setEnabled(otpInput.length() == 6);
                setButtonEnabled(GuideTabFragment.this, confirmBtn, otpInput.length() == 6);
            } else if (id == R.id.sms_input) {

            } else if (id == R.id.password_input) {

            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Stores the trimmed code in verificationCode, which the confirm request reads. Anything other than 6
     * characters shows the error hint instead.
     */
    private boolean validateOtp() {
        // Trimming means "123456 " passes as six characters, while "12345 " fails as five.
        verificationCode = otpInput.getText().toString().trim();

        // On failure the field's hint changes to the error text, and that is visible only if the
        // field is empty.
        if(verificationCode == null || verificationCode.length() != 6) {
            showInvalidOtpHint();
            return false;
        } else {

            return true;
        }
    }

    public static void showErrorOf(GuideTabFragment ctx, String title, String content) {
        ctx.showErrorDialog(title, content);
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isDialogShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * If the loading dialog is already showing, it is dismissed and the same instance is shown
     * again; otherwise a new one is made. It uses the parent fragment manager with an empty tag.
     */
    public void showLoading() {
        if (loadingDialog != null && loadingDialog.isDialogShowing()) {
            loadingDialog.dismiss();
        } else {
            loadingDialog = new ProgressDialogFragment();
        }
        loadingDialog.show(getFragmentManager(), "");
    }

    private void showInvalidOtpHint() {
        otpInput.setHint(R.string.msgSignupHintSMSError);
    }

    /**
     * No loading dialog is opened here, and dismissLoading in each callback closes one only if it
     * is still showing. On success, the new code's timeout restarts the countdown with a fresh
     * handler.
     */
    private void resendOtp() {
        FrontEndLoader.getInstance().requestAuthCode(phoneNumber, new WindmillCallback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                dismissLoading();
                if (!isAdded()) return;
                showErrorOf(GuideTabFragment.this, getString(R.string.notice), getString(R.string.error_h1001));
            }

            @Override
            public void onSuccess(Object response) {
                dismissLoading();
                // The response is cast to AuthCodeRes, so onSuccess expects that type from
                // requestAuthCode.
                AuthCodeRes authCodeRes = (AuthCodeRes) response;

                if (countdownHandler != null) {
                    countdownHandler.sendEmptyMessage(CountdownHandler.MSG_HIDE);
                    countdownHandler = null;

                }

                countdownHandler = new CountdownHandler(authCodeRes.getTimeout());
                countdownHandler.sendEmptyMessage(CountdownHandler.MSG_TICK);
            }

            @Override
            public void onError(ApiError error) {
                dismissLoading();
                if (!isAdded()) return;
                showErrorOf(GuideTabFragment.this, getString(R.string.notice), error.getError().getMessage());
            }
        });
    }

    /**
     * Drives the countdown by reposting MSG_TICK to itself, and MSG_HIDE stops it. state records
     * the last message that was handled, and isHidden, once set, is never cleared, so a restart
     * always needs a new handler.
     */
    public class CountdownHandler extends Handler {
        public static final int MSG_TICK = 0;
        public static final int MSG_HIDE = 1;
        public static final int MSG_EXPIRED = 2;


        public final String tag = CountdownHandler.class.getSimpleName();
        //1s
        public final int interval = 1000;
        public boolean isHidden = false;

        public int state = MSG_EXPIRED;
        public int remainingTime = 0;

        public CountdownHandler(int initTime) {
            // Converts milliseconds to whole seconds by integer division, so 59999 becomes 59.
            this.remainingTime = initTime / 1000;
        }



        public int getState() {
            return state;
        }
        public boolean isHiddenState() {
            return isHidden;
        }

        public void setState(int state) {
            this.state = state;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TICK: {

                    // When the dialog is hidden or its activity or fragment is gone, it returns
                    // without posting another tick, which ends the loop.
                    if (isHidden || getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                        setState(MSG_HIDE);
                        return;
                    }

                    if (remainingTime > 0) {

                        // Post-decrement shows the current value before lowering it: at 61 it
                        // shows "1 min 01 sec", and the next tick sees 60.
                        String timeStr = formatTime(remainingTime--);

                        authCntLayout.setVisibility(View.VISIBLE);
                        invalidCountText.setText(String.format(getString(R.string.create_account_auth_cnt_title), timeStr));
                        otpInput.setEnabled(true);

                        // Reposts itself every 1000 ms until the count reaches zero.
                        sendEmptyMessageDelayed(MSG_TICK, interval);
                        setState(MSG_TICK);
                    } else {
                        // At zero the resend button is enabled, the field is disabled, and the
                        // expired text replaces the timer.
                        refreshOtpButton.setEnabled(true);
                        authCntLayout.setVisibility(View.VISIBLE);
                        otpInput.setEnabled(false);
                        invalidCountText.setText(getString(R.string.create_account_auth_cnt_over));

                        // MSG_EXPIRED has no case in handleMessage and reaches default, so only
                        // state records the expiry.
                        sendEmptyMessage(MSG_EXPIRED);
                        setState(MSG_EXPIRED);
                    }

                    break;
                }
                case MSG_HIDE: {
                    // When the fragment is gone, only the flags are updated and no view is
                    // touched.
                    if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                        setState(MSG_HIDE);
                        isHidden = true;
                        return;
                    }
                    isHidden = true;
                    authCntLayout.setVisibility(View.INVISIBLE);
                    setState(MSG_HIDE);
                    break;
                }
                default: break;
            }
        }

        /**
         * Pads seconds to two digits and leaves out minutes when they are zero: 125 gives "2 min
         * 05 sec", and 45 gives "45 sec", with the unit words taken from string resources.
         */
        private String formatTime(int time) {
            int min = time / 60;
            int sec = time % 60;

            String s = "";
            if (sec < 10) {
                s = "0" + s + sec;
            } else {
                s = s + sec;
            }

            if (min == 0) {
                return s + " " + getString(R.string.sec);
            } else {
                return min + " " + getString(R.string.min) + " " + s + " " + getString(R.string.sec);
            }
        }
    }

    public static void setButtonEnabled(GuideTabFragment ctx, Button btn, boolean isEnabled) {
        ctx.updateButtonState(btn, isEnabled);
    }

    /**
     * The listener is told onConfirm or onCancel before dismiss runs, and a null listener just
     * closes the dialog.
     */
    public void dismissWithResult(boolean isConfirm) {
        if (actionListener != null) {
            if (isConfirm) {
                actionListener.onConfirm();
            } else {
                actionListener.onCancel();
            }
        }
        dismiss();
    }
}

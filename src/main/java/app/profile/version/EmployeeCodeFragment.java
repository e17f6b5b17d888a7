/*
 * Lets the user choose a staff or store code type, type a code and register it with the server.
 * onCreateView inflates the layout and sets the title bar, onActivityCreated binds the widgets,
 * and the text watcher enables the done button only for 1 to 50 trimmed characters. submit checks
 * the code with CodeValidator for the chosen type and either shows a type-specific error or sends
 * the code, prefixed TT_ or DB_, through FrontEndLoader. The callbacks hide the loading indicator
 * and show an API, network or success dialog; on success the code and a type number go to
 * EmployeeCodeStore. employeeType is the state shared by the radio listener, the validator, the
 * prefix and the stored type.
 */
package app.profile.version;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.core.common.application.MainApplication;
import app.remote.AgreementConfig;
import app.support.EmployeeCodeStore;
import app.datetime.CodeValidator;
import app.home.ui.MyContentFragment;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import java.util.regex.Pattern;

import retrofit2.Call;

public class EmployeeCodeFragment extends MyContentFragment implements View.OnClickListener, TextWatcher {
    public static final String SIMPLE_TAG = EmployeeCodeFragment.class.getSimpleName();
    public static final String CLASS_NAME = EmployeeCodeFragment.class.getName();

    /**
     * Inflated in onCreateView and passed to bindViews from onActivityCreated, so it must already
     * be set when the activity-created callback runs.
     */
    public View rootView;
    public TextView titleView;
    public TextView titleText;
    public RadioGroup employeeTypeGroup;
    public TextView guideText;
    public EditText employeeCodeInput;
    public Button doneButton;

    public int employeeType; // 0: staff code (TT_), 1: store code (DB_)

    public boolean isLoading;

    /**
     * Set in onAttach; it hosts the invalid-code dialog and refocuses the input after that dialog
     * closes.
     */
    public NavigationActivity navActivity;

    /**
     * Widgets are bound here, after onCreateView has already inflated rootView and run
     * setupTitleBar.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews(rootView);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException unless the host activity is a NavigationActivity.
        navActivity = (NavigationActivity) activity;
    }

    @Override
    public void onClick(View v) {
        // Only the back button and the done button are wired to this listener; any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.btn_back_channel_activity:
                getActivity().onBackPressed();
                break;
            case R.id.done_button:
                submit();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //inflate layout;
        rootView = inflater.inflate(R.layout.fragment_setting_employee_code, container, false);

        setupTitleBar(rootView);

        return rootView;
    }

    @Override
    public void onDetach() {
        // Hidden before super.onDetach, while the fragment still has its host activity.
        hideKeyboard();
        super.onDetach();
    }

    /**
     * Makes the app bar visible and sets the screen title; runs from onCreateView, before
     * bindViews.
     */
    private void setupTitleBar(View rootView) {
        View appBarLayout = rootView.findViewById(R.id.appbar_layout);
        appBarLayout.setVisibility(View.VISIBLE);

        titleText = rootView.findViewById(R.id.txtMyContentActivity);
        titleText.setText(getResources().getString(R.string.EmployeeCodeTitle));
    }
    
    private void bindViews(final View view) {
        // The pan mode is set on the host activity's window, so it affects the whole activity, not
        // only this fragment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        doneButton = view.findViewById(R.id.done_button);
        doneButton.setOnClickListener(this);
        // The button starts disabled and dimmed; onTextChanged enables it once the trimmed input
        // has 1 to 50 characters.
        setButtonEnabled(doneButton, false);

        guideText = view.findViewById(R.id.txtGuide);
        guideText.setLineSpacing(1.0f, 1.2f);
        
        employeeCodeInput = view.findViewById(R.id.edtEmployeeCode);

        view.findViewById(R.id.btn_back_channel_activity).setOnClickListener(this);

        employeeCodeInput.addTextChangedListener(this);

        employeeCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // IME_NULL is sent for the Enter key, so Enter submits as well as
                // Done. This path skips the button's length check, so empty or long codes reach
                // CodeValidator.
                if (EditorInfo.IME_ACTION_DONE == actionId || actionId == EditorInfo.IME_NULL) {
                    submit();
                    handled = true;
                }
                return handled;
            }
        });

        // When the root view itself gains focus, the keyboard is hidden.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideKeyboard();
                }
            }
        });

        employeeTypeGroup = view.findViewById(R.id.radioGroup);

        employeeTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // employeeType follows the selected button and later picks the validator rule, the
                // error text, the prefix and the stored type number.
                switch (checkedId) {
                    case R.id.radio1: {
                        guideText.setText(getString(R.string.EmployeeCodeRadio1Guide));
                        employeeType = 0;
                        break;
                    }
                    case R.id.radio2: {
                        guideText.setText(getString(R.string.EmployeeCodeRadio2Guide));
                        employeeType = 1;
                        break;
                    }
                }
            }
        });
        // Checked after the listener is attached so the change reaches it and sets the radio1
        // guide text; employeeType already defaults to 0.
        employeeTypeGroup.check(R.id.radio1);

        // Focus and keyboard are requested last, once every widget is bound.
        showKeyboardDelayed();
    }

    /**
     * Only onTextChanged acts on edits; this and beforeTextChanged are empty.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the field itself and trims it: three spaces trim to length 0 and disable the
        // button, and 51 characters disable it as well.
        String input = employeeCodeInput.getText().toString().trim();
        if (input.length() > 0 && input.length() <= 50) {
            setButtonEnabled(doneButton, true);
        } else {
            setButtonEnabled(doneButton, false);
        }
    }

    /**
     * Enabled state and look change together: full opacity when enabled, 0.3 alpha when disabled.
     */
    private void setButtonEnabled(Button button, boolean isEnabled) {
        button.setEnabled(isEnabled);

        if (isEnabled) {
            button.setAlpha(1.0F);
        } else {
            button.setAlpha(0.3F);
        }
    }

    /**
     * Reached from the done button and from the keyboard action. A failed check shows a
     * type-specific dialog whose dismissal returns focus to the input; a passed check sends the
     * prefixed code to the server.
     */
    private void submit() {

        String inputCode = employeeCodeInput.getText().toString().trim();

        boolean isValid = CodeValidator.isValid(inputCode, employeeType);

        if (!isValid) {
            String message;

            if (employeeType == 0) {
                message = getString(R.string.employee_code_staff_error_alert);
            } else {
                message = getString(R.string.employee_code_store_error_alert);
            }

            MainApplication.showErrorDialog(navActivity, navActivity.getSupportFragmentManager(), null,
                message, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    navActivity.focusInput(employeeCodeInput);
                }
            });
        } else {
            // The keyboard is hidden and the loading indicator shown before the request; the
            // callbacks below hide the indicator again.
            hideKeyboard();

            showLoading();

            // Final so the success callback stores exactly the code that was sent; input 12345
            // with type 0 becomes TT_12345.
            final String employeeCode = buildEmployeeCode(inputCode, employeeType);

            FrontEndLoader.getInstance().registerEmployeeCode(employeeCode, new WindmillCallback() {
                @Override
                public void onError(ApiError apiError) {
                    dismissProgressOnError(EmployeeCodeFragment.this);

                    // Replace the Staff_ID placeholder with the code from the developer message, without its prefix.
                    String errorMessage = apiError.getError().getMessage();
                    // Example: a developer message "abc: TT_12345" splits into "abc" and "
                    // TT_12345"; the second token trims to TT_12345, loses its prefix, and
                    // "Staff_ID" in the message becomes 12345.
                    if (errorMessage != null
                            && errorMessage.contains("Staff_ID")) {
                        String developerMessage = apiError.getError().getDeveloperMessage();
                        if (developerMessage != null) {
                            // Only the text between the first and second colon is used; with no
                            // colon there is a single token and the message stays as it is.
                            String[] tokens = developerMessage.split(Pattern.quote(":"));
                            if (tokens != null && tokens.length >= 2) {
                                final String staffId = tokens[1].trim();
                                String targetMessage;
                                // A value of exactly three characters, such as TT_, is kept whole
                                // because the length must exceed 3; values without either prefix
                                // are inserted unchanged.
                                if (staffId.length() > 3  && (staffId.startsWith("TT_") 
                                    || staffId.startsWith("DB_"))) {
                                    targetMessage = errorMessage.replace("Staff_ID", staffId.substring(3, staffId.length()));
                                } else {
                                    targetMessage = errorMessage.replace("Staff_ID", staffId);
                                }
                                apiError.getError().setMessage(targetMessage);
                                // The code is cleared once the message is rewritten, and
                                // showApiAlertDialog receives this changed error.
                                apiError.getError().setCode("");
                            }
                        } 
                    }
                    // Reached for every API error, whether or not the message was rewritten, while
                    // the screen is still attached.
                    if (getActivity() == null) return;
                    MainApplication.showApiAlertDialog(getContext(), getChildFragmentManager(), apiError, null);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    if (getActivity() == null) return;
                    MainApplication.showNetworkErrorDialog(getContext(), getChildFragmentManager(),
                            null);
                    dismissProgressOnFailure(EmployeeCodeFragment.this);
                }

                @Override
                public void onSuccess(Object object) {
                    dismissProgressOnSuccess(EmployeeCodeFragment.this);
                    // The stored type number is 1 for a staff code (type 0) and 2 for a store code
                    // (type 1).
                    EmployeeCodeStore.getInstance().saveEmployeeCode(employeeCode, employeeType == 0 ? 1 : 2);
                    // AgreementConfig.fetchAndroidVersion is then requested with a null argument.
                    AgreementConfig.getInstance().fetchAndroidVersion(null);
                    // The code is kept even when the screen was left before the answer; only the
                    // notice needs the screen.
                    if (getActivity() == null) return;
                    MainApplication.showMessageDialog(getContext(), getChildFragmentManager(), getString(R.string.alert), getString(R.string.employee_code_success_alert), null);
                }
            });
        }
    }

    /**
     * Hides the keyboard for the code input and then for whatever view has focus. A
     * NullPointerException, such as with no activity, no focused view or an unbound input, ends
     * the method quietly, keeping whatever the first call already did.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(employeeCodeInput.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException ne) {
            // Do nothing;
        }
    }

    /**
     * The focus request and showSoftInput run 100 ms later through the input view's message queue.
     */
    public void showKeyboardDelayed() {
        try {
            employeeCodeInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getCodeInput(EmployeeCodeFragment.this).requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(getCodeInput(EmployeeCodeFragment.this), 0);
                }
            }, 100);
        } catch (Exception e) {

        }
    }

    /**
     * Any type other than 0 gets DB_: input 12345 with type 1 gives DB_12345. The code is appended
     * as given.
     */
    public String buildEmployeeCode(String employeeCode, int type) {
        String prefix = type == 0 ? "TT_" : "DB_";
        return new StringBuilder().append(prefix).append(employeeCode).toString();
    }

    /**
     * These static methods give outside callers access to submit, the guide and input views, and
     * the loading indicator.
     */
    public static void submitFromEditor(EmployeeCodeFragment owner) {
        owner.submit();
    }

    public static TextView getGuideView(EmployeeCodeFragment owner) {
        return owner.guideText;
    }

    public static EditText getCodeInput(EmployeeCodeFragment owner) {
        return owner.employeeCodeInput;
    }

    /**
     * The three dismissProgress variants all just call hideLoading; each request callback uses its
     * own.
     */
    public static void dismissProgressOnSuccess(EmployeeCodeFragment owner) {
        owner.hideLoading();
    }

    public static void dismissProgressOnFailure(EmployeeCodeFragment owner) {
        owner.hideLoading();
    }

    public static void dismissProgressOnError(EmployeeCodeFragment owner) {
        owner.hideLoading();
    }
}

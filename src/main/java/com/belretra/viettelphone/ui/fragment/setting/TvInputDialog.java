/*
 * Full-screen dialog that pairs the app with a TV from a six-character code. onCreateDialog sizes
 * the window from the stored screen dimensions, onCreateView inflates the layout, and
 * onActivityCreated binds the pager, close button and code field. A layout listener hides the
 * pager strip while the keyboard takes up space. Once the field holds six characters, pairWithCode
 * sends the code through FrontEndLoader while a progress indicator shows. An API error clears the
 * field and shows a red hint, a network failure shows the app's network error dialog, and success
 * shows a toast naming the connected device and calls the callback with null.
 */
package com.belretra.viettelphone.ui.fragment.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.core.common.AppConfig;
import app.core.common.application.MainApplication;
import app.support.SessionManager;
import app.profile.version.ConnectFirstFragment;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.widget.FontEditText;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.customview.circleIndicator.CircleIndicator;
import com.belretra.viettelphone.ui.customview.loopviewpager.LoopViewPager;

import java.util.ArrayList;

import retrofit2.Call;

public class TvInputDialog extends DialogFragment {
    public LoopViewPager viewPager;
    public CircleIndicator indicator;
    public DialogPagerAdapter pagerAdapter;
    public WindmillCallback callback;
    public ImageView closeButton;
    public View rootView;
    public InputMethodManager inputMethodManager;
    public FontEditText codeInput;
    public View pagerLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews(rootView);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        // Fetched here so that hideOrShowKeyboard, which runs later on focus loss, has a manager
        // to use.
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_input_pair);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // In landscape the stored width and height are swapped: screenWidth 1080 and screenHeight
        // 1920 give a window 1920 wide and 1080 high.
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            params.width = AppConfig.screenHeight;
            params.height = AppConfig.screenWidth;
        } else {
            params.width = AppConfig.screenWidth;
            params.height = AppConfig.screenHeight;
        }
        params.windowAnimations = R.style.Animations_ChannelBar;
        // The full-screen flag is added to the existing flags rather than replacing them.
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        dialog.getWindow().setAttributes(params);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_input_pair, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Asks for the keyboard to be shown when the window takes focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // a large height difference means the soft keyboard is shown
                int heightDiff = view.getRootView().getHeight() - view.getHeight();
                // A root 1920 high with this view at 1100 gives 820, which hides the pager; a
                // difference of 100 or less shows it again. The listener is never removed, so this
                // check runs again on every layout pass.
                if (heightDiff > 100) {
                    view.findViewById(R.id.layout_pager).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.layout_pager).setVisibility(View.VISIBLE);
                }
            }
        });
    }


    public void setCallback(WindmillCallback callback) {
        this.callback = callback;
    }

    /**
     * Needs bindViews to have run; clearing the text leaves zero characters, so the watcher does
     * not send the code again.
     */
    public void resetCodeInput() {
        codeInput.getText().clear();
        codeInput.setHintTextColor(Color.RED);
        codeInput.setHint(getResources().getString(R.string.tvcon_popup_wrong_subtitle));
    }

    private void bindViews(View view) {
        pagerLayout = view.findViewById(R.id.layout_pager);
        viewPager = view.findViewById(R.id.vp_tvConnection_dialog);
        indicator = view.findViewById(R.id.indicator_dialog);
        pagerAdapter = new DialogPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        indicator.setVisibility(View.GONE);
        viewPager.startAutoScroll(2000);
        viewPager.setAutoScrollDurationFactor(5);
        closeButton = view.findViewById(R.id.imvClose);
        codeInput = view.findViewById(R.id.code);
        codeInput.addTextChangedListener(new PairingCodeWatcher(codeInput));
        // Starts hidden; the layout listener shows it again once the keyboard no longer takes up
        // space.
        pagerLayout.setVisibility(View.GONE);
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus opens the keyboard and hides the pager; losing focus tries to hide
                // the keyboard and ignores the result.
                if (hasFocus) {
                    ((InputMethodManager) codeInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(codeInput, 0);
                    pagerLayout.setVisibility(View.GONE);
                } else
                    hideOrShowKeyboard();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first, then hides the keyboard through the host, which must be a
                // NavigationActivity.
                dismiss();
                ((NavigationActivity) getActivity()).hideKeyboard();
            }
        });


    }

    /**
     * Returns true only when a hide or toggle was requested. With an active input method it hides
     * using the field's window token, or the activity's decor view token when the field has none,
     * and returns false when neither token exists. Otherwise it toggles the keyboard, but only if
     * the manager is accepting text.
     */
    private boolean hideOrShowKeyboard() {
        if (inputMethodManager.isActive()) {
            IBinder token = codeInput.getWindowToken();
            if (token == null) {
                token = getActivity().getWindow().getDecorView().getWindowToken();
            }
            if (token != null) {
                return inputMethodManager.hideSoftInputFromWindow(token, 0);
            }
        } else if (inputMethodManager.isAcceptingText()) {
            inputMethodManager.toggleSoftInput(0, 0);
            return true;
        }
        return false;
    }

    private void pairWithCode(String code) {
        // The activity is captured before the request so each response handler can still clear the
        // progress after the dialog is detached; the host must be a GlobalActivity.
        final GlobalActivity activity = (GlobalActivity) getActivity();
        activity.showProgress();
        FrontEndLoader.getInstance().pairTv(code, new WindmillCallback() {
            @Override
            public void onError(ApiError error) {
                activity.hideProgress();
                // Progress is hidden before this check so it does not stay on screen, while the
                // field is only touched when the dialog is still added.
                if (!isAdded()) {
                    return;
                }
                resetCodeInput();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                activity.hideProgress();
                if (!isAdded()) {
                    return;
                }
                // A network-level failure, unlike an API error, keeps the typed code and shows the
                // shared network error dialog.
                MainApplication.showNetworkErrorDialog(getActivity(), getChildFragmentManager(),
                        null);
            }

            @Override
            public void onSuccess(Object response) {
                activity.hideProgress();
                // The toast text is built from the device name that SessionManager reports as
                // connected.
                String s = activity.getString(R.string.tvcon_connected_message, SessionManager.getInstance().getConnectedDeviceName());
                MainApplication.makeToast(activity, activity.getString(R.string.pairing_pop_title), s, false).show();
                // Success does not check isAdded and calls the callback without a null check, so
                // setCallback must be called before any code is sent.
                callback.onSuccess(null);
            }
        });
    }

    public class PairingCodeWatcher implements TextWatcher {
        public View view = null;

        public PairingCodeWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (view.getId()) {
                case R.id.code:
                    // a complete pairing code has six characters
                    if (codeInput.getText().toString().length() == 6) {
                        // Each change that leaves six characters sends a request, so replacing one
                        // digit of a full code sends the new code as another request.
                        pairWithCode(codeInput.getText().toString());
                    }
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Pager adapter fixed at one page; each getItem call builds a new ConnectFirstFragment.
     */
    public class DialogPagerAdapter extends FragmentStatePagerAdapter {
        public ArrayList<Object> items = null;
        public View.OnClickListener clickListener = null;

        public DialogPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setItems(Object objs) {
            // Casts the argument to a list without a check, then refreshes the pager.
            items = (ArrayList<Object>) objs;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return new ConnectFirstFragment();
        }

        @Override
        public int getCount() {
            return 1;
        }
    }
}

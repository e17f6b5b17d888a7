/*
 * Shows a dialog over VOD playback that reports the user's choice (exit, continue, watch next,
 * like) to a Callback. onCreateDialog reads the VodInfo from the arguments and wires buttons by
 * its subtype; for a program it may start a ten-second countdown whose finish calls watchNext.
 * onClick cancels that countdown before handling the button. The shouldNotifyDismiss flag is
 * shared by the exit, like-broadcast and purchase paths and by onDismiss, which uses it to decide
 * whether onDismissed is reported. The product, products and purchased fields must be set on the
 * instance before onCreateDialog runs to affect the next button.
 */
package com.belretra.viettelphone.playback.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.playback.CastPlaybackActivity;
import app.remote.ApiClient;
import app.support.AppSession;
import app.datetime.Logger;
import app.core.common.application.MainApplication;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.CatchupVodInfo;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Program;
import com.belretra.viettelottcommons.resource.ProgramVodInfo;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.VodInfo;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.fragment.vod.FragmentVodDetail;

import java.util.ArrayList;

import retrofit2.Call;

public class VodExitDialog extends DialogFragment implements View.OnClickListener{

    public static final String CLASS_NAME = VodExitDialog.class.getName();

    /**
     * Bundle key for the Parcelable VodInfo read in onCreateDialog; every key is prefixed with the
     * class name so it won't clash with other argument keys.
     */
    public static final String PARAM_VOD_INFO = CLASS_NAME + ".PARAM_VOD_INFO";

    public static final String PARAM_NEXT_PROGRAM = CLASS_NAME + ".PARAM_NEXT_PROGRAM";
    /**
     * Boolean key, default false; when true the continue button is hidden and videoFinished is
     * set, which lets the countdown start.
     */
    public static final String PARAM_IS_VIDEO_FINISHED = CLASS_NAME + ".PARAM_IS_VIDEO_FINISHED";
    public static final String PARAM_CURRENT_PROGRAM = CLASS_NAME + ".PARAM_CURRENT_PROGRAM";
    public static final String PARAM_PATH = CLASS_NAME + ".PARAM_PATH";


    public static final String TAG = VodExitDialog.class.getSimpleName();

    /**
     * The exit-button, purchase and like-broadcast paths call onExit and clear
     * shouldNotifyDismiss, so a later onDismiss skips onDismissed.
     */
    public interface Callback {
        void onDismissed();
        void onExit();

        void onNextVod(Vod nextVod, boolean purchased);

        /**
         * Called after a like or purchase succeeds so the host can reload its state.
         */
        void onRefresh();
    }
    public Callback callback;
    /**
     * Set only from the finished-video argument; together with a visible next button it gates
     * startCountDown.
     */
    public boolean videoFinished;

    public VodInfo vodInfo;
    public Product product;

    /**
     * product, products and purchased are not assigned anywhere in this class, so they only matter
     * if set on the instance before onCreateDialog.
     */
    public ArrayList<Product> products;
    public boolean purchased;

    public Button likeButton; /* used when ProgramVodInfo */

    /**
     * Created in onCreateDialog, so it is null before then; cancelCountDown checks for that, while
     * startCountDown relies on being called after creation.
     */
    public CountDownTimer countDownTimer;


    /**
     * Starts true and is only cleared by paths that have already reported onExit.
     */
    public boolean shouldNotifyDismiss = true;


    public VodExitDialog() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void updateButtonState() {
    }

    private void watchNext() {
    }

    private void logNextClicked() {
        Logger.log(TAG, "called onNextClicked()");
    }


    /**
     * Likes the current program on a worker thread, then broadcasts
     * FragmentVodDetail.REFRESH_ACTION locally right after likeProgram returns, without waiting
     * for the result. Only the success callback reports onExit and clears the flag. Any exception,
     * including the cast failing when vodInfo is not a ProgramVodInfo, is swallowed before the
     * broadcast is sent.
     */
    private void sendDetailBroadcast() {
        Thread getCheckedFromServerThread = new Thread() {
            public void run() {
                try {
                    // like the program on the server and send broadcast for detail page update
                    String id = ((ProgramVodInfo)vodInfo).getProgram().getId();
                    ApiClient.getInstance().likeProgram(id, new WindmillCallback<Object>() {

                        @Override
                        public void onSuccess(Object object) {
                            if (callback != null) {
                                callback.onExit();
                            }

                            shouldNotifyDismiss = false;
                        }

                        @Override
                        public void onError(ApiError apiError) {

                            // not used
                        }

                        @Override
                        public void onFailure(Call<Object> call, Throwable t) {

                            // not used
                        }
                    });
                    Intent intent = new Intent(FragmentVodDetail.REFRESH_ACTION);
                    LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(VodExitDialog.this.getActivity());
                    mLocalBroadcastManager.sendBroadcast(intent);

                } catch (Exception e) {
                    // ignored
                }
            }
        };

        getCheckedFromServerThread.start();
    }


    /**
     * The null check covers calls made before onCreateDialog built the timer, such as an early
     * onDestroy.
     */
    private void cancelCountDown() {
        if ( countDownTimer !=null) {
            countDownTimer.cancel();
        }
    }


    private void startCountDown() {
        countDownTimer.start();
    }


    private void notifyExit() {
        if (callback != null) {
            callback.onExit();
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger.log(TAG, "onCreateDialog");

        // This removes the Dialog's title
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_vod_exit);
        // Buttons and title are looked up from the decor view, which holds the layout set above,
        // so setContentView must run first.
        View window = dialog.getWindow().getDecorView();
        dialog.setCanceledOnTouchOutside(false);
        // Ten seconds with one-second ticks; ticks only log, and on finish watchNext runs as if
        // the next button were pressed, unless a click, dismissal or destroy cancels it first.
        countDownTimer=new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {
                Logger.log(TAG, " coundown onTick "+millisUntilFinished);

            }

            public void onFinish() {
                Logger.log(TAG, " coundown finish");
                watchNext();
            }

        };
        Bundle args = getArguments();
        // Without arguments the dialog shows the bare layout with no listeners attached.
        if (args != null) {

            this.vodInfo = (VodInfo) args.getParcelable(PARAM_VOD_INFO);

            if (vodInfo instanceof ProgramVodInfo) {
                TextView titleTV = window.findViewById(com.facebook.R.id.title);

                titleTV.setText(vodInfo.getTitle());

                Button nextButton = window.findViewById(R.id.watch_next_button);

                Button exitButton = window.findViewById(R.id.exit_button);
                Button continueButton = window.findViewById(R.id.continue_button);
                likeButton = window.findViewById(R.id.like_button);

                nextButton.setOnClickListener(this);
                exitButton.setOnClickListener(this);
                continueButton.setOnClickListener(this);
                likeButton.setOnClickListener(this);
                likeButton.setVisibility(View.VISIBLE);

                // A finished video can't be continued, so the continue button is removed.
                if (args.getBoolean(PARAM_IS_VIDEO_FINISHED, false)) {
                    continueButton.setVisibility(View.GONE);
                    videoFinished=true;
                }


                updateButtonState();
                // The next button is hidden only when product is null, products is null or empty
                // and purchased is false. For example, product null, products empty and purchased
                // true give single false, so the button shows.
                boolean single = true;
                if (product != null) {
                    single = false;
                } else if (products != null && !products.isEmpty()) {
                    single = false;
                } else if (purchased) {
                    single = false;
                }
                int visibility = single ? View.GONE : View.VISIBLE;
                nextButton.setVisibility(visibility);
                // The countdown runs only when next is visible and the video finished, so a prompt
                // shown mid-video never auto-advances.
                if (visibility!=View.GONE) {
                    if (videoFinished) {
                        startCountDown();
                    }
                }

                // purchased picks the label: true gives watch next, false gives purchase next.
                nextButton.setText(purchased ?  R.string.vod_button_watch_next : R.string.vod_button_purchase_next);
                ((ProgramVodInfo)vodInfo).getProgram();

                    boolean isLiked = ((ProgramVodInfo)vodInfo).isLiked();
                    // An already liked program keeps the like button disabled so it can't be liked
                    // again from here.
                    likeButton.setEnabled(!isLiked);



            } else if (vodInfo instanceof CatchupVodInfo) {
                TextView titleTV = window.findViewById(com.facebook.R.id.title);
                titleTV.setText(vodInfo.getTitle());

                Button exitButton = window.findViewById(R.id.exit_button);
                Button continueButton = window.findViewById(R.id.continue_button);
                exitButton.setOnClickListener(this);
                continueButton.setOnClickListener(this);
            }

        }

        return dialog;


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so onFinish can't call watchNext after the fragment is destroyed.
        cancelCountDown();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // onDismiss runs for every close, including continue; the flag filters out closes already
        // reported through onExit.
        if (shouldNotifyDismiss) {
            if (callback != null) {
                callback.onDismissed();
            }
        }
        cancelCountDown();

    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Cancelling first means any press, even continue or like, stops the auto-advance.
        cancelCountDown();

        switch (v.getId()) {

            case R.id.watch_next_button: {

                watchNext();
            }
            break;

            case R.id.exit_button: {

                dismiss();

                if (callback != null) {
                    callback.onExit();
                }
                shouldNotifyDismiss = false; // skip callback.onDismissed

            }
            break;

            // Continue only closes the dialog; onDismiss then reports onDismissed because the flag
            // is still true.
            case R.id.continue_button: {
                dismiss();
            }
            break;

            case R.id.like_button: {
                // The cast requires a CastPlaybackActivity host; the activity is kept in a final
                // local so the async callbacks can hide the loading indicator.
                final CastPlaybackActivity activity = (CastPlaybackActivity) getActivity();
                activity.showLoading();
                String id = ((ProgramVodInfo)vodInfo).getProgram().getId();
                ApiClient.getInstance().likeProgram(id, new WindmillCallback<Object>() {

                    @Override
                    public void onSuccess(Object object) {
                        // The button is disabled and the program marked liked locally, then the
                        // host is asked to refresh.
                        likeButton.setEnabled(false);
                        ((ProgramVodInfo)vodInfo).getProgram().setLiked();
                        if (callback != null) {
                            callback.onRefresh();
                        }
                        activity.hideLoading();
                    }

                    @Override
                    public void onError(ApiError apiError) {
                        // Both failure paths hide loading before showing an error dialog and leave
                        // the like button enabled, so the user can try again.
                        activity.hideLoading();
                        MainApplication.showError(VodExitDialog.this.getActivity(),
                                VodExitDialog.this.getActivity().getSupportFragmentManager(), apiError);
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        activity.hideLoading();
                        MainApplication.showNetworkErrorDialog(VodExitDialog.this.getActivity(),
                                VodExitDialog.this.getActivity().getSupportFragmentManager(),
                                null);
                    }
                });
            }
            break;
            default:
                break;
        }
    }

    /**
     * Buys the program through AppSession; errors and network failures show dialogs, and success
     * refreshes, reports onExit and clears the flag so onDismissed is skipped. Null or non-program
     * VodInfo does nothing.
     */
    private void purchaseProgram(VodInfo vodInfo, final Callback callback) {
        if (vodInfo != null && vodInfo instanceof ProgramVodInfo) {
            Program program = ((ProgramVodInfo)vodInfo).getProgram();
            AppSession.getInstance().purchase(program, new WindmillCallback<Object>() {
                @Override
                public void onError(ApiError apiError) {
                    MainApplication.showError(VodExitDialog.this.getActivity(),
                            VodExitDialog.this.getActivity().getSupportFragmentManager(), apiError);
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    MainApplication.showNetworkErrorDialog(VodExitDialog.this.getActivity(),
                            VodExitDialog.this.getActivity().getSupportFragmentManager(),
                            null);
                }

                @Override
                public void onSuccess(Object object) {
                    callback.onRefresh();
                    if (callback != null) {
                        callback.onExit();
                    }
                    shouldNotifyDismiss = false;
                }
            });
        }
    }
}

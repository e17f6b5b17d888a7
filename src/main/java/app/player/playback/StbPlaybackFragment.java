/*
 * Lets the user push the current program, catch-up item or live channel to the paired box, or pull
 * what the box is playing onto this device. onCreate reads the content from its arguments,
 * initializes IETP, fetches the box's IP into IETP.hostAddress and only then shows a
 * SyncDialogFragment with push and pull buttons. A button press loads the front end and connects
 * IETP on a background task. On status 0 it runs either startPlayback (pushVod, pushCatchup or
 * pushLive) or pullStbStatus, which branches on the box's reported state to pullLive, pullProgram
 * or pullCatchup. Each push and pull callback hides the loading indicator shared through
 * navigationActivity and ends by disposing IETP on a background task.
 */
package app.player.playback;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.remote.ApiClient;
import app.remote.ContentApiManager;
import app.remote.ProgramRepository;
import app.support.ServerClock;
import app.support.SessionManager;
import app.datetime.Logger;
import app.core.common.application.MainApplication;
import app.player.quality.SyncDialogFragment;
import app.catchup.schedule.ChannelPlaybackFragment;

import com.belretra.viettelottcommons.IETP.IETP;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.CatchupVodInfo;
import com.belretra.viettelottcommons.resource.Channel;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Program;
import com.belretra.viettelottcommons.resource.ProgramVodInfo;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.VodInfo;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.resource.response.STBInfo;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.LoginPairingFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Keeps the chosen content, the push mode and the last pulled time offset in public fields that
 * its callbacks read; all work is done through dialogs, toasts and navigationActivity.
 */
public class StbPlaybackFragment extends Fragment {
    /**
     * CLASS_NAME and ARG_KEY hold the same fully qualified class name; ARG_KEY is the argument key
     * under which onCreate reads playbackType.
     */
    public static final String      CLASS_NAME                = StbPlaybackFragment.class.getName();
    public static final String      ARG_KEY                   = StbPlaybackFragment.class.getName();
    public static final String      TAG                       = StbPlaybackFragment.class.getSimpleName();
    public int                      retryCount;
    /**
     * The item to push, read from the arguments; when set it takes precedence over channelProduct
     * both in onCreate and in startPlayback.
     */
    public VodInfo                  vodInfo;
    /**
     * The live channel to push, stored in the arguments under the Channel class name rather than
     * ChannelProduct's; used only when vodInfo is null.
     */
    public ChannelProduct           channelProduct;
    /**
     * Set in onAttach and used for the loading indicator and for starting playback of pulled
     * content; the host activity must be a NavigationActivity, or the cast in onAttach throws
     * ClassCastException.
     */
    public NavigationActivity       navigationActivity;

    /**
     * Passed unchanged as the last argument of IETP.pushVod for both programs and catch-up items;
     * it stays 0 when no arguments are given.
     */
    public int                      playbackType;
    /**
     * Decides whether the dialog's push button is enabled; the pull button is enabled in every
     * case.
     */
    public boolean                  isOnDemand                = false;
    public boolean                  isPaused;
    /**
     * Text of time_offset from the last pulled program or catch-up reply; pullProgram parses it
     * with Integer.parseInt when the vod starts, so it must hold a decimal integer.
     */
    public String timeOffset;

    /**
     * Used inside the anonymous callbacks, where it returns the same value as TAG.
     */
    public static String getLogTag() {
        return TAG;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        navigationActivity = (NavigationActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing arguments leave vodInfo and channelProduct null and playbackType 0; isOnDemand
        // then stays false and startPlayback pushes nothing.
        final Bundle argument = getArguments();
        if (argument != null) {
            vodInfo = argument.getParcelable(VodInfo.class.getName());
            channelProduct = argument.getParcelable(Channel.class.getName());
            playbackType = argument.getInt(ARG_KEY);
        }

        // True for program and catch-up items; any other VodInfo subtype leaves it false, as does
        // having neither an item nor a channel.
        isOnDemand = false;
        if (vodInfo != null) {
            if (vodInfo instanceof ProgramVodInfo) {
                isOnDemand = true;
            } else if (vodInfo instanceof CatchupVodInfo) {
                isOnDemand = true;
            }
        } else if (channelProduct != null) {
            // push is offered for every channel type except 144 and 145
            int type = channelProduct.getType();
            isOnDemand = type != 144 && type != 145;
        }



        // IETP is initialized before the dialog can be shown, so any button press reaches
        // IETP.connect() after initialization. The dialog waits for the paired box's address, as
        // the remote fetches it.
        IETP.initialize();
        // The box info is requested by the session's user ID. On an API error or a network failure
        // an alert is shown instead, and the dialog never opens, so the fragment offers no action
        // at all.
        ContentApiManager.getInstance().fetchStbInfo(SessionManager.getInstance().getUserId(), new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                IETP.hostAddress = ((STBInfo) data).getUser().getDevice().getIp();
                showStbActionDialog(isOnDemand);
            }

            @Override
            public void onError(ApiError error) {
                MainApplication.showApiAlertDialog(getActivity(), getChildFragmentManager(), error, null);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                MainApplication.showNetworkErrorDialog(getActivity(), getChildFragmentManager(), null);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hides loading and shows the error for code -214, taking its key from ApiError and the
     * message from the string resource that key maps to.
     */
    private void showProductError() {
        dismissProgress();
        String errorCode = ApiError.getErrorCode(-214);
        ApiError error = new ApiError(-214, errorCode, getString(ApiError.getErrerString(errorCode)));
        MainApplication.showError(getActivity(), getChildFragmentManager(), error);
    }


    /**
     * Pushes only the channel's ID. On a reply the JSON is only logged; on an error the code
     * becomes a toast through showErrorMessage. In both cases loading is hidden and IETP disposed.
     */
    private void pushLive(ChannelProduct channelProduct) {
        Logger.log(TAG, "pushLive");
        showProgress();

        IETP.pushLive(new IETP.IetpDataReceiver() {
            @Override
            public void receivedData(String jsonData) {
                dismissProgress();
                Logger.log(getLogTag(), "pushLive :: jsonData:" + jsonData);
                disposeIetp();
            }

            @Override
            public void receivedOnError(int errorCode) {
                dismissProgress();
                showErrorMessage(errorCode);
                disposeIetp();
            }
        }, channelProduct.getChannel().getId());
    }

    /**
     * Pushes the program ID, the product ID and playbackType; startPlayback has already checked
     * that the product is present, so getProduct().getId() does not meet a null product here.
     */
    private void pushVod(ProgramVodInfo vodInfo) {
        Program program = vodInfo.getProgram();
        showProgress();

        IETP.pushVod(new IETP.IetpDataReceiver() {
            @Override
            public void receivedData(final String jsonData) {
                Logger.log(getLogTag(), "pushVod :: jsonData:" + jsonData);
                disposeIetp();
                dismissProgress();
            }

            @Override
            public void receivedOnError(final int errorCode) {
                dismissProgress();
                showErrorMessage(errorCode);
                disposeIetp();
            }
        }, program.getId(), vodInfo.getProduct().getId(), playbackType);
    }

    /**
     * Reuses IETP.pushVod with the fixed first argument CATCH_UP in place of a program ID, and the
     * catch-up item's own ID in place of a product ID.
     */
    private void pushCatchup(CatchupVodInfo vodInfo) {

        showProgress();

        IETP.pushVod(new IETP.IetpDataReceiver() {
            @Override
            public void receivedData(final String jsonData) {
                dismissProgress();
                Logger.log(getLogTag(), "pushCatchup :: jsonData:" + jsonData);
                disposeIetp();
            }

            @Override
            public void receivedOnError(final int errorCode) {
                dismissProgress();
                showErrorMessage(errorCode);
                disposeIetp();
            }

        }, "CATCH_UP", vodInfo.getId(), playbackType);
    }


    /**
     * stb start playback
     */
    private void startPlayback() {
        // A program needs a product that is present and for which isHandheldCclass returns false,
        // otherwise the product error replaces the push. A catch-up item is pushed directly, and
        // with no vodInfo the channel is pushed. Any other VodInfo subtype pushes nothing.
        if (vodInfo != null) {
            if (vodInfo instanceof ProgramVodInfo) {
                Product product = ((ProgramVodInfo) vodInfo).getProduct();
                if (product == null || product.isHandheldCclass()) {
                    showProductError();
                    return;
                }
                pushVod((ProgramVodInfo) vodInfo);
            } else if (vodInfo instanceof CatchupVodInfo) {
                pushCatchup((CatchupVodInfo) vodInfo);
            }
        } else if (channelProduct != null) {
            pushLive(channelProduct);
        }
    }

    /**
     * Builds and shows the push and pull dialog in the child fragment manager; one click listener
     * serves both buttons and tells them apart by view ID only after the connect succeeds.
     */
    private void showStbActionDialog(boolean showPushAction) {
        final SyncDialogFragment syncDialog = new SyncDialogFragment();
        syncDialog.setPushButtonEnabled(showPushAction);
        syncDialog.setPullButtonEnabled(true);

        syncDialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The dialog closes on any press, before the load result is known, so a failed
                // load leaves the user with only the error.
                syncDialog.dismiss();
                // FrontEndLoader.load gates the connect. Success connects when the user is logged
                // in and opens login pairing otherwise. An error still connects when feature U0124
                // is enabled and the user is logged in.
                FrontEndLoader.getInstance().load(new WindmillCallback() {
                    @Override
                    public void onError(ApiError error) {
                        if (SessionManager.getInstance().isFeatureEnabled("U0124") &&
                                SessionManager.getInstance().isLoggedIn()) {
                            // Same connect as in the success path but without onPreExecute, so no
                            // loading indicator is shown for it; dismissProgress only hides one
                            // that is already up.
                            new AsyncTask<String, String, Integer>() {
                                @Override
                                public Integer doInBackground(String... params) {
                                    return IETP.connect();
                                }

                                @Override
                                public void onPostExecute(final Integer statusCode) {
                                    super.onPostExecute(statusCode);
                                    dismissProgress();
                                    // Status 0 is the only success; the pressed button's ID then
                                    // picks push or pull.
                                    if (statusCode == 0) {

                                    if (view.getId() == R.id.push_button) {
                                            startPlayback();
                                        } else {
                                            pullStbStatus();
                                        }
                                    } else {
                                        // Once the fragment has lost its context the error is
                                        // dropped, since the message lookup needs it.
                                        if (getContext() == null) {
                                            return;
                                        }
                                        int code;
                                        String errorCode;
                                        // Status codes that ApiError cannot map fall back to 201.
                                        // For example, an unmapped status is logged and shown as
                                        // code 201 with 201's key and message, while a mapped
                                        // status keeps its own code and key.
                                        if (null == ApiError.getErrorCode(statusCode)) {
                                            code = 201;
                                            errorCode = ApiError.getErrorCode(code);
                                        } else {
                                            code = statusCode;
                                            errorCode = ApiError.getErrorCode(statusCode);
                                        }
                                        Logger.log(getLogTag(), "IETP : statusCode() : " + code);
                                        String msg;
                                        // Only code -205 formats its message with
                                        // IETP.messageArgument as the argument; every other code
                                        // uses the plain resource string.
                                        if (code == -205) {
                                            msg = getContext().getString(ApiError.getErrerString(errorCode),
                                                    IETP.messageArgument);
                                        } else {
                                            msg = getContext().getString(ApiError.getErrerString(errorCode));
                                        }
                                        ApiError error = new ApiError(code, errorCode, msg);
                                        MainApplication.showApiAlertDialog(getActivity(), getChildFragmentManager(), error, new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                            }
                                        });
                                    }
                                }
                            }.execute();
                        } else {
                            // Without the feature or a login, the load error itself is shown and
                            // no connect is tried.
                            MainApplication.showApiAlertDialog(getActivity(), getChildFragmentManager(), error, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                }
                            });
                        }
                        dismissProgress();
                    }

                    @Override
                    public void onFailure(Call call, Throwable throwable) {
                        // A network failure of the load shows the network dialog, and no connect
                        // is tried.
                        MainApplication.showNetworkErrorDialog(getActivity(), getChildFragmentManager(), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                        dismissProgress();
                    }

                    @Override
                    public void onSuccess(Object object) {
                        // A logged-out user gets the login pairing dialog in pairing-only mode,
                        // and the pressed button is not acted on.
                        if (!SessionManager.getInstance().isLoggedIn()) {
                            showLoginPairingDialog(true);
                        } else {
                            new AsyncTask<String, String, Integer>() {
                                @Override
                                public Integer doInBackground(String... params) {
                                    return IETP.connect();
                                }

                                @Override
                                public void onPreExecute() {
                                    super.onPreExecute();
                                    // Shown on the UI thread before the background connect;
                                    // onPostExecute hides it before acting on the status.
                                    showProgress();
                                }

                                @Override
                                public void onPostExecute(final Integer statusCode) {
                                    super.onPostExecute(statusCode);
                                    dismissProgress();
                                    if (statusCode == 0) {
                                        if (view.getId() == R.id.push_button) {
                                            startPlayback();
                                        } else {
                                            pullStbStatus();
                                        }
                                    } else {
                                        if (getContext() == null) {
                                            return;
                                        }
                                        int code;
                                        String errorCode;
                                        if (null == ApiError.getErrorCode(statusCode)) {
                                            code = 201;
                                            errorCode = ApiError.getErrorCode(code);
                                        } else {
                                            code = statusCode;
                                            errorCode = ApiError.getErrorCode(statusCode);
                                        }
                                        Logger.log(getLogTag(), "IETP : statusCode() : " + code);
                                        String msg;
                                        if (code == -205) {
                                            msg = getContext().getString(ApiError.getErrerString(errorCode),
                                                    IETP.messageArgument);
                                        } else {
                                            msg = getContext().getString(ApiError.getErrerString(errorCode));
                                        }
                                        ApiError error = new ApiError(code, errorCode, msg);
                                        MainApplication.showApiAlertDialog(getActivity(), getChildFragmentManager(), error, new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                            }
                                        });
                                    }
                                }
                            }.execute();
                        }
                    }
                });
            }
        });
        syncDialog.show(getChildFragmentManager(), SyncDialogFragment.CLASS_NAME);
    }

    /**
     * Asks the box what it is playing and maps the stbStatus text of the JSON reply to the
     * matching pull. For the three watching states IETP is not disposed here, because the
     * follow-up pull runs next and disposes in its own callbacks. Any other state ends the
     * exchange here.
     */
    private void pullStbStatus() {
        Logger.log(TAG, "called pullStbStatus");
        // Shows loading directly rather than through showProgress; the follow-up pulls show it
        // again, and hiding is left to them or to the error paths.
        navigationActivity.showLoading();
        IETP.pullStbStatus(new IETP.IetpDataReceiver() {
            @Override
            public void receivedData(final String jsonData) {
                Logger.log(getLogTag(), "pullStbStatus jsonData:" + jsonData);
                try {
                    JSONObject obj = new JSONObject(jsonData);
                    String stbStatus = obj.getString("stbStatus");
                    Logger.log(getLogTag(), "STB status : " + stbStatus);

                    if (stbStatus.equals("STATE_AV_WATCHING")) //liveplay
                    {
                        pullLive();
                    } else if (stbStatus.equals("STATE_VOD_WATCHING")) //vod play
                    {
                        pullProgram();
                    } else if (stbStatus.equals("STATE_CATCHUP_WATCHING")) // catchup play
                    {
                        pullCatchup();
                    } else {
                        dismissProgress();
                        disposeIetp();
                    }

                } catch (JSONException e) {
                    // A reply without stbStatus, or one that is not valid JSON, ends the exchange
                    // with only a log line and no message to the user.
                    Logger.log(getLogTag(), "JSONException:" + e.toString());
                    dismissProgress();
                    disposeIetp();
                }
            }

            @Override
            public void receivedOnError(int errorCode) {
                Logger.log(getLogTag(), "called receivedOnError()");
                // showErrorMessage also hides the loading indicator on the UI thread, so no
                // dismissProgress is needed here.
                showErrorMessage(errorCode);
                disposeIetp();
            }
        });
    }

    /**
     * Fetches the box's live channel and starts it here. resultMsg OK with a channelId plays that
     * channel. A non-OK reply carrying resultDetail shows H0211, and any other non-OK reply or a
     * JSON error shows H0217. IETP is disposed once after every branch.
     */
    private void pullLive() {
        showProgress();
        IETP.pullLive(new IETP.IetpDataReceiver() {
            @Override
            public void receivedData(final String jsonData) {
                dismissProgress();
                Logger.log(getLogTag(), "pullLive jsonData:" + jsonData);

                try {
                    JSONObject obj = new JSONObject(jsonData);

                    String resultMsg = obj.getString("resultMsg");

                    if ("OK".equals(resultMsg)) {
                        String channelId = obj.getString("channelId");
                        if (channelId != null) {
                            navigationActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An open ChannelPlaybackFragment switches channel in place
                                    // through its playback fragment. Any other open fragment is
                                    // closed first, and with none open the channel just starts. In
                                    // each case the channel is looked up by ID in ChannelManager.
                                    Fragment currentFragment = navigationActivity.getCurrentFragment();
                                    if (currentFragment != null) {
                                        if (currentFragment instanceof ChannelPlaybackFragment) {
                                            ChannelPlaybackFragment fragment = (ChannelPlaybackFragment) currentFragment;
                                            fragment.getPlaybackFragment().playChannel(ChannelManager.getInstance().getChannelProduct(channelId), null);
                                        } else {
                                            navigationActivity.closePlayer(null);
                                            navigationActivity.playChannel(ChannelManager.getInstance().getChannelProduct(channelId), null, false);
                                        }
                                    } else {
                                        navigationActivity.playChannel(ChannelManager.getInstance().getChannelProduct(channelId), null, false);
                                    }
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    MainApplication.makeToast(getActivity(), "H0211",
                                            getString(R.string.error_h0211), true).show();
                                }
                            });
                        }
                    } else if (new JSONObject(jsonData).has("resultDetail")) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                MainApplication.makeToast(getActivity(), "H0211",
                                        getString(R.string.error_h0211), true).show();
                            }
                        });
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                MainApplication.makeToast(getActivity(), "H0217",
                                        getString(R.string.error_h0217), true).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    Logger.log(getLogTag(), "ietp Error");
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            MainApplication.makeToast(getActivity(), "H0217",
                                    getString(R.string.error_h0217), true).show();
                        }
                    });
                }
                disposeIetp();
            }

            @Override
            public void receivedOnError(int errorCode) {
                showErrorMessage(errorCode);
                dismissProgress();
                disposeIetp();
            }
        });
    }

    /**
     * Fetches the box's play info, loads that program by ID and plays it here at the reported time
     * offset. Non-OK replies and JSON errors end with a toast, and IETP is disposed once after
     * every branch.
     */
    private void pullProgram() {
        showProgress();
        IETP.pullPlayInfo(new IETP.IetpDataReceiver() {
            @Override
            public void receivedData(final String jsonData) {
                dismissProgress();
                Logger.log(getLogTag(), "jsonData:" + jsonData);

                try {
                    String resultMsg;
                    JSONObject obj = new JSONObject(jsonData);
                    resultMsg = obj.getString("resultMsg");

                    if ("OK".equals(resultMsg)) {
                        // time_offset goes into the field rather than a local; the playback
                        // runnable reads the field back when it runs.
                        String programId = (new JSONObject(jsonData)).getString("programId");
                        timeOffset = (new JSONObject(jsonData)).getString("time_offset");


                        ArrayList<String> paramProgramIdList = new ArrayList<String>();
                        paramProgramIdList.add(programId);

                        // The repository takes a list, so the single program ID is wrapped in a
                        // one-element list, and only the first returned Vod is used.
                        ProgramRepository.getInstance().getProgramsByIds(paramProgramIdList, new WindmillCallback() {
                            public void onSuccess(Object object) {

                                ProgramList programList = (ProgramList) object;
                                ArrayList<Vod> vodList = programList.getData();
                                // An empty list, or a Vod without a single product, plays nothing
                                // and shows no message; loading is still hidden below.
                                if (vodList.size() > 0) {
                                    final Vod vod = vodList.get(0);
                                    Product product = vod.getSingleProduct();
                                    Logger.log(getLogTag(), "product:" + product);
                                    if (product != null) {
                                        navigationActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Any open player is closed before the vod starts;
                                                // both branches start the same vod at the same
                                                // offset.
                                                if (navigationActivity.getCurrentFragment() != null) {
                                                    navigationActivity.closePlayer(null);
                                                    navigationActivity.playVod(vod, Integer.parseInt(timeOffset));
                                                } else {
                                                    navigationActivity.playVod(vod, Integer.parseInt(timeOffset));
                                                }
                                            }
                                        });
                                    }
                                }

                                dismissProgress();
                            }

                            // Both failure callbacks post their dialog to the UI thread and hide
                            // loading; nothing is played.
                            public void onError(ApiError error) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MainApplication.showApiAlertDialog(getActivity(), getChildFragmentManager(), error, null);
                                    }
                                });
                                dismissProgress();
                            }

                            public void onFailure(Call call, Throwable t) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MainApplication.showNetworkErrorDialog(getActivity(), getChildFragmentManager(), null);
                                    }
                                });
                                dismissProgress();
                            }
                        });
                    } else if (new JSONObject(jsonData).has("resultDetail")) {
                        // A non-OK reply with resultDetail shows H0212; other non-OK replies show
                        // H0217.
                        dismissProgress();
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                MainApplication.makeToast(getActivity(), "H0212",
                                        getString(R.string.error_h0212), true).show();
                            }
                        });
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                MainApplication.makeToast(getActivity(), "H0217",
                                        getString(R.string.error_h0217), true).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            MainApplication.makeToast(getActivity(), "H0217",
                                    getString(R.string.error_h0217), true).show();
                        }
                    });
                }

                disposeIetp();
            }

            @Override
            public void receivedOnError(int errorCode) {
                dismissProgress();
                showErrorMessage(errorCode);
                disposeIetp();
            }
        });
    }

    /**
     * Fetches the box's play info for a catch-up item, looks up the schedule on the reported
     * channel and plays that schedule here.
     */
    private void pullCatchup() {
        showProgress();
        IETP.pullPlayInfo(new IETP.IetpDataReceiver() {
            @Override
            public void receivedData(final String jsonData) {
                dismissProgress();
                Logger.log(getLogTag(), "jsonData:" + jsonData);

                try {
                    String resultMsg;
                    JSONObject obj = new JSONObject(jsonData);
                    resultMsg = obj.getString("resultMsg");

                    if ("OK".equals(resultMsg)) {
                        String productId = (new JSONObject(jsonData)).getString("productId");
                        timeOffset = new JSONObject(jsonData).getString("time_offset");
                        // productId must hold at least two underscore-separated parts. The first
                        // is a start time in yyyyMMddHHmmss and the second is the channel ID; any
                        // later parts are ignored.
                        String arr[] = productId.split("_");
                        String datetime = arr[0];
                        String channelId = arr[1];
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                        // The time is read in the Asia/Ho_Chi_Minh zone. TimeZone.getTimeZone
                        // returns GMT, with raw offset 0, for an ID it does not know, and that
                        // case falls back to a fixed GMT+07 zone.
                        TimeZone timeZone = TimeZone.getTimeZone("Asia/Ho_Chi_Minh");
                        if (timeZone.getRawOffset() == 0) {
                            timeZone = TimeZone.getTimeZone(("GMT+07"));
                        }
                        sdf.setTimeZone(timeZone);
                        // Both time arguments passed to getSchedules are the same parsed start
                        // instant in epoch milliseconds.
                        long from_time = sdf.parse(datetime).getTime();
                        long to_time = from_time;
                        if (to_time == -1) {
                            to_time = ServerClock.getInstance().getStartOfDayMillis() - ((7 * 86400) * 1000);
                            from_time = (ServerClock.getInstance().getStartOfDayMillis() + 86400 * 1000 * 2) - 1;
                        }
                        ApiClient.getInstance().getSchedules(channelId, to_time, from_time, 1000,
                                new WindmillCallback() {

                                    @Override
                                    public void onError(ApiError apierror) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MainApplication.showApiAlertDialog(getActivity(),
                                                        getChildFragmentManager(), apierror, new DialogInterface.OnDismissListener() {
                                                            @Override
                                                            public void onDismiss(DialogInterface dialog) {

                                                            }
                                                        });
                                            }
                                        });
                                        dismissProgress();
                                    }

                                    @Override
                                    public void onFailure(Call call, Throwable t) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MainApplication.showNetworkErrorDialog(getActivity(),
                                                        getChildFragmentManager(), new DialogInterface.OnDismissListener() {
                                                            @Override
                                                            public void onDismiss(DialogInterface dialog) {

                                                            }
                                                        });
                                            }
                                        });
                                        dismissProgress();
                                    }

                                    @Override
                                    public void onSuccess(Object object) {
                                        ScheduleListRes res = (ScheduleListRes) object;
                                        // A null or empty schedule list shows H0213 and stops;
                                        // otherwise only the first schedule is used.
                                        if (res == null || res.getData() == null || res.getData().isEmpty()) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                public void run() {
                                                    MainApplication.makeToast(getActivity(), "H0213",
                                                            getString(R.string.error_h0213), true).show();
                                                }
                                            });
                                            dismissProgress();
                                            return;
                                        }

                                        final Schedule schedule = res.getData().get(0);


                                        navigationActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                navigationActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Any open player is closed before the schedule
                                                        // plays on the channel that
                                                        // navigationActivity.channelOf gives for it.
                                                        if (navigationActivity.getCurrentFragment() != null) {
                                                            navigationActivity.closePlayer(null);
                                                            navigationActivity.playChannel(navigationActivity.channelOf(schedule), schedule, false);
                                                        } else {
                                                            navigationActivity.playChannel(navigationActivity.channelOf(schedule), schedule, false);
                                                        }
                                                    }
                                                });

                                            }
                                        });

                                        dismissProgress();
                                    }
                                });
                    } else {
                        // Non-OK replies show H0213 when resultDetail is present and H0217
                        // otherwise. They dispose and return early, so the dispose at the end is
                        // not reached a second time.
                        if (new JSONObject(jsonData).has("resultDetail")) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    MainApplication.makeToast(getActivity(), "H0213",
                                            getString(R.string.error_h0213), true).show();
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    MainApplication.makeToast(getActivity(), "H0217",
                                            getString(R.string.error_h0217), true).show();
                                }
                            });
                        }
                        dismissProgress();
                        disposeIetp();
                        return;
                    }
                } catch (JSONException e) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            MainApplication.makeToast(getActivity(), "H0217",
                                    getString(R.string.error_h0217), true).show();
                        }
                    });
                } catch (ParseException pex) {
                    Logger.logError(getLogTag(), "", pex);
                    dismissProgress();
                }
                disposeIetp();
            }

            @Override
            public void receivedOnError(int errorCode) {
                dismissProgress();
                showErrorMessage(errorCode);
                disposeIetp();
            }
        });
    }

    /**
     * IETP.dispose runs on a background AsyncTask so that callers on the UI thread do not block on
     * it. Every push and pull path calls this once its exchange ends, and nothing waits for it to
     * finish.
     */
    private void disposeIetp() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                IETP.dispose();
                Logger.log(getLogTag(), "disposeIETP(): doInBackground()");
                return null;
            }
        }.execute();
    }


    /**
     * Adds a LoginPairingFragment without a container under its FULL_NAME tag, removing any
     * earlier one in the same transaction so that at most one is attached; its finish callback
     * removes it again. commitAllowingStateLoss lets both commits run even after the state is
     * saved.
     */
    private void showLoginPairingDialog(boolean pairingOnly) {
        Logger.log(TAG, "called showLoginPairingDialog()-pairingOnly : " + pairingOnly);

        final FragmentManager fragmentManager = getChildFragmentManager();

        final LoginPairingFragment loginPairingFragment = new LoginPairingFragment();
        loginPairingFragment.setFinishCallback(new Runnable() {
            @Override
            public void run() {
                fragmentManager.beginTransaction().remove(loginPairingFragment).commitAllowingStateLoss();
            }
        });

        Bundle args = new Bundle();
        // PARAM_PAIRING_ONLY carries the pairingOnly flag; the only caller here passes true.
        args.putBoolean("PARAM_PAIRING_ONLY", pairingOnly);
        loginPairingFragment.setArguments(args);

        final Fragment fragment = fragmentManager.findFragmentByTag(LoginPairingFragment.FULL_NAME);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment != null) {
            transaction.remove(fragment);
        }
        transaction.add(loginPairingFragment, LoginPairingFragment.FULL_NAME);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Turns a negative IETP error code into a message key by negating it and prefixing H0; for
     * example -211 becomes 211 and the key H0211. The message is resolved before posting, and
     * nothing is shown once the activity is gone.
     */
    private void showErrorMessage(int errorCode) {
        Logger.log(TAG, "called printErrMsgPopup()  :  " + errorCode);
        final int errorNumber = -errorCode;
        if (getActivity() != null) {
            final String errorKey = "H0" + errorNumber;
            final String errorMsg = getString(ApiError.getErrerString(errorKey));
            getActivity().runOnUiThread(new Runnable() {
                public void run() {


                    MainApplication.makeToast(getActivity(), errorKey, errorMsg, true).show();
                    // A NullPointerException from hiding the loading indicator is caught and
                    // ignored, so the toast is still shown and nothing propagates.
                    try {
                        navigationActivity.hideLoading();
                    } catch (NullPointerException e) {
                        ;
                    }
                }
            });
        }
    }

    /**
     * Unlike dismissProgress, it calls showLoading directly instead of posting it, and does not
     * check for a missing activity.
     */
    private void showProgress() {
        Logger.log(TAG, "called showProgress()");
        navigationActivity.showLoading();
    }

    /**
     * dismissProgress posts to the UI thread, so it can be called from any callback thread. It
     * does nothing once the fragment has no activity.
     */
    private void dismissProgress() {
        Logger.log(TAG, "called dismissProgress()");
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The same ignored NullPointerException as in showErrorMessage, so a failed
                    // hide never escapes the posted runnable.
                    try {
                        navigationActivity.hideLoading();
                    } catch (NullPointerException e) {
                        ;
                    }
                }
            });
        }
    }
}

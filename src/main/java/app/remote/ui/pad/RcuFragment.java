/*
 * Remote-control screen that swaps the three child fragments listed in TAB_CLASSES into
 * content_frame and drives the set-top box over IETP. On view creation it fetches the user's STB
 * info to get the box IP and connects IETP in the background. The TV button then asks the box what
 * it is playing and mirrors that on the phone, as a live channel, a VOD or a catch-up schedule
 * through ProgramLookupReceiver. The reply handlers share timeOffset, the loading indicator and
 * disposeIetpInBackground, and each follow-up receiver disposes IETP once its reply is handled.
 */
package app.remote.ui.pad;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.remote.ContentApiManager;
import app.remote.ProgramRepository;
import app.support.CastManager;
import app.support.ServerClock;
import app.support.SessionManager;
import app.datetime.Logger;
import app.home.ui.VodDetailFragment;
import app.home.ui.PlaybackControlFragment;
import app.catchup.schedule.ChannelPlaybackFragment;
import app.core.common.application.MainApplication;

import com.belretra.viettelottcommons.IETP.IETP;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.resource.response.STBInfo;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.rcu.KeypadFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class RcuFragment extends VodDetailFragment implements View.OnClickListener, KeypadFragment.OnActionListener {
    public static final String CLASS_NAME = RcuFragment.class.getName();
    /**
     * Bundle key under which onSaveInstanceState keeps currentIndex, for onViewCreated to restore.
     */
    public static final String KEY_CONTENT_INDEX = "mCurrentContentIndex";
    public static final String SIMPLE_TAG = RcuFragment.class.getSimpleName();

    /**
     * showContent indexes this array: 0, 1 and 2 select these classes in order, and
     * onTextSubmitted picks index 1.
     */
    public static final String[] TAB_CLASSES = {
            RemoteControllerFragment.CLASS_NAME,
            TouchPadFragment.CLASS_NAME,
            KeypadFragment.CLASS_NAME
    };

    public NavigationActivity activity;

    public DialogInterface.OnDismissListener dismissListener;

    /**
     * -1 matches no valid index, so the first showContent call always replaces the frame.
     */
    public int currentIndex = -1;
    public View rootView;

    /**
     * Server time taken when the view was created; connectIetp measures its three-second minimum
     * wait from it.
     */
    public long startTime;
    /**
     * Offset string from the box's last content-info reply. pullVodProgram and
     * ProgramLookupReceiver write it, and Integer.parseInt reads it when playback starts.
     */
    public String timeOffset;

    /**
     * Assigned in onViewCreated; onResume, onPause and onDestroy all use it, so onViewCreated must
     * have run before them.
     */
    public LocalBroadcastManager broadcastManager;

    @Override
    public void onTextSubmitted() {
        // KeypadFragment.OnActionListener callback; index 1 is the second TAB_CLASSES entry.
        showContent(1);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that is not a NavigationActivity throws ClassCastException here.
        this.activity = (NavigationActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_rcu, container, false);
        // consumes clicks so they don't fall through to the views below
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        rootView.findViewById(R.id.tv_button).setOnClickListener(this);
        rootView.findViewById(R.id.close_button).setOnClickListener(this);
        rootView.findViewById(R.id.menu_button).setOnClickListener(this);
        rootView.findViewById(R.id.stb_power_button).setOnClickListener(this);

        // Stays false until the STB reply supplies the box IP.
        ipReady = false;
        // Taken before the STB request, so the three-second wait in connectIetp also covers the
        // time this request takes.
        startTime = ServerClock.getInstance().currentServerMillis();

        // Loading shows until the STB info returns; connectIetp then shows it again for the
        // connection itself.
        activity.showLoading();
        ContentApiManager.getInstance().fetchStbInfo(SessionManager.getInstance().getUserId(), new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                activity.hideLoading();
                STBInfo stbInfo = (STBInfo) data;
                String deviceIP = stbInfo.getUser().getDevice().getIp();
                connectIetp(deviceIP);
                // Set after connectIetp returns, which only starts the background task, so it
                // means the IP is known rather than that the connection succeeded.
                ipReady = true;
            }

            @Override
            public void onError(ApiError error) {
                // An API error shows the shared alert dialog and leaves the screen open with no
                // IETP connection attempted.
                MainApplication.showApiAlertDialog(getActivity(), getChildFragmentManager(), error, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (RcuFragment.this == null) {
                            return;
                        }
                    }
                });
                activity.hideLoading();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // A network failure likewise shows a dialog and starts no IETP connection.
                MainApplication.showNetworkErrorDialog(getActivity(), getChildFragmentManager(), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (RcuFragment.this == null) {
                            return;
                        }
                    }
                });
                activity.hideLoading();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters castReceiver here as well as in onPause.
        broadcastManager.unregisterReceiver(castReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so castReceiver only gets cast broadcasts while
        // the fragment is resumed.
        broadcastManager.unregisterReceiver(castReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only these two actions reach castReceiver, which changes rootView's margin for the cast
        // control.
        IntentFilter filter = new IntentFilter();
        filter.addAction("CAST_CONTROL_GONE");
        filter.addAction("CAST_CONTROL_VISIBLE");

        broadcastManager.registerReceiver(castReceiver, filter);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // onViewCreated restores this, so the same tab shows again after recreation.
        outState.putInt(KEY_CONTENT_INDEX, currentIndex);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no saved state the first tab, index 0, is shown; a bundle without the key also
        // gives 0 from getInt.
        int index = savedInstanceState != null ? savedInstanceState.getInt(KEY_CONTENT_INDEX) : 0;
        showContent(index);

        // Must be set before onResume, which registers castReceiver through it.
        broadcastManager = LocalBroadcastManager.getInstance(activity);

        // A connected cast session with its control visible first gives the view the control's
        // margin, and resetCastControlMargin then runs for any connected session.
        if (CastManager.getInstance().isConnected() && activity.isCastControlVisible()) {
            activity.marginViewWhenDisplayCastControl(view);
        }

        if (CastManager.getInstance().isConnected()) {
            activity.resetCastControlMargin();
        }

        activity.hideBottomBar();

    }

    @Override
    public void onClick(View view) {

        // 602: menu key, 409: power key of the set-top box
        switch (view.getId()) {
            case R.id.tv_button:
                onTvClicked();
                break;
            case R.id.close_button:
                // Close leaves the screen through the activity's back handling.
                getActivity().onBackPressed();
                break;
            case R.id.menu_button:
                new IETP.KeySenderTask().execute("sendKey", 602);
                break;
            case R.id.stb_power_button:
                new IETP.KeySenderTask().execute("sendKey", 409);
                break;
        }
    }

    /**
     * The TV button starts the chain of status and content queries.
     */
    private void onTvClicked() {
        pullStbStatus();
    }

    /**
     * Asks the box for its state and routes to one follow-up request; whichever handler ends the
     * chain hides the loading indicator shown here.
     */
    private void pullStbStatus() {
        Logger.log(SIMPLE_TAG, "called pullStbStatus");
        showLoading();
        IETP.requestStbStatus(new IETP.IetpDataReceiver() {
            @Override
            public void receivedData(String jsonData) {
                Logger.log(SIMPLE_TAG, "pullStbStatus jsonData:" + jsonData);
                try {
                    String stbStatus = new JSONObject(jsonData).getString("stbStatus");
                    Logger.log(SIMPLE_TAG, "STB status : " + stbStatus);

                    // Only these three states lead to playback; any other state just hides the
                    // loading indicator.
                    if (stbStatus.equals("STATE_AV_WATCHING")) {
                        pullLive();
                    } else if (stbStatus.equals("STATE_VOD_WATCHING")) {
                        pullVodProgram();
                    } else if (stbStatus.equals("STATE_CATCHUP_WATCHING")) {
                        pullProductInfo();
                    } else {
                        hideLoading();
                    }
                } catch (JSONException e) {
                    Logger.log(SIMPLE_TAG, "JSONException:" + e.toString());
                    hideLoading();
                }
            }

            @Override
            public void receivedOnError(int statusCode) {
                Logger.log(SIMPLE_TAG, "called receivedOnError()");
                // showErrorPopup hides the loading indicator once its toast is posted.
                showErrorPopup(statusCode);
            }
        });
    }

    /**
     * Mirrors the box's live channel on the phone. A reply without resultMsg throws JSONException,
     * which is logged and shown as H0217. In every case the loading indicator is hidden and IETP
     * disposed once the reply is handled.
     */
    private void pullLive() {
        IETP.requestLiveInfo(new IETP.IetpDataReceiver() {
            @Override
            public void receivedData(String jsonData) {
                Logger.log(SIMPLE_TAG, "pullLive jsonData:" + jsonData);
                try {
                    if ("OK".equals(new JSONObject(jsonData).getString("resultMsg"))) {
                        final String channelId = new JSONObject(jsonData).getString("channelId");
                        if (channelId != null) {
                            // The fragment may be detached, or the activity finishing, by the time
                            // the reply arrives; then nothing plays and the chain ends here.
                            final NavigationActivity hostActivity = (NavigationActivity) getActivity();
                            if (hostActivity == null || hostActivity.isFinishing()) {
                                disposeIetpInBackground();
                                hideLoading();
                                return;
                            }
                            // Player work is posted to the UI thread through runOnUiThread.
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Fragment fragment = hostActivity.getCurrentFragment();
                                    if (fragment != null) {
                                        // An open ChannelPlaybackFragment switches channel in
                                        // place; any other fragment has closePlayer run first, and
                                        // with no current fragment the channel is simply started.
                                        if (fragment instanceof ChannelPlaybackFragment) {
                                            ((ChannelPlaybackFragment) fragment).getPlaybackFragment().playChannel(ChannelManager.getInstance().getChannelProduct(channelId), null);
                                        } else {
                                            hostActivity.closePlayer(null);
                                            hostActivity.playChannel(ChannelManager.getInstance().getChannelProduct(channelId), null, false);
                                        }
                                    } else {
                                        hostActivity.playChannel(ChannelManager.getInstance().getChannelProduct(channelId), null, false);
                                    }
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MainApplication.makeToast(getActivity(), "H0211", getString(R.string.error_h0211), true).show();
                                }
                            });
                        }
                    } else if (new JSONObject(jsonData).has("resultDetail")) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainApplication.makeToast(getActivity(), "H0211", getString(R.string.error_h0211), true).show();
                            }
                        });
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainApplication.makeToast(getActivity(), "H0217", getString(R.string.error_h0217), true).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    Logger.log(SIMPLE_TAG, "ietp Error");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainApplication.makeToast(getActivity(), "H0217", getString(R.string.error_h0217), true).show();
                        }
                    });
                }
                // These run right after the runnable is posted, so loading can end before the
                // player has started.
                hideLoading();
                disposeIetpInBackground();
            }

            @Override
            public void receivedOnError(int statusCode) {
                showErrorPopup(statusCode);
                disposeIetpInBackground();
            }
        });
    }

    /**
     * Mirrors a VOD playing on the box. The reply gives a program id and an offset,
     * ProgramRepository looks up the program, and its first Vod plays from that offset. IETP is
     * disposed as soon as the reply is handled, while the program lookup may still be pending.
     */
    private void pullVodProgram() {
        IETP.requestContentInfo(new IETP.IetpDataReceiver() {
            @Override
            public void receivedData(String jsonData) {
                Logger.log(SIMPLE_TAG, "jsonData:" + jsonData);
                try {
                    if ("OK".equals(new JSONObject(jsonData).getString("resultMsg"))) {
                        String programId = new JSONObject(jsonData).getString("programId");
                        // Kept in the field because the UI runnable below parses it later; a
                        // non-numeric value throws NumberFormatException on the UI thread.
                        timeOffset = new JSONObject(jsonData).getString("time_offset");

                        ArrayList<String> programIdList = new ArrayList<>();
                        programIdList.add(programId);
                        ProgramRepository.getInstance().getProgramsByIds(programIdList, new WindmillCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                ArrayList<Vod> vodList = ((ProgramList) data).getData();
                                // An empty list, or a Vod whose getSingleProduct is null, plays
                                // nothing and only hides the loading indicator.
                                if (vodList.size() > 0) {
                                    final Vod vod = vodList.get(0);
                                    Product product = vod.getSingleProduct();
                                    Logger.log(SIMPLE_TAG, "product:" + product);
                                    if (product != null) {
                                        final NavigationActivity hostActivity = (NavigationActivity) getActivity();
                                        // If the fragment is detached or the activity is
                                        // finishing, this stops without playing.
                                        if (hostActivity == null || hostActivity.isFinishing()) {
                                            hideLoading();
                                            return;
                                        }
                                        hostActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Fragment fragment = hostActivity.getCurrentFragment();
                                                if (fragment != null) {
                                                    // Same three-way choice as pullLive: play in an open
                                                    // PlaybackControlFragment, otherwise call
                                                    // closePlayer first, or just start playback when no
                                                    // fragment is current.
                                                    if (fragment instanceof PlaybackControlFragment) {
                                                        ((PlaybackControlFragment) fragment).getPlaybackFragment().playVod(vod, Integer.parseInt(timeOffset));
                                                    } else {
                                                        hostActivity.closePlayer(null);
                                                        hostActivity.playResumeVod(vod, Integer.parseInt(timeOffset));
                                                    }
                                                } else {
                                                    hostActivity.playResumeVod(vod, Integer.parseInt(timeOffset));
                                                }
                                            }
                                        });
                                    }
                                }
                                hideLoading();
                            }

                            @Override
                            public void onError(ApiError e) {
                                hideLoading();
                                // These error dialogs use getFragmentManager, while onCreateView's
                                // dialogs use the child fragment manager.
                                MainApplication.showApiAlertDialog(getActivity(), getFragmentManager(), e, null);
                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                hideLoading();
                                MainApplication.showNetworkErrorDialog(getActivity(), getFragmentManager(), null);
                            }
                        });
                    } else if (new JSONObject(jsonData).has("resultDetail")) {
                        hideLoading();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainApplication.makeToast(getActivity(), "H0212", getString(R.string.error_h0212), true).show();
                            }
                        });
                    } else {
                        hideLoading();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainApplication.makeToast(getActivity(), "H0217", getString(R.string.error_h0217), true).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    Logger.log(SIMPLE_TAG, "JSONException:" + e.toString());
                    hideLoading();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainApplication.makeToast(getActivity(), "H0217", getString(R.string.error_h0217), true).show();
                        }
                    });
                }
                // Runs once the reply is handled, without waiting for the ProgramRepository
                // callback.
                disposeIetpInBackground();
            }

            @Override
            public void receivedOnError(int statusCode) {
                showErrorPopup(statusCode);
                disposeIetpInBackground();
            }
        });
    }

    /**
     * Catch-up uses the same content-info request as VOD, but ProgramLookupReceiver reads
     * productId from the reply and plays the matching schedule.
     */
    private void pullProductInfo() {
        IETP.requestContentInfo(new ProgramLookupReceiver(this));
    }

    /**
     * Package-private so that ProgramLookupReceiver can call it; IETP.dispose runs on an AsyncTask
     * worker thread, and each call starts a new task.
     */
    void disposeIetpInBackground() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... params) {
                IETP.dispose();
                Logger.log(SIMPLE_TAG, "disposeIETP(): doInBackground()");
                return null;
            }
        }.execute();
    }

    /**
     * Created together with the fragment, so onResume and onPause register and unregister the same
     * instance; it moves rootView's margin as the cast control appears or goes.
     */
    public BroadcastReceiver castReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("CAST_CONTROL_GONE".equals(action)) {
                activity.reMoveMarginViewGoneCastControl(rootView);

            } else if ("CAST_CONTROL_VISIBLE".equals(action)) {
                activity.marginViewWhenDisplayCastControl(rootView);
            }
        }
    };

    /**
     * Replaces content_frame with a new instance of TAB_CLASSES[index], created by class name with
     * no arguments. Asking for the current index does nothing, and an index outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void showContent(int index) {
        if (currentIndex == index) {
            return;
        }

        String tagClassName = TAB_CLASSES[index];

        // commitAllowingStateLoss lets the switch go through even after state has been saved,
        // though a change made then can be lost on recreation.
        this.getChildFragmentManager().beginTransaction().replace(R.id.content_frame, Fragment.instantiate(getActivity(), tagClassName), tagClassName).commitAllowingStateLoss();

        currentIndex = index;
    }

    public boolean ipReady;
    /**
     * Connects IETP to the box IP on a background thread, then on the main thread shows an alert
     * when the status is not STATUS_OK.
     */
    private void connectIetp(String ip) {
        activity.showLoading();
        new AsyncTask<String, String, Integer>() {

            @Override
            public Integer doInBackground(String... params) {
                // prepare runs before connect, both on the worker thread.
                IETP.prepare();
                Integer statusCode = IETP.connect(params[0]);
                // waits until three seconds have passed since the screen was opened
                long remain = 3000 - (ServerClock.getInstance().currentServerMillis() - startTime);
                // Example: if the connect finishes 1200 ms after startTime, remain is 1800 and the
                // background thread sleeps 1.8 s. At 3 s or later nothing waits.
                if (remain > 0) {
                    try {
                        Thread.sleep(remain);
                    } catch (InterruptedException e) {
                    }
                }
                return statusCode;
            }

            @Override
            public void onPostExecute(Integer statusCode) {
                super.onPostExecute(statusCode);
                // The loading indicator is hidden through the activity field before the detach
                // check, so it ends even when the fragment has no context left.
                activity.hideLoading();
                if (getContext() == null) {
                    return;
                }

                // Only a non-OK status builds an ApiError for the alert dialog.
                if (statusCode != IETP.STATUS_OK) {
                    int errorCode = statusCode;
                    String errorSubCode = ApiError.getErrorCode(errorCode);
                    // codes without a known error fall back to 201
                    if (errorSubCode == null) {
                        errorCode = 201;
                        errorSubCode = ApiError.getErrorCode(201);
                    }
                    Logger.log(SIMPLE_TAG, "IETP : statusCode() : " + errorCode);
                    String errorMessage;
                    // Only the connect error's string takes an argument, which is
                    // IETP.hostAddress.
                    if(errorCode == IETP.ERROR_CONNECT) {
                        errorMessage = getContext().getString(ApiError.getErrerString(errorSubCode), IETP.hostAddress);
                    } else {
                        errorMessage = getContext().getString(ApiError.getErrerString(errorSubCode));
                    }
                    ApiError error = new ApiError(errorCode, errorSubCode, errorMessage);
                    MainApplication.showApiAlertDialog(getActivity(), getChildFragmentManager(), error, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (RcuFragment.this == null) {
                                return;
                            }
                        }
                    });
                }
            }
        }.execute(ip);
    }

    /**********************************
     *        error popup         *
     *                            */
    void showErrorPopup(int errorCode) {
        // Codes arrive negative and are negated to build the sub-code: -213 becomes 213 and then
        // "H0213". Its string resource is looked up on the calling thread.
        Logger.log(SIMPLE_TAG, "called printErrMsgPopup()  :  " + errorCode);
        errorCode = -errorCode;
        // With no activity, no toast is shown and the loading indicator stays.
        if (getActivity() != null) {
            final String errorSubCode = "H0" + errorCode;
            final String errorMessage = getString(ApiError.getErrerString(errorSubCode));
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainApplication.makeToast(getActivity(), errorSubCode, errorMessage, true).show();
                    // A NullPointerException from hideLoading is caught and ignored, so it does
                    // not escape the runnable.
                    try {
                        hideLoading();
                    } catch (NullPointerException ignore) {
                    }
                }
            });
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }
}

/*
 * Fetches a VOD's details for the static vodId and vodPath and shows the result in one of two
 * ways. A series is handed to a VodPlaybackFragment in the overlay frame after the current detail
 * fragment is removed. Any other item gets a detail fragment in the detail frame, chosen by
 * detailMode. The fetch starts in onActivityCreated once detailMode has been read from the
 * arguments, and its callbacks drive the rest. Ids and paths reach the child fragments through
 * their static fields.
 */
package app.playback2;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.core.common.application.MainApplication;
import app.home.ui.VodDetailFragment;

import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Path;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.fragment.vod.FragmentVodDetail;
import com.belretra.viettelphone.ui.fragment.vod.VodDetailActivityTypeB;

public class VodDetailHostFragment extends VodDetailFragment {
    /**
     * Values compared with detailMode; showDetailFragment only acts on MODE_DETAIL and
     * MODE_TYPE_B.
     */
    public static int MODE_TYPE_A = 101;
    public static int MODE_TYPE_B = 103;
    public static int MODE_DETAIL = 102;

    /**
     * Static, so one id and path are shared by every instance and must be set before loadVodDetail
     * runs.
     */
    public static String vodId;
    public static Path vodPath;

    /**
     * Taken from the container in onCreateView and used as the dialog context in the error
     * callbacks.
     */
    public Context context;
    public int detailMode = MODE_DETAIL;

    /**
     * Load Vod detail
     */
    public void loadVodDetail() {
        onPlaybackStopped();

        MenuManager.getInstance().getVodDetail(vodId, null, vodPath, new MenuManager.OnVodDetailListener() {
            @Override
            public void onVodLoaded(Vod vod) {
                // The result can arrive after the host activity is gone or finishing, and then
                // nothing is shown.
                if (getActivity() == null || getActivity().isFinishing()) return;
                if (vod.isSeries()) {
                    // The series gets the shared vodPath before the overlay receives it.
                    vod.setPath(VodDetailHostFragment.vodPath);
                    showOverlayFragment(vod);
                } else {
                    showDetailFragment(detailMode, vod);
                }
            }

            @Override
            public void onLoadingChanged(boolean available) {

            }

            @Override
            public void onError(ApiError error) {
                // Both failure paths show a dialog and then hide loading; with no activity they
                // return early and leave the loading state untouched.
                if (getActivity() == null) return;
                MainApplication.showApiAlertDialog(context, getActivity().getSupportFragmentManager(), error, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }

                });
                hideLoading();
            }

            @Override
            public void onFail(int respCode) {
                if (getActivity() == null) return;
                MainApplication.showNetworkErrorDialog(context, getActivity().getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
                hideLoading();
            }

        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // getInt gives 0 for a missing key, which matches no mode, so showDetailFragment then
            // adds nothing and only hides loading.
            detailMode = arguments.getInt("DETAIL_MODE");
        }
        loadVodDetail();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires a non-null container, so this fragment must be added into a parent view.
        context = container.getContext();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void showDetailFragment(int mode, Vod vod) {
        FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment vodDetailFragment = null;
        if (mode == MODE_DETAIL) {
            vodDetailFragment = new FragmentVodDetail();
            // Committed without a state check, so the replacement still proceeds after the host's
            // state has been saved.
            fTransaction.replace(R.id.vodDetailFrame, vodDetailFragment).commitAllowingStateLoss();
            FragmentVodDetail.sourceName = vodId;
            FragmentVodDetail.defaultPath = vodPath;
        } else if (mode == MODE_TYPE_B) {
            vodDetailFragment = new VodDetailActivityTypeB();
            fTransaction.replace(R.id.vodDetailFrame, vodDetailFragment, VodDetailActivityTypeB.class
                    .getName()).commitAllowingStateLoss();
            VodDetailActivityTypeB.pendingTag = vodId;
            VodDetailActivityTypeB.defaultPath = vodPath;
        }
        // Reached for every mode, so loading is cleared even when no fragment was added.
        hideLoading();
    }

    private void showOverlayFragment(Vod currentVOD) {
        FragmentManager fManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fTransaction = fManager.beginTransaction();
        // The current detail fragment is removed synchronously before the overlay is added.
        // commitNowAllowingStateLoss is used from API 24, and older versions commit and then
        // flush pending transactions.
        fTransaction.remove(fManager.findFragmentById(R.id.vodDetailFrame));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fTransaction.commitNowAllowingStateLoss();
        } else {
            fTransaction.commitAllowingStateLoss();
            fManager.executePendingTransactions();
        }
        // A committed transaction cannot be reused, so the overlay needs a new one.
        fTransaction = fManager.beginTransaction();
        VodPlaybackFragment overlayFragment = new VodPlaybackFragment();
        // The static id and path are assigned before the overlay transaction is committed.
        VodPlaybackFragment.lastPlayedId = vodId;
        VodPlaybackFragment.cachedPath = vodPath;
        overlayFragment.setSelectedVod(currentVOD);
        fTransaction.replace(R.id.overlayFrame, overlayFragment).commitAllowingStateLoss();
    }

    public int getDetailMode() {
        return detailMode;
    }

    public void setDetailMode(int detailMode) {
        this.detailMode = detailMode;
    }
}

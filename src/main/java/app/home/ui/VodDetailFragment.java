package app.home.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Path;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelottcommons.resource.TrendingItem;
import com.belretra.viettelottcommons.resource.TrendingParam;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelphone.listener.OnFragmentInteractionListener;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.fragment.LoginPairingFragment;
import com.belretra.viettelphone.ui.fragment.vod.FragmentVodDetail;
import com.belretra.viettelphone.ui.fragment.vod.VodDetailActivityTypeB;

import app.datetime.DateUtils2;
import app.datetime.Logger;
import app.playback.CastPlaybackActivity;
import app.playback2.VodDetailHostFragment;
import app.remote.ProgramRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

/**
 * Base class for all fragments that represent VOD detail pages.
 * Provides commonly used methods.
 */
public class VodDetailFragment extends Fragment {

    public static final int MAX_RELATED_VODS = 6;  // max number of related VODs
    public OnFragmentInteractionListener interactionListener;
    public CastPlaybackActivity vodHost;

    /**
     * VodDetailActivity와 해당 Activity내의 Fragment간에 인터페이스를 정의
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set only when the host implements OnFragmentInteractionListener, so interactionListener
        // may be null and callers must check it.
        if (context instanceof OnFragmentInteractionListener) {
            interactionListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment stops referring to a host that has gone away.
        interactionListener = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a CastPlaybackActivity; any other host makes this cast throw
        // ClassCastException on attach.
        vodHost = (CastPlaybackActivity) activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void sendLocalBroadcast(Context context, String intentAction) {
        Intent intent = new Intent(intentAction);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Writes the same id and path into static fields of three classes, so each of them sees the
     * same pair.
     */
    private void cacheVodAndPath(String vodId, Path path) {
        VodDetailActivityTypeB.pendingTag = vodId;
        VodDetailActivityTypeB.defaultPath = path;

        FragmentVodDetail.sourceName = vodId;
        FragmentVodDetail.defaultPath = path;

        VodDetailHostFragment.vodId = vodId;
        VodDetailHostFragment.vodPath = path;

    }

    /**
     * Time left until the given time in milliseconds, formatted as HH:mm.
     */
    public String getRemainingTime(long endTime) {
        // Hours are not wrapped at 24. For example, 5,400,000 ms gives 1 hour and 90 % 60 = 30
        // minutes, so "01:30", while 26 hours left gives "26:00".
        long remaining = endTime - new Date().getTime();
        long hours = TimeUnit.MILLISECONDS.toHours(remaining);
        String hourText = (hours < 10L ? "0" : "") + hours;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(remaining) % 60L;
        String minuteText = (minutes < 10L ? "0" : "") + minutes;
        return hourText + ":" + minuteText;
    }

    /**
     * Time left until the given date string, formatted as HH:mm.
     */
    public String getRemainingTimeUntil(String dateTime) {
        Date now = new Date();
        // The string must match yyyy-MM-dd'T'HH:mm:ssZ, with a numeric offset such as +0700. The
        // result is formatted like getRemainingTime.
        long remaining = DateUtils2.parseMillis(dateTime, "yyyy-MM-dd'T'HH:mm:ssZ") - now.getTime();
        long hours = TimeUnit.MILLISECONDS.toHours(remaining);
        String hourText = (hours < 10L ? "0" : "") + hours;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(remaining) % 60L;
        return hourText + ":" + (minutes < 10L ? "0" + minutes : "" + minutes);
    }

    /**
     * Show overlay hosting LoginPairingFragment.
     * @param pairingOnly true when we only want pairing functionality
     */
    public void showLoginPairing(boolean pairingOnly) {
        // Portrait is locked before the overlay is added.
        vodHost.lockPortraitIfLandscape();

        FragmentManager manager = getActivity().getSupportFragmentManager();
        LoginPairingFragment fragment = new LoginPairingFragment();
        // Removes exactly this instance. commitAllowingStateLoss avoids an exception if the
        // activity state is already saved when the flow finishes.
        fragment.setFinishCallback(() -> {
            manager.beginTransaction()
                .remove(fragment)
                .commitAllowingStateLoss();
        });

        Bundle bundle = new Bundle();
        bundle.putBoolean("PARAM_PAIRING_ONLY", pairingOnly);
        fragment.setArguments(bundle);

        // Any earlier pairing fragment under the same tag is removed in the same transaction as
        // the add, so at most one stays attached.
        Fragment oldFragment = manager.findFragmentByTag(LoginPairingFragment.FULL_NAME);
        FragmentTransaction tx = manager.beginTransaction();
        if (oldFragment != null) {
            tx.remove(oldFragment);
        }
        // Added by tag only, with no container id.
        tx.add(fragment, LoginPairingFragment.FULL_NAME);
        tx.commitAllowingStateLoss();
    }

    /**
     * Returns whatever fragment occupies overlayFrame. Unlike getVodDetailFragment, this expects
     * the fragment to be attached.
     */
    public Fragment getOverlayFragment() {
        return getActivity().getSupportFragmentManager().findFragmentById(
            R.id.overlayFrame
        );
    }

    /**
     * 화면에 보여지고 있는 VodDetail 프레그먼트를 리턴
     * @return -VOD Detail Fragment
     */
    public Fragment getVodDetailFragment() {
        // Returns null when the fragment is not attached to an activity.
        return getActivity() != null ? getActivity().getSupportFragmentManager().findFragmentById(R.id.vodDetailFrame) : null;

    }

    /*
    * Get the base value by key
    * Used for Trending Menu
    * */
    public String getBasisValue(TrendingItem item, String key){
        // Returns "" for a null item or no matching key. Keys match case-insensitively and the
        // first match wins.
        String basisValue = "";
        if(item == null) return "";
        for(TrendingParam trendingParam : item.getBasisInfo().getBasisList()){
            if(trendingParam.getKey().equalsIgnoreCase(key)){
                basisValue = trendingParam.getValue();
                break;
            }
        }
        return basisValue;
    }

    public void openTrendingVod(TrendingItem trendingItem) {
        // ITEM_VALUE holds the VOD id. An empty or null id requests nothing and shows no loading
        // indicator.
        String vodId = getBasisValue(trendingItem,"ITEM_VALUE");
        if(vodId != null && !vodId.equals("")) {
            // Every callback path calls hideLoading, so the indicator never stays up after the
            // request ends.
            showLoading();
            ProgramRepository.getInstance().getVodById(vodId, new WindmillCallback() {
                @Override
                public void onSuccess(Object result) {
                    Vod vod = (Vod) result;
                    hideLoading();
                    // The response can arrive after the host started finishing; the detail page is
                    // not opened then.
                    if (!vodHost.isFinishing()) vodHost.showVodDetail(vod, null);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    hideLoading();
                }

                @Override
                public void onError(ApiError error) {
                    hideLoading();
                }
            });
        }
    }

    /**
     * Hide loading indicator.
     */
    public void hideLoading() {
        // Only GlobalActivity hosts have a progress indicator; any other host makes this a no-op.
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof GlobalActivity) {
            ((GlobalActivity) activity).hideProgress();
        }
    }
    /**
     * Show loading indicator.
     */
    public void showLoading() {
        // Same host rule as hideLoading.
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof GlobalActivity) {
            ((GlobalActivity) activity).showProgress();
        }
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    public void onReservationSelected(Reservation item) {
    }

    /**
     * Stops what plays in the overlay frame; the playback fragments there override this to stop
     * their own player.
     */
    public void onPlaybackStopped() {
        Fragment overlay = getOverlayFragment();
        if (overlay instanceof PlaybackControlFragment) {
            ((PlaybackControlFragment) overlay).onPlaybackStopped();
        }
    }

    public void removeVodDetailFragment(){
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction tx = manager.beginTransaction();
        // Removes whatever fragment occupies vodDetailFrame.
        tx.remove(getActivity().getSupportFragmentManager().findFragmentById(R.id.vodDetailFrame));

        // Both branches finish the removal before returning: commitNow on API 24+, otherwise a
        // commit followed by executePendingTransactions.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            tx.commitNow();
        } else {
            tx.commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
    }

    /**
     * Get array of vods with the same category that we use to show on Related Item List(VOD Layout)
     */
    public ArrayList<Vod> getSameCategoryVods(Vod vod) {
        Logger.log("","getVodsSameCategory");
        // Returns an empty list when the VOD has no category id, the category is not cached, or
        // the cached value is not a ProgramList; callers test the result with isEmpty().
        String categoryID = vod.getCategoryId();
        if (categoryID == null) return new ArrayList<>();

        if( ProgramRepository.getInstance().getCache(categoryID) != null) {
            Object data = ProgramRepository.getInstance().getCache(categoryID);
            if ( data instanceof ProgramList) {
                ArrayList<Vod> listVods = ((ProgramList) data).getData();
                return filterOnmeVods(listVods, vod);
            }
        }
        return new ArrayList<>();
    }

    /**
     * Only get VOD which has PID with "ONME" value
     * Reduced to "MAX_RELATED_VODS = 6" items
     */

    public ArrayList<Vod> filterOnmeVods(ArrayList<Vod> vodList, Vod currentVOD){
        // Null or empty input gives an empty list, like input with no matches.
        if (vodList == null || vodList.isEmpty()) return new ArrayList<>();

        ArrayList<Vod> relatedVODs = new ArrayList<>();
        for (Vod vod : vodList) {
            /* Related VOD ID must different to Current VOD ID */
            boolean isSameVod = vod.getId().equals(currentVOD.getId());
            if (isSameVod) {
                continue;
            }

            String pid = vod.getProgram().getPid();
            if(pid == null) continue;

            //Check PID contains ONME
            pid = pid.toUpperCase();
            boolean isOnmeVod = pid.contains("ONME");
            if (isOnmeVod) {
                // Changes the Vod objects from the cached list in place, giving them the current
                // VOD's category and menu path.
                vod.setCategoryId(currentVOD.getCategoryId());
                vod.setMenuPath(currentVOD.getMenu());
                relatedVODs.add(vod);
            }
            //the number of items must be lower that MAX_RELATED_VODS
            if(relatedVODs.size() >= MAX_RELATED_VODS) {
                break;
            }
        }
        return relatedVODs;
    }
}

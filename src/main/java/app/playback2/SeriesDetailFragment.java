/*
 * Shows a series detail screen with two tabs, info and episodes, whose child fragments are created
 * on first selection and afterwards only shown or hidden in the shared content frame. The host
 * activity is captured in onAttach and used for fragment transactions and series loading, so it
 * must be attached before onActivityCreated binds the views and opens the info tab. While resumed,
 * the fragment listens on the local broadcast manager for cast-controller visibility and moves its
 * root view with a bottom margin. Choosing a related item loads its full detail through the menu
 * manager and then sends it to the cast activity or to an episode lookup, depending on the cast
 * state.
 */
package app.playback2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.home.ui.VodDetailFragment;
import app.playback.CastPlaybackActivity;
import app.remote.UrlOpener;
import app.datetime.NetworkUtil;
import app.datetime.FontUtil;
import app.support.CastManager;
import app.core.common.application.MainApplication;

import com.belretra.viettelottcommons.api.GetSeriesInfoListener;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Series;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.adapter.vod.VodSeriesPagerAdapter;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;
import com.belretra.viettelphone.ui.fragment.vod.AboutSeriesFragment;
import com.belretra.viettelphone.ui.fragment.vod.EpisodeSeriesFragment;
import com.belretra.viettelphone.ui.fragment.vod.RelatedSeriesFragment;
import com.belretra.viettelphone.util.DetailUtil;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * Callers set currentVod, selectedVod, vodList, the playback fragment and both listeners through
 * the setters before the matching tab is first opened, because each child fragment copies these
 * values only once, when selectTab creates it; the info tab is created in onActivityCreated, so
 * its values must be set before then.
 */
public class SeriesDetailFragment extends VodDetailFragment {

    public LayoutInflater inflater;
    public View rootView;

    /**
     * These constants are the positions used by selectTab, currentTab and updateTabHighlight; any
     * other value changes neither the highlight nor the child fragments.
     */
    public static final int TAB_INFO = 0;
    public static final int TAB_EPISODE = 1;

    public NavigationActivity navActivity;
    /**
     * Starting at -1 means no tab is selected yet, so the first selectTab call, including TAB_INFO
     * from bindViews, always builds and commits a transaction.
     */
    public int currentTab = -1;

    // Tab header (LinearLayout)
    public LinearLayout infoHeader;
    public LinearLayout episodeHeader;
    public FontTextView infoTitle;
    public FontTextView episodeTitle;
    public View episodeSelectedIcon;
    public View infoSelectedIcon;

    // Fragment
    public AboutSeriesFragment aboutFragment;
    public EpisodeSeriesFragment episodeFragment;
    public PlayBackFragment playBackFragment;
    /**
     * currentVod is the item whose detail is shown and whose id keys the episode cache;
     * selectedVod is handed to the about fragment as its refreshed item and to the episode
     * fragment as its current item.
     */
    public Vod currentVod, selectedVod;
    public ArrayList<Vod> vodList;

    // Moves the content above the cast controller while it is visible
    public BroadcastReceiver vodChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only these two actions are registered in onResume; any other intent reaching the
            // receiver is ignored.
            if ("CAST_CONTROL_GONE".equals(action)) {
                clearBottomPadding();
            } else if ("CAST_CONTROL_VISIBLE".equals(action)) {
                applyBottomPadding();
            }
        }
    };
    /**
     * Obtained in onAttach and shared by the register call in onResume and the unregister calls in
     * onPause and onDestroy.
     */
    public LocalBroadcastManager broadcastManager;
    public boolean attached = true;
    public boolean firstResume = true;
    public long lastActionTime = 0L;

    /**
     * Replaces all four margins, not just the bottom one, and assumes the root view sits in a
     * FrameLayout; any other parent type makes the cast throw ClassCastException.
     */
    private void applyBottomPadding() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        // setMargins takes pixels, so the bottom gap is 4 * 30 = 120 pixels whatever the screen
        // density.
        params.setMargins(0, 0, 0, 4 * 30);
        rootView.setLayoutParams(params);
    }

    /**
     * Resets every margin to zero, which also removes any left, top or right margin the layout may
     * have had.
     */
    private void clearBottomPadding() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        rootView.setLayoutParams(params);
    }

    public Vod getVod() {
        return currentVod;
    }

    /**
     * Views are bound here rather than in onCreateView, after onAttach has set navActivity, which
     * selectTab needs for its fragment manager.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        firstResume = true;
        bindViews(rootView);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a NavigationActivity; any other activity makes this cast throw
        // ClassCastException.
        navActivity = (NavigationActivity) activity;
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_series_info, container, false);
        // An empty click listener makes the root clickable, so taps on empty areas are consumed
        // here instead of reaching views behind this fragment.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        this.inflater = inflater;
        return rootView;

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(vodChangeReceiver);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Removing the receiver on pause matches the registration in onResume, so each pause and
        // resume cycle registers it once and it only reacts while the fragment is in front.
        broadcastManager.unregisterReceiver(vodChangeReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(firstResume == true){
            firstResume = false;
        }

        // The filter is rebuilt on every resume because the receiver is registered again each
        // time.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CAST_CONTROL_GONE");
        intentFilter.addAction("CAST_CONTROL_VISIBLE");
        broadcastManager.registerReceiver(vodChangeReceiver,intentFilter);
    }

    /**
     * Loads the series episodes for vod and acts only while a VOD is being cast; a null episode
     * list or any other cast state makes the callback return without effect.
     */
    private void fetchSeriesEpisodes(final Vod vod) {
        navActivity.loadSeriesInfo(vod, null, new GetSeriesInfoListener() {
            @Override
            public void onSeriesInfoReceived(Series series, ArrayList<Vod> episodes) {

                if (episodes == null) {
                    return;
                }
                // Example: if the cast VOD has program id "abc" and one episode has "ABC", the
                // case-insensitive match routes the series vod, not the matched episode, to the
                // episode click listener; with no match the vod is shown through the cast
                // activity.
                if(CastManager.getInstance().getPlaybackState() == CastManager.STATE_PLAYING_VOD) {
                    boolean castVodInSeries;

                    Vod castVod = CastManager.getInstance().getCurrentVod();
                    castVodInSeries = false;
                    for (Vod episode : episodes) {
                        if (episode.getProgram().getId().equalsIgnoreCase(castVod.getProgram().getId())) {
                            castVodInSeries = true;
                            break;
                        }
                    }

                    if (castVodInSeries == true) {
                        episodeClickListener.onEpisodeClick(vod);
                    } else {
                        ((CastPlaybackActivity) getActivity()).showVodContent(vod);
                    }
                } else {
                    return;
                }



            }
        });
    }

    /**
     * Returns early when detached, since every branch needs the activity.
     */
    private void showVodDetails(Vod vod) {
        if (getActivity() == null) {
            return;
        }
        // The previous currentVod goes into detail history before being replaced, so history holds
        // what was on screen before this item.
        DetailUtil.pushDetailHistory(currentVod);
        currentVod = vod;
        // While casting, a non-series item closes the cast player first and is then shown, and a
        // series goes through the episode lookup; when not casting, the item is shown directly.
        if (CastManager.getInstance().isCasting() && !currentVod.isSeries()) {
            navActivity.closeCastPlayer();
            ((CastPlaybackActivity) getActivity()).showVodContent(currentVod);
        } else if (CastManager.getInstance().isCasting() && currentVod.isSeries()) {
            fetchSeriesEpisodes(currentVod);
        } else {
            ((CastPlaybackActivity) getActivity()).showVodContent(currentVod);
        }
    }


    /**
     * Hooks both headers to the shared tab listener, then opens the info tab, so the about
     * fragment exists as soon as the views are bound.
     */
    public void bindViews(View seriesHome) {
        infoHeader = seriesHome.findViewById(R.id.layoutInfoHeader);
        episodeHeader = seriesHome.findViewById(R.id.layoutEpisodeHeader);

        infoHeader.setOnClickListener(tabClickListener);
        episodeHeader.setOnClickListener(tabClickListener);

        infoTitle = seriesHome.findViewById(R.id.txt_info);
        episodeTitle = seriesHome.findViewById(R.id.txt_episode);

        episodeSelectedIcon = seriesHome.findViewById(R.id.imv_episode_selected_icon);
        infoSelectedIcon = seriesHome.findViewById(R.id.imv_info_seclected_icon);

        selectTab(TAB_INFO);
    }

    /**
     * Fetches the program list only when the cache has nothing for vod's id; every path, cached,
     * empty, failed or successful, ends by calling hideLoading.
     */
    public void loadProgramList(final Vod vod) {
        if (vod == null) return;

        currentVod = vod;
        if (DetailUtil.getCachedEpisodes(vod.getId()) == null) {
            UrlOpener.getInstance().getSeriesProgramList(currentVod, 24, new WindmillCallback() {
                @Override
                public void onSuccess(Object result) {

                    // A null result hides the loading state without writing to the cache.
                    if (result == null) {
                        hideLoading();
                        return;
                    }
                    ProgramList programList = (ProgramList) result;
                    if (programList != null && programList.getData() != null && currentVod != null) {
                        // The list is stored under the vod it was requested for.
                        // A null result is not cached, so the next call fetches again.
                        DetailUtil.cacheEpisodes(vod.getId(), programList.getData());
                    }
                    hideLoading();

                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    // Transport failures and API errors are handled alike: the empty-state hook
                    // runs, then loading is hidden.
                    onEmptyUpdate();
                    hideLoading();
                }

                @Override
                public void onError(ApiError error) {
                    onEmptyUpdate();
                    hideLoading();
                }
            });
        } else {
            // A cached list needs no request, so only the loading state is cleared.
            hideLoading();
        }

    }

    /**
     * Maps each header's view id to its tab constant; clicks from other views fall through the
     * switch and do nothing.
     */
    public View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.layoutInfoHeader:
                    selectTab(TAB_INFO);
                    break;
                case R.id.layoutEpisodeHeader:
                    selectTab(TAB_EPISODE);
                    break;
            }
        }
    };

    private void onEmptyUpdate() {
    }

    /**
     * With no connection a network error dialog is shown and no request is made; otherwise the
     * detail is requested by program id, menu and path.
     */
    public void loadMenuVod(final Vod vod) {
        if(NetworkUtil.getConnectionType(getActivity()) == NetworkUtil.StreamRequest.DISCONNECT){
            MainApplication.showNetworkErrorDialog(getActivity(),
                    getActivity().getSupportFragmentManager(), null);
            return;
        }
        MenuManager.getInstance().getVodDetail(vod.getProgram().getId(), vod.getMenu(), vod.getPath(), new MenuManager.OnVodDetailListener() {
            @Override
            public void onVodLoaded(Vod detailVod) {
                hideLoading();
                // The loaded detail takes the category id of the item that was clicked before it
                // replaces currentVod.
                detailVod.setCategoryId(vod.getCategoryId());
                showVodDetails(detailVod);
            }

            @Override
            public void onLoadingChanged(boolean hasPaynow) {

            }

            @Override
            public void onError(ApiError error) {
                // hideLoading runs at once and again when the dialog is dismissed, so the loading
                // state is cleared whether or not the dialog is shown.
                MainApplication.showApiAlertDialog(getContext(), getChildFragmentManager(), error, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        hideLoading();
                    }
                });
                hideLoading();
            }

            @Override
            public void onFail(int code) {
                MainApplication.showNetworkErrorDialog(getContext(), getChildFragmentManager(), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        hideLoading();
                    }
                });
                hideLoading();
            }
        });
    }

    /**
     * Pushes the new selection into whichever children already exist; a child created later reads
     * selectedVod when selectTab builds it.
     */
    public void setSelectedVodAndRefresh(Vod selectedVod) {
        this.selectedVod = selectedVod;
        if (aboutFragment != null) {
            aboutFragment.refreshVodDetail(selectedVod);
        }
        if (episodeFragment != null) {
            episodeFragment.selectEpisode(selectedVod);
        }
    }

    public void setVod(Vod currentVod) {
        this.currentVod = currentVod;
    }

    public void setSelectedVod(Vod selectedVod) {
        this.selectedVod = selectedVod;
    }

    /**
     * Refreshes only the info tab and leaves the episode list selection as it is.
     */
    public void updateAboutSelected(Vod selectedVod) {

        this.selectedVod = selectedVod;
        if (aboutFragment != null) {
            aboutFragment.refreshVodDetail(selectedVod);
        }
    }

    /**
     * The active tab gets the bold white style and its marker; the other tab is set inactive, so
     * exactly one marker is visible for a known position.
     */
    private void updateTabHighlight(int position) {
        switch (position) {
            case TAB_INFO:
                setTabStyle(infoTitle, true, infoSelectedIcon);
                setTabStyle(episodeTitle, false, episodeSelectedIcon);
                break;
            case TAB_EPISODE:
                setTabStyle(infoTitle, false, infoSelectedIcon);
                setTabStyle(episodeTitle, true, episodeSelectedIcon);
                break;
        }
    }

    public void setVodList(ArrayList<Vod> vodList) {
        this.vodList = vodList;
    }

    public void setPlayBackFragment(PlayBackFragment playBackFragment) {
        this.playBackFragment = playBackFragment;
    }

    public EpisodeSeriesFragment.OnItemEpisodeClickListener episodeClickListener = null ;
    public VodSeriesPagerAdapter.OnItemChannelClickListener channelClickListener = null;

    public void setEpisodeClickListener(EpisodeSeriesFragment.OnItemEpisodeClickListener episodeClickListener) {
        this.episodeClickListener = episodeClickListener;
    }

    public void setChannelClickListener(VodSeriesPagerAdapter.OnItemChannelClickListener channelClickListener) {
        this.channelClickListener = channelClickListener;
    }

    /**
     * Returns quietly when the views are not bound yet. INVISIBLE rather than GONE keeps the
     * marker's space, so the header does not shift when tabs switch.
     */
    private void setTabStyle(FontTextView textView, boolean active, View selectedIcon) {
        if (textView == null || selectedIcon == null) {
            return;
        }

        if (active) {
            textView.setTextColor(Color.WHITE);
            textView.setTypeface(FontUtil.getTypeface(getString(R.string.font_Roboto_Bold)));
            selectedIcon.setVisibility(View.VISIBLE);
        } else {
            textView.setTextColor(getResources().getColor(R.color.new_ui_deactive_color));
            textView.setTypeface(FontUtil.getTypeface(getString(R.string.font_Roboto)));
            selectedIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Selecting the current tab only redraws the highlight. Example: the first TAB_INFO call finds
     * currentTab at -1 and adds a new about fragment; TAB_EPISODE then hides it and adds the
     * episode fragment; returning to TAB_INFO hides the episode fragment and shows the existing
     * about fragment.
     */
    public void selectTab(int position) {
        if (currentTab == position) {
            updateTabHighlight(position);
            return;
        }

        currentTab = position;

        updateTabHighlight(position);

        // The transaction runs on the activity's fragment manager, so both children are placed in
        // the activity's contentFrame rather than inside this fragment's own child manager.
        FragmentTransaction fragmentTransaction = navActivity.getSupportFragmentManager().beginTransaction();

        switch (position) {
            case TAB_INFO:
                if (episodeFragment != null) {
                    fragmentTransaction.hide(episodeFragment);
                }
                if (aboutFragment == null) {
                    aboutFragment = new AboutSeriesFragment();
                    aboutFragment.setVod(currentVod);
                    aboutFragment.setRefreshedVod(selectedVod);
                    aboutFragment.setRelatedClickListener(new RelatedSeriesFragment.OnItemRelatedClickListener() {
                        @Override
                        public void onItemClick(Vod vod) {
                            loadMenuVod(vod);
                            // A related item both starts the detail load here and is forwarded to
                            // the channel listener.
                            channelClickListener.onItemClick(vod);
                        }
                    });
                    fragmentTransaction.add(R.id.contentFrame, aboutFragment);
                } else {
                    fragmentTransaction.show(aboutFragment);
                }
                break;
            case TAB_EPISODE:
                if (aboutFragment != null) {
                    fragmentTransaction.hide(aboutFragment);
                }
                if (episodeFragment == null) {
                    episodeFragment = new EpisodeSeriesFragment();
                    episodeFragment.setCurrentVod(selectedVod);
                    episodeFragment.setEpisodes(vodList);
                    episodeFragment.setPlayBackFragment(playBackFragment);
                    episodeFragment.setItemClickListener(new EpisodeSeriesFragment.OnItemEpisodeClickListener() {
                        @Override
                        public void onEpisodeClick(Vod vod) {
                            // Episode clicks are forwarded only once a listener has been set;
                            // until then they are dropped.
                            if(episodeClickListener !=null){
                                episodeClickListener.onEpisodeClick(vod);
                            }
                        }
                    });
                    fragmentTransaction.add(R.id.contentFrame, episodeFragment);
                } else {
                    fragmentTransaction.show(episodeFragment);
                }
                break;
        }

        // commitAllowingStateLoss lets the tab switch go through even after the activity has saved
        // its state, at the cost that the change may be lost if that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }
}

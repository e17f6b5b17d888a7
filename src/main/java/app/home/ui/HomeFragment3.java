/*
 * Builds the home screen as a vertical RecyclerView fed by HomeAdapter, and routes taps, search
 * input and broadcasts from it to the host NavigationActivity and the interaction listener. The
 * host and broadcast manager are captured in onAttach, the view is inflated in onCreateView, and
 * the list and adapter are built in onActivityCreated. onResume then registers the broadcast
 * receiver, resumes promotions and, if nothing is cached, asks for campaign groups with this
 * fragment as the callback. onPause undoes the registration and pauses promotions. A shared
 * timestamp drops repeat taps that come within one second.
 */
package app.home.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Category;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.TrendingItem;
import com.belretra.viettelottcommons.resource.TrendingParam;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.resource.response.CampaignGroupRes;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.item.OnAirFragment;

import app.core.common.application.MainApplication;
import app.datetime.Logger;
import app.remote.ApiClient;
import app.remote.AppDataStore;
import app.remote.ProgramRepository;
import app.remote.UrlOpener;
import app.support.AppSession;
import app.support.CastManager;
import app.support.EmployeeCodeStore;
import app.ui.adapter2.HomeAdapter;
import app.ui.adapter2.SpacingItemDecoration;

import java.lang.reflect.Field;
import java.util.ArrayList;

import retrofit2.Call;

/**
 * Home
 */
public class HomeFragment3 extends VodDetailFragment implements WindmillCallback, TextView.OnEditorActionListener, View.OnClickListener {

    public static final String className = HomeFragment3.class.getName();
    public static final String simpleName = HomeFragment3.class.getSimpleName();

    /**
     * Stays null until setupList runs from onActivityCreated, so refreshList checks it before use.
     */
    public HomeAdapter adapter = null;
    public RecyclerView listView;

    public View rootView;
    /**
     * Set in onAttach(Activity) by casting the host, so the host must be a NavigationActivity.
     */
    public NavigationActivity activity;
    public LocalBroadcastManager broadcastManager;

    /**
     * Category keys sent with the campaign group request in onResume; setupList puts
     * AppDataStore.CAMPAIGN_KEY in it.
     */
    public ArrayList<String> categoryIds = new ArrayList<>();

    /**
     * Only receives the five actions listed in the filter built in onResume, and only between
     * onResume and onPause.
     */
    public BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("CAST_CONTROL_GONE".equals(action)) {
                activity.reMoveMarginViewGoneCastControl(rootView);
            } else if ("CAST_CONTROL_VISIBLE".equals(action)) {
                activity.marginViewWhenDisplayCastControl(rootView);
            } else if ("CAST_CONNECT".equals(action)) {
                // The broadcast alone is not enough; the reload runs only when CastManager reports
                // STATE_CONNECTED.
                if (CastManager.getInstance().getState() == CastManager.STATE_CONNECTED) {
                    activity.reloadCastFromMedia();
                }
            } else if ("MainActivityKey.CHANGE_ACCOUNT_STATE".equals(action)
                    || "MainActivityKey.CHANGE_ACCOUNT_STATE".equals(action)) {
                // An account change can affect every row, so the whole list is rebound.
                adapter.notifyDataSetChanged();
            } else if ("REFRESH_PLACEMENT".equals(action)) {
                // A placement refresh only touches the promotion content held by the adapter.
                adapter.refreshPromotion();
            }
        }
    };

    @Override
    public void onFailure(Call call, Throwable t) {
    }

    /**
     * Errors from the campaign group request in onResume land here, because this fragment is
     * passed as its callback.
     */
    @Override
    public void onError(ApiError error) {
        MainApplication.showError(getContext(), getChildFragmentManager(), error);
    }

    /**
     * Null keywords are dropped; all others go straight to ApiClient.
     */
    private void saveSearchHistory(String keyword) {
        if (keyword == null) return;
        ApiClient.getInstance().addSearchHistory(keyword);
    }

    /**
     * Given to HomeAdapter; the keywords map in AppSession stops the same keyword from being saved
     * twice in a session.
     */
    public WindmillCallback saveCallback = new WindmillCallback() {
        @Override
        public void onSuccess(Object response) {
            // Concatenation turns a null response into the text "null", so the null check on the
            // next line is what keeps that out of history. A response of "news" is saved the first
            // time and skipped after that.
            String keyword = "" + response;
            if (response != null && !AppSession.getInstance().getSavedKeywords().containsKey(keyword)) {
                addSearchHistory(HomeFragment3.this, keyword);
                AppSession.getInstance().getSavedKeywords().put(keyword, true);
            }
        }

        @Override
        public void onError(ApiError error) {

        }

        @Override
        public void onFailure(Call call, Throwable t) {

        }
    };

    public HomeFragment3() {
    }

    /**
     * Closes any overlay player before opening the search result, unless that overlay is a
     * PlaybackControlFragment that is still playing. A paused PlaybackControlFragment is closed,
     * and so is any other overlay type.
     */
    public void openSearch(String query) {
        Fragment overlay = getOverlayFragment();
        if (overlay != null) {
            if (overlay instanceof PlaybackControlFragment) {
                if (!((PlaybackControlFragment) overlay).isPlaying())
                    ((NavigationActivity) getActivity()).closePlayer(null);
            } else {
                ((NavigationActivity) getActivity()).closePlayer(null);
            }
        }
        ((NavigationActivity) getActivity()).openSearchResult(query, null);
    }

    public static HomeFragment3 newInstance() {
        return new HomeFragment3();
    }

    public void refreshList() {
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * At this point onAttach has set activity and onCreateView has set rootView, and setupList
     * needs both.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupList(rootView);

        // Covers the case where the cast control was already showing before the receiver was
        // registered, so no CAST_CONTROL_VISIBLE broadcast would add the margin.
        if (CastManager.getInstance().isConnected() && activity.isCastControlVisible()) {
            activity.marginViewWhenDisplayCastControl(rootView);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public final String keywordKey = "keyword";
    /**
     * Shared by onClick and the channel click listener, so a tap on either one blocks both for one
     * second.
     */
    public long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        // Taps at 5000 ms and then at 5600 ms: the gap is 600, below 1000, so the second tap is
        // ignored. A tap at 6100 ms goes through.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        // The tag's type decides the action: a VOD opens directly, a category loads its newest
        // program first, and the other tag types go to their own listener methods.
        if ((v.getId() == R.id.id_vodList)) {
            Object object = v.getTag();
            if (object instanceof Vod) {
                interactionListener.onVodSelected((Vod) object);
            } else if (object instanceof Category) {
                Category cat = ((Category) object);
                showLoading();
                // Asks for the category's programs sorted by Recent and plays the first item
                // returned. The loading indicator is hidden on success, error and failure alike.
                ProgramRepository.getInstance().loadPrograms(cat.getId(), 0, 1, ProgramRepository.SortType.Recent, new WindmillCallback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        MainApplication.showNetworkErrorDialog(getContext(), getChildFragmentManager(), null);
                        hideLoading();
                    }

                    public void onError(ApiError error) {
                        MainApplication.showError(getContext(), getChildFragmentManager(), error);
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Object res) {
                        ProgramList programs = (ProgramList) res;
                        // A null or empty result means the category has nothing playable, so a
                        // cannot-watch dialog is shown instead of opening anything.
                        if (programs == null || programs.getData() == null || programs.getData().isEmpty()) {
                            MainApplication.showErrorDialog(getContext(), getChildFragmentManager(), "", getString(R.string.cannotWatchContent), new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {

                                }
                            });
                        } else {
                            Vod vod = programs.getData().get(0);
                            // Carries the category's menu path on to the VOD before it is handed
                            // to the listener.
                            vod.setMenuPath(cat.getMenu());
                            interactionListener.onVodSelected(vod);
                        }
                        hideLoading();
                    }
                });
            } else if (object instanceof TrendingItem) {
                TrendingItem item = (TrendingItem) object;
                // The click URL is opened first, and then openTrendingVod runs for the same item.
                UrlOpener.getInstance().open(item.getClickUrl());
                openTrendingVod(item);
            } else if (object instanceof Placement) {
                interactionListener.onPlacementSelected((Placement) object);
            } else if (object instanceof Schedule) {
                interactionListener.onScheduleSelected((Schedule) object);
            }
        } else if ((v.getId() == R.id.searchLayout)) {
            // no action for the search layout itself
        } else if ((v.getId() == R.id.btnSearchBottom)) {
            // These search views must carry a tag; its text becomes the query passed to
            // openSearch.
            openSearch(v.getTag().toString());
        } else if ((v.getId() == R.id.search_bottom)) {
            openSearch(v.getTag().toString());
        } else if ((v.getId() == R.id.imv_search_close)) {
            openSearch(v.getTag().toString());
        } else if ((v.getId() == R.id.btnMoreBecauseWatch)) {
            // Each "more" button forwards its tag to onItemSelected with false.
            interactionListener.onItemSelected(v.getTag(), false);
        } else if ((v.getId() == R.id.btnMoreTopPic)) {
            interactionListener.onItemSelected(v.getTag(), false);
        } else if ((v.getId() == R.id.btnMoreTrending)) {
            interactionListener.onItemSelected(v.getTag(), false);
        } else if ((v.getId() == R.id.btnMoreBecauseWatchTypeA)
                || (v.getId() == R.id.btnMoreBecauseWatchTypeB) || (v.getId() == R.id.btnMoreBecauseWatchTypeC)) {
            interactionListener.onItemSelected(v.getTag(), false);
        } else if ((v.getId() == R.id.gridview_event)) {
            Object object = v.getTag();
            if (object instanceof Placement) {
                interactionListener.onPlacementSelected((Placement) object);
            } else if (object instanceof Schedule) {
                interactionListener.onScheduleSelected((Schedule) object);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(actionReceiver);
        Logger.log("TAG", "TAG HomeFragment ondestroy ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search IME action is handled. The text is trimmed, so "  news " is submitted as
        // "news" and blank input is ignored. Returning true consumes every editor action.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String query = v.getText().toString().trim();
            if (!"".equals(query)) {
                interactionListener.onQuerySubmitted(query);
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume, so broadcasts are not handled while the fragment
        // is paused.
        broadcastManager.unregisterReceiver(actionReceiver);
        adapter.stopPromotion();
        // Tells other code through AppSession that home is no longer in front; onResume sets it
        // back to true.
        AppSession.getInstance().setHomeVisible(false);
        if (null != adapter) {
            adapter.pausePromotion();
        }
        Logger.log("TAG", "TAG HomeFragment onPause ");
    }


    @Override
    public void onResume() {
        super.onResume();
        Logger.log("TAG", "TAG HomeFragment onResume ");

        AppSession.getInstance().setHomeVisible(true);

        // Campaign groups are requested only when AppDataStore has none cached, and the reply
        // arrives in onSuccess or onError.
        if (AppDataStore.getInstance().getCampaignGroups() == null) {
            AppDataStore.getInstance().requestCampaignGroups(categoryIds, this);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("CAST_CONTROL_GONE");
        filter.addAction("CAST_CONTROL_VISIBLE");
        filter.addAction("CAST_CONNECT");
        filter.addAction("MainActivityKey.CHANGE_ACCOUNT_STATE");
        filter.addAction("REFRESH_PLACEMENT");
        broadcastManager.registerReceiver(actionReceiver, filter);
        // Restarts the promotions that onPause paused.
        adapter.resumePromotion();
    }

    @Override
    public void onSuccess(Object res) {
        // Any success hides the activity's loading indicator and marks EmployeeCodeStore active.
        // Only a CampaignGroupRes also refreshes the home data in AppDataStore and rebinds the
        // list.
        activity.hideLoading();
        EmployeeCodeStore.getInstance().setActive(true);
        if (res instanceof CampaignGroupRes) {
            Logger.log(this, "call onSuccess CampaignGroupRes");
            AppDataStore.getInstance().refreshHomeData();
            adapter.notifyDataSetChanged();
        }
    }

    private String findPropertyValue(TrendingItem item, String key) {
        for (TrendingParam p : item.getProperties()) {
            if (p.getKey().equalsIgnoreCase(key)) {
                return p.getValue();
            }
        }
        return "";
    }

    private void setupList(View rootView) {
        listView = rootView.findViewById(R.id.homeListView);

        // This fragment serves as both the click listener and the editor listener for the
        // adapter's views, and saveCallback handles search history.
        adapter = new HomeAdapter(getChildFragmentManager(), listView, interactionListener, this, this, saveCallback);
        adapter.setChannelClickListener(new OnAirFragment.OnItemChannelClickListener() {
            @Override
            public void onChannelClick(ChannelProduct channelProduct) {
                // The same one-second guard as onClick, using the shared lastClickTime.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // When a cast session is connected and this channel is already being cast, only
                // the cast controls are shown. In every other case, including a null
                // channelProduct, the activity prepares playback and plays the channel.
                if (CastManager.getInstance().isConnected() && channelProduct != null && activity.isCastingChannel(channelProduct.getChannel().getId())) {
                    activity.showCastControl();
                } else {
                    activity.preparePlayback();
                    activity.playChannel(channelProduct, null, false);
                }
            }
        });

        listView.setAdapter(adapter);
        // The rows stack vertically, with spacing added by SpacingItemDecoration.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(layoutManager);
        SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration(activity);
        listView.addItemDecoration(spacingItemDecoration);

        activity.setNavigating(false);
        // The contains check keeps CAMPAIGN_KEY from being added again if setupList runs more than
        // once on the same instance.
        if (!categoryIds.contains(AppDataStore.CAMPAIGN_KEY)) {
            categoryIds.add(AppDataStore.CAMPAIGN_KEY);
        }
        EmployeeCodeStore.getInstance().setActive(true);

        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                int liveSelection = adapter.getLiveSelection();
                int liveCount = adapter.getLiveCount();
                System.out.println("Relwin First: " + liveSelection);
                System.out.println("Relwin Last: " + liveCount);

                int difference = Math.abs(liveSelection - liveCount);
                int halfDifference = difference / 2;
            }
        });
    }

    /**
     * A static route into the private saveSearchHistory, used by saveCallback with this fragment.
     */
    public static void addSearchHistory(HomeFragment3 instance, String keyword) {
        instance.saveSearchHistory(keyword);
    }

    private void clearFragmentState(FragmentManager fragmentManager) {
        try {
            Field addedField = fragmentManager.getClass().getDeclaredField("mAdded");
            addedField.setAccessible(true);
            addedField.set(fragmentManager, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        try {
            final Field activeField = fragmentManager.getClass().getDeclaredField("mActive");
            activeField.setAccessible(true);
            activeField.set(fragmentManager, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * AndroidX Fragment calls this overload from onAttach(Context) when the host is an Activity,
     * so activity and broadcastManager are ready before any other lifecycle method here uses them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = (NavigationActivity) activity;

        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
    }
}

/*
 * Shows the home screen as a vertical RecyclerView list backed by HomeAdapter2, and routes taps on
 * its rows either to the inherited interactionListener or to the hosting NavigationActivity. The
 * host activity and broadcast manager are set in onAttach, the list is built in onActivityCreated,
 * and onResume/onPause then rely on that adapter without null checks. While the fragment is
 * resumed, a local broadcast receiver adjusts layout margins for the cast control, reloads cast
 * media and refreshes adapter content. One lastClickTime field debounces both row clicks and
 * channel clicks.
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
import android.util.Log;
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
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.item.OnAirFragment;
import com.facebook.R;

import app.datetime.Logger;
import app.remote.ApiClient;
import app.remote.ProgramRepository;
import app.remote.UrlOpener;
import app.support.AppSession;
import app.support.CastManager;
import app.support.EmployeeCodeStore;
import app.ui.adapter2.HomeAdapter2;

import app.core.common.application.MainApplication;

import java.lang.reflect.Field;

import retrofit2.Call;

/**
 * Acts as its own WindmillCallback, editor-action listener and click listener, and hands itself to
 * the adapter in each of those roles; interactionListener, showLoading, hideLoading,
 * getOverlayFragment and openTrendingVod are not declared here and come from the inherited
 * fragment code.
 */
public class HomeFragment2 extends VodDetailFragment implements WindmillCallback,
        TextView.OnEditorActionListener, View.OnClickListener {
    public static final String className = HomeFragment2.class.getName();
    public static final String simpleName = HomeFragment2.class.getSimpleName();

    public HomeAdapter2 adapter = null;
    public RecyclerView recyclerView;
    public NavigationActivity activity;
    public LocalBroadcastManager broadcastManager;
    public View rootView;

    public static int currentPage = 1;
    /**
     * Dispatches on the intent action string; it only receives what the filter built in onResume
     * lets through, so a new action needs adding in both places.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("CAST_CONTROL_GONE".equals(action)) {
                activity.reMoveMarginViewGoneCastControl(rootView);
            } else if ("CAST_CONTROL_VISIBLE".equals(action)) {
                activity.marginViewWhenDisplayCastControl(rootView);
            } else if ("CAST_CONNECT".equals(action)) {
                // A CAST_CONNECT broadcast alone is not enough: media is reloaded only when the
                // cast manager reports STATE_CONNECTED at the moment of receipt.
                if (CastManager.getInstance().getConnectionState() ==  CastManager.STATE_CONNECTED) {
                    activity.reloadCastFromMedia();
                }
            }  else if ("MainActivityKey.CHANGE_ACCOUNT_STATE".equals(action)) {
                adapter.notifyDataSetChanged();
            } else if ("MainActivityKey.CHANGE_ACCOUNT_STATE".equals(action)) {
                adapter.notifyDataSetChanged();
            } else if ("REFRESH_PLACEMENT".equals(action)) {
                adapter.notifyPromotionChanged();
            }
        }
    };

    /**
     * Elapsed-realtime timestamp of the last accepted click, shared by onClick and the channel
     * click listener so that one 1000 ms window covers both.
     */
    public long lastClickTime = 0;
    /**
     * Callback handed to the adapter; the tag it receives on success is used as a tracking key and
     * sent once, with AppSession's trackedKeys map recording which keys have gone out.
     */
    public WindmillCallback windmillCallback = new WindmillCallback() {
        @Override
        public void onSuccess(Object tag) {
            // Concatenation turns a null tag into the text "null", so the null test below checks
            // tag rather than key.
            String key = tag + "";
            // each key is sent only once per session
            if (tag != null && !AppSession.getInstance().getTrackedKeys().containsKey(key)) {
                logEvent(key);
                AppSession.getInstance().getTrackedKeys().put(key, true);
            }
        }

        @Override
        public void onFailure(Call call, Throwable t) {

        }

        @Override
        public void onError(ApiError error) {

        }
    };

    /**
     * Forwards a non-null key to ApiClient's tracking call; the null guard matters only for
     * callers other than windmillCallback, which already filters null.
     */
    private void logEvent(String tag) {
        if (tag == null) return;
        ApiClient.getInstance().sendTracking(tag);
    }

    public HomeFragment2() {
    }

    public static HomeFragment2 newInstance() {
        return new HomeFragment2();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * The cast throws ClassCastException if the host is not a NavigationActivity; activity and
     * broadcastManager are used later by the receiver, onResume and setupHomeList, so this must
     * run before them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (NavigationActivity) activity;
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
    }

    /**
     * Closes the player first unless the overlay is a PlaybackControlFragment that is currently
     * playing; with no overlay nothing is closed. The search result screen opens in every case.
     */
    public void openSearch(String keyword) {
        Fragment overlay = getOverlayFragment();
        if (overlay != null) {
            if (overlay instanceof PlaybackControlFragment) {
                boolean isPlaying = ((PlaybackControlFragment) overlay).isPlaying();
                if (!isPlaying) {
                    ((NavigationActivity) getActivity()).closePlayer(null);
                }
            } else {
                ((NavigationActivity) getActivity()).closePlayer(null);
            }
        }
        ((NavigationActivity)getActivity()).openSearchResult(keyword, null);
    }

    /**
     * startAdapter, stopAdapter and resetAdapter dereference adapter directly, so they may only be
     * called after setupHomeList; refreshAdapter is the one that tolerates a null adapter.
     */
    public void startAdapter() {
        adapter.notifyPromotionChanged();
    }

    public void stopAdapter() {
        adapter.pauseHolder();
    }

    public void resetAdapter() {
        adapter.releaseResources();
        adapter.notifyDataSetChanged();
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("DEVDEV", "HomeFragment onCreateView: ");
        // rootView is kept because setupHomeList and the cast-margin calls in the receiver both
        // operate on it.
        rootView = inflater.inflate(com.belretra.viettelphone.onme.R.layout.fragment_home, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than in onCreateView because setupHomeList needs the attached activity
        // and calls activity.showNavigation.
        setupHomeList(rootView);
        // Sets the initial margin only when a cast session is connected and its control is
        // visible; later changes arrive through the CAST_CONTROL_* broadcasts.
        if (CastManager.getInstance().isConnected()) {
            if (activity.isCastControlVisible()) {
                activity.marginViewWhenDisplayCastControl(rootView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Example: clicks at 5000 ms and 5600 ms; the second gives 600 < 1000 and is dropped
        // without updating lastClickTime, so a click at 6100 ms (1100 apart) is accepted.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        // The title and generic more button pass true to onItemSelected; the section-specific more
        // buttons further down pass false.
        if (v.getId() == R.id.title ||
                v.getId() == com.belretra.viettelphone.onme.R.id.btnMore) {
            interactionListener.onItemSelected(v.getTag(), true);
        } else if (v.getId() == com.belretra.viettelphone.onme.R.id.id_vodList) {
            Object tag = v.getTag();

            // Row taps carry their model object as the view tag, and the action depends on its
            // runtime type; tags of any other type are ignored.
            if (tag instanceof Vod) {
                interactionListener.onVodSelected((Vod) tag);
            } else if (tag instanceof Category) {
                // A category tap fetches its programs sorted by SortType.Recent and plays the
                // first one returned, tagged with the category's menu path; category is final so
                // the anonymous callback can read it.
                final Category category = (Category) tag;
                showLoading();
                ProgramRepository.getInstance().loadPrograms(category.getId(), 0, 1, ProgramRepository.SortType.Recent, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        ProgramList programList = (ProgramList) result;
                        // A null list, null data or empty data all lead to the "cannot watch"
                        // dialog instead of playback; every callback path ends with hideLoading to
                        // undo the showLoading above.
                        if (programList != null && programList.getData() != null && !programList.getData().isEmpty()) {
                            Vod vod = programList.getData().get(0);
                            vod.setMenuPath(category.getMenu());
                            interactionListener.onVodSelected(vod);
                        } else {
                            MainApplication.showErrorDialog(getContext(), getChildFragmentManager(), "",
                                    getString(com.belretra.viettelphone.onme.R.string.cannotWatchContent), new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {

                                        }
                                    });
                        }
                        hideLoading();
                    }

                    @Override
                    public void onError(ApiError error) {
                        MainApplication.showError(getContext(), getChildFragmentManager(), error);
                        hideLoading();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        MainApplication.showNetworkErrorDialog(getContext(), getChildFragmentManager(),
                                null);
                        hideLoading();
                    }
                });
            } else if (tag instanceof TrendingItem) {
                // The trending item's click URL is opened before openTrendingVod handles the item.
                TrendingItem trendingItem = (TrendingItem) tag;
                UrlOpener.getInstance().open(trendingItem.getClickUrl());
                openTrendingVod(trendingItem);
            } else if (tag instanceof Placement) {
                interactionListener.onPlacementSelected((Placement) tag);
            } else if (tag instanceof Schedule) {
                interactionListener.onScheduleSelected((Schedule) tag);
            }
        } else if (v.getId() == com.belretra.viettelphone.onme.R.id.searchLayout) {
            // clicks on the search layout are consumed without action
        } else if (v.getId() == com.belretra.viettelphone.onme.R.id.btnSearchBottom) {
            // The search buttons carry their keyword in the view tag; toString is called on it
            // directly, so these views need a non-null tag.
            openSearch(v.getTag().toString());
        } else if (v.getId() == com.belretra.viettelphone.onme.R.id.search_bottom) {
            openSearch(v.getTag().toString());
        } else if (v.getId() == com.belretra.viettelphone.onme.R.id.imv_search_close) {
            openSearch(v.getTag().toString());
        } else if (v.getId() == com.belretra.viettelphone.onme.R.id.btnMoreBecauseWatch) {
            interactionListener.onItemSelected(v.getTag(), false);
        } else if (v.getId() == com.belretra.viettelphone.onme.R.id.btnMoreTopPic) {
            interactionListener.onItemSelected(v.getTag(), false);
        } else if (v.getId() == com.belretra.viettelphone.onme.R.id.btnMoreTrending) {
            interactionListener.onItemSelected(v.getTag(), false);
        } else if (v.getId() == com.belretra.viettelphone.onme.R.id.btnMoreBecauseWatchTypeA) {
            interactionListener.onItemSelected(v.getTag(), false);
        } else if (v.getId() == com.belretra.viettelphone.onme.R.id.btnMoreBecauseWatchTypeB) {
            interactionListener.onItemSelected(v.getTag(), false);
        }
         else if (v.getId() == com.belretra.viettelphone.onme.R.id.btnMoreBecauseWatchTypeC) {
            interactionListener.onItemSelected(v.getTag(), false);
        } else if (v.getId() == com.belretra.viettelphone.onme.R.id.gridview_event) {
            Object tag = v.getTag();
            if (tag instanceof Placement) {
                interactionListener.onPlacementSelected((Placement) tag);
            } else if (tag instanceof Schedule) {
                interactionListener.onScheduleSelected((Schedule) tag);
            }
        }
    }

    @Override
    public void onResume() {
        // Registers the receiver for exactly the five actions it tests, then resumes adapter
        // holders; the home-visible flag in AppSession is set true here and false again in
        // onPause.
        super.onResume();
        Logger.log("TAG", "TAG HomeFragment onResume ");
        AppSession.getInstance().setHomeVisible(true);

        IntentFilter filter = new IntentFilter();
        filter.addAction("CAST_CONTROL_GONE");
        filter.addAction("CAST_CONTROL_VISIBLE");
        filter.addAction("CAST_CONNECT");
        filter.addAction("MainActivityKey.CHANGE_ACCOUNT_STATE");
        filter.addAction("REFRESH_PLACEMENT");
        broadcastManager.registerReceiver(receiver, filter);
        adapter.resumeHolder();
    }

    @Override
    public void onPause() {
        // Mirrors onResume: stops receiving broadcasts and pauses adapter holders before clearing
        // the visible flag and refreshing promotion data.
        super.onPause();
        broadcastManager.unregisterReceiver(receiver);
        adapter.pauseHolder();
        AppSession.getInstance().setHomeVisible(false);
        if (adapter != null) {
            adapter.refreshPromotion();
        }
        Logger.log("TAG", "TAG HomeFragment onPause ");
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(receiver);
        Logger.log("TAG", "TAG HomeFragment ondestroy ");
    }

    @Override
    public void onSuccess(Object tag) {
        activity.hideLoading();
        EmployeeCodeStore.getInstance().setNeedsUpdate(true);
    }

    @Override
    public void onError(ApiError error) {
        // Only onError shows anything to the user; onFailure below is left empty.
        MainApplication.showError(getContext(), getChildFragmentManager(), error);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String keyword = textView.getText().toString().trim();
            if (!"".equals(keyword)) {
                interactionListener.onQuerySubmitted(keyword);
            }
        }
        return true;
    }

    private void setupHomeList(View rootView) {
        recyclerView = rootView.findViewById(com.belretra.viettelphone.onme.R.id.homeListView);
        // The adapter gets the child fragment manager, the shared interactionListener, this
        // fragment as both click and editor listener, and windmillCallback for tracking.
        adapter = new HomeAdapter2(getChildFragmentManager(), recyclerView, interactionListener, this,
                this, windmillCallback);
        adapter.setChannelClickListener(new OnAirFragment.OnItemChannelClickListener() {
            @Override
            public void onChannelClick(ChannelProduct channelProduct) {

                // Uses the same lastClickTime as onClick, so a channel tap within 1000 ms of any
                // accepted click is dropped.
                if (SystemClock.elapsedRealtime() - HomeFragment2.this.lastClickTime < 1000) {
                    return;
                }
                HomeFragment2.this.lastClickTime = SystemClock.elapsedRealtime();

                // When a cast session is connected and that same channel is already being cast,
                // the cast control is shown instead of restarting playback; otherwise playback is
                // prepared and the channel played locally.
                if (CastManager.getInstance().isConnected() && channelProduct != null) {
                    if (activity.isCastingChannel(channelProduct.getChannel().getId())) {
                        activity.showCastControl();
                        return;
                    }
                }
                activity.preparePlayback();
                activity.playChannel(channelProduct, null, false);
            }
        });
        recyclerView.setAdapter(adapter);
        // LinearLayoutManager defaults to a vertical list.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        activity.showNavigation();
        // Sets the same update flag as onSuccess, so the flag is raised each time the list is
        // built.
        EmployeeCodeStore.getInstance().setNeedsUpdate(true);
    }

    /**
     * Uses reflection to null the FragmentManager's mAdded and mActive fields; the lookup is by
     * exact field name on the manager's runtime class, and a missing field or denied access is
     * rethrown as an unchecked RuntimeException.
     */
    private void clearFragmentState(FragmentManager fragmentManager) {
        try {
            //get the mAdded field from the class
            Field field = fragmentManager.getClass().getDeclaredField("mAdded");
            //allow access to the field
            field.setAccessible(true);
            //set the mAdded value from the FragmentManager instance to null
            field.set(fragmentManager, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        try {
            //get the mActive field from the class
            Field field = fragmentManager.getClass().getDeclaredField("mActive");
            //allow access to the field
            field.setAccessible(true);
            //set the mActive value from the FragmentManager instance to null
            field.set(fragmentManager, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the value of the first property whose key matches ignoring case, or "" when none
     * does; for properties (Id, 7) and (id, 9), looking up "ID" returns 7.
     */
    private String  findTrendingProperty(TrendingItem item, String key) {
        String retVal = "";
        for (TrendingParam param :item.getProperties()) {
            if (param.getKey().equalsIgnoreCase(key)) {
                retVal = param.getValue();
                break;
            }
        }
        return retVal;
    }

    /**
     * Instance constant holding the string "keyword", declared final and public.
     */
    public final String keyword = "keyword";
}

/*
 * Shows the sub-menus of one Menu as a vertical list and routes taps on its items, and it needs
 * setMenu or newInstance to run before the view is built. onCreateView fills the list from
 * MenuManager through HomeContentAdapter2, which calls back into this fragment for clicks,
 * search-field actions and searchCallback. onClick opens a Vod directly. It opens a Category by
 * loading one recent program and playing it, and it sends the search buttons to the search screen.
 * Cast-control broadcasts shift the root view's margins only between onResume and onPause.
 * Keywords are saved to search history at most once per resume cycle.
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Category;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import app.remote.ApiClient;
import app.remote.ProgramRepository;
import app.support.AppSession;
import app.support.CastManager;
import app.ui.adapter2.HomeContentAdapter2;
import app.ui.adapter2.SpacingDecoration;
import app.core.common.application.MainApplication;
import app.base.common.tracking.analytics.AnalyticsTracker;


import retrofit2.Call;

public class SubMenuFragment extends VodDetailFragment implements View.OnClickListener, TextView.OnEditorActionListener {
    public static final String TAG = SubMenuFragment.class.getName();
    public final String keyword = "keyword";

    public LayoutInflater layoutInflater;
    public View rootView;
    public RecyclerView recyclerView;
    public HomeContentAdapter2 subMenuAdapter = null;
    public Menu menu = null;
    public Context context;
    public NavigationActivity navigationActivity;
    public LocalBroadcastManager localBroadcastManager;
    /**
     * Adds or removes the root view's margin as the activity's cast-control bar shows or hides;
     * onActivityCreated covers the state that exists before any broadcast arrives.
     */
    public BroadcastReceiver castControlReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("CAST_CONTROL_GONE".equals(action)) {
                navigationActivity.reMoveMarginViewGoneCastControl(rootView);
            } else if ("CAST_CONTROL_VISIBLE".equals(action)) {
                navigationActivity.marginViewWhenDisplayCastControl(rootView);
            }
        }
    };

    /**
     * Needs menu, context and navigationActivity already set, so it runs from onCreateView after
     * context is assigned; the adapter gets this fragment as click and editor listener plus
     * searchCallback.
     */
    private void initSubMenuList(View view) {
        recyclerView = view.findViewById(R.id.subMenuListView);

        subMenuAdapter = new HomeContentAdapter2(
                getChildFragmentManager(), recyclerView, this, this, interactionListener, searchCallback);
        subMenuAdapter.setMenu(menu);

        recyclerView.setAdapter(subMenuAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new SpacingDecoration(vodHost));

        // The rows come from MenuManager's sub-menus of the current menu; navigating is cleared
        // only once they are handed to the adapter.
        subMenuAdapter.setMenus(MenuManager.getInstance().getSubMenus(menu));

        navigationActivity.setNavigating(false);
    }

    /**
     * The menu lives only in the field set here, and initSubMenuList reads it when the view is
     * created.
     */
    public static SubMenuFragment newInstance(Menu menu) {
        SubMenuFragment fragment = new SubMenuFragment();
        fragment.setMenu(menu);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is cast to NavigationActivity, so attaching to any other activity type throws
        // ClassCastException here.
        navigationActivity = (NavigationActivity) getActivity();
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
    }

    public SubMenuFragment() {
        // Required empty public constructor
    }

    /**
     * A null keyword is dropped; any other value, even an empty one, is sent to the search
     * history.
     */
    private void saveSearchKeyword(String keyword) {
        if (keyword == null) {
            return;
        }

        ApiClient.getInstance().addSearchHistory(keyword);
    }

    /**
     * Holds the elapsedRealtime of the last accepted click, and the starting 0 lets the first
     * click through.
     */
    public long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        // ignore clicks within one second of the previous one
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }

        // The stamp moves only on accepted clicks, so taps at 5000, 5600 and 6200 ms run the first
        // and third (600 < 1000, 1200 >= 1000); it is set before the tag check, so a tagless tap
        // also starts the window.
        lastClickTime = SystemClock.elapsedRealtime();

        // Every branch below reads the view's tag, so untagged views do nothing.
        if (v.getTag() == null) {
            return;
        }
        if (v.getId() == com.facebook.R.id.title) {
            Object item = v.getTag();

            interactionListener.onItemSelected(item, false);
            navigationActivity.refreshActionBar();
        } else if (v.getId() == R.id.id_vodList) {
            final Object object = v.getTag();
            // Any tag that is not a Vod is cast to Category, and any other type throws
            // ClassCastException.
            if (object instanceof Vod) {
                AnalyticsTracker.getInstance().setMenuPath(((Vod) object).getMenuPath());
                interactionListener.onVodSelected((Vod) object);
            } else {
                final Category category = (Category) object;
                AnalyticsTracker.getInstance().setMenuPath(category.getMenuPath());
                // Asks for the category's programs sorted by Recent and plays only the first one
                // returned.
                ProgramRepository.getInstance().loadPrograms(category.getId(), 0, 1, ProgramRepository.SortType.Recent, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // The reply can arrive after the fragment is removed, and getString and
                        // getChildFragmentManager need it attached, so late replies are dropped.
                        if (!isAdded()) return;
                        ProgramList programList = (ProgramList) data;
                        if (programList != null && programList.getData() != null &&
                                !programList.getData().isEmpty()) {
                            final Vod vod = programList.getData().get(0);
                            // The opened vod takes the category's menu as its menu path in place
                            // of its own.
                            vod.setMenuPath(category.getMenu());
                            interactionListener.onVodSelected(vod);
                        } else {
                            // A null reply, null data or an empty list all end here; the dismiss
                            // listener does nothing.
                            MainApplication.showErrorDialog(getContext(),
                                    getChildFragmentManager(), "",
                                    getString(R.string.cannotWatchContent), new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {

                                        }
                                    });
                        }
                        // While the fragment is added, each of the three callbacks ends with
                        // hideLoading, so the loading view is cleared whatever the result.
                        hideLoading();
                    }

                    @Override
                    public void onError(ApiError error) {
                        if (!isAdded()) return;
                        MainApplication.showError(getContext(), getChildFragmentManager(), error);
                        hideLoading();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        if (!isAdded()) return;
                        MainApplication.showNetworkErrorDialog(getContext(), getChildFragmentManager(), null);
                        hideLoading();
                    }
                });
            }
        } else if (v.getId() == R.id.searchLayout) {

        } else if (v.getId() == R.id.btnSearchBottom) {
            // These three ids all open search with the tag's text; the tag is non-null because of
            // the earlier check.
            openSearch(v.getTag().toString());
        } else if (v.getId() == R.id.search_bottom) {
            openSearch(v.getTag().toString());
        } else if (v.getId() == R.id.imv_search_close) {
            openSearch(v.getTag().toString());
        }

    }

    /**
     * Without an overlay the player is left alone; with a playing PlaybackControlFragment it is
     * kept; with a paused one or any other overlay it is closed. The search results open in every
     * case.
     */
    public void openSearch(String query) {
        Fragment fragment = getOverlayFragment();
        if (null != fragment) {
            if (fragment instanceof PlaybackControlFragment) {
                if (!((PlaybackControlFragment) fragment).isPlaying()) {
                    ((NavigationActivity) getActivity()).closePlayer(null);
                }
            } else {
                ((NavigationActivity) getActivity()).closePlayer(null);
            }
        }
        ((NavigationActivity) getActivity()).openSearchResult(query, null);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_SEARCH submits, with trimmed text, so "  abc " becomes "abc" and blank
        // input is skipped; true is returned for every action, so the event is always consumed.
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                final String text = v.getText().toString().trim();
                if (!"".equals(text)) {
                    interactionListener.onQuerySubmitted(text);
                }
        }
        return true;
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_sub_menu, container, false);

        context = inflater.getContext();
        layoutInflater = inflater;

        initSubMenuList(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Applies the margin for a cast bar that is already showing, since the receiver reports
        // only later changes.
        if (CastManager.getInstance().isConnected()) {
            if (navigationActivity.isCastControlVisible()) {
                navigationActivity.marginViewWhenDisplayCastControl(rootView);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(castControlReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the sent keywords here lets the same keyword be saved again after the next
        // onResume.
        AppSession.getInstance().setSubMenuVisible(false);
        if (subMenuAdapter != null) {
            subMenuAdapter.refresh();
        }
        localBroadcastManager.unregisterReceiver(castControlReceiver);
        AppSession.getInstance().clearSentKeywords();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppSession.getInstance().setSubMenuVisible(true);
        navigationActivity.syncBottomTabSelection();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CAST_CONTROL_GONE");
        intentFilter.addAction("CAST_CONTROL_VISIBLE");
        // Registered on each resume and unregistered in onPause, so cast broadcasts sent while
        // paused are missed.
        localBroadcastManager.registerReceiver(castControlReceiver, intentFilter);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // recyclerView was set in onCreateView, which runs first, so each new view starts at the
        // top row.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Turns data into text by concatenation and skips null data. With tracking on, a keyword is
     * saved only if it is not yet in the sent map, and it is added right after, so searching "abc"
     * twice before a pause saves it once.
     */
    public WindmillCallback searchCallback = new WindmillCallback() {
        @Override
        public void onSuccess(Object data) {
            final String keyword = data + "";

            if (AppSession.getInstance().isKeywordTrackingEnabled()) {
                if (data != null && !AppSession.getInstance().getSentKeywords().containsKey(keyword)) {
                    saveSearchKeyword(keyword);
                    AppSession.getInstance().getSentKeywords().put(keyword, true);
                }
            }
        }

        @Override
        public void onError(ApiError error) {

        }

        @Override
        public void onFailure(Call call, Throwable t) {

        }
    };

}

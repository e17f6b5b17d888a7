/*
 * Shows the user's favourite videos in a poster grid, with a text view that takes the grid's place
 * for empty results and errors. The list loads once the activity is created. It loads again when a
 * local broadcast with RELOAD_ACTION arrives while the fragment is resumed and logged in, and
 * after a poster's remove control succeeds. Taps on grid items are debounced and sent, by item
 * type, to video selection, a category lookup or a trending link. lastClickTime carries state from
 * one tap to the next, and vods holds the last loaded list.
 */
package account.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.base.common.tracking.analytics.AnalyticsTracker;
import app.core.common.application.MainApplication;
import app.home.adapter.PosterGridAdapter;
import app.home.ui.VodDetailFragment;
import app.remote.ContentApiManager;
import app.remote.ProgramRepository;
import app.remote.UrlOpener;
import app.support.AppSession;
import app.support.SessionManager;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Category;
import com.belretra.viettelottcommons.resource.TrendingItem;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.customview.ExpandableHeightGridView;

import java.util.ArrayList;

import retrofit2.Call;

public class FavouriteFragment extends VodDetailFragment implements AdapterView.OnItemClickListener {
    /**
     * Action of the local broadcast that makes a resumed fragment reload its favourites.
     */
    public static final String RELOAD_ACTION = "FAVOUTIRE_RELOAD_DATA";
    public static final String FRAGMENT_TAG = FavouriteFragment.class.getName();

    public ExpandableHeightGridView gridView;
    public PosterGridAdapter adapter;
    public FontTextView errorText;
    public NavigationActivity activity;
    public View rootView;
    public LocalBroadcastManager broadcastManager;
    /**
     * Replaced whole by each successful load; the new data is never merged with earlier results.
     */
    public ArrayList<Vod> vods = new ArrayList<>();

    public BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (RELOAD_ACTION.equals(intent.getAction())) {
                loadFavourites();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favourite, container, false);
        gridView = rootView.findViewById(R.id.gridFavourite);
        errorText = rootView.findViewById(R.id.txtError);
        gridView.setOnItemClickListener(this);
        // The adapter receives the remove listener, which is already set because field
        // initialisers run when the fragment is constructed.
        adapter = new PosterGridAdapter(inflater, removeFavouriteListener);
        gridView.setAdapter(adapter);
        rootView.findViewById(R.id.btn_back_channel_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadFavourites();
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = (NavigationActivity) activity;
        super.onAttach(activity);
    }

    private void loadFavourites() {
        // Requests the favourites at offset 0, sorted by the "newest" key.
        ContentApiManager.getInstance().getFavoriteVods(0, null, "newest", new WindmillCallback() {

            @Override
            public void onError(ApiError error) {
                // A logged-out session shows nothing. Otherwise the server's message replaces the
                // grid, except for unauthorized errors and errors without a message.
                if (!SessionManager.getInstance().isLoggedIn()) {
                    return;
                }

                if (!MainApplication.isUnauthorized(error) && error != null && error.getError() != null) {
                    showMessage(error.getError().getMessage());
                }
            }

            @Override
            public void onFailure(final Call call, final Throwable t) {
            }

            @Override
            public void onSuccess(Object object) {
                // Drops the reply if the user has already left, because getString and the views
                // need an attached fragment.
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }
                if (object == null) {
                    showMessage(getString(R.string.empty_message_vod_list));
                    return;
                }
                vods = ((ProgramList) object).getData();
                // A null body, null data and an empty list all show the same empty-list message in
                // place of the grid.
                if (vods == null || vods.isEmpty()) {
                    showMessage(getString(R.string.empty_message_vod_list));
                    return;
                } else {
                    if (gridView != null) {
                        gridView.setVisibility(View.VISIBLE);
                    }
                    if (errorText != null) {
                        errorText.setVisibility(View.GONE);
                    }
                    adapter.setItems(vods);
                }
            }

        });
    }

    /**
     * Swaps the grid for the message text; the null checks cover calls made before onCreateView
     * has found the views.
     */
    public void showMessage(String message) {
        if (gridView != null) {
            gridView.setVisibility(View.GONE);
        }
        if (errorText != null) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(message);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ignore clicks that follow the previous one within a second
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000L) {
            return;
        }
        // Example: a tap at 5,000 ms of elapsed time followed by one at 5,600 ms gives 600, less
        // than 1000, so the second tap is ignored. A tap at 6,200 ms passes and becomes the new
        // reference. elapsedRealtime does not jump when the wall clock is changed.
        lastClickTime = SystemClock.elapsedRealtime();

        // Grid items come in mixed types, so the handler branches on the runtime class; an item of
        // any other type does nothing.
        final Object item = adapter.getItem(position);
        if(item instanceof Vod) {
            AnalyticsTracker.getInstance().setMenuPath(((Vod) item).getMenuPath());
            interactionListener.onVodSelected((Vod) item);
        } else if (item instanceof Category) {
            AnalyticsTracker.getInstance().setMenuPath(((Category) item).getMenuPath());
            showLoading();
            // Opens the category's first program: it loads page 0 in the default sort and selects
            // the first entry returned, or shows a dialog when the category is empty. hideLoading
            // runs after each of the three outcomes.
            ProgramRepository.getInstance().loadPrograms(((Category) item).getId(), 0, MainApp.defaultSort, new WindmillCallback() {
                @Override
                public void onError(ApiError error) {
                    MainApplication.showError(getContext(), getChildFragmentManager(), error);
                    hideLoading();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    MainApplication.showNetworkErrorDialog(getContext(), getChildFragmentManager(), null);
                    hideLoading();
                }

                @Override
                public void onSuccess(Object object) {
                    ProgramList list = (ProgramList) object;
                    if (list.getData() == null || list.getData().isEmpty()) {
                        MainApplication.showEmptyVodListDialog(getContext(), getChildFragmentManager(), null);
                    } else {
                        interactionListener.onVodSelected(list.getData().get(0));
                    }
                    hideLoading();
                }
            });
        } else if (item instanceof TrendingItem) {
            // The click URL is opened first, and then the trending item is opened as a video.
            UrlOpener.getInstance().open(((TrendingItem) item).getClickUrl());
            openTrendingVod(((TrendingItem) item));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The receiver is registered only when logged in. A logged-out user is sent to refresh the
        // account instead, so no reload broadcast reaches this screen.
        if (!SessionManager.getInstance().isLoggedIn()) {
            activity.refreshAccount();
        } else {
            broadcastManager = LocalBroadcastManager.getInstance(activity);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(RELOAD_ACTION);
            broadcastManager.registerReceiver(reloadReceiver, intentFilter);
        }
    }

    @Override
    public void onPause() {
        // Unregisters the receiver that onResume registered; the null check covers a fragment that
        // was logged out on every resume and so never registered.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(reloadReceiver);
        }
        super.onPause();
    }


    public View.OnClickListener removeFavouriteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The Vod to remove is read from the clicked view's tag, and the request carries its
            // program's id.
            Vod vod = (Vod) v.getTag();
            if (vod != null && vod.getProgram() != null) {
                ArrayList<String> programIds = new ArrayList<>();
                programIds.add(vod.getProgram().getId());
                AppSession.getInstance().removeFavourites(programIds, new WindmillCallback() {
                    @Override
                    public void onError(ApiError error) {
                        hideLoading();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Object object) {
                        // Success reloads the grid from the server rather than removing the poster
                        // locally; error and failure only hide the loading indicator.
                        loadFavourites();
                    }

                });
            }
        }
    };

    /**
     * Time of the last accepted grid tap, in elapsedRealtime milliseconds. Starting at 0 lets the
     * first tap through once the device has been up for more than a second.
     */
    public long lastClickTime = 0;

}

/*
 * Shows the detail panel of a series VOD: poster, title, year, runtime, genres, age rating,
 * directors and actors, a collapsible synopsis, like and favourite toggles, and a child fragment
 * of related VODs. setVod must be called before the activity is created, because onActivityCreated
 * binds the views and then calls loadAboutContent, which reads vod straight away. loadAboutContent
 * loads the poster and then runs refreshDetail, which leads to loadDetailViews, loadVodDetail and
 * finally bindVodInfo; it then calls loadRelatedVods, which tries the DetailUtil cache, then the
 * related-programs request, then a category fallback. A local broadcast receiver is registered in
 * onResume and removed in onPause, and it reloads the panel on request. The static fields
 * appContext, scrollView, collapseIcon and synopsisCollapsible feed the static synopsis helpers,
 * so they hold whatever the instance that bound views last stored there.
 */
package com.belretra.viettelphone.ui.fragment.vod;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.common.AppConfig;
import app.core.common.application.MainApplication;
import app.base.common.tracking.analytics.AnalyticsTracker;
import app.remote.ApiClient;
import app.remote.ProgramRepository;
import app.remote.UrlOpener;
import app.support.AppSession;
import app.support.ReservationManager;
import app.support.SessionManager;
import app.datetime.Logger;
import app.datetime.NetworkUtil;
import app.menu.FacebookShareHelper;
import app.playback.CastPlaybackActivity;
import app.playback2.VodPlaybackFragment;
import app.home.ui.VodDetailFragment;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.MultiLingualText;
import com.belretra.viettelottcommons.resource.Path;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Program;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.CategoryListRes;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.util.DetailUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.regex.Pattern;

import retrofit2.Call;

/**
 * Handles clicks on its own favourite, Facebook and like layouts, which bindViews wires to this
 * fragment.
 */
public class AboutSeriesFragment extends VodDetailFragment implements OnClickListener {

    /**
     * Tag for Logger and Log output, taken from FragmentVodDetail's simple class name, so entries
     * from both classes share one tag.
     */
    private final String logTag = FragmentVodDetail.class.getSimpleName();
    protected OnItemAboutSeriesClickListener itemClickListener;
    /**
     * Created in onActivityCreated; onResume registers actionReceiver with it, and onPause and
     * onDestroy unregister it.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Removes the program from favourites if AppSession already lists it, and adds it otherwise.
     * Loading is shown before the request and hidden in every callback. On success,
     * updateFavoriteIcon reads AppSession again rather than flipping the icon locally. A null vod
     * returns before any loading is shown.
     */
    private void toggleFavorite(final Vod vod) {
        if (vod == null) {
            return;
        }

        final Program program = vod.getProgram();
        showLoading();
        if (AppSession.getInstance().isFavorite(program) == true) {

            // The remove call takes a list of program ids; here it holds only this program's id.
            ArrayList<String> params = new ArrayList<String>();
            params.add(program.getId());

            AppSession.getInstance().removeFavourites(params, new WindmillCallback() {
                @Override
                public void onSuccess(Object result) {
                    hideLoading();
                    updateFavoriteIcon(vod);
                }

                @Override
                public void onError(ApiError e) {
                    // The alert needs the activity's fragment manager, so a callback that arrives
                    // after detach does nothing more.
                    if (getActivity() == null) {
                        return;
                    }
                    // Loading is hidden both right away and again when the dialog is dismissed, so
                    // the panel is unblocked even while the dialog is open.
                    MainApplication.showApiAlertDialog(getContext(), getActivity().getSupportFragmentManager(), e, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            hideLoading();
                        }
                    });
                    hideLoading();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    MainApplication.showNetworkErrorDialog(getContext(), getActivity().getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            hideLoading();
                        }
                    });
                    hideLoading();

                }
            });
        } else {
            AppSession.getInstance().addFavorite(program, new WindmillCallback() {
                @Override
                public void onSuccess(Object result) {
                    hideLoading();
                    updateFavoriteIcon(vod);
                }

                @Override
                public void onError(ApiError e) {
                    hideLoading();
                    MainApplication.showApiAlertDialog(getContext(), getActivity().getSupportFragmentManager(), e, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            hideLoading();
                        }
                    });

                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    MainApplication.showNetworkErrorDialog(getContext(), getActivity().getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            hideLoading();
                        }
                    });

                    hideLoading();
                }
            });

        }
    }

    /**
     * Must be set through setRelatedClickListener before a related item can be tapped, because
     * showRelated's item callback calls it without a null check.
     */
    protected RelatedSeriesFragment.OnItemRelatedClickListener relatedClickListener = null;

    /**
     * elapsedRealtime timestamps for one-second debouncing. They are kept separate so that a tap
     * on a button does not block a tap on a related item, and the reverse.
     */
    private long lastClickTime = 0;
    private long lastRelatedClickTime = 0;

    /**
     * The timestamp moves only on accepted clicks. With a click at 5000 ms, a click at 5600 ms is
     * dropped (600 < 1000), and one at 6100 ms is handled and becomes the new reference.
     */
    @Override
    public void onClick(View v) {
        // ignore repeated clicks within one second
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.layoutFacebook: {
                // Sharing needs a connection; when offline only the network dialog is shown.
                if (NetworkUtil.getConnectionType(getActivity()) == NetworkUtil.StreamRequest.DISCONNECT) {
                    MainApplication.showNetworkErrorDialog(getActivity(), getActivity().getSupportFragmentManager(), null);
                    return;
                } else {
                    // Prefers refreshedVod, set by refreshVodDetail or setRefreshedVod, over the
                    // vod given to setVod.
                    Vod vod = refreshedVod == null ? this.vod : refreshedVod;
                    FacebookShareHelper.getInstance(getActivity()).showPostingDialog(vod);
                }
                break;
            }
            case R.id.layoutFavorite: {
                if (NetworkUtil.getConnectionType(getActivity()) == NetworkUtil.StreamRequest.DISCONNECT) {
                    MainApplication.showNetworkErrorDialog(getActivity(), getActivity().getSupportFragmentManager(), null);
                    return;
                } else if (SessionManager.getInstance().isLoggedIn() == false) {
                    navActivity.hideLoading();
                    showLoginPairing(false);
                    return;
                } else {
                    Vod vod = refreshedVod == null ? this.vod : refreshedVod;
                    toggleFavorite(vod);
                }
                break;
            }
            // toggleLike does its own connectivity and login checks, so none are done here.
            case R.id.layoutLike: {
                Vod vod = refreshedVod == null ? this.vod : refreshedVod;
                toggleLike(vod);
                break;
            }
        }
    }

    /**
     * REFRESH_ACTION reloads the panel, and reservations are handed to onReservationSelected. A
     * REFRESH_DATA broadcast with ACCESS_TOKEN_FAIL set starts NavigationActivity with the task
     * cleared.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.log(logTag, "Channel Activity BroadcastReceiver action " + action);
            // A refresh rebuilds the whole panel, including poster, details and related list, for
            // the current vod.
            if (FragmentVodDetail.REFRESH_ACTION.equals(action)) {
                loadAboutContent();
            } else if (ReservationManager.ACTION_RESERVATION.equals(action)) {
                Logger.log(logTag, "Channel Activity BroadcastReceiver");
                // The reservation travels as a Parcelable extra keyed by the Reservation class
                // name.
                Reservation reservation = intent.getParcelableExtra(Reservation.class.getName());
                onReservationSelected(reservation);
            } else if ("MainActivityKey.REFRESH_DATA".equals(action)) {
                final boolean accessTokenFail = intent.getBooleanExtra("ACCESS_TOKEN_FAIL", false);
                if (accessTokenFail) {
                    // FLAG_ACTIVITY_CLEAR_TASK only works together with NEW_TASK; the pair
                    // finishes the current task and starts NavigationActivity fresh.
                    Intent intentGoHome = new Intent(getAppContext(), NavigationActivity.class);
                    intentGoHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intentGoHome);
                }
            }
        }
    };

    /**
     * The order matters here. broadcastManager must exist before onResume registers the receiver,
     * and bindViews must fill the view fields before loadAboutContent writes to them.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(getAppContext());
        bindViews(rootView);

        loadAboutContent();
    }

    /**
     * The host activity must be a NavigationActivity, or the cast throws. The activity is also
     * stored in the static appContext that the static helpers and getActors/getDirectors read.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        navActivity = (NavigationActivity) activity;
        appContext = getActivity();
    }

    /**
     * Clears the whole related-VOD cache, not only this VOD's entry. The receiver was already
     * removed in onPause, and LocalBroadcastManager ignores a receiver it no longer holds.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DetailUtil.clearRelatedCache();
        broadcastManager.unregisterReceiver(actionReceiver);
    }

    /**
     * The receiver listens only while the fragment is resumed, so broadcasts sent while paused are
     * not delivered here.
     */
    @Override
    public void onPause() {
        super.onPause();
        broadcastManager.unregisterReceiver(actionReceiver);
        resumed = false;
        Log.e(logTag, "Marlow " + resumed);
    }

    /**
     * Registers for three actions: panel refresh, the string action that carries
     * ACCESS_TOKEN_FAIL, and reservations.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(FragmentVodDetail.REFRESH_ACTION);
        filter.addAction("MainActivityKey.REFRESH_DATA");
        filter.addAction(ReservationManager.ACTION_RESERVATION);
        broadcastManager.registerReceiver(actionReceiver, filter);
        resumed = true;
        Log.e(logTag, "Marlow " + resumed);
    }

    private LayoutInflater inflater;

    /**
     * Keeps the inflater because showUnderlinedTexts inflates the name items later, from a layout
     * callback.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.about_series_fragment, container, false);
        return rootView;
    }

    public static String FRAGMENT_TAG = "ABOUT_SERIES";

    public static String cachedName;
    /**
     * Static, so it points at the activity of whichever instance attached last. The static
     * synopsis helpers and loadPoster read it.
     */
    public static Context appContext;
    /**
     * Fresher copy of the VOD from refreshVodDetail or setRefreshedVod. When it is set, clicks and
     * loadDetailViews use it in place of vod.
     */
    private Vod refreshedVod;
    private View rootView;
    private FrameLayout contentFrame;
    /**
     * Poster size in pixels: 102 by 151 scaled by AppConfig.density, worked out once when the
     * class loads. With density 2.0 this gives 204 by 302, truncated to int in loadPoster.
     */
    private final static float POSTER_WIDTH = AppConfig.density * 102;
    private final static float POSTER_HEIGHT = AppConfig.density * 151;
    private ImageView ageIcon, hdIcon, posterImage, likeIcon, favoriteIcon;
    private LinearLayout favoriteLayout, likeLayout;
    private RelativeLayout facebookLayout;
    private TextView nameText, yearText, durationText, genreText, synopsisText;
    private FontTextView likesText;
    /**
     * Static, because makeTextViewResizable is static and hangs its layout listener on this view's
     * tree.
     */
    private static ScrollView scrollView;
    private Vod vod;
    private Path vodPath;
    boolean resumed;

    public static Context getAppContext() {
        return appContext;
    }

    boolean initialized;
    /**
     * Set back to true by loadAboutContent and set to false by buildToggleText, which ends every
     * pass of makeTextViewResizable. On the first layout after a load it lets a short synopsis
     * hide the toggle icon; after the user expands, it makes the same branch show the "close" icon
     * instead.
     */
    private static boolean synopsisCollapsible = true;
    private static ImageView collapseIcon;

    public static boolean isSynopsisCollapsible() {
        return synopsisCollapsible;
    }

    /**
     * vod must be non-null here because getPath is called without a check. If the VOD has no path,
     * VodPlaybackFragment.cachedPath is used; analytics gets host and entry only when some path is
     * found.
     */
    public void loadAboutContent() {
        synopsisCollapsible = true;
        vodPath = vod.getPath();
        if (vodPath == null) {
            vodPath = VodPlaybackFragment.cachedPath;
        }
        if (vodPath != null) {
            AnalyticsTracker.getInstance().setPath(vodPath.getHost(), vodPath.getEntry());
        }

        loadPoster(vod);
        refreshDetail();
        loadRelatedVods();
    }

    /**
     * A cache hit in DetailUtil shows the list at once. Otherwise related programs are requested.
     * An empty filtered result, an API error or a network failure all fall back to
     * loadRelatedByCategory.
     */
    public void loadRelatedVods() {
        if (vod == null) {
            return;
        }

        ArrayList<Vod> vods = DetailUtil.getRelatedVods(vod.getId());

        if (vods != null) {
            showRelated(vods);
        } else {
            UrlOpener.getInstance().getRelatedPrograms(vod, 24, new WindmillCallback() {
                @Override
                public void onSuccess(Object result) {
                    // Skips UI work once the activity is gone or finishing, since showRelated uses
                    // the child fragment manager.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    if (result == null) {
                        return;
                    }
                    ProgramList programList = (ProgramList) result;
                    ArrayList<Vod> vods = new ArrayList<Vod>();
                    // The response goes through filterOnmeVods together with the current vod, and
                    // only what remains is shown and cached.
                    if (programList != null) {
                        vods = filterOnmeVods(programList.getData(), vod);
                    }

                    if (vods.isEmpty()) {
                        loadRelatedByCategory(vod);
                    } else {
                        showRelated(vods);
                        // Caches the filtered list under this VOD's id.
                        DetailUtil.putRelatedVods(vod.getId(), vods);
                    }
                }

                @Override
                public void onError(ApiError e) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    loadRelatedByCategory(vod);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    loadRelatedByCategory(vod);
                }
            });
        }
    }

    /**
     * The kind of cached object for the category decides the path. For a CategoryListRes, page 0
     * of the category is requested sorted by Recent. A cached ProgramList is filtered at once.
     * Anything else, including no cache, shows nothing. A VOD with no category id also shows
     * nothing, and errors from the request leave the related area empty.
     */
    private void loadRelatedByCategory(final Vod vod) {
        String categoryId = vod.getCategoryId();
        if (categoryId == null) {
            return;
        }
        Object cache = ProgramRepository.getInstance().getCache(categoryId);
        if (cache instanceof CategoryListRes) {
            ProgramRepository.getInstance().loadPrograms(categoryId, 0, ProgramRepository.SortType.Recent, new WindmillCallback() {
                @Override
                public void onSuccess(Object result) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    if (result instanceof ProgramList) {
                        ProgramList programList = (ProgramList) result;
                        showFilteredRelated(vod, programList.getData());
                    }
                }

                @Override
                public void onError(ApiError e) {
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                }
            });
        } else if (cache instanceof ProgramList) {
            ProgramList programList = (ProgramList) cache;
            showFilteredRelated(vod, programList.getData());
        }
    }

    /**
     * Must run before any loader writes to the views. It also sets the static scrollView and
     * collapseIcon that the synopsis helpers use. The scroll view id is taken from com.facebook.R.
     */
    public void bindViews(View v) {
        nameText = v.findViewById(R.id.txtVodName);
        yearText = (TextView) v.findViewById(R.id.txtYear);
        durationText = (TextView) v.findViewById(R.id.txtDuration);
        genreText = (TextView) v.findViewById(R.id.txtGenre);
        synopsisText = (TextView) v.findViewById(R.id.txt_synnosis);
        likesText = v.findViewById(R.id.txtNumberOfLikes);
        // Adds 1 px to each line's spacing and multiplies the line height by 1.8.
        synopsisText.setLineSpacing(1f, 1.8f);
        collapseIcon = v.findViewById(R.id.imv_collapse);

        ageIcon = v.findViewById(R.id.iconDetailAge);
        hdIcon = (ImageView) v.findViewById(R.id.iconHd);
        favoriteIcon = (ImageView) v.findViewById(R.id.icon_detail_favor_off);
        posterImage = (ImageView) v.findViewById(R.id.imvPoster);
        likeIcon = (ImageView) v.findViewById(R.id.iconLike);
        favoriteIcon = (ImageView) v.findViewById(R.id.icon_detail_favor_off);
        favoriteLayout = v.findViewById(R.id.layoutFavorite);
        scrollView = v.findViewById(com.facebook.R.id.scrollView);
        facebookLayout = v.findViewById(R.id.layoutFacebook);
        likeLayout = (LinearLayout) v.findViewById(R.id.layoutLike);

        favoriteLayout.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
    }

    /**
     * Uses a black drawable both while loading and on error. Any exception from Picasso is
     * swallowed, so loadAboutContent still goes on to refreshDetail and loadRelatedVods.
     */
    public void loadPoster(Vod vod) {
        int width = (int) POSTER_WIDTH;
        int height = (int) POSTER_HEIGHT;
        String posterURL = DetailUtil.getImageUrl(vod.getProgram().getId(), "poster", width, height);
        try {
            Picasso.with(appContext).load(posterURL).error(appContext.getResources().getDrawable(R.drawable.drawable_black))
                    .placeholder(appContext.getResources().getDrawable(R.drawable.drawable_black)).into(posterImage);
        } catch (Exception e) {
        }
    }

    /**
     * With no vod there is nothing to bind, so only the loading indicator is cleared.
     */
    public void refreshDetail() {
        if (vod == null) {
            hideLoading();
        } else {
            loadDetailViews();
        }
    }

    /**
     * Directors, actors and synopsis come straight from vod. The header fields wait for a detail
     * request on refreshedVod, or on vod when that is null. A fetched VOD is bound on success; on
     * error or failure the local copy is bound, so the header is filled either way.
     */
    public void loadDetailViews() {

        if (vod == null) {
            return;
        }
        showTextList(R.id.layoutDirector, getDirectors());
        showTextList(R.id.layoutActor, getActors());
        synopsisText.setText(vod.getProgram().getSynopsis(AppConfig.language));
        // Starts the synopsis collapsed to 2 lines; the collapse icon toggles it from there.
        makeTextViewResizable(synopsisText, 2, "View More", true);
        Vod finalVod = (refreshedVod == null) ? vod : refreshedVod;
        loadVodDetail(finalVod, new WindmillCallback() {
            @Override
            public void onSuccess(Object result) {
                final Vod vod = (Vod) result;
                bindVodInfo(vod);
            }

            @Override
            public void onError(ApiError e) {
                // Here vod is the fragment field, not the onSuccess local, so the local copy is
                // what gets bound.
                Vod vodToShow = (refreshedVod == null) ? vod : refreshedVod;
                bindVodInfo(vodToShow);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                Vod vodToShow = (refreshedVod == null) ? vod : refreshedVod;
                bindVodInfo(vodToShow);
            }
        });
    }

    /**
     * Fills the header from the given VOD. Year and genres are hidden when DetailUtil returns
     * null. A null or "N/A" runtime triggers a fetch of the VOD by program id: a null runtime in
     * the fetched VOD leaves the text as it was, and an error writes "N/A". Favourite state waits
     * for AppSession's favourites to load.
     */
    public void bindVodInfo(final Vod vod) {

        nameText.setText(vod.getProgram().getTitle(AppConfig.language));

        String year = DetailUtil.formatYear(vod.getProgram().getUpdated_time());
        if (year != null) {
            yearText.setText(year);
            yearText.setVisibility(View.VISIBLE);
        } else {
            yearText.setVisibility(View.GONE);
        }

        String duration = DetailUtil.formatRuntime(vod.getProgram().getDisplay_runtime());
        if (duration != null && !duration.equals("N/A")) {
            durationText.setText(duration);
        } else {
            ProgramRepository.getInstance().getVodById(vod.getProgram().getId(), new WindmillCallback() {
                @Override
                public void onSuccess(Object result) {
                    Vod fetchedVod = (Vod) result;
                    String fetchedDuration = DetailUtil.formatRuntime(fetchedVod.getProgram().getDisplay_runtime());
                    if (fetchedDuration != null) {
                        durationText.setText(fetchedDuration);
                    }
                }

                @Override
                public void onError(ApiError error) {
                    durationText.setText("N/A");
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    durationText.setText("N/A");
                }
            });
        }

        String genreString = DetailUtil.formatGenres(vod.getProgram().getGenres());

        if (genreString != null) {
            genreText.setText(genreString);
            genreText.setVisibility(View.VISIBLE);
        } else {
            genreText.setVisibility(View.GONE);
        }

        updateLikeState(vod);

        // The age icon comes from the "single" product's rating resource. A negative value, or no
        // such product, hides the icon.
        Product product = vod.getProduct("single");
        if (product != null) {
            int rate = product.getRateResource();
            ageIcon.setVisibility(View.VISIBLE);
            if (rate < 0) {
                ageIcon.setVisibility(View.GONE);
            } else {
                ageIcon.setImageResource(rate);
            }
        } else {
            ageIcon.setVisibility(View.GONE);
        }

        if (AppSession.getInstance().isFavoriteLoaded()) {
            updateFavoriteIcon(vod);
        } else {
            // The icon is updated on success, error and failure alike. Without a loaded list,
            // isFavorite simply reports the program as not a favourite.
            AppSession.getInstance().loadFavorites(null, null, new WindmillCallback() {
                @Override
                public void onSuccess(Object result) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    updateFavoriteIcon(vod);
                }

                @Override
                public void onError(ApiError e) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    updateFavoriteIcon(vod);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    updateFavoriteIcon(vod);
                }
            });
        }
    }

    /**
     * Likes when the program is not liked and unlikes otherwise. On success the local model is
     * updated instead of being refetched: the liked flag flips and the total moves by one, so 41
     * likes becomes 42 after a like and back to 41 after an unlike. The count is then redrawn.
     */
    public void toggleLike(final Vod vod) {
        if (NetworkUtil.getConnectionType(getActivity()) == NetworkUtil.StreamRequest.DISCONNECT) {
            MainApplication.showNetworkErrorDialog(getActivity(), getActivity().getSupportFragmentManager(), null);
        } else if (SessionManager.getInstance().isLoggedIn() == false) {
            hideLoading();
            showLoginPairing(false);
        } else {
            String id = vod.getProgram().getId();
            showLoading();
            if (vod.getProgram().isLiked() == false) {
                ApiClient.getInstance().likeProgram(id, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        navActivity.hideLoading();
                        vod.getProgram().setLiked();
                        vod.getProgram().getLikes().total++;
                        updateLikeState(vod);
                    }

                    @Override
                    public void onError(ApiError e) {
                        hideLoading();
                        MainApplication.showError(getAppContext(), getActivity().getSupportFragmentManager(), e);
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        hideLoading();
                        MainApplication.showNetworkErrorDialog(getAppContext(), getActivity().getSupportFragmentManager(), null);
                    }
                });
            } else {
                ApiClient.getInstance().unlikeProgram(id, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        hideLoading();
                        vod.getProgram().removeLiked();
                        vod.getProgram().getLikes().total--;
                        updateLikeState(vod);
                    }

                    @Override
                    public void onError(ApiError e) {
                        hideLoading();
                        MainApplication.showError(getAppContext(), getActivity().getSupportFragmentManager(), e);
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        hideLoading();
                        MainApplication.showNetworkErrorDialog(getAppContext(), getActivity().getSupportFragmentManager(), null);
                    }
                });
            }
        }
    }

    /**
     * Stores the fetched VOD as refreshedVod so later clicks and reloads use it. On error or fail,
     * the VOD passed in is stored and bound instead, so refreshedVod is always set after the call.
     */
    public void refreshVodDetail(final Vod vod) {
        MenuManager.getInstance().getVodDetail(vod.getProgram().getId(), vod.getMenu(), vod.getPath(), new MenuManager.OnVodDetailListener() {
            @Override
            public void onVodLoaded(Vod result) {
                refreshedVod = result;
                bindVodInfo(result);
            }

            @Override
            public void onError(ApiError error) {
                refreshedVod = vod;
                bindVodInfo(vod);
            }

            @Override
            public void onFail(int listSize) {
                refreshedVod = vod;
                bindVodInfo(vod);
            }

            @Override
            public void onLoadingChanged(boolean isBlocked) {

            }
        });
    }

    /**
     * Reads favourite state from AppSession. Every call, including the first bind, broadcasts
     * "FAVOUTIRE_RELOAD_DATA" through navActivity's LocalBroadcastManager so other screens can
     * reload their favourite lists.
     */
    public void updateFavoriteIcon(Vod vod) {
        if (AppSession.getInstance().isFavorite(vod.getProgram()) == true) {
            favoriteIcon.setImageResource(R.drawable.fav_active);
        } else {
            favoriteIcon.setImageResource(R.drawable.fav_normal);
        }
        Intent intent = new Intent("FAVOUTIRE_RELOAD_DATA");
        LocalBroadcastManager.getInstance(navActivity).sendBroadcast(intent);
    }

    public void updateLikeState(Vod vod) {
        if (vod.getProgram().isLiked()) {
            likeIcon.setImageResource(R.drawable.icon_like_f);
        } else {
            likeIcon.setImageResource(R.drawable.icon_like);
        }
        // The total is shown as a plain decimal through string concatenation.
        likesText.setText("" + vod.getProgram().getLikes().total);
    }

    public void setRefreshedVod(Vod vod) {
        refreshedVod = vod;
    }

    public Vod getVod() {
        return vod;
    }

    protected NavigationActivity navActivity;

    /**
     * Must be called before onActivityCreated, since loadAboutContent reads this field without a
     * check.
     */
    public void setVod(Vod vod) {
        this.vod = vod;
    }

    /**
     * Stores the full text in the view's tag so a toggle can restore it, then waits for a layout
     * pass to learn the line count. A maxLine of 0 cuts to the first line. A positive maxLine
     * shows everything when the text has at most 3 lines and hides the icon; otherwise it cuts to
     * maxLine lines. A negative maxLine, or fewer lines than maxLine, shows the full text. Every
     * branch ends in buildExpandableText, which arms collapseIcon for the next toggle.
     */
    public static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {
        tv.setTag(tv.getText());
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Puts in the placeholder string and keeps the listener, so the check runs again
                // on the next layout.
                if (tv.getText() == null) {
                    tv.setText(appContext.getResources().getString(R.string.str_update));
                    return;
                } else {
                    collapseIcon.setVisibility(View.VISIBLE);
                }
                // Removed before the work below, because the setText calls trigger more layout
                // passes that would otherwise run this again.
                tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (tv.getLayout() == null) {
                    return;
                }
                int lineCount = tv.getLayout().getLineCount();
                int lineEndIndex;
                if (maxLine == 0) {
                    lineEndIndex = tv.getLayout().getLineEnd(0);
                    String text = tv.getText().subSequence(0, lineEndIndex - 10 + 1) + "... ";
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            buildExpandableText(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText, viewMore),
                            TextView.BufferType.SPANNABLE);
                } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                    // lineCount - 1 <= 2 means at most 3 lines. Such text is shown whole and the
                    // toggle icon is hidden.
                    if (lineCount - 1 <= 2) {
                        collapseIcon.setVisibility(View.GONE);
                        lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                        tv.setText(
                                buildExpandableText(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex, expandText, viewMore),
                                TextView.BufferType.SPANNABLE);
                    } else {
                        lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                        String text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - 10 + 1)) + "... ";
                        tv.setText(text);
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        tv.setText(
                                buildExpandableText(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText, viewMore),
                                TextView.BufferType.SPANNABLE);
                        collapseIcon.setImageResource(R.drawable.btn_detail_more_on);
                    }

                } else {
                    // True only on the first layout after loadAboutContent: a short synopsis is
                    // shown as is and the icon is hidden.
                    if (isSynopsisCollapsible()) {
                        collapseIcon.setVisibility(View.GONE);
                        lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                        tv.setText(
                                buildExpandableText(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex, expandText, viewMore),
                                TextView.BufferType.SPANNABLE);
                    } else {
                        // Reached after the user expands. The full text is shown and the icon
                        // switches to its close state.
                        lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                        String text = tv.getText().subSequence(0, lineEndIndex) + " ";
                        tv.setText(text);
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        collapseIcon.setImageResource(R.drawable.btn_detail_more_close);
                        tv.setText(
                                buildExpandableText(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex, expandText, viewMore),
                                TextView.BufferType.SPANNABLE);
                    }
                }
            }
        });

    }

    /**
     * The returned builder holds exactly the given text. Its real effect is to clear
     * synopsisCollapsible and replace collapseIcon's click listener. With viewMore true, a tap
     * restores the tagged full text and re-runs with -1, "View Less"; otherwise it re-runs with 2,
     * "View More".
     */
    public static SpannableStringBuilder buildToggleText(final Spanned text, final TextView tv, final int maxLine,
                                                         final String expandText, final boolean viewMore) {
        final SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        synopsisCollapsible = false;
        collapseIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (viewMore) {
                    // Setting the same layout params again requests a new layout, so the global
                    // layout listener added by makeTextViewResizable fires.
                    tv.setLayoutParams(tv.getLayoutParams());
                    tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                    tv.invalidate();
                    makeTextViewResizable(tv, -1, "View Less", false);
                } else {
                    tv.setLayoutParams(tv.getLayoutParams());
                    tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                    tv.invalidate();
                    makeTextViewResizable(tv, 2, "View More", true);
                }
            }
        });

        return ssb;

    }

    /**
     * Delegates to buildToggleText with the same arguments.
     */
    public static SpannableStringBuilder buildExpandableText(Spanned text, TextView tv, final int maxLine,
                                                             String expandText, final boolean viewMore) {
        return buildToggleText(text, tv, maxLine, expandText, viewMore);
    }

    public interface OnItemAboutSeriesClickListener {
        void onItemClick();
    }

    public void setItemClickListener(OnItemAboutSeriesClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setRelatedClickListener(RelatedSeriesFragment.OnItemRelatedClickListener listener) {
        this.relatedClickListener = listener;
    }

    RelatedFragment relatedFragment;

    /**
     * Builds a new RelatedFragment each call and replaces whatever is in relateContentFrame.
     * commitAllowingStateLoss lets late network callbacks commit after the state has been saved
     * instead of throwing. Item taps are debounced for one second before being passed to
     * relatedClickListener.
     */
    public void showRelated(ArrayList<Vod> vodList) {
        RelatedFragment relatedFragment = RelatedFragment.newInstance(vodList, new RelatedFragment.OnItemRelatedClickListener() {

            @Override
            public void onItemClick(Vod vod) {
                if (SystemClock.elapsedRealtime() - lastRelatedClickTime < 1000) {
                    return;
                }
                lastRelatedClickTime = SystemClock.elapsedRealtime();
                relatedClickListener.onItemClick(vod);
            }
        });
        getChildFragmentManager().beginTransaction().replace(R.id.relateContentFrame, relatedFragment).commitAllowingStateLoss();
    }

    /**
     * Shows and caches only a non-empty filtered list, so an empty result leaves the previous
     * related content in place.
     */
    private void showFilteredRelated(Vod vod, ArrayList<Vod> vodList) {
        if (vodList != null && !vodList.isEmpty() && vod != null) {
            ArrayList<Vod> resultList = filterOnmeVods(vodList, vod);

            if (resultList != null && !resultList.isEmpty()) {
                showRelated(resultList);
                DetailUtil.putRelatedVods(vod.getId(), resultList);
            }
        }
    }

    /**
     * Adapts MenuManager's listener to a WindmillCallback. onFail is reported as onError with a
     * null ApiError, so callers must accept a null error. Loading changes are ignored.
     */
    public void loadVodDetail(final Vod vod, final WindmillCallback callback) {
        MenuManager.getInstance().getVodDetail(vod.getProgram().getId(), vod.getMenu(), vod.getPath(), new MenuManager.OnVodDetailListener() {
            @Override
            public void onVodLoaded(Vod result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }

            @Override
            public void onFail(int listSize) {
                callback.onError(null);
            }

            @Override
            public void onLoadingChanged(boolean isBlocked) {

            }
        });
    }

    /**
     * Lays comma-separated names out as underlined items in horizontal rows that wrap to the
     * container's width. It waits for a layout pass to learn that width. If the width is still 0,
     * it measures with unspecified specs. One smallMargin is taken off the width to leave room for
     * the spacer.
     */
    private void showUnderlinedTexts(final LinearLayout container, final String text) {
        ViewTreeObserver vto = container.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getActivity() == null) {
                    return;
                }

                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int containerWidth = container.getWidth();

                if (containerWidth == 0) {
                    container.measure(0, 0);
                    containerWidth = container.getMeasuredWidth();
                }
                containerWidth -= (int) getAppContext().getResources().getDimension(R.dimen.smallMargin);

                // Pattern.quote makes String.split treat the comma literally. Spaces after commas
                // stay, so "A, B" becomes "A" and " B".
                String[] elements = text.split(Pattern.quote(","));

                if (elements == null || elements.length == 0) {
                    return;
                }
                int size = elements.length;
                LinearLayout layoutParent = null;
                for (int i = 0; i < size; i++) {
                    LinearLayout child = (LinearLayout) inflater.inflate(R.layout.layout_text_underline, null);
                    TextView textView = child.findViewById(R.id.txtView);
                    // Every item but the last gets its comma back so the row reads like the
                    // original list.
                    if (i != size - 1) {
                        textView.setText(elements[i] + ",");
                    } else {
                        textView.setText(elements[i]);
                    }

                    View directorImdb = child.findViewById(R.id.underline);
                    // When the whole text is the placeholder string, the underline is hidden and
                    // no click listener is attached.
                    if (text.equalsIgnoreCase(getAppContext().getResources().getString(R.string.str_update))) {
                        directorImdb.setVisibility(View.GONE);
                    } else {
                        directorImdb.setVisibility(View.VISIBLE);
                    }
                    child.measure(0, 0);
                    int childWidth = child.getMeasuredWidth();
                    if (!text.equalsIgnoreCase(getAppContext().getResources().getString(R.string.str_update))) {
                        child.setOnClickListener(textClickListener);
                    }

                    // A spacer one smallMargin wide and 1 px tall follows each item.
                    View view = new View(getActivity());
                    int lBound = (int) getAppContext().getResources().getDimension(R.dimen.smallMargin);
                    LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(lBound, 1);
                    view.setLayoutParams(lParam);

                    if (layoutParent != null) {
                        layoutParent.measure(0, 0);
                        // Starts a new row when the current row's measured width plus the item
                        // plus one margin reaches the available width. With 292 px available, a
                        // margin of 8 and a 200 px row, a 90 px item gives 298, so it goes on a
                        // new row.
                        int actualWidth = layoutParent.getMeasuredWidth() + childWidth + (int) getAppContext().getResources().getDimension(R.dimen.smallMargin);
                        if (actualWidth >= containerWidth) {
                            layoutParent = new LinearLayout(getActivity());
                            layoutParent.setOrientation(LinearLayout.HORIZONTAL);
                            layoutParent.addView(child);
                            layoutParent.addView(view);
                            container.addView(layoutParent);
                        } else {
                            layoutParent.addView(child);
                            layoutParent.addView(view);
                        }
                    } else {
                        layoutParent = new LinearLayout(getActivity());
                        layoutParent.setOrientation(LinearLayout.HORIZONTAL);
                        layoutParent.addView(child);
                        layoutParent.addView(view);
                        container.addView(layoutParent);
                    }
                }
            }
        });
    }

    /**
     * Clears the container first, so a reload replaces the names instead of adding to them. A null
     * or empty text returns before clearing and keeps what is shown.
     */
    public void showTextList(int containerId, String textList) {
        if (textList == null || textList.isEmpty()) {
            return;
        }
        LinearLayout container = rootView.findViewById(containerId);
        container.removeAllViews();
        showUnderlinedTexts(container, textList);
    }

    /**
     * Uses the entry whose language equals AppConfig.language, else the first entry, else "". Both
     * no array and an empty result become the placeholder string. If the chosen entry's text is
     * null, the NullPointerException from equalsIgnoreCase is swallowed and null is returned, and
     * showTextList then skips it.
     */
    public String getActors() {

        MultiLingualText actors[] = vod.getProgram().getActors_text();

        String text = null;
        if (actors == null) {
            return appContext.getResources().getString(R.string.str_update);
        }
        int size = actors.length;
        for (int i = 0; i < size; i++) {
            MultiLingualText actor = actors[i];
            if (AppConfig.language.equals(actor.getLang())) {
                text = actor.getText();
                break;
            }
        }
        if (text == null) {
            text = size > 0 ? actors[0].getText() : "";
        }
        try {
            if (text.equalsIgnoreCase("")) {
                return appContext.getResources().getString(R.string.str_update);
            }
        } catch (Exception e) {
        }
        return text;
    }

    /**
     * Same selection rule as getActors, applied to the program's directors.
     */
    public String getDirectors() {

        MultiLingualText directors[] = vod.getProgram().getDirectors_text();
        String text = null;
        if (directors == null) {
            return appContext.getResources().getString(R.string.str_update);
        }
        int size = directors.length;
        for (int i = 0; i < size; i++) {
            MultiLingualText director = directors[i];
            if (AppConfig.language.equals(director.getLang())) {
                text = director.getText();
                break;
            }
        }
        if (text == null) {
            text = size > 0 ? directors[0].getText() : "";
        }
        try {
            if (text.equalsIgnoreCase("")) {
                return appContext.getResources().getString(R.string.str_update);
            }
        } catch (Exception e) {
        }
        return text;
    }

    /**
     * The text passed on is what the item shows, without the trailing comma of all but the last
     * name. The search opens once any overlay is gone.
     */
    private OnClickListener textClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView txt = v.findViewById(R.id.txtView);
            String text = txt.getText().toString();
            // Drops the comma that showUnderlinedTexts added, so "Name," searches for "Name". A
            // leading space from the split is kept.
            if (text.endsWith(",")) {
                text = text.substring(0, text.length() - 1);
            }
            if (text == null || text.equals("")) {
                return;
            }

            ((CastPlaybackActivity) getActivity()).openSearchResultSafely(text, null);
        }
    };
}

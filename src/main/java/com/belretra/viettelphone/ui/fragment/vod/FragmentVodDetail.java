/*
 * Shows the detail screen for one video-on-demand item: poster, title, year, runtime, genres, HD
 * and age icons, a synopsis that expands and collapses, tappable director and actor names, and
 * buttons for favorite, like, share, play and episode choice, plus a pager of related items.
 * currentVod is the central state; it is set through assignVod or replaced by reloads, episode
 * picks and series lookups, and the views are filled from it by bindVodInfo. On each onResume the
 * fragment registers its local broadcast receiver and calls reloadDetail, which loads the poster,
 * binds the data and builds the related-items pager. bindViews runs in onActivityCreated, which
 * comes before onResume, so the views exist by then. Several static fields (the context, the
 * collapse icon, firstLayout and the animation flags) are shared by every instance of the screen.
 */
package com.belretra.viettelphone.ui.fragment.vod;

import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.common.AppConfig;
import app.core.common.application.MainApplication;
import app.base.common.tracking.analytics.AnalyticsTracker;
import app.datetime.Logger;
import app.datetime.NetworkUtil;
import app.remote.ApiClient;
import app.remote.ProgramRepository;
import app.remote.UrlOpener;
import app.signup.FilterDialog;
import app.support.AppSession;
import app.support.CastManager;
import app.support.ReservationManager;
import app.support.SessionManager;
import app.home.ui.VodDetailFragment;
import app.menu.FacebookShareHelper;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Location;
import com.belretra.viettelottcommons.resource.MultiLingualText;
import com.belretra.viettelottcommons.resource.OnMeContent;
import com.belretra.viettelottcommons.resource.Path;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Program;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelottcommons.resource.Series;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.adapter.vod.VodViewPagerAdapter;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.customview.WrapContentHeightViewPager;
import com.belretra.viettelphone.util.DetailUtil;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

import retrofit2.Call;

/**
 * Extends VodDetailFragment, whose loading, login and fragment-removal helpers are called
 * throughout. It also acts as the click listener for the favorite, share, like and play views that
 * bindViews wires to this, and those clicks are routed through the debounced onClick.
 */
public class FragmentVodDetail extends VodDetailFragment implements View.OnClickListener {

    /**
     * The action string is built from the class name, so it cannot clash with the literal action
     * strings the receiver also handles. When the receiver gets this action it calls
     * reloadDetail(true).
     */
    public static final String REFRESH_ACTION = FragmentVodDetail.class.getName() + ".REFRESH_DATA";

    /**
     * Stays null until onCreateView runs. onResume and onDestroy both dereference it, so neither
     * may run before onCreateView.
     */
    public LocalBroadcastManager broadcastManager = null;
    public final String logTag = FragmentVodDetail.class.getSimpleName();
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
    public TextView txtVodName;
    public ImageButton btnBack;
    public TextView txtNumberOfLikes;
    /**
     * Set to true only when the user picks a different entry in the episode dialog.
     */
    public boolean isEpisode;


    public ImageView ivAge;
    public ImageView ivHd;
    public ImageView ivFavorite;
    public ImageButton btnClose;
    public FrameLayout layoutPlayback;
    public static String sourceName;
    public static Path defaultPath;
    public RelativeLayout layoutPoster;
    /**
     * Static so that the layout listener in makeTextViewResizable and the click wiring in
     * buildToggleText can reach it. onDestroy clears it only while it is still the icon inside
     * this instance's root view, which leaves a newer instance's icon alone.
     */
    public static ImageView imvCollapse;
    public RelativeLayout relativeFavorite;
    public ImageView ivPlaylist;
    public FontTextView txtFavorite;
    public LinearLayout layoutMargin;
    public TextView txtYear;
    public TextView txtGenre;
    public TextView txtDuration;
    public TextView txtSynopsis;
    public LinearLayout layoutInfo;
    public ImageView ivDismiss;
    public LinearLayout layoutLike;
    public RelativeLayout layoutFacebook;
    public LinearLayout layoutFavorite;
    public TextView txtEpisode;
    public Toolbar toolbar;
    /**
     * Replaced with a new adapter on every setupViewPager call. The related-item callbacks fill
     * whichever adapter is current when they return.
     */
    public VodViewPagerAdapter pagerAdapter;
    /**
     * May be null. reloadDetail, loadDetailData and setupViewPager check for that, but
     * updateFavoriteIcon, getActors, getDirectors and updateLikeState dereference it directly.
     */
    public Vod currentVod;
    /**
     * Copied from currentVod in reloadDetail. It is reapplied to objects that come back from the
     * series lookup, so those keep the path the item was reached by.
     */
    public Path currentPath;

    public ImageView ivLike;

    /**
     * Filled page by page in loadEpisodes and emptied by reloadDetail. While it is null or empty,
     * the episode button fetches it again from offset 0.
     */
    public ArrayList<Vod> episodes;
    public String entryId;
    public LayoutInflater layoutInflater;
    /**
     * Holds the container's context from onCreateView. getStaticContext returns it for the like
     * error dialogs and the synopsis placeholder, and onDestroy nulls it only while it still
     * equals this instance's activity.
     */
    public static Context staticContext;
    public View mainContent;
    /**
     * Static and shared by every instance. reloadDetail sets it to true and buildToggleText sets
     * it to false. makeTextViewResizable reads it so that the first layout of a newly bound item
     * does not take the expanded branch with its collapse icon.
     */
    public static boolean firstLayout = true;
    public ScrollView scrollView;
    public ImageView ivPoster;
    public View layoutVodInfo;
    public NavigationActivity navigationActivity;
    public View rootView;
    public View playButton;
    public WrapContentHeightViewPager viewPager;
    /**
     * Lets onResume pass false to reloadDetail on the first resume and true on every later one.
     */
    public boolean resumedOnce;
    /**
     * True between onResume and onPause. The receiver is not tied to this flag; it stays
     * registered while paused.
     */
    public boolean isForeground;
    public Thread loadThread;

    public int currentPage = 0;
    public int lastScrollY = 0;
    public int selectedEpisode = -1;
    /**
     * Static flags that are set when slideIn or slideOut starts and cleared in onAnimationEnd. The
     * cancel callbacks leave them untouched.
     */
    public static boolean isShowAnimating = false;

    public static boolean isHideAnimating = false;


    /**
     * Shared by slideIn and slideOut, so both movements ease with the same curve.
     */
    public static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();


    /**
     * Inflates the layout without attaching it to the container and captures the context and
     * broadcast manager. View binding waits until onActivityCreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vod_detail, container, false);
        staticContext = container.getContext();
        // The static references are dropped in onDestroy when they still belong to this screen.
        layoutInflater = inflater;
        // Obtained here rather than in onResume, so register and unregister always go through the
        // same manager instance.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        return rootView;
    }

    /**
     * Binds the views once the activity exists. If a cast session is already connected, it asks
     * the activity to move its cast controls.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews(rootView);

        if (CastManager.getInstance().isConnected()) {
            navigationActivity.resetCastControlMargin();
        }
    }

    /**
     * Looks up every view from the inflated layout and wires the back, close, favorite, share,
     * like and play listeners. It must run before reloadDetail, because reloadDetail touches
     * scrollView, the text views and the poster.
     */
    public void bindViews(View view) {
        txtVodName = view.findViewById(R.id.txtVodName);
        btnBack = view.findViewById(R.id.backButton);
        btnBack.setOnClickListener(backClickListener);
        txtYear = view.findViewById(R.id.txtYear);
        txtDuration = view.findViewById(R.id.txtDuration);
        txtGenre = view.findViewById(R.id.txtGenre);
        txtNumberOfLikes = view.findViewById(R.id.txtNumberOfLikes);
        txtEpisode = view.findViewById(R.id.txtEpisode);
        txtSynopsis = view.findViewById(R.id.txt_synnosis);
        // Adds 1 pixel and multiplies by 1.8, so the synopsis spacing is 1.8 times the normal line
        // height plus one pixel.
        txtSynopsis.setLineSpacing(1f, 1.8f);
        imvCollapse = view.findViewById(R.id.imv_collapse);


        ivAge =view.findViewById(R.id.iconDetailAge);

        ivHd = view.findViewById(R.id.iconHd);
        ivFavorite = view.findViewById(R.id.icon_detail_favor_off);

        ivPoster = view.findViewById(R.id.imgPoster);

        btnClose = view.findViewById(R.id.closeButton);
        btnClose.setOnClickListener(closeClickListener);


        // Builds a dismiss image in code rather than from the layout. Clicking it runs
        // removeDetailListener, which removes the fragment tagged "voddetailtag".
        ivDismiss = new ImageView(getActivity());
        // Converts 40 dp to pixels with the display density. For example, a density of 2.0 gives
        // an 80 by 80 pixel image, and the cast to int truncates any fraction.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (40 * getContext().getResources().getDisplayMetrics().density),  (int) (40 * getContext().getResources().getDisplayMetrics().density));
        ivDismiss.setLayoutParams(params);
        ivDismiss.setOnClickListener(removeDetailListener);

        layoutContainScroll = view.findViewById(R.id.layoutContainScroll);
        layoutInfo = view.findViewById(R.id.layoutInfo);
        layoutMargin = view.findViewById(R.id.layoutMargin);
        layoutFavorite = view.findViewById(R.id.layoutFavorite);
        layoutFacebook = view.findViewById(R.id.layoutFacebook);
        layoutLike = view.findViewById(R.id.layoutLike);
        layoutPoster = view.findViewById(R.id.layoutPoster);


        // Sizes the poster from the shared AppConfig.posterHeight instead of the layout file, so
        // every detail screen uses the same poster height.
        layoutPoster.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppConfig.posterHeight));
        // Makes the spacer 100 dp shorter than the poster. For example, a posterHeight of 600 px
        // at density 2.0 gives a 600 - 200 = 400 px spacer.
        layoutMargin.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppConfig.posterHeight - (int) AppConfig.dpToPx(100.0F)));
        layoutPlayback = view.findViewById(R.id.layout_playback);
        relativeFavorite = view.findViewById(R.id.relative_favorite);
        ivPlaylist = view.findViewById(R.id.icon_playlist_off);
        ivLike = view.findViewById(R.id.iconLike);
        txtFavorite = view.findViewById(R.id.txt_favorite);
        // Both favorite views share one handler, so either one toggles the same favorite through
        // onFavoriteClick.
        relativeFavorite.setOnClickListener(this);
        layoutFavorite.setOnClickListener(this);
        layoutFacebook.setOnClickListener(this);
        layoutLike.setOnClickListener(this);

        mainContent = view.findViewById(R.id.main_content);
        lastScrollY = -1;
        scrollView = view.findViewById(com.facebook.R.id.scrollView);
        layoutVodInfo = view.findViewById(R.id.layoutVodInfo);
        playButton = view.findViewById(R.id.playButton);
        // Consume clicks so they do not reach the views underneath
        view.findViewById(R.id.main_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The play button goes through onClick, which calls startPlayback, not onClickPlay, so the
        // encrypted-stream check in onClickPlay is not applied on this path.
        playButton.setOnClickListener(this);


    }

    public LinearLayout layoutContainScroll;

    /**
     * Fetches fresh details for currentVod's program, menu and path, then swaps the result into
     * currentVod. It does not rebind any views. It returns at once when there is no current item,
     * and it is called from the receiver on the "MainActivityKey.REFRESH_DATA" action.
     */
    private void reloadVodInfo() {
        if (currentVod == null) {
            return;
        }
        MenuManager.getInstance().getVodDetail(currentVod.getProgram().getId(), currentVod.getMenu(), currentVod.getPath(), new MenuManager.OnVodDetailListener() {
            @Override
            public void onVodLoaded(Vod vod) {
                hideLoading();
                Logger.log((Object) "TAG", " reloadVodInfo  vod");
                // A result that arrives while the activity is finishing is dropped, and currentVod
                // keeps its old value.
                if (navigationActivity.isFinishing()) {
                    return;
                }

                // Carries the path and the related and search flags from the old object to the new
                // one, so the replacement keeps the same context it was opened from.
                Path path = currentVod.getPath();
                vod.setPath(path);
                vod.setRelatedVod(currentVod.isRelatedVod);
                vod.setSearchVod(currentVod.isSearchVod());
                currentVod = vod;
            }

            @Override
            public void onError(ApiError error) {
                // Loading is hidden right away and hidden again when the error dialog is
                // dismissed.
                MainApplication.showApiAlertDialog(navigationActivity, navigationActivity.getSupportFragmentManager(), error, new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        hideLoading();
                    }
                });
                hideLoading();
            }

            @Override
            public void onLoadingChanged(boolean flag) {

            }

            @Override
            public void onFail(int errorCode) {
                // A network failure follows the same pattern as an API error, but with the network
                // error dialog.
                MainApplication.showNetworkErrorDialog(navigationActivity, navigationActivity.getSupportFragmentManager(), new DialogInterface.OnDismissListener() {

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
     * Handles four local broadcasts. It is registered in onResume and unregistered only in
     * onDestroy, so broadcasts still reach it while the fragment is paused.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.log((Object) logTag, "Channel Activity BroadcastReceiver action " + action);
            if (REFRESH_ACTION.equals(action)) {
                reloadDetail(true);

            } else if ("LIKE_REFRESH".equals(action)) {
                // Redraws the like icon and count from currentVod, which must not be null when
                // this action arrives.
                updateLikeState(currentVod);
            } else if (ReservationManager.ACTION_RESERVATION.equals(action)) {
                Logger.log((Object) logTag, "Channel Activity BroadcastReceiver");
                // The reservation travels as a Parcelable extra keyed by the Reservation class
                // name and is handed to onReservationSelected.
                Reservation reservation = intent.getParcelableExtra(Reservation.class.getName());
                onReservationSelected(reservation);
            } else if ("MainActivityKey.REFRESH_DATA".equals(action)) {
                // Reloads the item data first. Only when the intent carries ACCESS_TOKEN_FAIL set
                // to true does it also restart NavigationActivity.
                reloadVodInfo();
                if(intent.getBooleanExtra("ACCESS_TOKEN_FAIL", false)){
                    Intent restartIntent = new Intent(getStaticContext(), NavigationActivity.class);
                    // NEW_TASK together with CLEAR_TASK finishes the existing task's activities
                    // and starts NavigationActivity as the root of a new task.
                    restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(restartIntent);
                }
            }
        }
    };

    /**
     * Removes whichever fragment is registered under "voddetailtag" and does nothing if none is
     * found. The removal is carried out immediately rather than queued.
     */
    public View.OnClickListener removeDetailListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            String vodTag = "voddetailtag";

            Fragment previous = fragmentManager.findFragmentByTag(vodTag);
            if (previous != null) {
                fragmentTransaction.remove(previous);

                // On API 24 and later, commitNow runs the removal synchronously. On older
                // versions, commitAllowingStateLoss followed by executePendingTransactions has the
                // same immediate effect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fragmentTransaction.commitNow();
                } else {
                    fragmentTransaction.commitAllowingStateLoss();
                    fragmentManager.executePendingTransactions();
                }
            }
        }
    };
    /**
     * The search term is the item text as displayed, without the comma appended in
     * showUnderlinedTexts to every item except the last.
     */
    public View.OnClickListener textClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView txtView = v.findViewById(R.id.txtView);
            String text = txtView.getText().toString();
            // Strips the comma that showUnderlinedTexts appended. For example, the item "Jane,"
            // searches for "Jane", and an empty item from text like "A,,B" is shown as "," and
            // becomes "", so tapping it opens nothing.
            if (text.endsWith(",")) {
                text = text.substring(0, text.length() - 1);
            }
            if (text == null || text.equals("")) {
                return;
            }
            navigationActivity.openSearchResult(text, null);
        }
    };

    /**
     * Delegates to the activity's back handling rather than removing the fragment directly.
     */
    public View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getActivity().onBackPressed();
        }
    };

    /**
     * First asks the activity to remove the detail, then removes the base class's detail fragment,
     * but only if one is still present.
     */
    public View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((GlobalActivity) getActivity()).removeVodDetail();
            if (getVodDetailFragment() != null) {
                removeVodDetailFragment();
            }
        }
    };
    public boolean isLoaded;
    public boolean firstLoad = true;
    /**
     * Holds the elapsedRealtime of the last accepted click, used by the one-second debounce in
     * onClick. Its starting value of 0 lets the first click through.
     */
    public long lastClickTime = 0;

    /**
     * Builds a new pager adapter on each call and fills it with related items. It tries the
     * DetailUtil cache keyed by the item id first, then a remote request, then items from the same
     * category. Opening an item in the pager goes through openVodDetail and its connectivity
     * check.
     */
    private void setupViewPager() {
        viewPager = rootView.findViewById(R.id.viewpager);
        pagerAdapter = new VodViewPagerAdapter(currentVod, getChildFragmentManager(), new VodViewPagerAdapter.OnItemContentClickListener() {
            @Override
            public void onItemClick(Vod vod) {
                openVodDetail(vod);
            }
        });

        // The adapter is attached before the null check, so the pager always has an adapter, even
        // an empty one.
        viewPager.setAdapter(pagerAdapter);
        if (currentVod == null) {
            return;
        }

        // A null result means nothing has been cached for this id. Because only non-empty lists
        // are stored, an item with no related content is requested again on every reload.
        ArrayList<Vod> vodListCache = DetailUtil.getRelatedVods(currentVod.getId());
        if (vodListCache == null) {

            UrlOpener.getInstance().getRelatedPrograms(currentVod, 24, new WindmillCallback() {
                @Override
                public void onError(ApiError error) {
                    // Each callback returns early once the activity is gone or finishing, so no
                    // view or dialog is touched after the screen closes.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // On an API error, it falls back to the same-category items.
                    fetchRelatedVods(currentVod);
                    hideLoading();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;

                    }
                    fetchRelatedVods(currentVod);
                    hideLoading();
                }

                @Override
                public void onSuccess(Object result) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // A null result only hides loading and leaves the adapter as it is.
                    if (result == null) {
                        hideLoading();
                        return;
                    }
                    ProgramList programList = (ProgramList) result;
                    ArrayList<Vod> programs = new ArrayList<>();
                    // filterOnmeVods receives currentVod along with the returned list. If the
                    // filtered list is empty, the same-category items are used instead.
                    if (programList != null) {
                        programs = filterOnmeVods(programList.getData(), currentVod);
                    }

                    if (programs.isEmpty()) {
                        programs = getSameCategoryVods(currentVod);
                    }
                    // Caches the list under the current id only when it has entries, so an empty
                    // result is never stored.
                    if (!programs.isEmpty()) {
                        pagerAdapter.setRelatedVods(programs);
                        DetailUtil.putRelatedVods(currentVod.getId(), programs);
                    }
                    // Notifies the adapter even when nothing was set, so the pager redraws in
                    // every successful case.
                    pagerAdapter.notifyDataSetChanged();
                    hideLoading();
                }
            });
        } else {
            // A cache hit needs no network request, so loading is hidden right away.
            hideLoading();
            pagerAdapter.setRelatedVods(vodListCache);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds one label per loaded episode, shows them in a FilterDialog with the current episode
     * preselected, and reloads the screen for the episode the user picks. It does nothing when
     * episodes or currentVod is null.
     */
    private void showEpisodeDialog() {
        if (episodes == null) {
            return;
        }
        if (currentVod == null) {
            return;
        }
        // Stays at -1 when the current program is not among the loaded episodes, so the dialog
        // opens with no preselection.
        int selectedPos = -1;
        int itemCount = episodes.size();
        String[] seriesList = new String[itemCount];
        for (int i = 0; i < itemCount; i++) {
            // Each episode's series episode string must parse as an integer, or Integer.parseInt
            // throws NumberFormatException. For example, "7" produces the vod_episode label for 7.
            seriesList[i] = getString(R.string.vod_episode, Integer.parseInt(episodes.get(i).getProgram().getSeries().getEpisode()));

            // Matches episodes by program id. For example, with episodes [E1, E2, E3] and E2
            // current, selectedPos becomes 1.
            if (episodes.get(i).getProgram().getId().equals(currentVod.getProgram().getId())) {
                selectedPos = i;
            }
        }

        final FilterDialog dialog = new FilterDialog();
        Bundle bundles = new Bundle();
        bundles.putStringArray(FilterDialog.ARG_ENTRIES, seriesList);
        bundles.putInt(FilterDialog.ARG_SELECTED, selectedPos);
        dialog.setArguments(bundles);

        // Captured as final so the anonymous listener can compare the tapped position against the
        // preselected one.
        final int initialIndex = selectedPos;
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Apply only when item is changed
                if (initialIndex != position) {
                    isEpisode = true;
                    // Switches currentVod to the chosen episode object from the list before
                    // relabeling and reloading.
                    currentVod = episodes.get(position);
                    txtEpisode.setText(getString(R.string.vod_episode, Integer.parseInt(currentVod.getProgram().getSeries().getEpisode())));
                    // reloadDetail clears the episodes list, so opening the picker again fetches
                    // every page once more.
                    reloadDetail(false);
                }
                dialog.dismiss();
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), FilterDialog.TAG);
    }

    public static Context getStaticContext(){
        return staticContext;
    }

    public static boolean isFirstLayout() {
        return firstLayout;
    }

    /**
     * Registers the receiver and refreshes the whole screen on every resume, not just the first.
     */
    @Override
    public void onResume() {
        Log.e("devlog", "onResume");
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(REFRESH_ACTION);
        intentFilter.addAction("MainActivityKey.REFRESH_DATA");
        intentFilter.addAction("LIKE_REFRESH");
        intentFilter.addAction(ReservationManager.ACTION_RESERVATION);
        // Unregistering first keeps the receiver registered only once, since onPause never
        // unregisters it. LocalBroadcastManager ignores a receiver that is not registered.
        broadcastManager.unregisterReceiver(receiver);
        broadcastManager.registerReceiver(receiver, intentFilter);
        // Passes false on the first resume and true on every later one.
        reloadDetail(resumedOnce);
        if (!resumedOnce) {
            resumedOnce = true;
        }
        isForeground = true;
        Log.e(logTag, "Devlog " + isForeground);

    }

    /**
     * Resets the per-item state, updates the analytics path, then redraws the poster, the details
     * and the related pager, in that order. The scroll view is hidden here and shown again by
     * loadDetailData.
     */
    public void reloadDetail(boolean refresh) {
        scrollView.setVisibility(View.GONE);
        // Clearing the list forces the episode button to fetch the episodes for whichever item is
        // now current.
        if (episodes != null) {
            episodes.clear();
        }

        // Resetting the shared flag makes the next synopsis layout follow the first-layout rules
        // in makeTextViewResizable.
        firstLayout = true;

        // The analytics path is updated only when both the item and its path exist. Otherwise the
        // tracker keeps its previous path.
        if (currentVod != null) {
            currentPath = currentVod.getPath();

            if (currentPath != null) {
                AnalyticsTracker.getInstance().setPath(currentPath.getHost(),currentPath.getEntry());
            }
        }
        loadPoster(currentVod);
        loadDetailData();
        setupViewPager();
    }

    /**
     * Shows the scroll view and binds currentVod into the views. The favorite icon is drawn once
     * the session's favorites list is known, and a null currentVod only hides the loading
     * indicator.
     */
    public void loadDetailData() {
        scrollView.setVisibility(View.VISIBLE);
        if (currentVod == null) {
            hideLoading();
            return;
        }
        bindVodInfo(currentVod);
        if (AppSession.getInstance().isFavoritesLoaded()) {
            updateFavoriteIcon();
        } else {
            // Loads the favorites once, then draws the icon whether the load succeeded or failed.
            // On failure, isFavorite is asked against whatever the session holds at that point.
            AppSession.getInstance().loadFavorites(null, null, new WindmillCallback() {
                @Override
                public void onError(ApiError error) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    updateFavoriteIcon();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    updateFavoriteIcon();
                }

                @Override
                public void onSuccess(Object result) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    updateFavoriteIcon();
                }
            });
        }
    }

    /**
     * Only lowers isForeground. The receiver stays registered until onDestroy.
     */
    @Override
    public void onPause() {
        Log.e("devlog", "onPause");
        super.onPause();
        isForeground = false;
        Log.e(logTag, "Devlog " + isForeground);
    }

    /**
     * Turns analytics off, clears the DetailUtil caches and unregisters the receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AnalyticsTracker.getInstance().setEnabled(false);
        // Clears the related-item and item caches, so the next detail screen fetches fresh related
        // lists.
        DetailUtil.clear();
        broadcastManager.unregisterReceiver(receiver);
        // Clears the static references only while they still point to this instance's activity and
        // views, so a newer detail screen keeps its own.
        if (staticContext == getActivity()) {
            staticContext = null;
        }
        if (rootView != null && imvCollapse == rootView.findViewById(R.id.imv_collapse)) {
            imvCollapse = null;
        }
    }

    /**
     * Adds or removes currentVod's program from favorites, based on the session's current state.
     * Loading is shown before the request and hidden in every callback. Only success redraws the
     * icon.
     */
    private void toggleFavorite() {
        if (currentVod == null) {
            return;
        }

        Program program = currentVod.getProgram();
        showLoading();
        if (AppSession.getInstance().isFavorite(program)) {
            ArrayList<String> programIds = new ArrayList<>();
            // The remove call takes a list of ids; this call always passes exactly one.
            programIds.add(program.getId());
            AppSession.getInstance().removeFavorite(programIds, new WindmillCallback() {
                @Override
                public void onError(ApiError error) {
                    MainApplication.showApiAlertDialog(getContext(), getActivity().getSupportFragmentManager(), error, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            hideLoading();
                        }
                    });
                    hideLoading();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    MainApplication.showNetworkErrorDialog(getContext(), getActivity().getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            hideLoading();
                        }
                    });
                    hideLoading();
                }

                @Override
                public void onSuccess(Object result) {
                    // After either request succeeds, the icon is redrawn from the session, which
                    // is expected to reflect the change by then.
                    hideLoading();
                    updateFavoriteIcon();
                }
            });
        } else {
            AppSession.getInstance().addFavorite(program, new WindmillCallback() {
                @Override
                public void onError(ApiError error) {
                    hideLoading();
                    MainApplication.showApiAlertDialog(getContext(), getActivity().getSupportFragmentManager(), error, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            hideLoading();
                        }
                    });
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    MainApplication.showNetworkErrorDialog(getContext(), getActivity().getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            hideLoading();
                        }
                    });
                    hideLoading();
                }

                @Override
                public void onSuccess(Object result) {
                    hideLoading();
                    updateFavoriteIcon();
                }
            });
        }
    }

    /**
     * Picks the active or normal icon from the session's favorites, then broadcasts
     * FAVOUTIRE_RELOAD_DATA so other screens can refresh. currentVod must not be null.
     */
    public void updateFavoriteIcon() {
        if (AppSession.getInstance().isFavorite(currentVod.getProgram())) {
            ivFavorite.setImageResource(R.drawable.fav_active);
        } else {
            ivFavorite.setImageResource(R.drawable.fav_normal);
        }
        Intent intentRefresh = new Intent("FAVOUTIRE_RELOAD_DATA");
        LocalBroadcastManager.getInstance(navigationActivity).sendBroadcast(intentRefresh);
    }
    /**
     * For example, "Kids" or "kids" returns msgKid and "Drama" returns msgGeneral.
     */
    private String getCategoryMessage(String category) {
        // Case-insensitive match. Any other category, including an empty one, gets the general
        // message, and a null category throws.
        return category.equalsIgnoreCase("KIDS") ? getResources().getString(R.string.msgKid) : category.equalsIgnoreCase("MUSIC") ? getResources().getString(R.string.msgMusic) : category.equalsIgnoreCase("CLIP") ? getResources().getString(R.string.msgClip) : getResources().getString(R.string.msgGeneral);
    }


    /**
     * Prefers the entry in AppConfig.defaultLanguage and otherwise uses the first one. A non-null
     * array must have at least one element, and its text must not be null. A missing array or
     * empty text yields the placeholder string.
     */
    public String getActors() {
        MultiLingualText[] actors = currentVod.getProgram().getActors_text();
        if (actors == null || actors.length == 0) {
            return getResources().getString(R.string.str_update);
        }
        String result = null;
        for (MultiLingualText actor : actors) {
            // Calling equals on the configured language means an entry whose language is null is
            // skipped instead of throwing. For example, with entries [en:"A", vi:"B"], a default
            // of "vi" gives "B" and a default of "fr" gives "A".
            if (AppConfig.defaultLanguage.equals(actor.getLang())) {
                result = actor.getText();
                break;
            }
        }
        if (result == null) {
            result = actors[0].getText();
        }
        return result.equalsIgnoreCase("")?getResources().getString(R.string.str_update):result;
    }

    /**
     * Switches the favorite button between its selected and normal background and playlist icon.
     * The text color is opaque ARGB, with the FF alpha byte first.
     */
    private void setFavoriteStyle(boolean selected) {
        if (selected) {
            relativeFavorite.setBackgroundResource(R.drawable.btn_detail_function_new_f);
            ivPlaylist.setImageResource(R.drawable.icon_playlist_on);

            txtFavorite.setTextColor(0xFFFECE08);
        } else {
            relativeFavorite.setBackgroundResource(R.drawable.btn_detail_function_new);
            ivPlaylist.setImageResource(R.drawable.icon_playlist_off);
            txtFavorite.setTextColor(0xFFFFFFFF);
        }
    }

    /**
     * Asks the repository for the item's series info. On success it shows the episode named by the
     * series' episode number; on any error it shows the item as a standalone title. Both paths
     * cache the item and rebind the details.
     */
    public void loadSeriesEpisode(final Vod vod) {
        ProgramRepository.getInstance().getSeriesInfo(vod, new WindmillCallback() {
            @Override
            public void onError(ApiError error) {
                showNonSeriesDetail(vod);
                hideLoading();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                showNonSeriesDetail(vod);
                hideLoading();
            }

            @Override
            public void onSuccess(Object result) {
                Series series = (Series) result;
                // findEpisode reads the shared episodes list, so it returns the item itself unless
                // episodes were loaded before this call.
                currentVod = findEpisode(vod, series.getEpisode());
                // The episode object may be different from the one passed in, so it is given
                // currentPath before being cached.
                currentVod.setPath(currentPath);
                DetailUtil.cacheVod(currentVod.getId(), currentVod);
                loadDetailData();
            }
        });
    }

    /**
     * Loads every episode by requesting pages recursively and appending each page to the shared
     * list. It signals success with a null result once the list reaches the reported total or a
     * page comes back empty. Callers read the list, not the result, and should clear it before
     * starting at offset 0.
     */
    public void loadEpisodes(final Vod vod, int offset, final WindmillCallback callback) {
        ProgramRepository.getInstance().loadEpisodes(vod, offset, new WindmillCallback() {
            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                callback.onFailure(call, t);
            }

            @Override
            public void onSuccess(Object result) {

                // On success the result is treated as a ProgramList; any other type fails at the
                // cast.
                ProgramList programList = (ProgramList) result;
                ArrayList<Vod> episodeList = programList.getData();
                if (episodeList == null || episodeList.isEmpty()) {
                    callback.onSuccess(null);
                } else {

                    // Creates the list lazily, so the first page of a fresh load starts from
                    // nothing.
                    if (episodes == null) {
                        episodes = new ArrayList<>();
                    }

                    episodes.addAll(episodeList);

                    // Keep paging until every episode of the series is loaded
                    if (episodes.size() < programList.getTotal()) {
                        // Uses the number loaded so far as the next offset. For example, with a
                        // total of 25 and pages of 10, the requests go to offsets 0, 10 and 20,
                        // and the third page brings the size to 25, which ends the paging.
                        int seq = episodes.size();
                        loadEpisodes(vod, seq, callback);
                    } else {
                        callback.onSuccess(null);
                    }
                }
            }
        });
    }

    /**
     * Maps a 1-based episode number to the loaded list and falls back to the passed item when the
     * list or the number is missing, or when the number is larger than the list.
     */
    public Vod findEpisode(Vod vod, String lastEpisode) {
        if (episodes == null || lastEpisode == null) {
            Logger.log(logTag, " do not have last episode");

            return vod;
        }

        // lastEpisode must parse as an integer of at least 1. For example, "3" with five loaded
        // episodes returns episodes.get(2).
        int lastEpisodeInt = Integer.parseInt(lastEpisode);
        if (lastEpisodeInt > episodes.size()) {
            return vod;
        }

        return episodes.get(lastEpisodeInt - 1);
    }

    /**
     * Gives the item the current path, caches it under its id and makes it the current item, then
     * rebinds the details.
     */
    public void showNonSeriesDetail(Vod vod) {
        Logger.log(logTag, "showVodDetail not series");
        vod.setPath(currentPath);
        DetailUtil.cacheVod(vod.getId(), vod);
        currentVod = vod;
        loadDetailData();
    }

    /**
     * When the app is not using the proxy and a cast session is connected, an item with any
     * encrypted location gets a message instead of playback. Otherwise the activity checks the
     * program and starts playback at position 0.
     */
    public void onClickPlay(final View view) {
        if (!AppConfig.useProxy) {
            if (CastManager.getInstance().isConnected() && hasEncryptedLocation(currentVod)) {
                navigationActivity.showEncryptedMessage();
                return;
            }
        }

        // Playback starts only from onChecked. Nothing is done when the check fails.
        navigationActivity.checkProgram(currentVod, new GlobalActivity.CheckProgram() {
            @Override
            public void onChecked(OnMeContent path) {
                navigationActivity.playVod(currentVod, 0);
            }

            @Override
            public void onFailed(GlobalActivity.CheckFailure code) {

            }
        });


    }

    /**
     * Returns true as soon as any location of any product is marked encrypted. Products with a
     * null location list are skipped, and the result is always false when the proxy is in use. The
     * product list itself must not be null.
     */
    private boolean hasEncryptedLocation(Vod vod) {
        if (AppConfig.useProxy) {
            return false;
        }
        for (Product product : vod.getProduct()) {
            ArrayList<Location> locations = product.getLocations();
            if (locations == null) {
                continue;
            }
            for (Location location : locations) {
                if (location.isEncryption()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Falls back to items from the same category and caches them under the given item's id when
     * there are any. Unlike the success path, it does not call notifyDataSetChanged.
     */
    private void fetchRelatedVods(Vod vod) {
        ArrayList<Vod> vodList = getSameCategoryVods(vod);
        if (vodList != null && !vodList.isEmpty()) {
            pagerAdapter.setRelatedVods(vodList);
            DetailUtil.putRelatedVods(vod.getId(), vodList);
        }
    }

    /**
     * Stops with a network dialog when offline. A logged-out user is sent to the login pairing
     * screen instead of the favorite toggle.
     */
    public void onFavoriteClick() {
        if (NetworkUtil.getConnectionType(getActivity()) == NetworkUtil.StreamRequest.DISCONNECT) {
            MainApplication.showNetworkErrorDialog(getActivity(), getActivity().getSupportFragmentManager(), null);
            return;
        }
        if (!SessionManager.getInstance().isLoggedIn()) {
            hideLoading();
            showLoginPairing(false);
            return;
        }
        toggleFavorite();
    }

    /**
     * Opens the picker at once if episodes are already loaded. Otherwise it checks connectivity,
     * loads every page from offset 0 and shows the picker only after all pages have arrived.
     */
    public void onClickEpisode(final View view) {
        if (episodes != null && !episodes.isEmpty()) {
            showEpisodeDialog();
        } else {
            if (NetworkUtil.getConnectionType(getActivity()) == NetworkUtil.StreamRequest.DISCONNECT) {
                MainApplication.showNetworkErrorDialog(getActivity(), getActivity().getSupportFragmentManager(), null);
                return;
            }
            showLoading();
            loadEpisodes(currentVod, 0, new WindmillCallback() {
                @Override
                public void onError(ApiError error) {
                    hideLoading();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    hideLoading();
                }

                @Override
                public void onSuccess(Object result) {
                    showEpisodeDialog();
                    hideLoading();
                }
            });
        }
    }

    /**
     * Checks connectivity and login, then likes or unlikes the program according to its current
     * liked flag. The local flag and count change only after the server call succeeds.
     */
    public void toggleLike(final Vod vod) {

        if (NetworkUtil.getConnectionType(getActivity()) == NetworkUtil.StreamRequest.DISCONNECT) {
            MainApplication.showNetworkErrorDialog(getActivity(), getActivity().getSupportFragmentManager(), null);
            return;
        }
        if (!SessionManager.getInstance().isLoggedIn()) {
            hideLoading();
            showLoginPairing(false);
            return;
        }

        String programId = vod.getProgram().getId();
        showLoading();
        if (!vod.getProgram().isLiked()) {
            ApiClient.getInstance().likeProgram(programId, new WindmillCallback() {
                @Override
                public void onSuccess(Object data) {
                    navigationActivity.hideLoading();
                    // Updates the local copy after a successful like, so the count goes up by one
                    // without refetching. For example, 41 becomes 42.
                    vod.getProgram().setLiked();
                    vod.getProgram().getLikes().total += 1;
                    updateLikeState(vod);
                }

                @Override
                public void onError(ApiError error) {
                    hideLoading();
                    MainApplication.showError(getStaticContext(), getActivity().getSupportFragmentManager(), error);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    hideLoading();
                    MainApplication.showNetworkErrorDialog(getStaticContext(), getActivity().getSupportFragmentManager(), null);
                }
            });
        } else {
            ApiClient.getInstance().unlikeProgram(programId, new WindmillCallback() {
                @Override
                public void onSuccess(Object data) {
                    hideLoading();
                    vod.getProgram().removeLiked();
                    // The unlike path lowers the local total by one, mirroring the like path.
                    vod.getProgram().getLikes().total -= 1;
                    updateLikeState(vod);
                }

                @Override
                public void onError(ApiError error) {
                    hideLoading();
                    MainApplication.showError(getStaticContext(), getActivity().getSupportFragmentManager(), error);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    hideLoading();
                    MainApplication.showNetworkErrorDialog(getStaticContext(), getActivity().getSupportFragmentManager(), null);
                }
            });
        }
    }

    /**
     * Draws the filled or empty like icon from the program's flag and shows the like total as
     * text.
     */
    public void updateLikeState(Vod vod) {
        if (vod.getProgram().isLiked()) {
            ivLike.setImageResource(R.drawable.icon_like_f);
        } else {
            ivLike.setImageResource(R.drawable.icon_like);
        }
        // Concatenating with an empty string turns the int total into its decimal text.
        String strNumLike = "" + vod.getProgram().getLikes().total;
        txtNumberOfLikes.setText(strNumLike);
    }

    public void onClickClose(final View view) {

    }

    /**
     * Shortens or restores the synopsis after the next layout pass, depending on maxLine: 0 keeps
     * about the first line, a positive value collapses to that many lines, and -1 shows everything
     * with a collapse icon. The current text is saved in the tag first, so the icon's toggle can
     * restore the full synopsis later.
     */
    public void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {
        // The text saved here must be the full synopsis, because every later toggle restores from
        // this tag before shortening again.
        tv.setTag(tv.getText());


        // The listener is added to mainContent's observer and removed from tv's observer after it
        // first runs, so each call reacts to one layout.
        mainContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    Log.e("devlog ", "devlog makeTextViewResizable onGlobalLayout ok");
                    // Falls back to the placeholder string, and in that case neither the collapse
                    // icon nor a listener change happens.
                    if (tv.getText() == null) {
                        tv.setText(getStaticContext().getResources().getString(R.string.str_update));
                        return;
                    }
                    final ImageView imageView = imvCollapse;
                    // The collapse icon is shown by default, and the branches below hide it when
                    // the text needs no toggle.
                    imageView.setVisibility(View.VISIBLE);
                    ViewTreeObserver obs = tv.getViewTreeObserver();

                    if (obs == null) {
                        return;
                    }
                    // Removes this listener before any text is changed, so the setText calls below
                    // do not trigger it again.
                    obs.removeGlobalOnLayoutListener(this);

                    int lineCount = tv.getLayout().getLineCount();


                    if (maxLine == 0) {
                        int lineEndIndex = tv.getLayout().getLineEnd(0);
                        // Cuts the text 9 characters before the end of the first line and appends
                        // "... ". For example, a first line ending at index 40 keeps 31
                        // characters.
                        String text = tv.getText().subSequence(0, lineEndIndex - 10 + 1) + "... ";
                        tv.setText(text);

                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        tv.setText(buildToggleText(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText, viewMore), TextView.BufferType.SPANNABLE);

                    } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                        // The layout's line count minus one becomes the comparison value, so a
                        // synopsis of up to three lines is shown whole.
                        lineCount = lineCount - 1;

                        // With at most three lines, the icon is hidden and the full text stays, so
                        // short synopses have no toggle.
                        if (lineCount <= 2) {
                            imageView.setVisibility(View.GONE);
                            int lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);

                            tv.setText(buildToggleText(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex, expandText, viewMore), TextView.BufferType.SPANNABLE);
                        } else {
                            int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                            String text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - 10 + 1)) + "... ";
                            tv.setText(text);

                            tv.setMovementMethod(LinkMovementMethod.getInstance());
                            tv.setText(buildToggleText(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText, viewMore), TextView.BufferType.SPANNABLE);

                                imageView.setImageResource(R.drawable.btn_detail_more_on);
                        }
                    } else if(!FragmentVodDetail.isFirstLayout()){
                        // The expanded state: the full text plus a trailing space, with the
                        // collapse icon. It is reached when maxLine is -1 or the text has fewer
                        // lines than maxLine, but only after the first layout.
                        int lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                        String text = tv.getText().subSequence(0, lineEndIndex) + " ";

                        tv.setText(text);
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        imageView.setImageResource(R.drawable.btn_detail_more_close);

                        tv.setText(buildToggleText(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex, expandText, viewMore), TextView.BufferType.SPANNABLE);


                    }else {


                        // The first layout of a short synopsis: the full text, with the icon
                        // hidden.
                        imageView.setVisibility(View.GONE);
                        int lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);

                        tv.setText(buildToggleText(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex, expandText, viewMore), TextView.BufferType.SPANNABLE);


                    }
                }
            });

    }

    /**
     * Returns the text wrapped in a SpannableStringBuilder without adding spans. It marks the
     * first layout as done and rewires the collapse icon to flip between the expanded and
     * collapsed states.
     */
    private SpannableStringBuilder buildToggleText(Spanned text, final TextView tv, final int maxLine, String expandText, final boolean viewMore) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        firstLayout = false;
        // Replaces any earlier listener on the shared icon, so only the latest call's state
        // decides what the next tap does.
        imvCollapse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before re-running the layout logic, each tap restores the full text from the
                    // tag, so measuring always starts from the complete synopsis.
                    if (viewMore) {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        // Expanding passes -1, which skips the 0 and positive branches and reaches
                        // the expanded branch, because firstLayout is false by then.
                        makeTextViewResizable(tv, -1, "View Less", false);

                    } else {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        // Collapsing calls back into makeTextViewResizable with 2 lines and
                        // viewMore set to true, the same as the initial bind.
                        makeTextViewResizable(tv, 2, "View More", true);

                    }
                }
            });
        return ssb;
    }

    /**
     * Asks the activity to check the program and plays from position 0 when the check passes. The
     * play button uses this method.
     */
    public void startPlayback() {

        navigationActivity.checkProgram(currentVod, new GlobalActivity.CheckProgram() {
            @Override
            public void onChecked(OnMeContent path) {
                navigationActivity.playVod(currentVod, 0);
            }

            @Override
            public void onFailed(GlobalActivity.CheckFailure code) {

            }
        });
    }

    /**
     * Checks connectivity, then lets NavigationActivity open the chosen item. Both the related
     * pager and the related-item grid come here.
     */
    public void openVodDetail(Vod vod) {
        if (NetworkUtil.getConnectionType(getActivity()) == NetworkUtil.StreamRequest.DISCONNECT) {
            MainApplication.showNetworkErrorDialog(getActivity(), getActivity().getSupportFragmentManager(), null);
            return;
        }
        ((NavigationActivity) getActivity()).onVodSelected(vod);
    }

    /**
     * Needs a connection, then opens the share dialog for the current item. Its result arrives
     * through onActivityResult.
     */
    public void onFacebookClick() {
        if (NetworkUtil.getConnectionType(getActivity()) == NetworkUtil.StreamRequest.DISCONNECT) {
            MainApplication.showNetworkErrorDialog(getActivity(), getActivity().getSupportFragmentManager(), null);
            return;
        }
        FacebookShareHelper.getInstance(getActivity()).showPostingDialog(currentVod);
    }

    /**
     * The host must be a NavigationActivity, or this cast throws ClassCastException. Every later
     * navigationActivity call relies on it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        navigationActivity = (NavigationActivity) activity;

        // Clears the activity's search state each time a detail screen is attached.
        navigationActivity.resetSearchState();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Slides the view back to its resting position over 200 ms, making it visible as the animation
     * starts. isShowAnimating stays true until the animation ends, and the optional listener runs
     * after that.
     */
    public static void slideIn(View view, final OnShowHideEndListener onShowHideEndListener) {
        isShowAnimating = true;

        // Clears any view Animation still attached to the view before the property animation
        // starts.
        view.clearAnimation();

        ViewPropertyAnimator animate = view.animate().translationY(0).setInterpolator(INTERPOLATOR).setDuration(200);

        animate.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isShowAnimating = false;

                if (onShowHideEndListener != null) {
                    onShowHideEndListener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animate.start();
    }

    /**
     * Slides the view down by its own height over 100 ms and then makes it invisible. For example,
     * a 120 px tall view ends at translationY 120. A view that is already invisible is left as it
     * is, and no listener is called.
     */
    public static void slideOut(View view, final OnShowHideEndListener onShowHideEndListener) {
        if (view.getVisibility() == View.INVISIBLE) {
            return;
        }
        isHideAnimating = true;

        view.clearAnimation();

        ViewPropertyAnimator animate = view.animate().translationY(view.getHeight()).setInterpolator(INTERPOLATOR).setDuration(100);
        animate.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isHideAnimating = false;
                // The view is made invisible only after the animation ends, so it stays visible
                // while it slides.
                view.setVisibility(View.INVISIBLE);

                if (onShowHideEndListener != null) {
                    onShowHideEndListener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animate.start();
    }

    /**
     * The callback that slideIn and slideOut call once their animation has ended.
     */
    public interface OnShowHideEndListener {
        void onAnimationEnd();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("FacebookManager", "onAcitivityResult()-requestCode : " + requestCode + " ,requestCode : " + resultCode);
        // Passes the result to the Facebook callback manager so the share dialog learns its
        // outcome, then hides any loading left from the share.
        FacebookShareHelper.getInstance(getActivity()).getCallbackManager().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        hideLoading();
    }

    /**
     * Rebinds the details from currentVod only when the resulting orientation is portrait.
     */
    @Override
    public  void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            loadDetailData();
        }

    }

    @Override
    public void onClick(View view) {

        // Ignore clicks within one second of the previous one
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        // For example, a click at 5000 ms is accepted, one at 5600 ms is ignored, and one at 6100
        // ms is accepted. elapsedRealtime is not affected by changes to the wall clock.
        lastClickTime = SystemClock.elapsedRealtime();
        // Ids not listed here are ignored after the debounce. The choice between return and break
        // makes no difference, since nothing follows the switch.
        switch (view.getId()) {
            case R.id.layoutFavorite:
                onFavoriteClick();
                return;

            case R.id.relative_favorite:
                onFavoriteClick();
                return;
            case R.id.layoutFacebook:
                onFacebookClick();
                break;
            case R.id.layoutLike:
                toggleLike(currentVod);
                break;
            case R.id.playButton:
                startPlayback();
                return;
        }

    }

    /**
     * Loads the item's poster into ivPoster through Picasso, with a black drawable as placeholder
     * and on error. It does nothing when the fragment is not added or the item has no program.
     */
    public void loadPoster(Vod vod) {
        if (!isAdded()) {
            return;
        }
        // The size is read from the view as it is now and passed to the URL builder.
        int w = ivPoster.getWidth();
        int h = ivPoster.getHeight();
        if (vod == null || vod.getProgram() == null) return;
        String url = DetailUtil.getImageUrl(vod.getProgram().getId(), "poster", w, h);
        Picasso.with(getActivity()).load(url)
                .error(getResources().getDrawable(R.drawable.drawable_black))
                .placeholder(getResources().getDrawable(R.drawable.drawable_black))
                .into(ivPoster);
    }

    /**
     * Only stores the item. The views change on the next reloadDetail, such as the one in
     * onResume.
     */
    public void assignVod(Vod vod) {
        currentVod = vod;
    }

    /**
     * Fills the related-content area with up to six posters, three to a row, and clears it first
     * so a null or empty list leaves it blank. Tapping a poster opens that item through
     * openVodDetail.
     */
    public void showRelatedVods(ArrayList<Vod> vods) {
        final int MAX_COLUMN_COUNT = 3;
        final int MAX_SIZE = 6;
        final LinearLayout layoutParent = rootView.findViewById(R.id.layoutRelateContent);
        layoutParent.removeAllViews();

        if (vods == null || vods.isEmpty()) {
            return;
        }

        LinearLayout layout = null;

        // The variable named margin holds the width of one column. For example, a 1080 px screen
        // with a medium margin of 32 and a small margin of 16 gives (1080 - 64 - 32) / 3 = 328.
        int margin  = (AppConfig.screenWidth - (int) (getResources().getDimension(R.dimen.mediumMargin) * 2)
                - (int) (getResources().getDimension(R.dimen.smallMargin) * 2)) / MAX_COLUMN_COUNT;

        int posterWidth = margin;
        // Keeps a 212:296 width-to-height ratio with integer math. For example, a width of 328
        // gives 328 * 296 / 212 = 457.
        int posterHeight = posterWidth * 296 / 212;


        int itemCount = vods.size();
        // Stops at six items even when the list is longer.
        for (int i = 0; i < MAX_SIZE && i < itemCount; i++) {
            final Vod vod = vods.get(i);
            // Index 0 and 3 start new rows, and 1, 2, 4 and 5 join the current row.
            int incLayout = i % MAX_COLUMN_COUNT;
            if (incLayout == 0) {
                layout = new LinearLayout(getActivity());
                layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                layoutParent.addView(layout);

                // Each new row is followed by a 1 px wide spacer as tall as the medium margin,
                // which separates the rows vertically.
                View subLine = new View(getActivity());
                subLine.setLayoutParams(new LinearLayout.LayoutParams(1, (int) getResources().getDimension(R.dimen.mediumMargin)));
                layoutParent.addView(subLine);
            }
            // Items after the first in a row are preceded by a small-margin spacer, so only gaps
            // between posters are added.
            if (incLayout != 0) {
                View view = new View(getActivity());
                view.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.smallMargin), 1));
                layout.addView(view);
            }
            ImageView image = new ImageView(getActivity());
            image.setLayoutParams(new LinearLayout.LayoutParams(posterWidth, posterHeight));
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVodDetail(vod);
                }
            });
            layout.addView(image);
            String url = DetailUtil.getImageUrl(vod.getProgram().getId(), "poster", posterWidth, posterHeight);
            Picasso.with(getActivity()).load(url)
                    .error(getResources().getDrawable(R.drawable.img_default_poster))
                .placeholder(getResources().getDrawable(R.drawable.img_default_poster))
                .into(image);

        }
    }

    /**
     * Makes the item current and fills the title, metadata, like state, HD and age icons,
     * directors, actors and synopsis. It ends by enabling analytics and the close button only
     * while the player is hidden. A null item leaves everything unchanged.
     */
    public void bindVodInfo(Vod vod) {
        if (vod == null) {
            return;
        }
        currentVod = vod;

        txtVodName.setText(vod.getProgram().getTitle(AppConfig.defaultLanguage));

        // Each formatter's null result hides its text view, so a missing year, runtime or genre
        // leaves no gap.
        String year = DetailUtil.formatYear(vod.getProgram().getProduction_date());
        if (year != null) {
            txtYear.setText(year);
            txtYear.setVisibility(View.VISIBLE);
        } else {
            txtYear.setVisibility(View.GONE);
        }

        String runtime = DetailUtil.formatRuntime(vod.getProgram().getDisplay_runtime());
        if (runtime != null) {
            txtDuration.setText(runtime);
            txtDuration.setVisibility(View.VISIBLE);
        } else {
            txtDuration.setVisibility(View.GONE);
        }

        String genres = DetailUtil.formatGenres(vod.getProgram().getGenres());
        if (genres != null) {
            txtGenre.setText(genres);
            txtGenre.setVisibility(View.VISIBLE);
        } else {
            txtGenre.setVisibility(View.GONE);
        }

        updateLikeState(vod);

        // Displays HD (High Definition) icon
        Product product = vod.getProduct("single");
        // HD is hidden first and shown only when a "single" product exists and reports HD.
        ivHd.setVisibility(View.GONE);
        if (product != null) {
            if (product.isHD()) {
                ivHd.setVisibility(View.VISIBLE);
            } else {
                ivHd.setVisibility(View.GONE);
            }

            int resource = product.getRateResource();
            ivAge.setVisibility(View.VISIBLE);
            // A negative rate resource means there is no age icon, so it is hidden; otherwise the
            // resource is drawn.
            if (resource < 0) {
                ivAge.setVisibility(View.GONE);
            } else {
                ivAge.setImageResource(resource);
            }
        } else {
            ivAge.setVisibility(View.GONE);
            ivHd.setVisibility(View.GONE);
        }

        // The directors, and then the actors, are passed as one comma-separated string and laid
        // out later by showUnderlinedTexts.
        String Director =  getDirectors();

        showTextList(R.id.layoutDirector,Director);


        String Actor = getActors();
        showTextList(R.id.layoutActor,Actor);


        txtSynopsis.setText(vod.getProgram().getSynopsis(AppConfig.defaultLanguage));

        // Set the synopsis text first: makeTextViewResizable saves whatever text is present as the
        // full version.
        makeTextViewResizable(txtSynopsis, 2, "View More", true);

        GlobalActivity activity = (GlobalActivity)getActivity();

        // The host must be a GlobalActivity. While its player is visible, the close button is
        // hidden and analytics is turned off.
        if (!activity.isPlayerVisible()) {
            AnalyticsTracker.getInstance().setEnabled(true);
            btnClose.setVisibility(View.VISIBLE);
        } else {
            btnClose.setVisibility(View.GONE);
            AnalyticsTracker.getInstance().setEnabled(false);
        }
    }

    /**
     * Picks the director text in AppConfig.defaultLanguage, falling back to the first entry. A
     * missing array or empty text gives the placeholder string. A non-null array needs at least
     * one entry with non-null text.
     */
    public String getDirectors() {
        MultiLingualText[] directors = currentVod.getProgram().getDirectors_text();
        if (directors == null || directors.length == 0) {
            return getResources().getString(R.string.str_update);
        }
        String result = null;
        for (MultiLingualText director : directors) {
            if (AppConfig.defaultLanguage.equals(director.getLang())) {
                result = director.getText();
                break;
            }
        }
        if (result == null) {
            result = directors[0].getText();
        }

        return result.equalsIgnoreCase("") ? getResources().getString(R.string.str_update) : result;
    }

    /**
     * Replaces the contents of the given layout with tappable names from a comma-separated string.
     * Null or empty text leaves the old views in place.
     */
    public void showTextList(int layoutId, String text) {

        if (text == null || text.isEmpty()) {
            return;
        }
        // Clean all old views in layout
        LinearLayout layout = rootView.findViewById(layoutId);
        layout.removeAllViews();

        showUnderlinedTexts(layout, text);
    }

    /**
     * Waits for the parent's first layout so its width is known, then wraps each comma-separated
     * name into rows of underlined, tappable items that fit that width.
     */
    private void showUnderlinedTexts(final LinearLayout parentLayout, final String text) {
        // The listener removes itself on its first run, after the activity check, so the items are
        // built once per call.
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                parentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // A width of 0 means no layout has happened yet. Measuring with 0 specs, which is
                // UNSPECIFIED, gives the content's natural width instead.
                int parentMaxWidth = parentLayout.getWidth();
                if (parentMaxWidth == 0) {
                    parentLayout.measure(0, 0);
                    parentMaxWidth = parentLayout.getMeasuredWidth();
                }
                // A small margin is held back from the usable row width.
                parentMaxWidth = parentMaxWidth - (int) navigationActivity.getResources().getDimension(R.dimen.smallMargin);
                // split takes a regular expression, so the comma is quoted to split on a literal
                // comma. Trailing empty items are dropped, so "A,B," yields two items, and "A, B"
                // keeps the leading space in " B".
                String[] items = text.split(Pattern.quote(","));
                if (items == null || items.length == 0) {
                    return;
                }
                int itemSizeCount = items.length;
                LinearLayout item;
                TextView txtView;
                View underline;
                String singleText;
                LinearLayout subLayout = null;

                // Wrap the comma separated items into rows that fit the parent width
                for (int i = 0; i < itemSizeCount; i++) {
                    item = (LinearLayout) layoutInflater.inflate(R.layout.layout_text_underline, null);
                    txtView = item.findViewById(R.id.txtView);
                    // Every item except the last shows a trailing comma, which the text click
                    // listener strips before searching.
                    if (i != itemSizeCount - 1) {
                        singleText = items[i] + ",";
                        txtView.setText(singleText);
                    } else {
                        txtView.setText(items[i]);
                    }

                    underline = item.findViewById(R.id.underline);
                    // The whole string is compared with the placeholder, so when getActors or
                    // getDirectors returned it, its items show no underline and get no click
                    // listener.
                    if (text.equalsIgnoreCase(navigationActivity.getResources().getString(R.string.str_update))) {
                        underline.setVisibility(View.GONE);
                    } else {
                        underline.setVisibility(View.VISIBLE);
                    }

                    // Measures the item with unspecified size to get its natural width before
                    // deciding which row it goes in.
                    item.measure(0, 0);
                    int currentAuthorWidth = item.getMeasuredWidth();

                    if (!text.equalsIgnoreCase(navigationActivity.getResources().getString(R.string.str_update))) {
                        item.setOnClickListener(textClickListener);
                    }

                    // A small-margin spacer follows every item, including the last one in a row.
                    View sub = new View(getActivity());
                    sub.setLayoutParams(new LinearLayout.LayoutParams((int) navigationActivity.getResources().getDimension(R.dimen.smallMargin), 1));

                    // The first item always starts the first row.
                    if (subLayout == null) {
                        subLayout = new LinearLayout(getActivity());
                        subLayout.setOrientation(LinearLayout.HORIZONTAL);
                        subLayout.addView(item);
                        subLayout.addView(sub);
                        parentLayout.addView(subLayout);
                    } else {
                        subLayout.measure(0, 0);
                        int width = subLayout.getMeasuredWidth();

                        // Opens a new row when the row's width plus the item and a small margin
                        // would reach the limit. For example, with a 600 px limit, a 480 px row
                        // and a 16 px margin, a 100 px item fits (596) but a 110 px item starts a
                        // new row (606).
                        if (width + currentAuthorWidth + (int) navigationActivity.getResources().getDimension(R.dimen.smallMargin) >= parentMaxWidth) {
                            subLayout = new LinearLayout(getActivity());
                            subLayout.setOrientation(LinearLayout.HORIZONTAL);
                            subLayout.addView(item);
                            subLayout.addView(sub);
                            parentLayout.addView(subLayout);
                        } else {
                            subLayout.addView(item);
                            subLayout.addView(sub);
                        }
                    }
                }
            }
        });
    }

}

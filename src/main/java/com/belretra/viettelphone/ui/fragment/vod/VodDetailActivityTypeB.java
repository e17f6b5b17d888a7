/*
 * Shows one video-on-demand item in a fragment: poster, metadata, director and actor tags, a
 * collapsible synopsis, like, playlist and share buttons, a related-items pager and, for series,
 * an episode picker. onCreateView inflates the layout, onActivityCreated binds the views, and
 * onResume registers a local broadcast receiver and calls reloadDetail, which loads the poster and
 * calls showContent to bind currentVod. currentVod must be set with setCurrentVod before resume,
 * because the reload path dereferences it without a check. episodeList is filled by
 * loadEpisodePage and read by the picker and findEpisodeByNumber. Static fields such as
 * collapseIcon, mainContentLayout and appContext serve the static helpers, so bindViews must run
 * before those helpers.
 */
package com.belretra.viettelphone.ui.fragment.vod;

import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.common.AppConfig;
import app.signup.FilterDialog;
import app.remote.ApiClient;
import app.remote.ProgramRepository;
import app.remote.UrlOpener;
import app.support.SessionManager;
import app.support.AppSession;
import app.support.CastManager;
import app.support.ReservationManager;
import app.datetime.Logger;
import app.datetime.NetworkUtil;
import app.datetime.FontUtil;
import app.menu.FacebookShareHelper;
import app.home.ui.VodDetailFragment;
import app.core.common.application.MainApplication;
import app.base.common.tracking.analytics.AnalyticsTracker;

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
import com.belretra.viettelphone.ui.customview.CustomNestedScrollView;
import com.belretra.viettelphone.ui.customview.WrapContentHeightViewPager;
import com.belretra.viettelphone.ui.customview.tabviewpager.SmartTabLayout;
import com.belretra.viettelphone.util.DetailUtil;
import com.belretra.viettelphone.widget.ExpandableTextView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

import me.henrytao.smoothappbarlayout.BaseBehavior;
import me.henrytao.smoothappbarlayout.SmoothAppBarLayout;

import retrofit2.Call;

public class VodDetailActivityTypeB extends VodDetailFragment implements View.OnClickListener {
    /**
     * Broadcast action built from the class name. refreshReceiver answers it with
     * reloadDetail(true), and onResume adds it to the filter.
     */
    public static final String REFRESH_DATA_ACTION = VodDetailActivityTypeB.class.getName() + ".REFRESH_DATA";
    public String pendingText;
    public static String pendingTag;
    /**
     * Static flag read by the last branch of setupExpandableText. reloadDetail sets it to true, so
     * the first layout of a short synopsis shows the whole text with no toggle icon.
     * bindExpandToggle sets it to false, so later passes show the close icon instead.
     */
    public static boolean isTextExpandable = true;
    /**
     * Static so that the static setupExpandableText and bindExpandToggle can reach it. bindViews
     * sets it, and the most recent bindViews call wins across instances.
     */
    public static ImageView collapseIcon;
    public WrapContentHeightViewPager viewPager;
    public ImageButton backButton;
    /**
     * Shared by showView and hideView, so the bottom bar slides in and out with the same easing
     * curve.
     */
    public static final Interpolator slowInterpolator = new FastOutSlowInInterpolator();
    public Thread refreshThread;
    public LocalBroadcastManager localBroadcastManager = null;
    public final String logTag = VodDetailActivityTypeB.class.getSimpleName();
    /**
     * False on the first onResume and true on every later one. It is passed to reloadDetail as
     * fromResume.
     */
    public boolean hasResumed;
    /**
     * Static context taken from the container in onCreateView. onFavoriteClicked casts it to
     * GlobalActivity, and the static setupExpandableText reads resources from it, so the container
     * must belong to that activity.
     */
    public static Context appContext;
    public TextView titleText;
    public TextView yearText;
    public TextView durationText;
    public TextView genreText;
    public TextView likesCountText;
    public TextView episodeText;
    public ImageView ageIcon;
    public ImageView hdIcon;
    public ImageView favorIcon;
    public ExpandableTextView expandableText;
    public TextView synopsisText;
    public ImageView posterImage;
    public RelativeLayout likeLayout;
    public RelativeLayout facebookLayout;
    public RelativeLayout playLayout;
    public RelativeLayout posterLayout;
    public FrameLayout playbackLayout;
    public RelativeLayout favoriteLayout;
    public ImageView playlistIcon;
    public FontTextView favoriteText;
    public LinearLayout scrollContainer;
    public LinearLayout infoLayout;
    public ImageButton playButton;
    public SmoothAppBarLayout appBarLayout;
    public CustomNestedScrollView scrollView;
    /**
     * Scroll position at which the parallax offset was last applied. It changes only when the
     * scroll has moved more than 5 pixels from it.
     */
    public int lastScrollY = 0;
    /**
     * Resting top of the play button. bindViews resets it to -1, and the first scroll event
     * records the real value. The parallax step clamps the button so it never sits lower than
     * this.
     */
    public int playButtonTop = 0;
    public int playButtonHeight = -1;
    /**
     * Set by showView and hideView while their animations run and cleared when they end. The
     * scroll listener and showRelatedVods check both flags before starting another slide.
     */
    public static boolean isShowAnimating = false;
    public static boolean isHideAnimating = false;
    /**
     * True while the info block is in view and the bottom bar is hidden. The app bar touch
     * listener treats a tap on the play button as play only while this is true.
     */
    public boolean isViewReady;
    public boolean isBarVisible;
    public ImageButton closeButton;
    public CollapsingToolbarLayout collapsingToolbar;
    /**
     * Static so that setupExpandableText can attach its layout listener to this view's tree. It is
     * set in bindViews.
     */
    public static CoordinatorLayout mainContentLayout;
    public Button bottomBar;
    public ImageView placeholderIcon;
    public Toolbar toolbar;
    public VodViewPagerAdapter viewPagerAdapter;
    /**
     * Episodes collected across every page by loadEpisodePage. reloadDetail clears it so that a
     * new item does not inherit the old list. findEpisodeByNumber uses it as a 1-based index.
     */
    public ArrayList<Vod> episodeList;
    /**
     * The item every binder and action works on. bindVodInfo, the picker, reloadVodInfo and the
     * series loaders replace it.
     */
    public Vod currentVod;
    public View bottomAppBar;
    public LinearLayout episodeLayout;
    /**
     * Copied from currentVod in reloadDetail. loadSeriesEpisode and showVodNotSeries put it back
     * onto the replacement vod so the navigation path survives the swap.
     */
    public Path currentPath;
    public static Path defaultPath;
    /**
     * Root of the inflated layout, set in onCreateView. bindViews, bindTagsById, showRelatedVods
     * and the pager setup all look up views inside it.
     */
    @RequiresApi(api = 21)
    public View rootView;
    /**
     * Kept from onCreateView so that bindTagList can inflate one tag view per name later, inside a
     * layout callback.
     */
    public LayoutInflater inflater;

    /* ------------Onclick Listener-------------*/

    public View.OnClickListener closeDetailListener = new View.OnClickListener() {

        @Override

        public void onClick(View v) {

            // Finds the fragment tagged "voddetailtag" in the activity's support manager; when
            // none is found, the click does nothing.
            FragmentManager fm = getActivity().getSupportFragmentManager();

            FragmentTransaction ft = fm.beginTransaction();

            Fragment prev = fm.findFragmentByTag("voddetailtag");

            if (prev != null) {

                ft.remove(prev);

                // On API 24 and above, commitNow applies the removal at once. Older versions
                // commit allowing state loss and then flush the pending transactions, so on either
                // path the fragment is gone when onClick returns.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    ft.commitNow();

                } else {

                    ft.commitAllowingStateLoss();

                    fm.executePendingTransactions();

                }

            }

        }

    };
    public View.OnClickListener onTextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reads the name from the tapped tag view. bindTagList adds a comma to every tag but
            // the last, so a trailing comma is stripped before the search runs, e.g. "Name A,"
            // becomes "Name A".
            TextView txt = view.findViewById(R.id.txtView);
            String value = txt.getText().toString();
            if (value.endsWith(",")) {
                value = value.substring(0, value.length() - 1);
            }
            // An empty tag opens no search. Any other value goes to the host's search screen with
            // a null second argument.
            if (value != null && !value.equals("")) {
                navigationActivity.openSearchResult(value, null);
            }

        }
    };
    public boolean isFirstUpdate = true;
    /**
     * Registered in onResume and unregistered in onPause, so it hears broadcasts only while the
     * fragment is resumed. A reservation broadcast passes its parcelable Reservation to the
     * inherited onReservationSelected.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.logObject(logTag, "Channel Activity BroadcastReceiver action " + action);
            if (REFRESH_DATA_ACTION.equals(action)) {
                reloadDetail(true);
            } else if (ReservationManager.ACTION_RESERVATION.equals(action)) {
                Logger.logObject(logTag, "Channel Activity BroadcastReceiver");
                Reservation reservation = intent.getParcelableExtra(Reservation.class.getName());
                onReservationSelected(reservation);
            } else if ("MainActivityKey.REFRESH_DATA".equals(action)) {
                // The generic refresh action refetches currentVod through reloadVodInfo. When the
                // intent also carries ACCESS_TOKEN_FAIL set to true, NavigationActivity is
                // relaunched.
                reloadVodInfo();
                boolean accesstokenfail = intent.getBooleanExtra("ACCESS_TOKEN_FAIL", false);
                if (accesstokenfail) {
                    Intent intenttonavi = new Intent(appContext, NavigationActivity.class);
                    // NEW_TASK together with CLEAR_TASK starts NavigationActivity as the root of a
                    // fresh task and discards the existing back stack.
                    intenttonavi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intenttonavi);
                }
            }
        }
    };
    public boolean isBusy = false;
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
    public View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back goes to the host activity's own back handling rather than removing this
            // fragment directly.
            getActivity().onBackPressed();

        }
    };
    public View.OnClickListener onCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((GlobalActivity) getActivity()).removeVodDetail();
            // After the host GlobalActivity removes its detail view, the inherited detail fragment
            // is removed as well, when one is present.
            if (getVodDetailFragment() != null) {
                removeVodDetailFragment();
            }

        }
    };
    /**
     * Set in onAttach by casting the host activity. The play, reload and search paths call it
     * directly.
     */
    public NavigationActivity navigationActivity;
    public boolean isRefreshing;

    /**
     * Builds the related-items pager for currentVod; tapping an item opens its detail through
     * openVodDetail. The adapter is attached before the null check, so the tab strip has an
     * adapter even when there is no vod. Related items come from the DetailUtil cache keyed by vod
     * id, or from the network when nothing is cached.
     */
    private void setupEpisodePager() {
        viewPager = rootView.findViewById(R.id.viewpager);
        SmartTabLayout viewpagertab = rootView.findViewById(R.id.viewpagertab);
        viewPagerAdapter = new VodViewPagerAdapter(currentVod, getChildFragmentManager(), new VodViewPagerAdapter.OnItemContentClickListener() {
            @Override
            public void onItemClick(Vod vod) {
                openVodDetail(vod);
            }
        });
        viewPager.setAdapter(viewPagerAdapter);
        viewpagertab.setViewPager(viewPager);

        if (currentVod == null) {
            return;
        }
        ArrayList<Vod> relatedVods = DetailUtil.getCachedEpisodes(currentVod.getId());
        if (relatedVods == null) {
            UrlOpener.getInstance().getRelatedPrograms(currentVod, 24, new WindmillCallback() {
                @Override
                public void onSuccess(Object obj) {
                    // The request can finish after the activity is gone or finishing. The guard
                    // then returns before any view or loading state is touched.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    if (obj == null) {
                        hideLoading();
                        return;
                    }
                    ProgramList programList = (ProgramList) obj;
                    // The list goes to the adapter first. It is cached under the current vod id,
                    // and the adapter notified, only when data is present and currentVod is still
                    // set, so a later pager setup for the same id skips the request.
                    viewPagerAdapter.setRelatedVods(programList.getData());

                    if (programList != null && programList.getData() != null) {
                        if (currentVod != null) {
                            DetailUtil.cacheEpisodes(currentVod.getId(), programList.getData());
                            viewPagerAdapter.notifyDataSetChanged();
                        }
                    }
                    hideLoading();
                }

                @Override
                public void onError(ApiError error) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    hideLoading();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    hideLoading();
                }
            });
        } else {
            // A cache hit needs no request, so loading is hidden at once and the cached list is
            // bound.
            hideLoading();
            viewPagerAdapter.setRelatedVods(relatedVods);
            viewPagerAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Refetches the current item by program id, menu and path. On success it copies the old item's
     * path, related flag and search flag onto the fresh vod before replacing currentVod, so the
     * navigation context survives. Views are not rebound here.
     */
    private void reloadVodInfo() {
        MenuManager.getInstance().getVodDetail(currentVod.getProgram().getId(), currentVod.getMenu(), currentVod.getPath(), new MenuManager.OnVodDetailListener() {
            @Override
            public void onVodLoaded(Vod vod) {
                hideLoading();
                Logger.logObject("TAG", " reloadVodInfo  vod");
                // If the host is finishing, the fetched vod is dropped and currentVod keeps its
                // old value.
                if (!navigationActivity.isFinishing()) {
                    vod.setPath(currentVod.getPath());
                    vod.setRelatedVod(currentVod.isRelatedVod);
                    vod.setSearchVod(currentVod.isSearchVod());
                    currentVod = vod;
                }
            }

            @Override
            public void onLoadingChanged(boolean hasNext) {

            }

            @Override
            public void onError(ApiError error) {
                // On error, loading is hidden both at once and again when the alert is dismissed,
                // so the indicator goes away even if the dialog stays open.
                MainApplication.showApiAlertDialog(navigationActivity, navigationActivity.getSupportFragmentManager(), error, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        hideLoading();
                    }
                });
                hideLoading();
            }

            @Override
            public void onFail(int statusCode) {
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
     * Builds one label per loaded episode from its series episode number, e.g. "3" is parsed to 3
     * and formatted with vod_episode. The position whose program id matches the current one
     * becomes the preselection; pos stays -1 when none matches. A non-numeric episode string makes
     * Integer.parseInt throw.
     */
    private void showEpisodePicker() {

        final ArrayList<Vod> episodes = episodeList;

        if (episodes == null) {
            return;
        }
        if (currentVod == null) {
            return;
        }
        int i, size;
        size = episodes.size();
        String[] items = new String[size];
        int pos = -1;
        for (i = 0; i < size; ++i) {
            items[i] = getString(R.string.vod_episode, Integer.parseInt(episodes.get(i).getProgram().getSeries().getEpisode()));
            if (episodes.get(i).getProgram().getId().equals(currentVod.getProgram().getId())) {
                pos = i; // current selected one
            }
        }

        final int selectedPos = pos;
        FilterDialog picker = new FilterDialog();
        Bundle b = new Bundle();
        b.putStringArray(FilterDialog.ARG_ENTRIES, items);
        b.putInt(FilterDialog.ARG_SELECTED, selectedPos);
        picker.setArguments(b);
        picker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the episode already shown only dismisses the dialog. Any other choice
                // makes it currentVod, updates the episode label and reloads the detail without
                // the resume flag.
                if (selectedPos != position) {

                    isBarVisible = true;
                    currentVod = episodeList.get(position);
                    episodeText.setText(getString(R.string.vod_episode, Integer.parseInt(currentVod.getProgram().getSeries().getEpisode())));
                    reloadDetail(false);
                }

                picker.dismiss();
            }
        });

        picker.show(getActivity().getSupportFragmentManager(), FilterDialog.TAG);

    }


    /**
     * Makes the app bar and scroll view visible again, since reloadDetail hid them, and then binds
     * currentVod. The playlist button reads AppSession membership when programs are already
     * loaded; otherwise it loads them first. A failed load shows the button as not in the
     * playlist.
     */
    public void showContent() {
        appBarLayout.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        // With no vod, the emptied views stay visible and only the loading indicator is cleared.
        if (currentVod == null) {
            hideLoading();
            return;
        }

        bindVodInfo(currentVod);
        if (AppSession.getInstance().isProgramLoaded()) {
            updateFavoriteState(AppSession.getInstance().isInPlaylist(currentVod.getProgram()));
        } else {
            AppSession.getInstance().loadProgram(null, null, new WindmillCallback() {
                @Override
                public void onError(ApiError error) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    } else {
                        updateFavoriteState(false);
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    updateFavoriteState(false);
                }

                @Override
                public void onSuccess(Object obj) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    updateFavoriteState(AppSession.getInstance().isInPlaylist(currentVod.getProgram()));
                }
            });
        }

        // Episode visibility and the pager are set after bindVodInfo, because bindVodInfo is where
        // currentVod is assigned.
        bindEpisodeVisibility(currentVod);
        setupEpisodePager();
    }

    /**
     * Picks the actors text whose language equals AppConfig.defaultLanguage, and falls back to the
     * first entry when none matches. For example, entries en "A" and vi "B" with default "vi" give
     * "B". A missing or empty array, or an empty chosen text, returns the str_update string, which
     * bindTagList shows without underline or click.
     */
    public String getActorsText() {
        MultiLingualText[] texts = currentVod.getProgram().getActors_text();
        if (texts == null || texts.length == 0) {
            return getResources().getString(R.string.str_update);
        }
        String actors = null;
        for (MultiLingualText text : texts) {
            if (AppConfig.defaultLanguage.equals(text.getLang())) {
                actors = text.getText();
                break;
            }
        }
        if (actors == null) actors = texts[0].getText();
        if (actors.equalsIgnoreCase("")) return getResources().getString(R.string.str_update);
        return actors;
    }

    /**
     * Same selection as getActorsText applied to the directors texts: the default-language entry
     * first, then the first entry, and str_update when nothing usable is found.
     */
    public String getDirectorsText() {
        MultiLingualText[] texts = currentVod.getProgram().getDirectors_text();
        if (texts == null || texts.length == 0) {
            return getResources().getString(R.string.str_update);
        }
        String directors = null;
        for (MultiLingualText text : texts) {
            if (AppConfig.defaultLanguage.equals(text.getLang())) {
                directors = text.getText();
                break;
            }
        }
        if (directors == null) directors = texts[0].getText();
        if (directors.equalsIgnoreCase("")) return getResources().getString(R.string.str_update);
        return directors;

    }



    /**
     * Offline shows the network dialog, and a logged-out user gets the login pairing screen. When
     * the program is already in the playlist, togglePlaylist removes it and the empty type is not
     * shown. Otherwise the host resolves the content type first, and its message is passed into
     * the toast shown after adding.
     */
    public void onFavoriteClicked() {
        if (NetworkUtil.getConnectionType(getActivity()) == NetworkUtil.StreamRequest.DISCONNECT) {
            MainApplication.showNetworkErrorDialog(getActivity(), getActivity().getSupportFragmentManager(), null);
            return;
        } else if (!SessionManager.getInstance().isLoggedIn()) {
            hideLoading();
            showLoginPairing(false);
            return;
        }

        Program program = currentVod.getProgram();


        if (AppSession.getInstance().isInPlaylist(program)) {
            togglePlaylist("");

        } else {
            ((GlobalActivity) appContext).requestContentType(new WindmillCallback() {
                @Override
                public void onSuccess(Object obj) {
                    // The callback delivers a type string, which getTypeMessage turns into the
                    // phrase inserted into the add notification.
                    String tpe = (String) obj;
                    togglePlaylist(getTypeMessage(tpe));
                }

                @Override
                public void onError(ApiError error) {
                    MainApplication.showError(appContext, getActivity().getSupportFragmentManager(), error);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    MainApplication.showNetworkErrorDialog(appContext, getActivity().getSupportFragmentManager(), null);
                }
            });
        }
    }



    /**
     * Same offline and login gate as the playlist button. The like state stored on the program
     * decides whether to call like or unlike. Each success updates the local program, moves the
     * counter by one and restyles the button without reloading the item.
     */
    public void onLikeClicked() {

        if (NetworkUtil.getConnectionType(getActivity()) == NetworkUtil.StreamRequest.DISCONNECT) {
            MainApplication.showNetworkErrorDialog(getActivity(), getActivity().getSupportFragmentManager(), null);
            return;
        } else if (!SessionManager.getInstance().isLoggedIn()) {
            hideLoading();
            showLoginPairing(false);

            return;
        }

        String id = currentVod.getProgram().getId();
        showLoading();
        if (!currentVod.getProgram().isLiked()) {
            ApiClient.getInstance().likeProgram(id, new WindmillCallback() {
                @Override
                public void onSuccess(Object obj) {
                    navigationActivity.hideLoading();
                    currentVod.getProgram().setLiked();
                    // The count is adjusted locally, e.g. 10 likes become 11 and the text turns
                    // yellow. Unliking takes it back to 10 and white.
                    currentVod.getProgram().getLikes().total += 1;
                    likesCountText.setText("" + currentVod.getProgram().getLikes().total);
                    favorIcon.setImageResource(R.drawable.icon_detail_favor_on);
                    likeLayout.setBackgroundResource(R.drawable.btn_detail_function_f);
                    likesCountText.setTextColor(getResources().getColor(R.color.yellow));

                }

                @Override
                public void onError(ApiError error) {
                    hideLoading();
                    MainApplication.showError(appContext, getActivity().getSupportFragmentManager(), error);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    hideLoading();
                    MainApplication.showNetworkErrorDialog(appContext, getActivity().getSupportFragmentManager(), null);
                }
            });
        } else {
            ApiClient.getInstance().unlikeProgram(id, new WindmillCallback() {
                @Override
                public void onSuccess(Object obj) {
                    hideLoading();
                    currentVod.getProgram().removeLiked();
                    currentVod.getProgram().getLikes().total -= 1;
                    likesCountText.setText("" + currentVod.getProgram().getLikes().total);
                    favorIcon.setImageResource(R.drawable.icon_detail_favor_off);
                    likeLayout.setBackgroundResource(R.drawable.btn_detail_function);
                    likesCountText.setTextColor(getResources().getColor(R.color.white));
                }

                @Override
                public void onError(ApiError error) {
                    hideLoading();
                    MainApplication.showError(appContext, getActivity().getSupportFragmentManager(), error);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    hideLoading();
                    MainApplication.showNetworkErrorDialog(appContext, getActivity().getSupportFragmentManager(), null);
                }
            });
        }

    }


    /**
     * Sharing needs only a connection, not a login. The posting dialog receives the whole
     * currentVod.
     */
    public void onFacebookClicked() {
        if (NetworkUtil.getConnectionType(getActivity()) == NetworkUtil.StreamRequest.DISCONNECT) {
            MainApplication.showNetworkErrorDialog(getActivity(), getActivity().getSupportFragmentManager(), null);
            return;
        }

        FacebookShareHelper helper = FacebookShareHelper.getInstance(getActivity());
        helper.showPostingDialog(currentVod);
    }


    /**
     * Views are bound here rather than in onCreateView, after rootView exists, so bindViews runs
     * before onResume triggers the first reloadDetail.
     */
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews(rootView);
        if (CastManager.getInstance().isCastConnected()) {
            // When a cast session is connected, the host is asked to reset its cast control
            // margin.
            navigationActivity.resetCastControlMargin();
        }
    }

    /**
     * Forwards the result to the Facebook callback manager so the share dialog's outcome reaches
     * FacebookShareHelper, then clears any loading indicator.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("FacebookManager", "on" + "AcitivityResult()" + "-requestCode : " + requestCode + " ,requestCode : " + resultCode);
        FacebookShareHelper.getInstance(getActivity()).getCallbackManager().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        hideLoading();
    }


    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a NavigationActivity; any other activity makes this cast throw
        // ClassCastException.
        navigationActivity = (NavigationActivity) activity;
    }


    /**
     * Dispatches the three button layouts that bindViews registered with this listener. Other ids
     * are ignored.
     */
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.layoutLike:
                onLikeClicked();
                break;
            case R.id.layoutFacebook:
                onFacebookClicked();
                break;
            case R.id.relative_favorite:
                onFavoriteClicked();
                break;
            default:
        }
    }


    public void onClickClose(View view) {


    }

    /**
     * Uses episodes already loaded when there are any. Otherwise, after the offline check, every
     * page is fetched from page 0 before the picker opens. If nothing was loaded,
     * showEpisodePicker returns without opening it.
     */
    public void onClickEpisode(View view) {

        if (episodeList != null && !episodeList.isEmpty()) {
            showEpisodePicker();
            return;
        }
        if (NetworkUtil.getConnectionType(getActivity()) == NetworkUtil.StreamRequest.DISCONNECT) {
            MainApplication.showNetworkErrorDialog(getActivity(), getActivity().getSupportFragmentManager(), null);
            return;
        }
        showLoading();
        loadEpisodePage(currentVod, 0, new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                showEpisodePicker();
                hideLoading();
            }

            @Override
            public void onError(ApiError error) {
                hideLoading();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideLoading();
            }
        });
    }

    /**
     * While casting, an item with any encrypted location is not played, and the host shows a
     * message instead. Otherwise the host checks the program and plays it from position 0. A
     * failed check does nothing here.
     */
    public void onClickPlay(View view) {
        if (CastManager.getInstance().isCastConnected()
                && hasEncryptedLocation(currentVod)) {
            navigationActivity.showEncryptedMessage();
            return;
        }
        navigationActivity.checkProgram(currentVod, new GlobalActivity.CheckProgram() {
            @Override
            public void onChecked(OnMeContent onMeContent) {
                navigationActivity.playVod(currentVod, 0);
            }

            @Override
            public void onFailed(GlobalActivity.CheckFailure failure) {
            }
        });
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container. The container's context becomes the static
        // appContext, so a null container fails here.
        rootView = inflater.inflate(R.layout.activity_vod_detail_typeb,
                container, false);
        appContext = container.getContext();
        this.inflater = inflater;
        // The broadcast manager is obtained here, and onResume, onPause and onDestroy all rely on
        // it being set.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        isViewReady = true;
        return rootView;
    }

    /**
     * Turns analytics tracking off, calls DetailUtil.clear, and unregisters the refresh receiver.
     */
    public void onDestroy() {
        super.onDestroy();
        AnalyticsTracker.getInstance().setEnabled(false);
        DetailUtil.clear();
        localBroadcastManager.unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    public void onResume() {
        super.onResume();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(REFRESH_DATA_ACTION);
        iFilter.addAction("MainActivityKey.REFRESH_DATA");
        iFilter.addAction(ReservationManager.ACTION_RESERVATION);
        localBroadcastManager.registerReceiver(refreshReceiver, iFilter);
        // The first resume passes false and every later resume passes true, because hasResumed is
        // set only after this call.
        reloadDetail(hasResumed);
        if (!hasResumed) {
            hasResumed = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering on pause means broadcasts sent while the screen is paused are not
        // delivered to this fragment.
        localBroadcastManager.unregisterReceiver(refreshReceiver);
    }


    /**
     * Play for the bottom bar. Unlike onClickPlay, it skips the encrypted-location check for cast
     * sessions.
     */
    public void onPlayClicked() {
        navigationActivity.checkProgram(currentVod, new GlobalActivity.CheckProgram() {
            @Override
            public void onChecked(OnMeContent onMeContent) {
                navigationActivity.playVod(currentVod, 0);
            }

            @Override
            public void onFailed(GlobalActivity.CheckFailure failure) {
            }
        });
    }

    /**
     * Case-insensitive match of the content type, e.g. "music" gives msgMusic. Any unmatched value
     * falls back to msgGeneral. type must not be null.
     */
    private String getTypeMessage(String type) {
        if (type.equalsIgnoreCase("KIDS")) {
            return this.getResources().getString(R.string.msgKid);
        } else if (type.equalsIgnoreCase("MUSIC")) {
            return this.getResources().getString(R.string.msgMusic);
        } else if (type.equalsIgnoreCase("CLIP")) {
            return this.getResources().getString(R.string.msgClip);
        } else {
            return this.getResources().getString(R.string.msgGeneral);
        }
    }

    /**
     * Applies the same styling that togglePlaylist sets after a successful change: yellow
     * 0xFFFECE08 text and the "on" icon when in the playlist, white and "off" otherwise.
     */
    private void updateFavoriteState(boolean isInPlaylist) {
        if (isInPlaylist) {
            favoriteLayout.setBackgroundResource(R.drawable.btn_detail_function_new_f);
            playlistIcon.setImageResource(R.drawable.icon_playlist_on);
            favoriteText.setTextColor(0xFFFECE08);
        } else {
            favoriteLayout.setBackgroundResource(R.drawable.btn_detail_function_new);
            playlistIcon.setImageResource(R.drawable.icon_playlist_off);
            favoriteText.setTextColor(0xFFFFFFFF);
        }
    }


    /**
     * True as soon as any location of any product has encryption set. Products whose location list
     * is null are skipped. vod.getProduct() must return a non-null collection.
     */
    private boolean hasEncryptedLocation(Vod vod) {
        for (Product product : vod.getProduct()) {
            ArrayList<Location> locs = product.getLocations();
            if (locs == null) continue;
            for (Location loc : locs) {
                if (loc.isEncryption()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Hides the app bar and scroll view until showContent shows them again. It empties episodeList
     * so the picker fetches episodes for the new item, and resets isTextExpandable so the first
     * synopsis layout shows a short text whole.
     */
    public void reloadDetail(boolean fromResume) {

        appBarLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);

        if (episodeList != null) {
            episodeList.clear();
        }
        isTextExpandable = true;

        // currentVod must be non-null here. Its path, when present, is sent to analytics as host
        // and entry.
        currentPath = currentVod.getPath();
        if (currentPath != null)
            AnalyticsTracker.getInstance().setPath(currentPath.getHost(), currentPath.getEntry());
        loadPoster(currentVod);
        showContent();
        setupEpisodePager();

    }

    /**
     * Does nothing when the fragment is detached, because resources and Picasso need the activity.
     * The requested size is the image view's current size, which is 0 before its first layout. The
     * black drawable serves as both placeholder and error image.
     */
    public void loadPoster(Vod vod) {
        if (!isAdded()) {
            return;
        }
        int width = posterImage.getWidth();
        int height = posterImage.getHeight();
        String posterImg = DetailUtil.getImageUrl(vod.getProgram().getId(), "poster", width, height) + "&class=horizontal";
        Logger.logObject("TAG", "TAG posterImg Typea " + posterImg);
        Picasso.with(getActivity()).load(posterImg).
                error(getResources().getDrawable(R.drawable.drawable_black))
                .placeholder(getResources().getDrawable(R.drawable.drawable_black)).into(posterImage);
    }

    /**
     * Asks for series info and picks the episode whose number it reports from episodeList, falling
     * back to the given vod. The chosen item gets the current path, is cached under its id and is
     * shown. Errors show the given vod as it is.
     */
    public void loadSeriesEpisode(final Vod vod) {
        ProgramRepository.getInstance().getSeriesInfo(vod, new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                Series series = (Series) obj;
                currentVod = findEpisodeByNumber(vod, series.getEpisode());
                currentVod.setPath(currentPath);
                DetailUtil.cacheVod(currentVod.getId(), currentVod);
                showContent();
            }

            @Override
            public void onError(ApiError error) {
                showVodNotSeries(vod);
                hideLoading();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                showVodNotSeries(vod);
                hideLoading();
            }
        });
    }

    /**
     * Loads every episode page first, because findEpisodeByNumber can only pick from a populated
     * episodeList. Then it resolves the series episode through loadSeriesEpisode.
     */
    public void playSeriesEpisode(final Vod vod) {
        loadEpisodePage(vod, 0, new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                loadSeriesEpisode(vod);
            }

            @Override
            public void onError(ApiError error) {
                showVodNotSeries(vod);
                hideLoading();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                showVodNotSeries(vod);
                hideLoading();
            }
        });
    }

    /**
     * Offline shows the network dialog. Otherwise the host opens the chosen item, so the related
     * pager and grid do not open details themselves.
     */
    public void openVodDetail(Vod vod) {
        if (NetworkUtil.getConnectionType(getActivity()) == NetworkUtil.StreamRequest.DISCONNECT) {
            MainApplication.showNetworkErrorDialog(getActivity(), getActivity().getSupportFragmentManager(), null);
            return;
        }
        ((NavigationActivity) getActivity()).onVodSelected(vod);
    }

    /**
     * Shows the given vod as it is, tagged with the current path and cached under its id, when no
     * series episode could be resolved.
     */
    public void showVodNotSeries(Vod vod) {
        Logger.log(logTag, "showVodDetail not series");
        currentVod = vod;
        currentVod.setPath(currentPath);
        DetailUtil.cacheVod(currentVod.getId(), currentVod);
        showContent();
    }


    public void setCurrentVod(Vod vod) {
        this.currentVod = vod;
    }

    /**
     * Finds the views and wires their listeners. It must run after onCreateView has set rootView
     * and before reloadDetail or showContent touch these fields.
     */
    public void bindViews(View rootView) {
        titleText = rootView.findViewById(R.id.txtVodName);
        backButton = rootView.findViewById(R.id.backButton);
        backButton.setOnClickListener(onBackClickListener);
        yearText = rootView.findViewById(R.id.txtYear);
        durationText = rootView.findViewById(R.id.txtDuration);
        genreText = rootView.findViewById(R.id.txtGenre);
        likesCountText = rootView.findViewById(R.id.txtNumberOfLikes);
        episodeText = rootView.findViewById(R.id.txtEpisode);
        synopsisText = rootView.findViewById(R.id.txt_synnosis);
        // Adds 1 pixel and multiplies the line height by 1.8, which changes how many lines
        // setupExpandableText counts.
        synopsisText.setLineSpacing(1.0f /*add*/, 1.8f /*mult*/);
        collapseIcon = rootView.findViewById(R.id.imv_collapse);
        ageIcon = rootView.findViewById(R.id.iconDetailAge);
        hdIcon = rootView.findViewById(R.id.iconHd);
        favorIcon = rootView.findViewById(R.id.icon_detail_favor_off);
        posterImage = rootView.findViewById(R.id.imgPoster);
        closeButton = rootView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(onCloseClickListener);
        bottomBar = rootView.findViewById(R.id.bottomBar);

        placeholderIcon = new ImageView(getActivity());
        // 40 dp converted to pixels with the display density, e.g. density 3.0 gives a 120 by 120
        // pixel icon.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (40 * getContext().getResources().getDisplayMetrics().density),
                (int) (40 * getContext().getResources().getDisplayMetrics().density));
        placeholderIcon.setLayoutParams(params);
        placeholderIcon.setOnClickListener(closeDetailListener);

        bottomBar.setTypeface(FontUtil.getTypeface(getString(R.string.font_B)));
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayClicked();
            }
        });
        scrollContainer = rootView.findViewById(R.id.layoutContainScroll);
        infoLayout = rootView.findViewById(R.id.layoutInfo);
        likeLayout = rootView.findViewById(R.id.layoutLike);
        facebookLayout = rootView.findViewById(R.id.layoutFacebook);
        posterLayout = rootView.findViewById(R.id.layoutPoster);
        playLayout = rootView.findViewById(R.id.layoutPlay);
        playbackLayout = rootView.findViewById(R.id.layout_playback);
        favoriteLayout = rootView.findViewById(R.id.relative_favorite);
        playlistIcon = rootView.findViewById(R.id.icon_playlist_off);
        favoriteText = rootView.findViewById(R.id.txt_favorite);


        favoriteLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);

        bottomAppBar = rootView.findViewById(R.id.bottomAppBar);
        episodeLayout = rootView.findViewById(R.id.layoutEpisode);
        // Defaults before any item is bound: the episode row is visible and the bottom app bar
        // hidden. bindEpisodeVisibility then switches them by whether the program has a series.
        bottomAppBar.setVisibility(View.GONE);
        episodeLayout.setVisibility(View.VISIBLE);

        mainContentLayout = rootView.findViewById(R.id.main_content);
        playButton = rootView.findViewById(R.id.play);
        collapsingToolbar = rootView.findViewById(R.id.collapsing_toolbar);
        // Set to -1 so that the first scroll event records the button's real resting top.
        playButtonTop = -1;

        scrollView = rootView.findViewById(com.facebook.R.id.scrollView);
        scrollView.addOnScrollListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The first scroll event records the resting top and height, since layout has
                // finished by then.
                if (playButtonTop == -1) {
                    playButtonTop = playButton.getTop();
                    playButtonHeight = playButton.getHeight();
                }

                final int[] coords = new int[2];
                playButton.getLocationInWindow(coords);

                // parallax: poster and play button follow a fifth of the scroll delta
                if (scrollY - lastScrollY > 5 || scrollY - lastScrollY < -5) {
                    // Integer division truncates toward zero, so a 23 pixel scroll moves the
                    // poster and button by 4 and a -12 pixel scroll by -2. Moves of 5 pixels or
                    // less are skipped without updating lastScrollY, so they add up until they
                    // pass the threshold.
                    int changeScroll = (scrollY - lastScrollY) / 5;
                    // The poster's top never goes above 0, so it only slides upward. The play
                    // button likewise never drops below playButtonTop.
                    if (posterImage.getTop() - changeScroll > 0) {
                        posterImage.setTop(0);
                    } else {
                        posterImage.setTop(posterImage.getTop() - changeScroll);
                    }
                    posterImage.invalidate();

                    if (playButton.getTop() - changeScroll > playButtonTop) {
                        playButton.setTop(playButtonTop);
                    } else {
                        playButton.setTop(playButton.getTop() - changeScroll);

                    }
                    playButton.invalidate();
                    lastScrollY = scrollY;
                }

                final View root = playButton.getRootView().findViewById(android.R.id.content);
                playButton.getLocationInWindow(coords);

                int[] rootXY = new int[2];
                root.getLocationInWindow(rootXY);
                int[] coordinateOnScroll = new int[2];
                playButton.getLocationInWindow(coordinateOnScroll);
                int tempY = coordinateOnScroll[1];
                int rootAxisXY = rootXY[1];
                int[] coordinateInfo = new int[2];
                infoLayout.getLocationInWindow(coordinateInfo);
                // Compares the window Y of the info block with the play button's Y after the
                // parallax move. Info above the button shows the bottom bar and clears
                // isViewReady. Otherwise the bar is hidden and isViewReady set, and hideView
                // returns at once if the bar is already invisible.
                if (coordinateInfo[1] < coords[1]) {
                    /* the info is hidden */
                    if (!isShowAnimating && !isHideAnimating) {
                        isViewReady = false;
                        showView(bottomBar, null);
                    }
                } else {
                    // The !isViewReady clause lets the hide start even while an animation flag is
                    // still set, so the bar does not stay up after a quick reversal.
                    if ((!isHideAnimating && !isShowAnimating) || !isViewReady) {
                        isViewReady = true;
                        hideView(bottomBar, null);
                    }

                }
            }
        });
        mainContentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch on the main content to its normal handling.
                return false;
            }
        });
        appBarLayout = rootView.findViewById(R.id.appbar);
        if (Build.VERSION.SDK_INT >= 21) {
            // A null outline provider gives the app bar no outline, so it casts no elevation
            // shadow on API 21 and above.
            appBarLayout.setOutlineProvider(null);
        }
        appBarLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On ACTION_DOWN while the info block is in view, the touch Y is shifted by the
                // app bar's top and tested against the play button's hit rectangle. A hit plays
                // the item and consumes the event; everything else passes through.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (isViewReady) {
                        Rect playButtonRectArea = new Rect();
                        playButton.getHitRect(playButtonRectArea);
                        if (playButtonRectArea.contains((int) event.getX(), (int) event.getY() + appBarLayout.getTop())) {
                            onClickPlay(playButton);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }


    /**
     * Defers the work until the layout has a width, and removes the listener first so it runs
     * once. Names are split on literal commas, so ",," yields no parts and nothing is added. Each
     * name gets a trailing comma except the last, plus a smallMargin spacer.
     */
    private void bindTagList(final LinearLayout layout, final String value) {
        final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int layoutWidth = layout.getWidth();
                if (layoutWidth == 0) {
                    // measure(0, 0) means UNSPECIFIED in both directions, so a layout that has not
                    // been laid out still reports its natural width.
                    layout.measure(0, 0);
                    layoutWidth = layout.getMeasuredWidth();
                }
                int maxDetWidth = layoutWidth - (int) getResources().getDimension(R.dimen.smallMargin);
                String[] vals = value.split(Pattern.quote(","));
                if (vals == null || vals.length == 0) {
                    return;
                }
                int len = vals.length;

                LinearLayout row = null;
                int detWidth = 0;

                for (int i = 0; i < len; ++i) {
                    LinearLayout layoutText = (LinearLayout) inflater.inflate(R.layout.layout_text_underline, null);
                    TextView txtView = layoutText.findViewById(R.id.txtView);
                    if (i != len - 1) {
                        txtView.setText(vals[i] + ",");
                    } else {
                        txtView.setText(vals[i]);
                    }
                    View v = layoutText.findViewById(R.id.underline);
                    // The str_update string stands for no data, so its tag has no underline and no
                    // click listener and never opens a search.
                    if (value.equalsIgnoreCase(getResources().getString(R.string.str_update))) {
                        v.setVisibility(View.GONE);
                    } else {
                        v.setVisibility(View.VISIBLE);
                    }
                    layoutText.measure(0, 0);
                    detWidth = layoutText.getMeasuredWidth();
                    if (!value.equalsIgnoreCase(getResources().getString(R.string.str_update)))
                        layoutText.setOnClickListener(onTextClickListener);
                    View view = new View(getActivity());

                    view.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.smallMargin), 1));
                    if (row == null) {
                        row = new LinearLayout(getActivity());
                        row.setOrientation(LinearLayout.HORIZONTAL);
                        row.addView(layoutText);
                        row.addView(view);
                        layout.addView(row);
                    } else {
                        row.measure(0, 0);
                        // A new row starts when the tag width plus the row's width plus
                        // smallMargin reaches the layout width minus smallMargin. For example,
                        // with width 300 and margin 8 the limit is 292, so a row of 200 plus a tag
                        // of 90 gives 298 and wraps.
                        int width = detWidth + row.getMeasuredWidth() + (int) getResources().getDimension(R.dimen.smallMargin);
                        if (width >= maxDetWidth) {
                            row = new LinearLayout(getActivity());
                            row.setOrientation(LinearLayout.HORIZONTAL);
                            row.addView(layoutText);
                            row.addView(view);
                            layout.addView(row);
                        } else {
                            row.addView(layoutText);
                            row.addView(view);
                        }
                    }
                }
            }
        };
        layout.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    /**
     * Null or empty values leave the layout as it is. Otherwise old tags are removed first, so
     * rebinding does not stack duplicates.
     */
    public void bindTagsById(int idLayout, String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        LinearLayout layout = rootView.findViewById(idLayout);
        layout.removeAllViews();
        bindTagList(layout, value);
    }

    /**
     * A series shows the episode row and sets the top padding to 335 times AppConfig.SCALE_HEIGHT,
     * e.g. 502 at scale 1.5. Otherwise the bottom app bar shows, and only phones get 375 times the
     * scale; tablets keep their current padding.
     */
    public void bindEpisodeVisibility(Vod vod) {
        int paddingInDp = 0;
        if (vod.getProgram().getSeries() != null) {
            episodeLayout.setVisibility(View.VISIBLE);
            bottomAppBar.setVisibility(View.GONE);
            episodeText.setText(getString(R.string.vod_episode, Integer.parseInt(vod.getProgram().getSeries().getEpisode())));
            paddingInDp = (int) (335 * AppConfig.SCALE_HEIGHT);
            scrollContainer.setPadding(0, paddingInDp, 0, 0);
        } else {
            episodeLayout.setVisibility(View.GONE);
            bottomAppBar.setVisibility(View.VISIBLE);
            if (!AppConfig.isTablet) {
                paddingInDp = (int) (375 * AppConfig.SCALE_HEIGHT);
                scrollContainer.setPadding(0, paddingInDp, 0, 0);
            }

        }
    }

    /**
     * Lays out up to 6 related posters, 3 per row. The width left after two medium and two small
     * margins is split by 3, and the height follows a 212:296 ratio. For example, a 1080 pixel
     * screen with margins 48 and 24 gives 936, so posters are 312 by 435.
     */
    public void showRelatedVods(ArrayList<Vod> vods) {
        LinearLayout layoutRelatedContent = rootView.findViewById(R.id.layoutRelateContent);
        layoutRelatedContent.removeAllViews();
        if (vods == null || vods.isEmpty()) return;
        LinearLayout row = null;
        int padding = (AppConfig.screenWidth - (int) (getResources().getDimension(R.dimen.mediumMargin) * 2) -
                (int) (2 * getResources().getDimension(R.dimen.smallMargin)));
        int imgWidth = padding / 3;
        int imgHeight = imgWidth * 296 / 212;
        int size = vods.size();
        for (int i = 0; i < 6 && i < size; ++i) {
            final Vod vod = vods.get(i);
            // The first column opens a new row followed by a mediumMargin-high spacer. The second
            // and third columns are each preceded by a smallMargin-wide gap.
            int barsIndex = i % 3;
            if (barsIndex == 0) {
                row = new LinearLayout(getActivity());
                row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                layoutRelatedContent.addView(row);

                View view = new View(getActivity());
                view.setLayoutParams(new LinearLayout.LayoutParams(1, (int) getResources().getDimension(R.dimen.mediumMargin)));
                layoutRelatedContent.addView(view);
            }
            if (barsIndex != 0) {
                View view = new View(getActivity());
                view.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.smallMargin), 1));
                row.addView(view);
            }

            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgHeight));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVodDetail(vod);
                }
            });
            row.addView(imageView);

            String imgUrl = DetailUtil.getImageUrl(vod.getProgram().getId(), "poster", imgWidth, imgHeight);
            Picasso.with(getActivity()).load(imgUrl).error(getResources().getDrawable(R.drawable.img_default_poster)).
                    placeholder(getResources().getDrawable(R.drawable.img_default_poster)).into(imageView);
        }

        // The grid is built even when an animation is running; only the follow-up scroll is
        // skipped then. It also waits for the hide to finish, and hideView does not call back when
        // the bar is already invisible.
        if (isShowAnimating || isHideAnimating) return;
        hideView(bottomBar, new OnShowHideEndListener() {
            @Override
            public void onAnimationEnd() {
                // Posted so that the scroll and the upward nested fling run after the current
                // layout pass, with the content scrolled to the top and the app bar behavior
                // flinged upward.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {

                        scrollView.fullScroll(View.FOCUS_UP);
                        CoordinatorLayout mainContentLayout = rootView.findViewById(R.id.main_content);
                        SmoothAppBarLayout appBarLayout = rootView.findViewById(R.id.appbar);
                        BaseBehavior behavior = (SmoothAppBarLayout.Behavior)
                                ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
                        scrollView.startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                        if (behavior != null) {
                            behavior.onNestedFling(mainContentLayout, appBarLayout, scrollView, 0, -99999, false);
                        }
                    }
                });

            }
        });
    }



    /**
     * Makes the given vod current and fills title and synopsis in the default language. Year,
     * runtime and genre are hidden when DetailUtil returns null. HD and age icons come from the
     * "single" product, and a negative rate resource hides the age icon. The synopsis then
     * collapses to 2 lines.
     */
    public void bindVodInfo(final Vod vod) {
        if (vod == null) return;
        currentVod = vod;
        String title = vod.getProgram().getTitle(AppConfig.defaultLanguage);
        titleText.setText(title);
        String year = DetailUtil.formatYear(vod.getProgram().getProduction_date());
        if (year != null) yearText.setText(year);
        yearText.setVisibility(year != null ? View.VISIBLE : View.GONE);
        String runtime = DetailUtil.formatRuntime(vod.getProgram().getDisplay_runtime());
        if (runtime != null) durationText.setText(runtime);
        durationText.setVisibility(runtime != null ? View.VISIBLE : View.GONE);
        String genre = DetailUtil.formatGenres(vod.getProgram().getGenres());
        if (genre != null) genreText.setText(genre);
        genreText.setVisibility(genre != null ? View.VISIBLE : View.GONE);

        likesCountText.setText("" + vod.getProgram().getLikes().total);
        if (vod.getProgram().isLiked()) {
            favorIcon.setImageResource(R.drawable.icon_detail_favor_on);
            likeLayout.setBackgroundResource(R.drawable.btn_detail_function_f);
            likesCountText.setTextColor(getResources().getColor(R.color.yellow));
        } else {
            favorIcon.setImageResource(R.drawable.icon_detail_favor_off);
            likeLayout.setBackgroundResource(R.drawable.btn_detail_function);
            likesCountText.setTextColor(getResources().getColor(R.color.white));
        }


        Product p = vod.getProduct("single");
        hdIcon.setVisibility(View.GONE);
        if (p != null) {
            if (p.isHD()) hdIcon.setVisibility(View.VISIBLE);
            else hdIcon.setVisibility(View.GONE);
            int ageResId = p.getRateResource();
            ageIcon.setVisibility(View.VISIBLE);
            if (ageResId < 0) {
                ageIcon.setVisibility(View.GONE);
            } else {
                ageIcon.setImageResource(ageResId);
            }
        } else {
            ageIcon.setVisibility(View.GONE);
            hdIcon.setVisibility(View.GONE);
        }

        bindTagsById(R.id.layoutDirector, getDirectorsText());
        bindTagsById(R.id.layoutActor, getActorsText());


        synopsisText.setText(vod.getProgram().getSynopsis(AppConfig.defaultLanguage));
        setupExpandableText(synopsisText, 2, "View More", true);
        // With the host's player hidden, analytics is enabled and the close button shown; while
        // the player is visible, both are turned off.
        if (!((GlobalActivity) getActivity()).isPlayerVisible()) {
            AnalyticsTracker.getInstance().setEnabled(true);
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
            AnalyticsTracker.getInstance().setEnabled(false);
        }
    }

    /**
     * Fetches one page and appends it to episodeList, then requests again with the number already
     * loaded. For example, a total of 45 in pages of 20 requests 0, then 20, then 40. An empty
     * page ends with success even before the total is reached. Errors go straight to cb, and the
     * list must be cleared beforehand by the caller.
     */
    public void loadEpisodePage(final Vod vod, final int page, final WindmillCallback cb) {
        ProgramRepository.getInstance().loadEpisodes(vod, page, new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                final ProgramList list = (ProgramList) obj;
                final ArrayList<Vod> vods = list.getData();
                if (vods == null || vods.isEmpty()) {
                    cb.onSuccess(null);
                    return;
                }
                if (episodeList == null) {
                    episodeList = new ArrayList<Vod>();
                }
                episodeList.addAll(vods);
                if (episodeList.size() < list.getTotal()) {
                    int added = episodeList.size();
                    loadEpisodePage(vod, added, cb);
                } else {
                    cb.onSuccess(null);
                }
            }

            @Override
            public void onError(ApiError error) {
                cb.onError(error);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                cb.onFailure(call, t);
            }
        });
    }

    /**
     * Treats the episode number as a 1-based position in episodeList, e.g. "3" picks index 2. A
     * number above the list size, or a missing list or number, returns the given vod unchanged.
     */
    public Vod findEpisodeByNumber(Vod vod, String episodes) {
        if (episodeList == null || episodes == null) {
            Logger.log(logTag, " do not have last episode");
            return vod;
        }

        int episode = Integer.parseInt(episodes);
        if (episode <= episodeList.size()) {
            vod = episodeList.get(episode - 1);
        }
        return vod;
    }


    /**
     * Called when a showView or hideView slide has finished.
     */
    public interface OnShowHideEndListener {
        void onAnimationEnd();
    }

    /**
     * Slides the view down by its own height over 100 ms, then makes it INVISIBLE and notifies the
     * listener. A view that is already INVISIBLE is left alone and the listener is not called.
     */
    public static void hideView(final View target, final OnShowHideEndListener endListener) {
        if (target.getVisibility() == View.INVISIBLE) {
            return;
        }
        isHideAnimating = true;
        target.clearAnimation();
        final ViewPropertyAnimator animator = target.animate()
                .translationY(target.getHeight())
                .setInterpolator(slowInterpolator)
                .setDuration(100);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isHideAnimating = false;
                target.setVisibility(View.INVISIBLE);
                if (endListener != null) {
                    endListener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

        });
        animator.start();
    }

    /**
     * Rechecks membership at call time, then removes the program by a one-id list or adds it.
     * Success restyles the button like updateFavoriteState and shows a toast with the title, plus
     * the type message when adding. With no current vod, nothing happens and no loading is shown.
     */
    private void togglePlaylist(final String type) {
        final Vod vod = currentVod;
        if (vod != null) {
            final Program program = vod.getProgram();
            showLoading();
            if (AppSession.getInstance().isInPlaylist(program)) {

                ArrayList<String> ids = new ArrayList<String>();
                ids.add(program.getId());
                AppSession.getInstance().removeFromPlaylist(ids, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        hideLoading();
                        favoriteLayout.setBackgroundResource(R.drawable.btn_detail_function_new);
                        playlistIcon.setImageResource(R.drawable.icon_playlist_off);
                        favoriteText.setTextColor(0xFFFFFFFF);
                        String msg = getString(R.string.noti_delete_playlist, program.getTitle(AppConfig.defaultLanguage));
                        MainApplication.makeToast(getActivity(), null, msg, false).show();
                    }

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
                });
            } else {
                AppSession.getInstance().addToPlaylist(program, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        hideLoading();
                        favoriteLayout.setBackgroundResource(R.drawable.btn_detail_function_new_f);
                        playlistIcon.setImageResource(R.drawable.icon_playlist_on);
                        favoriteText.setTextColor(0xFFFECE08);
                        String msg = getString(R.string.noti_add_playlist, program.getTitle(AppConfig.defaultLanguage), type);
                        MainApplication.makeToast(getActivity(), null, msg, false).show();
                    }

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
                });
            }
        }
    }

    /**
     * Slides the view back to translation 0 over 200 ms. It becomes VISIBLE when the animation
     * starts, so it is seen while sliding in. Unlike hideView, it runs even when the view is
     * already visible.
     */
    public static void showView(final View target, final OnShowHideEndListener endListener) {
        isShowAnimating = true;
        target.clearAnimation();
        final ViewPropertyAnimator animator = target.animate()
                .translationY(0)
                .setInterpolator(slowInterpolator)
                .setDuration(200);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isShowAnimating = false;
                if (endListener != null) {
                    endListener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.start();
    }

    public static void setupExpandableText(final TextView text, final int maxLine, final String viewLess, final boolean isTextVisibilityGone) {
        // The tag keeps the full text so that the collapse icon can restore it after truncation.
        text.setTag(text.getText());
        mainContentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (text.getText() == null) {
                    text.setText(appContext.getResources().getString(R.string.str_update));
                    return;
                }
                collapseIcon.setVisibility(View.VISIBLE);
                text.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int lineCount = text.getLayout().getLineCount();
                // maxLine 0 cuts the text to its first line minus 9 characters and appends "... ".
                if (maxLine == 0) {
                    int lineEnd = text.getLayout().getLineEnd(0);
                    String newText = text.getText().subSequence(0, lineEnd - 10 + 1) + "... ";
                    text.setText(newText);
                    text.setMovementMethod(LinkMovementMethod.getInstance());
                    text.setText(bindExpandToggle(Html.fromHtml(text.getText().toString()), text, maxLine, viewLess, isTextVisibilityGone),
                            TextView.BufferType.SPANNABLE);
                } else if (maxLine > 0 && text.getLineCount() >= maxLine) {
                    // The decremented count is at most 2 for synopses of three lines or fewer,
                    // e.g. 3 becomes 2.
                    if (--lineCount <= 2) {
                        // short synopsis: show it whole without the toggle icon
                        collapseIcon.setVisibility(View.GONE);
                        int lineEnd = text.getLayout().getLineEnd(text.getLayout().getLineCount() - 1);
                        text.setText(bindExpandToggle(Html.fromHtml(text.getText().toString()), text, lineEnd, viewLess, isTextVisibilityGone),
                                TextView.BufferType.SPANNABLE);
                        return;
                    }
                    int lineEnd = text.getLayout().getLineEnd(maxLine - 1);
                    // Keeps the text up to the end of line maxLine minus 9 characters and adds
                    // "... ". For example, with lineEnd 120, 111 characters remain. Math.max keeps
                    // the index valid when those lines are shorter than 9 characters.
                    String newText = text.getText().subSequence(0, Math.max(0, lineEnd - 10 + 1)) + "... ";
                    text.setText(newText);
                    text.setMovementMethod(LinkMovementMethod.getInstance());
                    text.setText(bindExpandToggle(Html.fromHtml(text.getText().toString()), text, maxLine, viewLess, isTextVisibilityGone),
                            TextView.BufferType.SPANNABLE);
                    collapseIcon.setImageResource(R.drawable.btn_detail_more_on);
                } else {
                    // Fewer lines than maxLine, or maxLine -1 from the expand toggle. On the first
                    // bind after reloadDetail, the text shows whole with no icon; otherwise it
                    // shows in full with the close icon.
                    if (isTextExpandable) {
                        collapseIcon.setVisibility(View.GONE);
                        int lineEnd = text.getLayout().getLineEnd(text.getLayout().getLineCount() - 1);
                        text.setText(bindExpandToggle(Html.fromHtml(text.getText().toString()), text, lineEnd, viewLess, isTextVisibilityGone),
                                TextView.BufferType.SPANNABLE);
                        return;
                    }
                    int lineEnd = text.getLayout().getLineEnd(text.getLayout().getLineCount() - 1);
                    String newText = text.getText().subSequence(0, lineEnd) + " ";
                    text.setText(newText);
                    text.setMovementMethod(LinkMovementMethod.getInstance());
                    collapseIcon.setImageResource(R.drawable.btn_detail_more_close);
                    text.setText(bindExpandToggle(Html.fromHtml(text.getText().toString()), text, lineEnd, viewLess, isTextVisibilityGone),
                            TextView.BufferType.SPANNABLE);
                }
            }
        });
    }

    /**
     * Copies the styled text into a builder and clears isTextExpandable so later layouts show the
     * close icon. The icon's click restores the full text from the tag. It then re-runs
     * setupExpandableText expanded (-1) when the text is collapsed, or collapsed to 2 lines when
     * it is expanded.
     */
    public static SpannableStringBuilder bindExpandToggle(final Spanned html, final TextView text, final int maxLine, final String viewLess, final boolean isTextVisibilityGone) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(html);
        isTextExpandable = false;

        collapseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTextVisibilityGone) {
                    ViewGroup.LayoutParams params = text.getLayoutParams();
                    // Setting the same layout params again requests a new layout, so the listener
                    // just added by setupExpandableText gets a layout pass to run in.
                    text.setLayoutParams(params);
                    text.setText(text.getTag().toString(), TextView.BufferType.SPANNABLE);
                    text.invalidate();
                    setupExpandableText(text, -1, "View Less", false);
                } else {
                    ViewGroup.LayoutParams params = text.getLayoutParams();
                    text.setLayoutParams(params);
                    text.setText(text.getTag().toString(), TextView.BufferType.SPANNABLE);
                    text.invalidate();
                    setupExpandableText(text, 2, "View More", true);
                }
            }
        });


        return ssb;
    }

}

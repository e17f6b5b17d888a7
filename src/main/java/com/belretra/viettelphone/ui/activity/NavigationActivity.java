/*
 * Runs the phone app's main screen: a content frame showing the screen routed from the current
 * menu, bottom tabs, a search panel, overlay frames for players, details, purchases, settings,
 * notifications and the remote pad, and a mini bar for content being cast. onCreate binds the
 * views and loads the menus when none are held yet, and initAfterMenuLoaded then builds the tabs
 * and the cast route button; the first onResume opens home and starts auto-login, while later ones
 * only refresh the account. Menu taps go through selectMenu into openMenu, guarded by the
 * navigating flag so a second tap cannot open another screen while one is opening. Local
 * broadcasts reach navigationReceiver only between onResume and onPause, and they drive the cast
 * bar, account refreshes and auto-next of cast content. Back walks the ordered layer chain in
 * onBackPressed, and search typing is debounced through messageHandler before completions are
 * fetched.
 */
package com.belretra.viettelphone.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.remote.PlatformConfig;
import app.remote.ProgramRepository;
import app.remote.SearchService;
import app.remote.ApiClient;
import app.remote.PurchaseListRequest;
import app.core.common.application.MainApplication;
import app.base.common.dialog.LogoutDialog;
import app.signup.MessageDialog;
import app.signup.ResumeDialog;
import app.support.AppSession;
import app.support.CastManager;
import app.base.common.manager.RecommendationManager;
import app.support.ReservationManager;
import app.support.ServerClock;
import app.support.SessionManager;
import app.ui.promo.PromotionImageFragment;
import app.base.common.storage.ObjectSerializer;
import app.base.common.tracking.analytics.AnalyticsTracker;
import app.datetime.DateUtils2;
import app.datetime.ImageUrlProvider;
import app.datetime.Logger;
import app.datetime.NetworkUtil;
import app.core.PollingService;
import app.player.FullscreenHelper;
import app.menu.AlarmScheduler;
import app.menu.FacebookShareHelper;
import app.menu.MenuRouter;
import app.menu.SearchHistory;
import app.playback.CastPlaybackActivity;
import app.home.ui.AuthenFlowFragment;
import app.home.ui.ChromeControlFragment;
import app.home.ui.DefaultDialogFactory;
import app.home.ui.HomeAutoPlayFragment;
import app.home.ui.HomeFragment2;
import app.home.ui.LeafMenuFragment;
import app.home.ui.MenuVodTabFragment;
import app.home.ui.MyContentFragment;
import app.home.ui.PlaybackControlFragment;
import app.home.ui.SubMenuFragment;
import app.home.ui.VodDetailFragment;
import app.catchup.schedule.CatchUpScheduleFragment;
import app.catchup.schedule.ChannelPlaybackFragment;
import app.base.phone.ui.fragment.etc.OfflineFragment;
import app.profile.version.ResumeFragment;
import app.profile.version.VersionFragment;
import app.ui.browse.notify.NotifyFragment;
import account.fragment.AccountFragment;
import account.fragment.FavouriteFragment;
import account.fragment.MoreFragment;
import account.fragment.PackageListFragment;
import account.fragment.SettingFragment;
import announce.ui.AnnouncementDetailFragment;
import app.purchase.history.PurchaseFragment;
import app.purchase.history.PurchaseFragment2;
import app.home.recommend.RecommendFragment;
import app.remote.ui.pad.RcuFragment;
import app.wallet.WalletFragment;

import com.belretra.media.AltiPlayer;
import com.belretra.viettelottcommons.GlobalInfo;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.dialog.InputBoxDialog;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.playback.OnCompleteListener;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.CampaignData;
import com.belretra.viettelottcommons.resource.Campaigns;
import com.belretra.viettelottcommons.resource.CatchupVodInfo;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Location;
import com.belretra.viettelottcommons.resource.Login;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.OnMeContent;
import com.belretra.viettelottcommons.resource.Path;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.ProgramVodInfo;
import com.belretra.viettelottcommons.resource.PushDataModel;
import com.belretra.viettelottcommons.resource.RentalPeriods;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.SearchCompleteSuggestion;
import com.belretra.viettelottcommons.resource.SearchHistoryWord;
import com.belretra.viettelottcommons.resource.SearchPopularWord;
import com.belretra.viettelottcommons.resource.TrendingItem;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.WelcomeObj;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.resource.response.MailListRes;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;
import com.belretra.viettelottcommons.resource.response.SearchCompletionListRes;
import com.belretra.viettelottcommons.resource.response.SearchKeywordHistoryListRes;
import com.belretra.viettelottcommons.resource.response.SearchKeywordListRes;
import com.belretra.viettelphone.util.DetailUtil;
import com.belretra.viettelottcommons.widget.FontButtonView;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.adapter.Recycler.ExpandableAdapter;
import com.belretra.viettelphone.adapter.search.SearchRecentAdapter;
import com.belretra.viettelphone.listener.OnFragmentInteractionListener;
import com.belretra.viettelphone.listener.ShowHideListener;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.fragment.LoginPairingFragment;
import com.belretra.viettelphone.ui.fragment.profile.ProfileBaseFragment;
import com.belretra.viettelphone.ui.fragment.setting.TvConnectionFragmentPhase2;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.tabs.TabLayout;
import com.jetradarmobile.snowfall.SnowfallView;
import com.pushwoosh.inbox.PushwooshInbox;
import com.pushwoosh.inbox.data.InboxMessage;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import retrofit2.Call;

/**
 * The class is its own click listener for the search bar, search and remote buttons, a drawer
 * listener, the host its fragments report to, the expandable menu's selection listener and the
 * search list's item listener.
 */
@TargetApi(Build.VERSION_CODES.M)
public class NavigationActivity extends CastPlaybackActivity implements
        View.OnClickListener,
        DrawerLayout.DrawerListener,
        OnFragmentInteractionListener,
        ExpandableAdapter.OnMenuSelectedListener,
        AdapterView.OnItemClickListener {
    public static final int TAB_HOME = 0;
    public static final int TAB_ALT = 1;
    public static final int MODE_NONE = 0;
    public static final int MODE_ALT = 1;
    public static final int ICON_SEL_FOCUSED = R.drawable.sel_f;
    public static final int ICON_SEL = R.drawable.sel;
    public static boolean menuOnTop;
    public static final int REQUEST_NONE = 0;
    public static final int UI_FLAGS = 1792;
    public static final int REQUEST_LOGIN = 1;
    public static final int REQUEST_PAIRING = 2;
    public static final int REQUEST_SETTINGS = 3;
    public static final int REQUEST_CAST = 4;
    public static final int REQUEST_PLAYER = 5;
    public static final int REQUEST_SEARCH = 6;

    /**
     * Created on the first startPollingService call and kept, so stopPollingService stops the same
     * service it started; while null no service was started from here and stopping does nothing.
     */
    public Intent playbackServiceIntent;
    public OrientationEventListener orientationListener;
    /**
     * Replaced by each history, popular-keyword or completion load; the search list shows
     * whichever adapter was set last, so a late reply can replace an earlier list.
     */
    public SearchRecentAdapter searchAdapter;
    public boolean layoutChanged;
    /**
     * Badge over the notification button; refreshUnreadCount writes the unread inbox count into it
     * and hides it when the count is zero or the inbox call fails.
     */
    public FontButtonView notifyButton;
    public int lastOrientation;
    /**
     * Rewind button of the cast bar. Its click listener is swapped by content type:
     * setChannelPrevListener steps further behind live, setVodPrevListener seeks 30 seconds back
     * in the media.
     */
    public View viewPrev;
    public View viewPlay;
    /**
     * Registered in onCreate for the global "NOTIFICATION" action and unregistered in onDestroy,
     * so it lives exactly as long as the activity.
     */
    public NotificationReceiver notificationReceiver;
    /**
     * The mini cast bar, bound by initCastControlBar only when AppConfig.castEnabled is set; it
     * starts hidden and becomes visible once a VOD, channel or catch-up programme is being cast.
     */
    public View castControlBar;
    public FullscreenHelper fullscreenHelper;
    public ImageView playImage;
    /**
     * The menu whose screen fills the content frame. openMenu sets it, as do the campaign,
     * trending and catch-up pages with menus made on the spot; Back chooses its step from this
     * menu's level and kind.
     */
    public Menu currentMenu;
    public ImageView castImage;
    /**
     * The menu that was current before the last switch, kept by savePreviousMenu; closeSubMenu
     * makes it current again when the submenu pages are popped.
     */
    public Menu previousMenu;
    public FontTextView castNameText;
    /**
     * Unread inbox messages found by the last count. Written from the inbox callbacks and read by
     * the polling loop in refreshUnreadCount to decide whether the messages themselves must be
     * loaded and counted.
     */
    public int unreadCount;
    public View announcementView;
    public ImageView logoView;
    public SnowfallView snowfallView;
    public SnowfallView snowfallViewLeft;
    public TabLayout bottomTabs;
    /**
     * False until the first onResume. The first resume opens home and starts auto-login; later
     * ones, such as coming back from another activity, only refresh the account.
     */
    public boolean resumed;
    public RelativeLayout appBarLayout;
    public RelativeLayout menuLayout;
    /**
     * Set when selectMenu starts opening a screen so further taps are ignored until it is cleared.
     * openMenu clears it on failure and for the generic route, the failing guards in selectMenu
     * clear it, and setNavigating lets other screens clear it.
     */
    public boolean navigating;
    public ReloginReceiver reloginReceiver;
    /**
     * True while checkChannelEnd reloads a finished channel's schedules, so progress events
     * arriving in the meantime don't start another reload. Only a successful reload clears it.
     */
    public boolean channelSwitching;
    /**
     * True from the moment a cast VOD finishes and loadNextEpisode starts until its callback runs.
     */
    public boolean loadingNextEpisode;
    public GoogleApiClient castApiClient;
    public MediaRouteButton mediaRouteButton;
    public MediaRouteSelector mediaRouteSelector;
    /**
     * Builds the dialogs the route button opens; made and handed to the button in initMediaRoute.
     */
    public DefaultDialogFactory castDialogFactory;
    public MediaRouter mediaRouter;
    /**
     * Mirrors whether the bottom tabs show; kept in step by showBottomBar, the hide methods and
     * bottomBarListener, and read through isBottomBarVisible.
     */
    public boolean bottomBarVisible;
    /**
     * The tab menus in the fixed order home, live, video, film, account, with any menu MenuManager
     * doesn't have left out. Each tab's tag holds the same Menu object, which selection handlers
     * read back.
     */
    public ArrayList<Menu> bottomMenus;
    /**
     * Set while a more page keeps the cast bar visible; Back then removes the more page, shows the
     * navigation and clears it instead of changing menu.
     */
    public boolean keepCastControl;
    /**
     * Set while a leaf menu page is open over a level 1 menu; Back then removes that page and
     * clears the flag instead of going home.
     */
    public boolean leafMenuOpen;
    /**
     * Last loading state set through setLoadingState; the campaign and trending pages and
     * MenuCallback set it to 1.
     */
    public int loadingState;
    public RecyclerView suggestView;
    public View suggestLayout;
    public final String logTag = NavigationActivity.class.getSimpleName();
    /**
     * The root layout; on older releases onConfigurationChanged sets its width and height by hand
     * on each rotation.
     */
    public RelativeLayout drawerLayout = null;
    public LinearLayout castBarLayout = null;
    public RelativeLayout mainView = null;
    public RelativeLayout mainFrame = null;
    public RelativeLayout navigationBarLayout = null;
    public FrameLayout contentsFrame = null;
    public ExpandableAdapter menuAdapter = null;
    /**
     * Set in onCreate before any local broadcast is sent or received; every local broadcast sent
     * or received here goes through this manager.
     */
    public LocalBroadcastManager localBroadcastManager = null;
    public ArrayList<PushDataModel> pushMessages = new ArrayList<>();

    /**
     * Debounces search completion. sendDelayedMessage posts what 0 with the keyword 500 ms ahead,
     * and every text change first removes the pending one, so only text left unchanged for half a
     * second is looked up. Created with the activity on the main thread, it handles its messages
     * there.
     */
    public final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Only what 0 is used; an exception while starting the lookup is swallowed so typing
            // never brings the screen down.
            if (message.what == 0) {
                try {
                    loadSearchCompletion((String) message.obj);
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Registered in onResume and unregistered in onPause, so it only hears these actions while the
     * screen is in front. Actions are compared in order and the first match wins; unknown
     * registered actions such as the data refresh fall through without effect.
     */
    public BroadcastReceiver navigationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.log(logTag, "called BroadcastReceiver :: onReceive()-action : " + action);
            // An account state change refreshes only for a signed-in session; the refresh and
            // logout actions below refresh in any state.
            if ("MainActivityKey.CHANGE_ACCOUNT_STATE".equals(action)) {
                if (SessionManager.getInstance().isLoggedIn()) {
                    refreshAccount();
                }
            } else if (ReservationManager.ACTION_RESERVATION.equals(action)) {
                Logger.log(logTag, "Navigation Activity BroadcastReceiver");
                // The reservation travels as a parcelable extra keyed by its class name, and a
                // popup shows it.
                Reservation reservation = intent.getParcelableExtra(Reservation.class.getName());
                showReservationPopup(reservation);
            } else if ("NavigationActivity.REFRESH_ACCOUNT".equals(action)) {
                refreshAccount();
            } else if ("MainActivityKey.LOGOUT_DATA".equals(action)) {
                refreshAccount();
            } else if ("isMiniscreenmode".equals(action)) {
                // The router's instance is made before its static active flag is set, here for
                // mini-screen mode and below for leaving it.
                MenuRouter.getInstance();
                MenuRouter.setActive(true);
            } else if ("isNotMiniscreenmode".equals(action)) {
                MenuRouter.getInstance();
                MenuRouter.setActive(false);
            } else if ("CAST_VOD".equals(action)) {
                // Whole films and series both rebuild the bar with reloadOnly false, which also
                // sends the VOD's info to the cast device from the stored position.
                showCastControlForVod(false);
            } else if ("CAST_VOD_SERIES".equals(action)) {
                showCastControlForVod(false);
            } else if ("CAST_CHANNEL".equals(action)) {
                showCastControlForChannel(false);
            } else if ("CAST_CATCHUP".equals(action)) {
                showCastControlForCatchUp(false);
            } else if ("CAST_DISCONNECT".equals(action)) {
                // A lost cast session clears the content type, hides both the mini bar and the
                // full cast player and resets the route icon. A local player gets sensor rotation
                // back, since connecting locked the screen to portrait.
                Logger.log("TAG SESSION", "TAG SESSION Navigatin receive CAST_DISCONNECT");
                CastManager.getInstance().setContentType(CastManager.TYPE_NONE);
                hideCastControlView();
                closeCastPlayer();
                updateCastIcon(false);
                if (getPlaybackFragment() != null) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            } else if ("CAST_CONNECT".equals(action)) {
                Logger.log("TAG", " CAST_CONNECT navigationActivity ");
                updateCastIcon(true);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if ("SHOW_BOTTOM_BAR".equals(action)) {
                // The bottom tabs showing or hiding (see bottomBarListener) lift the cast bar
                // above them or put it back at the bottom, each when its own conditions allow.
                setCastControlAboveBottomBar();
            } else if ("HIDE_BOTTOM_BAR".equals(action)) {
                resetCastControlMargin();
            } else if (LoginPairingFragment.TV_INPUT_DIALOG_ACTION.equals(action)) {
                showTvConnection();
            } else if (!"GlobalActivity.ACTION_MEDIA_PAUSED".equals(action)
                    && !"GlobalActivity.ACTION_MEDIA_RESUMED".equals(action)) {
                if (CastManager.ACTION_RELOAD_CONTROL.equals(action)) {
                    Logger.log("TAG", " txtCastName RELOAD_CONTROL ");
                    showCastControlForChannel(true);
                } else if ("CHROME_CAST_VOLUME_CHANGE".equals(action)) {
                    // The phone's music volume is sent to the receiver as a fraction of the
                    // maximum, e.g. 7 of 15 steps gives about 0.467.
                    setRemoteVolume((double) getMediaVolume() / getMaxVolume());
                } else if ("ACTION_MEDIA_CHROME_FINISH".equals(action)
                        && !CastManager.getInstance().isStoppedByUser()
                        && CastManager.getInstance().getContentType() == CastManager.TYPE_VOD) {
                    if (CastManager.getInstance().isPlaylistMode()) {
                        playNextInPlaylist();
                        return;
                    }
                    if (CastManager.getInstance().isChangingMedia()) {
                        return;
                    }
                    // The loadingNextEpisode flag stops repeated finish events from starting a
                    // second next-episode load while one is running. Auto-next is also skipped
                    // while the full cast player screen is open.
                    if (!loadingNextEpisode && getChromeFragment() == null) {
                        loadingNextEpisode = true;
                        loadNextEpisode();
                    }
                } else if (AppConfig.catchUpAutoNext && "ACTION_MEDIA_CHROME_FINISH".equals(action)
                        && !CastManager.getInstance().isStoppedByUser()
                        && CastManager.getInstance().getContentType() == CastManager.TYPE_CATCHUP) {
                    playNextCatchUp();
                } else if ("CAST_CHANGE_METADATA".equals(action)) {
                    reloadCastFromMedia();
                } else if ("SHOW_CHECK_POINT".equals(action)) {
                    showCastCheckPoint();
                } else if ("ACTION_PROGRESS_REMOTE".equals(action)) {
                    if (CastManager.getInstance().getContentType() == CastManager.TYPE_CHANNEL) {
                        // Progress comes in milliseconds and is checked in seconds, e.g. 125000
                        // becomes 125; only a live channel is checked for its programme's end.
                        long currentPosition = intent.getLongExtra("CURRENT_POSITION", 0L) / 1000L;
                        checkChannelEnd(currentPosition);
                    }
                } else if (!"REFRESH_SCHEDULE".equals(action) && "MainActivityKey.ALARM_RECEIVE".equals(action)) {
                    Log.e("Alarm ", "Alarm Received");
                }
            } else if (CastManager.getInstance().isConnected()) {
                updatePlayButton();
            }
        }
    };

    /**
     * Passes the unread polling loop has made, 0 to 5; refreshUnreadCount resets it, which also
     * restarts any loop still running from an earlier call, because every loop tests this shared
     * field.
     */
    public int unreadPollCount = 0;

    /**
     * On success the home adapter is refreshed, but only while home is the current menu and a
     * HomeFragment2 fills the content frame; errors and failures are ignored.
     */
    public WindmillCallback homeRefreshCallback = new WindmillCallback() {
        @Override
        public void onSuccess(Object o) {
            if (currentMenu != null && currentMenu.isHomeMenu()) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentsFrame);
                if (fragment != null && fragment instanceof HomeFragment2) {
                    Logger.log("TAG", "initScene refreshResume");
                    ((HomeFragment2) fragment).refreshAdapter();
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

    /**
     * Keeps bottomBarVisible and broadcasts the change; navigationReceiver hears it and moves the
     * cast bar. The cast control methods call onHide so the cast bar sits at the bottom while it
     * shows.
     */
    public ShowHideListener bottomBarListener = new ShowHideListener() {
        @Override
        public void onShow() {
            bottomBarVisible = true;
            localBroadcastManager.sendBroadcast(new Intent("SHOW_BOTTOM_BAR"));
        }

        @Override
        public void onHide() {
            bottomBarVisible = false;
            localBroadcastManager.sendBroadcast(new Intent("HIDE_BOTTOM_BAR"));
        }
    };

    /**
     * Time of the last handled Back, from elapsedRealtime; onBackPressed drops presses within 1000
     * ms of it. lastClickTime plays the same part for onClick.
     */
    public long lastBackPressTime = 0L;
    public long lastClickTime = 0L;
    public LinearLayout searchRecentLayout = null;
    public RelativeLayout searchRecentTitleArea = null;
    public TextView searchRecentTitle = null;
    public ImageButton searchRecentDelete = null;
    public ListView searchAutoCompleteList = null;
    public EditText searchEdit = null;
    public ImageView searchRemove = null;
    /**
     * True while the search panel is open; showSearch sets it and closeSearchView clears it.
     */
    public boolean searchVisible = false;

    /**
     * Attached only while the search panel is open (showSearch adds it, closeSearchView removes
     * it), so setSearchText called from elsewhere, such as onResume after a search, starts no
     * lookup.
     */
    public final TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // The cursor is kept after the last character, then onSearchTextChanged chooses
            // between history and completions.
            searchEdit.setSelection(searchEdit.getText().length());
            onSearchTextChanged();
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            // Typing while a search result page is in the back stack brings the keyword panel and
            // its title back above it.
            if (hasSearchResultInBackStack()) {
                searchRecentLayout.setVisibility(View.VISIBLE);
                if (searchRecentTitleArea.getVisibility() == View.GONE) {
                    searchRecentTitleArea.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }
    };

    /**
     * Asks whether to resume the cast VOD from its checkpoint. Start over yields 0 and Continue
     * yields the checkpoint; only a positive value seeks, so starting over leaves the receiver
     * where it is.
     */
    private void showCastCheckPoint() {
        showResumeDialog(CastManager.getInstance().getCheckPoint(), new WindmillCallback() {
            @Override
            public void onSuccess(Object o) {
                int checkPoint = (int) o;
                if (checkPoint > 0) {
                    seekCast(checkPoint);
                }
            }

            @Override
            public void onError(ApiError error) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
    }

    private void playNextCatchUp() {
        // The current catch-up schedule is captured before the load so its id can be found in the
        // reply.
        Schedule current = CastManager.getInstance().getCatchUpSchedule();
        CastManager.getInstance().loadCatchUpSchedules(current, new WindmillCallback() {
            @Override
            public void onSuccess(Object o) {
                String id = current.getId();
                ArrayList<Schedule> data = ((ScheduleListRes) o).getData();
                // The programme after the one with the current id, compared ignoring case, becomes
                // the cast catch-up from position 0; the bar is rebuilt, which casts it, and the
                // full cast player closes. The last programme of the list has no successor, so
                // nothing changes.
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).getId().equalsIgnoreCase(id) && i < data.size() - 1) {
                        Schedule schedule = data.get(i + 1);
                        CastManager.getInstance().setCatchUp(schedule, 0L);
                        showCastControlForCatchUp(false);
                        closeCastPlayer();
                    }
                }
            }

            @Override
            public void onError(ApiError error) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
    }

    private void checkAutoLogin() {
        // autoLoggedIn is 1 for any access level other than LEVEL1; the test below passes only
        // when the session also says it was auto-logged in, and then no request is sent.
        int autoLoggedIn = AuthManager.resolveLevel() != AuthManager.AccessLevel.LEVEL1 ? 1 : 0;
        if ((!SessionManager.getInstance().isAutoLoggedIn() ? 0 : autoLoggedIn) != 0) {
            afterAutoLogin(true);
        } else {
            SessionManager.getInstance().clearAutoLogin(); // reset auto login status
            // Auto-login is attempted only on a mobile connection; on any other network setup
            // finishes at once as signed out.
            if (NetworkUtil.getConnectionType(this) == NetworkUtil.StreamRequest.MOBILE) {
                FrontEndLoader.getInstance().autoLogin(new WindmillCallback() {
                    @Override
                    public void onError(ApiError error) {
                        dismissLoading();
                        // A dead saved token: the session is cleared as handleInvalidToken does
                        if (MainApplication.isUnauthorized(error)) {
                            SessionManager.getInstance().clearSession();
                            AppSession.getInstance().reset();
                            clearUserData();
                        }
                        afterAutoLogin(false);
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        dismissLoading();
                        afterAutoLogin(false);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        // processAutoLogin judges the reply type and the session state, then
                        // reports through this listener.
                        processAutoLogin(result, new GlobalActivity.ProcessAutoLoginListener() {
                            @Override
                            public void onLoginSuccess() {
                                afterAutoLogin(true);
                            }

                            @Override
                            public void onLoginFail() {
                                afterAutoLogin(false);
                            }
                        });
                    }
                }, this);
            } else {
                dismissLoading();
                afterAutoLogin(false);
            }
        }
    }

    private void playNextInPlaylist() {
        // The session playlist is searched for the VOD being cast, matching by id among entries
        // that have an available single product. The entry after it is checked for access and,
        // unless encrypted, cast from 0 as the playlist VOD; CAST_VOD then rebuilds the bar.
        // Example: playlist A, B, C while casting B moves to C; casting C does nothing.
        ArrayList list = AppSession.getInstance().getPlaylist();
        Log.d("JANE", "checkEndPlayList: " + (list != null ? list.size() : 0));
        Vod vod = CastManager.getInstance().getVod();
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Vod element = (Vod) list.get(i);
                if (element.getAvailableSingleProduct() != null && element.getId().equals(vod.getId()) && i < size - 1) {
                    i++;
                    Vod next = (Vod) list.get(i);
                    checkProgram(next, new GlobalActivity.CheckProgram() {
                        @Override
                        public void onChecked(OnMeContent content) {
                            if (isEncrypted(next)) {
                                showDrmNotSupported();
                                return;
                            }
                            CastManager.getInstance().setPlaylistVod(next, 0L, true);
                            AppSession.getInstance().setCurrentVod(next);
                            localBroadcastManager.sendBroadcast(new Intent("CAST_VOD"));
                        }

                        @Override
                        public void onFailed(GlobalActivity.CheckFailure state) {
                        }
                    });
                    // The loop stops at the first match, so one finish event advances at most one
                    // entry.
                    return;
                }
            }
        }
    }

    /**
     * Only series continue automatically. loadingNextEpisode is cleared on every callback so the
     * next finish event can trigger another load.
     */
    private void loadNextEpisode() {
        if (!CastManager.getInstance().getVod().isSeries()) {
            loadingNextEpisode = false;
            return;
        }
        CastManager.getInstance().loadNextEpisode(new WindmillCallback() {
            @Override
            public void onError(ApiError error) {
                hideCastControlView();
                loadingNextEpisode = false;
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideCastControlView();
                loadingNextEpisode = false;
            }

            @Override
            public void onSuccess(Object o) {
                // After a successful load CastManager holds the next episode, which opens in the
                // full cast player from position 0.
                Vod vod = CastManager.getInstance().getVod();
                showTimeshiftChrome(vod, 0L, true);
                loadingNextEpisode = false;
            }
        });
    }

    /**
     * Read announcements are kept as a serialized list in private preferences. The default is a
     * serialized empty list, so a first run reads an empty list; a read error is printed and the
     * empty list returned.
     */
    private ArrayList<String> loadReadAnnouncements() {
        ArrayList list = new ArrayList<>();
        SharedPreferences sharedPreferences = getSharedPreferences("SHARED_PREFS_ANNOUCE", Context.MODE_PRIVATE);
        try {
            list = (ArrayList) ObjectSerializer.deserialize(sharedPreferences.getString("TASK_ANNOUCE",
                    ObjectSerializer.serialize(new ArrayList())));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Current volume step of the music stream, the one media playback uses.
     */
    private int getMediaVolume() {
        return ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Walks the back stack from the top down for an entry named "/search/result"; an empty stack
     * has none and returns at once.
     */
    private boolean hasSearchResultInBackStack() {
        FragmentManager manager = getSupportFragmentManager();
        int backStackEntryCount = manager.getBackStackEntryCount();
        if (backStackEntryCount == 0) {
            return false;
        }
        for (int i = backStackEntryCount - 1; i >= 0; i--) {
            if ("/search/result".equals(manager.getBackStackEntryAt(i).getName())) {
                return true;
            }
        }
        return false;
    }

    public void refreshAccount() {
        // Guests (LEVEL1) also lose the route selection while casting; both levels reload the
        // announcement badge when announcements are on. The menu adapter is redrawn afterwards so
        // its items follow the account.
        if (AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL1) {
            if (AppConfig.announcementEnabled) {
                loadAnnouncementCount();
            }
            if (CastManager.getInstance().isConnected()) {
                clearCastRouteSelection();
            }
        } else if (AppConfig.announcementEnabled) {
            loadAnnouncementCount();
        }
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    private void loadAnnouncementCount() {
        // The badge is the server's total minus the locally stored read ones, e.g. total 12 with 9
        // read shows 3; zero or less hides it but keeps its space. The read list is handed to
        // SearchHistory, whose item count is what gets subtracted.
        FontButtonView countButton = findViewById(R.id.btnAnnounceNumberToolbar);
        SearchHistory.getInstance().setItems(loadReadAnnouncements());
        // All five mail categories are asked for in one comma-separated list, starting at index 0.
        PlatformConfig.getInstance().fetchMailList("notice,program,channel,event,information", 0, new WindmillCallback() {
            @Override
            public void onSuccess(Object o) {
                int count = ((MailListRes) o).getTotal() - SearchHistory.getInstance().getItems().size();
                if (count > 0) {
                    countButton.setVisibility(View.VISIBLE);
                    countButton.setText("" + count);
                } else {
                    countButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onError(ApiError error) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
    }

    private void initBottomBar() {
        // Tabs follow the fixed order of bottomMenus; with no tab menus at all the tab bar is
        // hidden and no listener is added.
        bottomTabs = findViewById(R.id.bottomBar);
        bottomMenus = new ArrayList<>();
        Menu m = MenuManager.getInstance().getHomeMenu();
        if (m != null) {
            bottomMenus.add(m);
        }
        m = MenuManager.getInstance().getLiveMenu();
        if (m != null) {
            bottomMenus.add(m);
        }
        m = MenuManager.getInstance().getVideoMenu();
        if (m != null) {
            bottomMenus.add(m);
        }
        m = MenuManager.getInstance().getFilmMenu();
        if (m != null) {
            bottomMenus.add(m);
        }
        m = MenuManager.getInstance().getAccountMenu();
        if (m != null) {
            bottomMenus.add(m);
        }

        if (bottomMenus.isEmpty()) {
            bottomTabs.setVisibility(View.GONE);
            return;
        }

        Picasso loader = Picasso.with(this);

        for (Menu menu : bottomMenus) {
            View tabCustomView = LayoutInflater.from(this).inflate(R.layout.item_bottom, null, false);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // Every tab gets the configured fixed width and starts in one neutral tint;
            // updateBottomTabSelection and selectBottomTabByFragment recolour them later.
            params.width = AppConfig.bottomTabWidth;
            tabCustomView.setLayoutParams(params);
            ImageView iconImgView = tabCustomView.findViewById(R.id.menuIcon);
            TextView titleTextView = tabCustomView.findViewById(R.id.menuTitle);
            titleTextView.setTextColor(0xffffffff);

            iconImgView.setColorFilter(new PorterDuffColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY));

            titleTextView.setText(menu.getName(AppConfig.language));
            // The icon image is fetched from a URL built from the menu id.
            loader.load(ImageUrlProvider.getInstance().getPictureUrl(this, menu.getId())).into(iconImgView);

            TabLayout.Tab tab = bottomTabs.newTab();
            tab.setTag(menu);
            TabLayout.Tab customTab = tab.setCustomView(tabCustomView);
            bottomTabs.addTab(customTab);
        }
        // Selecting or reselecting a tab sends its menu to selectMenu; a reselect lands in
        // selectMenu's branch for the menu that is already current.
        bottomTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Logger.log(logTag, "tabs select ");
                Menu menu = (Menu) tab.getTag();
                selectMenu(menu, false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Menu menu = (Menu) tab.getTag();
                selectMenu(menu, false);
            }
        });
    }

    private void initSuggestView() {
        suggestLayout = findViewById(R.id.layout_suggest);
        suggestView = findViewById(R.id.suggest_view);
    }

    private void initCastControlBar() {
        // The bar stays hidden until something is cast. Tapping the title opens the full cast
        // control for the content type held by CastManager; the rewind and play buttons act on the
        // receiver.
        castControlBar = findViewById(R.id.chr_control_bar);
        viewPrev = findViewById(R.id.viewPrev);
        viewPlay = findViewById(R.id.viewPlay);
        playImage = findViewById(R.id.imvPlay);
        castNameText = findViewById(R.id.txtCastName);
        castControlBar.setVisibility(View.GONE);
        castNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CastManager.getInstance().getContentType() == CastManager.TYPE_VOD) {
                    Vod vod = CastManager.getInstance().getVod();
                    showTimeshiftChrome(vod, 0L, false);
                } else if (CastManager.getInstance().getContentType() == CastManager.TYPE_CHANNEL) {
                    Schedule schedule = CastManager.getInstance().getChannelSchedule();
                    showChromeSchedule(schedule);
                } else if (CastManager.getInstance().getContentType() == CastManager.TYPE_CATCHUP) {
                    Schedule schedule = CastManager.getInstance().getCatchUpSchedule();
                    showCatchUpDetail(schedule);
                }
            }
        });
        viewPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rewinds 30 seconds, but only to a positive position: at 95 s it seeks to 65000
                // ms, at 20 s it does nothing rather than going to 0.
                int position = CastManager.getInstance().getPositionSeconds() - 30;
                if (position > 0) {
                    seekCast(position * 1000);
                }
            }
        });
        viewPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });
    }

    private void initMediaRoute() {
        // The button offers remote playback routes and receivers of the cast application id read
        // from resources.
        mediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
                .addControlCategory(CastMediaControlIntent.categoryForCast(getString(R.string.app_id)))
                .build();

        mediaRouteButton = findViewById(R.id.media_route_button);
        mediaRouteButton.setRouteSelector(mediaRouteSelector);

        if (AppConfig.castButtonEnabled) {
            mediaRouteButton.setVisibility(View.VISIBLE);
        } else {
            mediaRouteButton.setVisibility(View.GONE);
        }
        // A session already running when the button is built gets the connected icon, which also
        // reloads what the receiver plays.
        if (CastManager.getInstance().isConnected()) {
            updateCastIcon(true);
        }

        castDialogFactory = new DefaultDialogFactory();
        mediaRouteButton.setDialogFactory(castDialogFactory);
    }

    private void showRecentSearch() {
        loadSearchHistory();
    }

    private void setChannelPrevListener() {
        viewPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Live rewind: the channel is cast again 30 seconds further behind live. With an
                // offset of 60 s the schedule is recast at 90 s, passed as 90000 ms. Other content
                // types ignore the button.
                if (CastManager.getInstance().getContentType() == CastManager.TYPE_CHANNEL) {
                    long checkPoint = CastManager.getInstance().getChannelOffset() + 30L;
                    castLiveSchedule(CastManager.getInstance().getChannelSchedule(), (int) checkPoint * 1000, 0L);
                }
            }
        });
    }

    private void setVodPrevListener() {
        viewPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = CastManager.getInstance().getPositionSeconds() - 30;
                if (position > 0) {
                    seekCast(position * 1000);
                }
            }
        });
    }

    private void openHomeIfNeeded() {
        // Home opens only while no menu is current, as on the first resume; previousMenu becomes
        // home as well.
        if (currentMenu == null) {
            currentMenu = MenuManager.getInstance().getHomeMenu();
            savePreviousMenu();
            openMenu(currentMenu, -1, false);
        }
    }

    private void loadSearchHistory() {
        // Earlier search requests are cancelled so a late reply can't replace this list.
        SearchService.getInstance().cancel();
        SearchService.getInstance().getSearchHistory(new WindmillCallback() {
            @Override
            public void onSuccess(Object o) {
                SearchKeywordHistoryListRes data = (SearchKeywordHistoryListRes) o;
                // Saved keywords show as a plain list with a delete button; when there are none
                // the popular keywords are fetched instead. Errors leave the list as it was.
                if (data.getData().size() > 0) {
                    searchAdapter = new SearchRecentAdapter(getLayoutInflater(), R.layout.adapter_search_keyword,
                            new SearchRecentAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(String keyword) {
                            searchKeyword(keyword, null);
                        }
                    });

                    ArrayList<SearchHistoryWord> searchResultList = data.getData();
                    String[] wordList = new String[searchResultList.size()];
                    for (int i = 0; i < searchResultList.size(); i++) {
                        wordList[i] = searchResultList.get(i).getKeyword();
                    }

                    searchAdapter.setItems(wordList);
                    searchAutoCompleteList.setAdapter(searchAdapter);
                    searchRecentTitle.setText(R.string.search_recent_search_word);
                    searchRecentTitle.setTextColor(0xFFFFFFFF);
                    searchRecentDelete.setVisibility(View.VISIBLE);
                    searchRecentTitleArea.setVisibility(View.VISIBLE);
                    searchRecentDelete.setOnClickListener(NavigationActivity.this);

                    searchAdapter.setMode(SearchRecentAdapter.MODE_PLAIN);
                } else {
                    loadPopularKeywords();
                }
            }

            @Override
            public void onError(ApiError error) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
    }

    private void loadPopularKeywords() {
        // Hot keywords show ranked, with their own title and colour; an empty reply leaves the
        // list unchanged.
        SearchService.getInstance().cancel();
        SearchService.getInstance().getPopularKeywords(new WindmillCallback() {
            @Override
            public void onSuccess(Object o) {
                SearchKeywordListRes data = (SearchKeywordListRes) o;
                if (data.getData().size() > 0) {
                    ArrayList<SearchPopularWord> popularList = data.getData();
                    String[] wordList = new String[popularList.size()];
                    for (int i = 0; i < popularList.size(); i++) {
                        wordList[i] = popularList.get(i).getQuery();
                    }
                    searchAdapter = new SearchRecentAdapter(getLayoutInflater(), R.layout.adapter_search_keyword,
                            new SearchRecentAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(String keyword) {
                            searchKeyword(keyword, null);
                        }
                    });
                    searchAdapter.setItems(wordList);
                    searchAutoCompleteList.setAdapter(searchAdapter);
                    searchRecentTitle.setText(R.string.search_hot_keywords);
                    searchRecentTitle.setTextColor(0xFF15A3BD);
                    searchRecentDelete.setVisibility(View.VISIBLE);
                    searchRecentTitleArea.setVisibility(View.VISIBLE);
                    searchRecentDelete.setOnClickListener(NavigationActivity.this);
                    searchAdapter.setMode(SearchRecentAdapter.MODE_RANKED);
                }
            }

            @Override
            public void onError(ApiError error) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
    }

    private void initSearchBar() {
        findViewById(R.id.bt_actionbar_back).setOnClickListener(this);
        searchEdit = findViewById(R.id.et_search);
        searchRemove = findViewById(R.id.iv_actionbar_remove);
        // The remove button reopens search, which empties the box (see onClick and showSearch).
        searchRemove.setOnClickListener(this);

        searchRecentLayout = findViewById(R.id.ll_search_recent);
        searchRecentTitleArea = findViewById(R.id.rl_search_recent_title_area);
        searchRecentTitle = findViewById(R.id.tv_search_recent_title);
        searchRecentDelete = findViewById(R.id.bt_search_recent_delete);
        searchAutoCompleteList = findViewById(R.id.lv_search_auto_complete);
        searchAutoCompleteList.setDivider(null);
        searchAutoCompleteList.setOnItemClickListener(this);

        searchRecentLayout.setOnClickListener(this);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent event) {
                // Only the keyboard's search action searches. The trimmed keyword is put back in
                // the box, the pending completion dropped and the search run; a blank keyword does
                // nothing. The action is consumed in every case.
                if (id == EditorInfo.IME_ACTION_SEARCH) {
                    String searchWord = searchEdit.getText().toString().trim();
                    if (!"".equals(searchWord)) {
                        searchEdit.setText(searchWord);
                        searchEdit.setSelection(searchWord.length());
                        messageHandler.removeMessages(0);
                        searchKeyword(searchWord, null);
                    }
                }
                return true;
            }
        });
    }

    private void showExitPlayerDialog() {
        MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(MessageDialog.KEY_MESSAGE, getString(R.string.exit_player_message));
        args.putString(MessageDialog.KEY_POSITIVE, getString(R.string.yes));
        args.putString(MessageDialog.KEY_NEGATIVE, getString(R.string.no));
        dialog.setArguments(args);
        // button1 is the positive answer: the player closes and the tab of the current menu is
        // highlighted again. Either button dismisses the dialog.
        dialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.button1) {
                    closePlayer(null);
                    updateBottomTabSelection(currentMenu);
                }
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), MessageDialog.TAG);
    }

    private void showLogoutDialog() {
        LogoutDialog dialog = new LogoutDialog();
        dialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the logout button logs out; any button closes the dialog.
                if (v.getId() == R.id.btnlogout) {
                    logOut();
                }
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), LogoutDialog.TAG);
    }

    private void showTvConnection() {
        // The pairing screen opens in the popup frame, marked as opened from the remote pad. It
        // reports the entered code as a string, which is sent to pair the TV.
        TvConnectionFragmentPhase2 fragment = new TvConnectionFragmentPhase2();
        hideBottomBar();
        fragment.setCallback(new WindmillCallback() {
            @Override
            public void onSuccess(Object o) {
                showLoading();
                String masterId = (String) o;
                FrontEndLoader.getInstance().pairTv(masterId, new WindmillCallback() {
                    @Override
                    public void onError(ApiError error) {
                        // A refused code shows the wrong-code hint; a network failure shows the
                        // error dialog and the same hint.
                        dismissLoading();
                        fragment.showWrongCodeHint();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        dismissLoading();
                        MainApplication.showNetworkErrorDialog(NavigationActivity.this, getSupportFragmentManager(), null);
                        fragment.showWrongCodeHint();
                    }

                    @Override
                    public void onSuccess(Object result) {
                        // Paired: a toast names the device, REFRESH_DATA tells other screens, one
                        // Back step is taken and the remote pad opens.
                        dismissLoading();
                        String message = getString(R.string.tvcon_connected_message,
                                SessionManager.getInstance().getDeviceName());
                        Activity activity = NavigationActivity.this;
                        MainApplication.makeToast(activity, activity.getString(R.string.pairing_pop_title), message,
                                false).show();
                        Intent intent = new Intent("MainActivityKey.REFRESH_DATA");
                        LocalBroadcastManager.getInstance(NavigationActivity.this).sendBroadcast(intent);
                        NavigationActivity.this.onBackPressed();
                        showRemote();
                    }
                });
            }

            @Override
            public void onError(ApiError error) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        Bundle args = new Bundle();
        args.putBoolean(TvConnectionFragmentPhase2.FROM_RCU_HOME_ARG, true);
        fragment.setArguments(args);
        trans.replace(R.id.popupFrame, fragment);
        trans.commitAllowingStateLoss();
    }

    private void updatePlayButton() {
        // Skipped until the cast bar is bound. The button shows pause while the receiver plays and
        // play otherwise.
        if (playImage == null) {
            return;
        }
        if (isRemotePlaying()) {
            playImage.setImageResource(R.drawable.bg_btn_pause);
        } else {
            playImage.setImageResource(R.drawable.bg_btn_play);
        }
    }

    private void togglePlayPause() {
        if (isRemotePlaying()) {
            pauseRemoteMedia();
        } else {
            playRemoteMedia();
        }
    }

    @Override
    public boolean isLoading() {
        // Loading means the loading overlay is visible; onBackPressed ignores Back while it shows.
        return findViewById(R.id.layoutLoading).getVisibility() == View.VISIBLE;
    }

    public boolean isCastControlVisible() {
        return castControlBar != null && castControlBar.getVisibility() == View.VISIBLE;
    }

    public boolean isKeepCastControl() {
        return keepCastControl;
    }

    @Override
    public void onFakeNetworkChange() {
        // A simulated network change is passed to listeners as CHANGE_NETWORK_FAKE.
        localBroadcastManager.sendBroadcast(new Intent("CHANGE_NETWORK_FAKE"));
    }

    public boolean isBottomBarVisible() {
        return bottomBarVisible;
    }

    public void logOut() {
        Logger.log("NavigationActivity", "logOut()");
        // The revalidation time and launch date are reset before either branch runs.
        MainApplication.setMustRevalidateTime(0L);
        MainApplication.setLunchDate(-1L);
        // Without a signed-in session nothing is sent to the server: local state is cleared and,
        // if menus are loaded, home opens with the sign-in screen.
        if (!SessionManager.getInstance().isLoggedIn()) {
            SessionManager.getInstance().clearAutoLogin();
            AppSession.getInstance().clear();
            RecommendationManager.getInstance().clear();
            clearUserData();
            if (MenuManager.getInstance().getMenuList() != null && MenuManager.getInstance().getMenuList().size() != 0) {
                goHome();
                showLoginPairingDialog(false, true);
            }
            return;
        }
        showLoading();
        // The user id is read before logging out so the success toast can still name it.
        String userId = SessionManager.getInstance().getAccount().getUserId();
        FrontEndLoader.getInstance().logout(new WindmillCallback() {
            @Override
            public void onError(ApiError error) {
                dismissLoading();
                MainApplication.showApiAlertDialog(NavigationActivity.this, getSupportFragmentManager(), error, null);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                dismissLoading();
                MainApplication.showNetworkErrorDialog(NavigationActivity.this, getSupportFragmentManager(), null);
            }

            @Override
            public void onSuccess(Object o) {
                dismissLoading();
                Activity activity = NavigationActivity.this;
                MainApplication.makeToast(activity, activity.getString(R.string.myaccount_logout),
                        getString(R.string.myaccount_logout_success, userId), false).show();
                // The same local clearing as the signed-out branch, done after the server
                // confirmed the logout.
                SessionManager.getInstance().clearAutoLogin();
                AppSession.getInstance().clear();
                RecommendationManager.getInstance().clear();
                clearUserData();
                goHome();
                showLoginPairingDialog(false, true);
            }
        });
    }

    /**
     * The network type is read before logging out, so the auto-login choice uses the connection
     * present at the start. Auto-login errors still finish through afterAutoLogin with the current
     * login state; a refused auto-login then asks to sign in, as off the mobile network.
     */
    public void reLogin() {
        showLoading();
        NetworkUtil.StreamRequest networkType = NetworkUtil.getConnectionType(this);
        SessionManager.getInstance().getAccount().getUserId();
        FrontEndLoader.getInstance().logout(new WindmillCallback() {
            @Override
            public void onError(ApiError error) {
                dismissLoading();
                MainApplication.showApiAlertDialog(NavigationActivity.this, getSupportFragmentManager(), error, null);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                dismissLoading();
                MainApplication.showNetworkErrorDialog(NavigationActivity.this, getSupportFragmentManager(), null);
            }

            @Override
            public void onSuccess(Object o) {
                dismissLoading();
                SessionManager.getInstance().clearAutoLogin();
                AppSession.getInstance().clear();
                clearUserData();
                // With no menus loaded nothing more happens after the clearing.
                if (MenuManager.getInstance().getMenuList() != null && MenuManager.getInstance().getMenuList().size() != 0) {
                    if (networkType == NetworkUtil.StreamRequest.MOBILE) {
                        showLoading();
                        FrontEndLoader.getInstance().autoLogin(new WindmillCallback() {
                            @Override
                            public void onError(ApiError error) {
                                dismissLoading();
                                // A refused auto-login finishes with the session's current state
                                // and then asks to sign in.
                                afterAutoLogin(SessionManager.getInstance().isLoggedIn());
                                showLoginPairingDialog(false, true);
                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                dismissLoading();
                                afterAutoLogin(SessionManager.getInstance().isLoggedIn());
                            }

                            @Override
                            public void onSuccess(Object result) {
                                dismissLoading();
                                // The session is refreshed before the reply is judged; a success
                                // also stores the login's phone number.
                                SessionManager.getInstance().refreshSession();
                                processAutoLogin(result, new GlobalActivity.ProcessAutoLoginListener() {
                                    @Override
                                    public void onLoginSuccess() {
                                        Login login = FrontEndLoader.getInstance().getLogin();
                                        applyLogin(login);
                                        afterAutoLogin(true);
                                    }

                                    @Override
                                    public void onLoginFail() {
                                        afterAutoLogin(false);
                                    }
                                });
                            }
                        }, NavigationActivity.this);
                    } else {
                        showLoginPairingDialog(false, true);
                    }
                }
            }
        });
    }

    public void onSearchTextChanged() {
        // Every change first drops the pending lookup. Typing "abc" quickly therefore asks only
        // for "abc", 500 ms after the last key; an empty or blank box shows the history at once.
        messageHandler.removeMessages(0);
        String keyword = searchEdit.getText().toString();
        if (!"".equals(keyword.trim())) {
            sendDelayedMessage(0, keyword);
        } else {
            loadSearchHistory();
        }
    }

    @Override
    public void updateRequestedOrientation() {
        // A popup keeps whatever orientation it set.
        if (getPopupFragment() != null) {
            return;
        }
        if (getPlaybackFragment() != null) {
            // With a player, system auto-rotate off (0) locks the current orientation; otherwise
            // the sensor decides. Without a player the screen is held in portrait.
            int rotation = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            if (rotation == 0) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void reloadCastFromMedia() {
        // What the receiver plays is read from its media metadata; no metadata means nothing is
        // cast and nothing changes.
        MediaMetadata metadata = getCastMediaMetadata();
        Logger.log("TAG", " CAST_CONNECT reloadChromeCastLastSeenFromMedia ");
        if (metadata == null) {
            return;
        }
        // The full cast player is closed first; the content type in the metadata, compared
        // ignoring case, picks how the bar is rebuilt. An unknown type only closes it.
        closeCastPlayer();
        String type = metadata.getString(CastManager.KEY_CONTENT_TYPE);
        if (type.equalsIgnoreCase("CAST_VOD")) {
            String programId = metadata.getString(CastManager.KEY_CONTENT_ID);
            Logger.log("onStatusUpdated1", "  addCastListener programId  " + programId);
            loadCastVod(programId);
        } else if (type.equalsIgnoreCase("CAST_CHANNEL")) {
            Logger.log("ROBIN", "reloadChromeCastLastSeenFromMedia   doCastChannel  ");
            doCastChannel(metadata);
        } else if (type.equalsIgnoreCase("CAST_CATCHUP")) {
            Logger.log("ROBIN", "reloadChromeCastLastSeenFromMedia   doCastCatchUp  ");
            doCastCatchUp(metadata);
        } else if (type.equalsIgnoreCase("CAST_TIMESHIFT")) {
            doCastTimeshift(metadata);
        }
    }

    @Override
    public void removePromotionImage() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The removal completes before returning on every release: commitNow where available, else
        // a commit followed by running pending transactions. The next Back check then no longer
        // finds the image.
        if (manager.findFragmentById(R.id.promotionImage) != null) {
            transaction.remove(manager.findFragmentById(R.id.promotionImage));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                transaction.commitNow();
            } else {
                transaction.commitAllowingStateLoss();
                manager.executePendingTransactions();
            }
        }
    }

    public void removeAnnouncementFragment() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Removed at once in the same way as the promotion image.
        transaction.remove(getSupportFragmentManager().findFragmentById(R.id.annoucementFragment));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            transaction.commitNow();
        } else {
            transaction.commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
    }

    public void resetCastControlMargin() {
        // 59 dp tall at the bottom with no margin, e.g. density 2.0 gives 118 px; applied only
        // while a cast session is connected.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                (int) (AppConfig.density * 59.0F));
        params.setMargins(0, 0, 0, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (castControlBar != null && CastManager.getInstance().isConnected()) {
            castControlBar.setLayoutParams(params);
        }
    }

    @Override
    public void showNavigation() {
        // The content frame gets a bottom margin of the tab bar's height so the tabs don't cover
        // it; hideNavigation sets it back to 0.
        findViewById(R.id.bottomBar).setVisibility(View.VISIBLE);
        findViewById(R.id.layoutMenu).setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        params.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.bottom_nav_height));
        mainFrame.setLayoutParams(params);
        mainFrame.requestLayout();
    }

    public void setCastControlAboveBottomBar() {
        // The same 59 dp bar lifted by its own height above the tab bar, e.g. 118 px at density
        // 2.0. Applied while connected, or at any time when AppConfig.castControlOnlyConnected is
        // off.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                (int) (AppConfig.density * 59.0F));
        params.setMargins(0, 0, 0, (int) (AppConfig.density * 59.0F));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (castControlBar != null && (CastManager.getInstance().isConnected() || !AppConfig.castControlOnlyConnected)) {
            castControlBar.setLayoutParams(params);
        }
    }

    public void savePreviousMenu() {
        // A null current menu leaves the previous one as it was.
        if (currentMenu == null) {
            return;
        }
        previousMenu = currentMenu;
    }

    public void syncBottomTabSelection() {
        // MenuManager maps the current menu, which may sit deep in the tree, to the bottom menu it
        // belongs under.
        updateBottomTabSelection(MenuManager.getInstance().getBottomMenu(currentMenu));
    }

    public void showBottomBar() {
        bottomTabs.setVisibility(View.VISIBLE);
        bottomBarVisible = true;
    }

    public void openLoginForPassword() {
        showLogin(true);
    }

    public void refreshScrimOrientation() {
        int orientation = getResources().getConfiguration().orientation;
    }

    @Override
    public void showLoading() {
        showLoadingView(true);
    }

    public void showMenuLayout() {
        findViewById(R.id.layoutMenu).setVisibility(View.VISIBLE);
    }

    public void startPollingService() {
        // The intent is made once and reused so stopPollingService can stop the same service.
        if (playbackServiceIntent == null) {
            playbackServiceIntent = new Intent(getBaseContext(), PollingService.class);
        }
        startService(playbackServiceIntent);
    }

    public void stopPollingService() {
        if (playbackServiceIntent != null) {
            stopService(playbackServiceIntent);
        }
    }

    public void showSettingSlideRight() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = Fragment.instantiate(this, SettingFragment.class.getName());
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
        transaction.replace(R.id.frame_setting_functions, fragment);
        transaction.commitAllowingStateLoss();
    }

    public void showReLoginDialog() {
        // After the dialog closes, a mobile connection waits 5 s behind the loading overlay before
        // signing in again; other networks sign in again at once.
        MainApplication.showDialogWithAction(this, getSupportFragmentManager(),
                getResources().getString(R.string.sms_message_warn),
                getString(R.string.msgReLogin),
                new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (NetworkUtil.getConnectionType(NavigationActivity.this) == NetworkUtil.StreamRequest.MOBILE) {
                    showLoading();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            reLogin();
                        }
                    }, 5000L);
                } else {
                    reLogin();
                }
            }
        });
    }

    /**
     * Clearing the history and loading hot keywords are sent together, not one after the other.
     * The popular list is reloaded when hot keywords exist, else the list is emptied; the clear
     * result is ignored.
     */
    public void clearSearchHistory() {
        // A pending completion is dropped so it can't refill the list being cleared.
        messageHandler.removeMessages(0);
        SearchService.getInstance().clearHistory(new WindmillCallback() {
            @Override
            public void onError(ApiError error) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }

            @Override
            public void onSuccess(Object o) {
            }
        });
        SearchService.getInstance().getPopularKeywords(new WindmillCallback() {
            @Override
            public void onSuccess(Object o) {
                ArrayList<SearchPopularWord> data = ((SearchKeywordListRes) o).getData();
                if (data != null && data.size() != 0) {
                    loadPopularKeywords();
                } else {
                    // no hot keywords: the emptied history shows
                    searchAutoCompleteList.setAdapter(null);
                }
            }

            @Override
            public void onError(ApiError error) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
    }

    public void showKeyboard() {
        // An implicit request for the search box; any failure is ignored.
        try {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
        }
    }

    public void closeSearch() {
        // Search is cleared before stepping back, so the box is empty if the screen returns.
        clearSearch();
        onBackPressed();
    }

    public boolean isLeafMenuOpen() {
        return leafMenuOpen;
    }

    public Menu getCurrentMenu() {
        return currentMenu;
    }

    public ArrayList<Menu> getBottomMenus() {
        return bottomMenus;
    }

    public MediaRouteSelector getMediaRouteSelector() {
        return mediaRouteSelector;
    }

    // Polls the Pushwoosh inbox five times, once a second, to refresh the unread badge.
    public void refreshUnreadCount() {
        unreadPollCount = 0;
        // Runs on a new thread. Each pass resets the count and asks the inbox for it; unless that
        // callback has already set a positive count when it is checked, all messages are loaded
        // and the unread ones counted. Example: 3 unread messages show 3. An interrupted sleep
        // repeats the pass without counting it.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                while (unreadPollCount < 5) {
                    unreadCount = 0;
                    PushwooshInbox.unreadMessagesCount(result -> {
                        unreadCount = 0;
                        if (result.isSuccess()) {
                            unreadCount = result.getData().intValue();
                            if (unreadCount > 0) {
                                notifyButton.setVisibility(View.VISIBLE);
                                notifyButton.setText(String.valueOf(unreadCount));
                                notifyButton.invalidate();
                            } else {
                                notifyButton.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            notifyButton.setVisibility(View.INVISIBLE);
                            Log.d(logTag, "unreadMessagesCount error: "
                                    + result.getException().getMessage());
                        }
                    });

                    if (unreadCount <= 0) {
                        PushwooshInbox.loadMessages(result -> {
                            unreadCount = 0;
                            if (result.isSuccess()) {
                                Collection<InboxMessage> messages = result.getData();
                                ArrayList<InboxMessage> list = new ArrayList<InboxMessage>(messages);
                                if (list.size() > 0) {
                                    for (int i = 0; i < list.size(); i++) {
                                        if (!list.get(i).isRead()) {
                                            unreadCount++;
                                        }
                                    }

                                    if (unreadCount > 0) {
                                        notifyButton.setVisibility(View.VISIBLE);
                                        notifyButton.setText(String.valueOf(unreadCount));
                                        notifyButton.invalidate();
                                    } else {
                                        notifyButton.setVisibility(View.INVISIBLE);
                                    }
                                }
                            } else {
                                notifyButton.setVisibility(View.INVISIBLE);
                                Log.d(logTag, "PushwooshInbox.loadMessages error: "
                                        + result.getException().getMessage());
                            }
                        });
                    }
                    try {
                        Thread.sleep(1000L);
                        unreadPollCount++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        new Thread(r).start();
    }

    public void showFavourite() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Favourites and the package list share this frame, so opening one replaces the other.
        Fragment fragment = Fragment.instantiate(this, FavouriteFragment.class.getName());
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
        transaction.replace(R.id.frameFavorite, fragment);
        transaction.commitAllowingStateLoss();
    }

    public void showNotify() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = Fragment.instantiate(this, NotifyFragment.class.getName());
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
        transaction.replace(R.id.frameNotifyFragment, fragment);
        transaction.commitAllowingStateLoss();
    }

    public void showPackageList() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = Fragment.instantiate(this, PackageListFragment.class.getName());
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
        transaction.replace(R.id.frameFavorite, fragment);
        transaction.commitAllowingStateLoss();
    }

    public void showSettingSlideLeft() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The same settings screen as showSettingSlideRight, sliding in from the left instead.
        Fragment fragment = Fragment.instantiate(this, SettingFragment.class.getName());
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
        transaction.replace(R.id.frame_setting_functions, fragment);
        transaction.commitAllowingStateLoss();
    }

    public void showProfileSetting() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new MyContentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(MyContentFragment.TYPE_EXTRA, MyContentFragment.TYPE_SETTING);
        bundle.putString(MyContentFragment.ARG_TAG, MyContentFragment.TAG_SETTING);
        // The start tab is set statically before the fragment exists, so it applies when the
        // screen starts.
        ProfileBaseFragment.setStartTab(MyContentFragment.TYPE_SETTING);
        fragment.setArguments(bundle);
        transaction.replace(R.id.profileFragment, fragment);
        transaction.commitAllowingStateLoss();
        hideBottomBar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three literal request codes run a follow-up after the base handling: resume playback
        // after a purchase, offer signing in again, or finish a purchase. Any other result is
        // first given to the share helper's callback manager.
        switch (requestCode) {
            case 6969:
                super.onActivityResult(requestCode, resultCode, data);
                onPurchaseResumePlayback();
                break;
            case 6996:
                super.onActivityResult(requestCode, resultCode, data);
                showReLoginDialog();
                break;
            case 9669:
                super.onActivityResult(requestCode, resultCode, data);
                onPurchaseCompleted();
                break;
            default:
                FacebookShareHelper.getInstance(this).getCallbackManager().onActivityResult(requestCode, resultCode, data);
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    public void onAnnouncementClick(View v) {
        // Profile state is reset and SearchHistory's history flag turned off before the
        // announcement list opens.
        ProfileBaseFragment.resetState();
        SearchHistory.getInstance().setHistoryEnabled(false);
        showMyContent(MyContentFragment.TYPE_ANNOUNCEMENT);
    }

    /**
     * Back handling is an ordered chain. Each step closes only the topmost layer it finds and
     * returns, so one press never closes two layers. The order is: sign-in, detail overlay,
     * purchase overlay, landscape rotation, cast player, popup, promotion image, local player,
     * wallet, settings, my content, sub menu, package list, favourites, announcements,
     * notification list, remote pad, menu reset, menu hierarchy and finally app exit. Moving a
     * step changes which layer a press closes first.
     */
    @Override
    public void onBackPressed() {
        // A Back within 1 s of the last handled one is dropped, e.g. a press 400 ms later; Back is
        // also ignored while loading shows.
        if (SystemClock.elapsedRealtime() - lastBackPressTime < 1000L) {
            return;
        }
        lastBackPressTime = SystemClock.elapsedRealtime();
        if (isLoading()) {
            return;
        }
        // The sign-in flow handles its own Back.
        Fragment fragment = getAuthenFragment();
        if (fragment != null) {
            ((AuthenFlowFragment) fragment).onReady();
            return;
        }

        fragment = getVodDetailFragment();
        if (fragment != null) {
            dismissLoading();
            removeVodDetail();
            return;
        }

        fragment = getPurchaseFragment();
        if (fragment != null) {
            dismissLoading();
            ((PurchaseFragment) fragment).onReady();
            return;
        }

        // Back in landscape first returns to portrait; a player keeps its controls for 4 s more.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            Fragment playFrag = getPlaybackFragment();
            if (playFrag != null && playFrag instanceof PlaybackControlFragment) {
                ((PlaybackControlFragment) playFrag).hideControlsDelayed(4000L);
            }
            return;
        }

        if (AppConfig.castEnabled && getChromeFragment() != null) {
            closeCastPlayer();
            return;
        }

        if (getPopupFragment() != null) {
            removePopupFragment();
            return;
        }

        if (getPromotionFragment() != null) {
            removePromotionImage();
            return;
        }

        fragment = getPlaybackFragment();
        if (fragment != null) {
            // The side panel is dealt with together with the player: its own stack steps back and
            // the notification list opens, or a visible panel hides the navigation.
            if (getSideFragment() != null && hasSideBackStack()) {
                popSideBackStack();
                showNotify();
            } else if (getSideFragment() != null && getSideFragment().isVisible()) {
                hideNavigation();
            }
            if (fragment instanceof PlaybackControlFragment) {
                // Closing the phone player while home shows runs the autoplay home's check once
                // the player is gone.
                closePlayer(new OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        if (currentMenu != null && currentMenu.isHomeMenu()) {
                            Fragment content = getSupportFragmentManager().findFragmentById(R.id.contentsFrame);
                            if (content != null && content instanceof HomeAutoPlayFragment) {
                                ((HomeAutoPlayFragment) content).onAutoPlayCheck();
                            }
                        }
                    }
                });
                return;
            }
            closePlayer(null);
            return;
        }

        fragment = getVWalletFragment();
        if (fragment != null) {
            dismissLoading();
            // The wallet handles its own Back; other wallet screens are closed.
            if (fragment instanceof WalletFragment) {
                ((WalletFragment) fragment).handleBack();
            } else {
                closeWallet();
            }
            return;
        }

        fragment = getSettingFunctionsFragment();
        if (fragment != null) {
            // Settings closes; an announcement detail goes back to the announcement list; any
            // other settings page slides back to settings.
            if (fragment instanceof SettingFragment) {
                removeSettingFunctionsFragment();
            } else if (fragment instanceof AnnouncementDetailFragment) {
                onAnnouncementClick(null);
            } else {
                showSettingSlideRight();
            }
            return;
        }

        MyContentFragment myContentFragment = (MyContentFragment) getProfileFragment();
        if (myContentFragment != null) {
            dismissLoading();
            // A screen opened from the menu closes and the badge and app bar are refreshed; one
            // opened elsewhere steps back inside itself.
            if (ProfileBaseFragment.isFromMenu()) {
                removeProfileFragment();
                if (AppConfig.announcementEnabled) {
                    loadAnnouncementCount();
                }
                updateAppBar(currentMenu);
                getSubMenuFragment();
            } else {
                myContentFragment.navigateBack();
            }
            return;
        }

        if (getSubMenuFragment() != null) {
            // Several stacked submenu pages step back one; the last one closes.
            if (handleSubMenuBack()) {
                return;
            }
            closeSubMenu();
            return;
        }

        getContentFragment();
        // The package list and favourites both sit in the favourites frame and close the same way.
        if (getPackageFragment() != null) {
            removeFavoriteFragment();
            return;
        }
        if (getFavoriteFragment() != null) {
            removeFavoriteFragment();
            return;
        }

        MyContentFragment announcementFragment = (MyContentFragment) getAnnouncementFragment();
        if (announcementFragment != null) {
            dismissLoading();
            // The announcement list opened from the menu is handled like my content above.
            if (ProfileBaseFragment.isFromMenu()) {
                removeAnnouncementFragment();
                if (AppConfig.announcementEnabled) {
                    loadAnnouncementCount();
                }
                getSubMenuFragment();
            } else {
                announcementFragment.navigateBack();
            }
            return;
        }

        if (getNotifyFragment() != null) {
            removeNotifyFragment();
            return;
        }

        if (getRcuFragment() != null) {
            removeRcuFragment();
            closeOverlays();
            return;
        }

        if (shouldResetMenu()) {
            MenuManager.getInstance().resetMenus();
            // The first menu of the reset list opens.
            openMenu(MenuManager.getInstance().getMenuList().get(0), 0, false);
            return;
        }
        if (currentMenu != null && !currentMenu.isHomeMenu()) {
            // Level 1 menus other than home return to home, as do the campaign and trending pages
            // (menus of no level, which MenuManager counts as top-level). The more-menu root is the
            // exception: it returns to the video menu when its path id is exactly "/onme_video" and
            // to the film menu for any other non-null path id. A null path id falls through to home.
            if (currentMenu.getLevel() <= 1) {
                if (isMoreMenuRoot() && isKeepCastControl()) {
                    removeMoreFragment();
                    showNavigation();
                    setKeepCastControl(false);
                    return;
                }
                if (isMoreMenuRoot() && !isKeepCastControl()) {
                    setMoreMenuMode(false);
                    if (currentMenu.getPath_id() != null) {
                        if (currentMenu.getPath_id().equalsIgnoreCase("/onme_video")) {
                            openMenu(MenuManager.getInstance().getVideoMenu(), 0, false);
                        } else {
                            openMenu(MenuManager.getInstance().getFilmMenu(), 0, false);
                        }
                        showNavigation();
                        return;
                    }
                } else if (isLeafMenuOpen()) {
                    removeMoreFragment();
                    setLeafMenuOpen(false);
                    return;
                }
                showNavigation();
                openMenu(MenuManager.getInstance().getHomeMenu(), 0, false);
                if (AppConfig.announcementEnabled) {
                    loadAnnouncementCount();
                }
                return;
            }
            // Menus deeper than level 1 step to their parent.
            openMenu(MenuManager.getInstance().getParentMenu(), 0, false);
            return;
        }
        // On home, more-menu mode steps back to home with navigation instead of leaving.
        if (isMoreMenuRoot()) {
            popSideBackStack();
            openMenu(MenuManager.getInstance().getHomeMenu(), 0, false);
            showNavigation();
            setMoreMenuMode(false);
            return;
        }
        // Nothing is left to close, so the activity finishes.
        exitApp();
    }

    @Override
    public void onClick(View v) {
        // Clicks within 1 s of the last handled one are dropped, like Back.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        switch (v.getId()) {
            case R.id.bt_actionbar_back: {
                closeSearch();
                break;
            }
            case R.id.bt_search_recent_delete: {
                clearSearchHistory();
                break;
            }
            case R.id.btnRemote: {
                // Without a paired TV the pairing screen opens instead of the remote pad.
                if (!SessionManager.getInstance().isPaired()) {
                    showPairingDialog(false, false, new Runnable() {
                        @Override
                        public void run() {
                            showRemote();
                        }
                    });
                    return;
                }
                showRemote();
                break;
            }
            // The search button and the remove button both reopen search with an empty box.
            case R.id.btnSearch:
            case R.id.iv_actionbar_remove: {
                openSearch();
                break;
            }
            default:
                break;
        }
    }

    public void onClickBack(View v) {
        onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        // Landscape goes fullscreen without tabs. On M and earlier the root is resized by hand
        // with width and height swapped: with a 1080 x 1920 screen and a 144 px navigation bar,
        // width becomes 1920 + 288 = 2208 (one device model adds the bar once, 2064) and height
        // 1080.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideBottomBar();
            setFullscreen(true);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) drawerLayout.getLayoutParams();
            if (lp != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                if (AppConfig.hasNavigationBar) {
                    lp.width = Build.MODEL.equalsIgnoreCase("Nexus 7")
                            ? AppConfig.screenHeight + AppConfig.navigationBarHeight
                            : AppConfig.screenHeight + AppConfig.navigationBarHeight * 2;
                } else {
                    lp.width = AppConfig.screenHeight;
                }
                lp.height = AppConfig.screenWidth;
                drawerLayout.setLayoutParams(lp);
                drawerLayout.requestLayout();
            }
            Fragment fragment = getPlaybackFragment();
            // With a player its overlay is dismissed; without one the screen asks for portrait
            // again.
            if (fragment != null) {
                ((PlaybackControlFragment) fragment).dismissPlaybackOverlay();
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setFullscreen(false);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) drawerLayout.getLayoutParams();
            if (lp != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                // In portrait the width is the screen width and the height the screen height plus
                // any navigation bar, e.g. 1920 + 144 = 2064.
                lp.width = AppConfig.screenWidth;
                if (AppConfig.hasNavigationBar) {
                    lp.height = AppConfig.screenHeight + AppConfig.navigationBarHeight;
                } else {
                    lp.height = AppConfig.screenHeight;
                }
                drawerLayout.setLayoutParams(lp);
                drawerLayout.requestLayout();
            }
            Fragment fragment = getPlaybackFragment();
            if (fragment != null) {
                ((PlaybackControlFragment) fragment).hidePlaybackOverlay();
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // The status bar colour is set again in portrait.
            setStatusBarColor(R.color.bg_color_onme);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_navigation);
        drawerLayout = findViewById(R.id.drawer_layout);
        announcementView = findViewById(R.id.announcement);
        logoView = findViewById(R.id.iconLogo);
        snowfallView = findViewById(R.id.snowFakeView);
        snowfallViewLeft = findViewById(R.id.snowFakeViewLeft);

        // The search bar is bound first, so later calls to closeSearchView and setSearchText find
        // it.
        initSearchBar();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        mainFrame = findViewById(R.id.mainFrame);
        contentsFrame = findViewById(R.id.contentsFrame);
        mainView = findViewById(R.id.main_view);
        appBarLayout = findViewById(R.id.appbar_layout);
        menuLayout = findViewById(R.id.layoutMenu);
        notifyButton = findViewById(R.id.btnNotifyNumber);
        ImageView searchButton = findViewById(R.id.btnSearch);
        ImageView remoteButton = findViewById(R.id.btnRemote);
        RelativeLayout layoutNotify = findViewById(R.id.layoutNotify);

        layoutNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotify();
            }
        });
        if (AppConfig.remoteEnabled) {
            remoteButton.setVisibility(View.VISIBLE);
        } else {
            remoteButton.setVisibility(View.GONE);
        }

        searchButton.setOnClickListener(this);
        remoteButton.setOnClickListener(this);

        // With snow off both snow views are hidden; otherwise they keep no rotation.
        if (!AppConfig.snowEnabled) {
            snowfallView.b();
            snowfallView.setVisibility(View.GONE);
            snowfallViewLeft.b();
            snowfallViewLeft.setVisibility(View.GONE);
        } else {
            snowfallView.setRotation(0.0F);
            snowfallViewLeft.setRotation(0.0F);
        }

        // The cast bar is bound only with cast enabled.
        if (AppConfig.castEnabled) {
            initCastControlBar();
        }
        // With no menus yet they are loaded first and the rest of setup waits; a failed load
        // finishes the activity. savedInstanceState is passed along either way.
        if (MenuManager.getInstance().getMenuList() == null) {
            MenuManager.getInstance().loadMenus(this, new WindmillCallback() {
                @Override
                public void onError(ApiError error) {
                    finish();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    finish();
                }

                @Override
                public void onSuccess(Object menus) {
                    initAfterMenuLoaded(savedInstanceState);
                }
            });
        } else {
            initAfterMenuLoaded(savedInstanceState);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("NOTIFICATION");
        notificationReceiver = new NotificationReceiver();
        // Both receivers are registered as not exported, so other apps can't send to them.
        ContextCompat.registerReceiver(this, notificationReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter reloginFilter = new IntentFilter();
        reloginFilter.addAction("SHOW_DIALOG_LOGOUT_LOGIN");
        reloginReceiver = new ReloginReceiver();
        ContextCompat.registerReceiver(this, reloginReceiver, reloginFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        // The global receivers are unregistered before the base teardown; the local receiver, the
        // polling service and the players follow.
        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
        }
        if (reloginReceiver != null) {
            unregisterReceiver(reloginReceiver);
        }
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(navigationReceiver);
        stopPollingService();
        releaseResources();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Opening the drawer clears the overlays above the content.
        closeOverlays();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are announced as +1 or -1 on VOLUME_ACTION and not consumed here.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            Intent intent = new Intent("VOLUME_ACTION");
            intent.putExtra("VOLUME_ACTION", 1);
            localBroadcastManager.sendBroadcast(intent);
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            Intent intent = new Intent("VOLUME_ACTION");
            intent.putExtra("VOLUME_ACTION", -1);
            localBroadcastManager.sendBroadcast(intent);
            return false;
        }
        // Back is routed through onBackPressed so its debounce and layer chain apply, and the key
        // is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onMyContentClick(View v) {
        // My content needs the channel list; it is loaded first and the screen opens only on
        // success.
        if (!ChannelManager.getInstance().isLoaded()) {
            loadChannels(new WindmillCallback() {
                @Override
                public void onSuccess(Object o) {
                    ProfileBaseFragment.resetState();
                    showMyContent(MyContentFragment.TYPE_CONTENT);
                }

                @Override
                public void onError(ApiError error) {
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                }
            });
        } else {
            ProfileBaseFragment.resetState();
            showMyContent(MyContentFragment.TYPE_CONTENT);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log(logTag, "called onPause()");
        // Paired with the registration in onResume.
        localBroadcastManager.unregisterReceiver(navigationReceiver);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes only refresh the account; the first also opens home when needed and runs
        // auto-login.
        if (resumed) {
            refreshAccount();
        } else {
            resumed = true;
            openHomeIfNeeded();
            checkAutoLogin();
        }
        // Every action navigationReceiver handles, plus refresh actions it passes over, is
        // registered for this foreground period.
        IntentFilter filter = new IntentFilter();
        filter.addAction("MainActivityKey.REFRESH_DATA");
        filter.addAction("REFRESH_SCHEDULE");
        filter.addAction("NavigationActivity.REFRESH_ACCOUNT");
        filter.addAction("MainActivityKey.LOGOUT_DATA");
        filter.addAction("MainActivityKey.CHANGE_ACCOUNT_STATE");
        filter.addAction("MainActivityKey.ALARM_RECEIVE");
        filter.addAction(ReservationManager.ACTION_RESERVATION);
        filter.addAction("isMiniscreenmode");
        filter.addAction("isNotMiniscreenmode");
        filter.addAction("CAST_VOD");
        filter.addAction("CAST_CATCHUP");
        filter.addAction("CAST_CHANNEL");
        filter.addAction("CAST_DISCONNECT");
        filter.addAction("CAST_CONNECT");
        filter.addAction("SHOW_BOTTOM_BAR");
        filter.addAction("HIDE_BOTTOM_BAR");
        filter.addAction(LoginPairingFragment.TV_INPUT_DIALOG_ACTION);
        filter.addAction("GlobalActivity.ACTION_MEDIA_PAUSED");
        filter.addAction("GlobalActivity.ACTION_MEDIA_RESUMED");
        filter.addAction(CastManager.ACTION_RELOAD_CONTROL);
        filter.addAction("CHROME_CAST_VOLUME_CHANGE");
        filter.addAction("ACTION_MEDIA_CHROME_FINISH");
        filter.addAction("CAST_CHANGE_METADATA");
        filter.addAction("SHOW_CHECK_POINT");
        filter.addAction("ACTION_PROGRESS_REMOTE");
        localBroadcastManager.registerReceiver(navigationReceiver, filter);
        Log.i("RepeatingAlarmFragment", "Alarm set. onResume");
        // An alarm is scheduled on every resume.
        AlarmScheduler.getInstance().scheduleAlarm(1L, this);
        // The last searched keyword goes back in the box; unless the search panel is open the
        // watcher is detached, so no lookup starts.
        setSearchText(lastSearchKeyword);
        updateRequestedOrientation();
        // A running cast session is picked up again so the bar matches what the receiver plays.
        if (AppConfig.castEnabled && CastManager.getInstance().isConnected()) {
            reloadCastFromMedia();
        }
        refreshUnreadCount();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Whether the launch came from a notification is kept across recreation.
        outState.putBoolean(MainApplication.KEY_LAUNCHED_BY_NOTIFICATION, MainApplication.launchedByNotification);
    }

    public void onSettingClick(View v) {
        ProfileBaseFragment.resetState();
        showMyContent(MyContentFragment.TYPE_SETTING);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void onWalletClick(View v) {
        ProfileBaseFragment.resetState();
        showMyContent(MyContentFragment.TYPE_WALLET);
    }

    /**
     * Set while a more page opened from the video or film tab shows; see isMoreMenuRoot.
     */
    public boolean moreMenuMode;
    /**
     * While set, refreshActionBar hides the app bar for the notification list.
     */
    public boolean notifyVisible;
    /**
     * Set when a deep link comes from the notification list, which openDeepLink then closes first.
     */
    public boolean fromNotification;
    /**
     * Arguments of the deep link that openDeepLink opens.
     */
    public Bundle deepLinkArgs;

    /**
     * Back stack entries named with the submenu tag mark pages opened inside a menu, such as a
     * channel's catch-up schedule (showCatchUpSchedule). The submenu page is the content shown
     * while such an entry is on top, or null.
     */
    public Fragment getSubMenuFragment() {
        FragmentManager manager = getSupportFragmentManager();
        int count = manager.getBackStackEntryCount();
        // Only the topmost back stack entry counts; a submenu entry under another page does not.
        if (count == 0 || !SubMenuFragment.TAG.equals(manager.getBackStackEntryAt(count - 1).getName())) {
            return null;
        }
        return getContentFragment();
    }

    /**
     * With several submenu pages stacked, Back only steps to the one below. False when the last
     * one is showing, which closeSubMenu then closes.
     */
    public boolean handleSubMenuBack() {
        FragmentManager manager = getSupportFragmentManager();
        int count = manager.getBackStackEntryCount();
        // With entries [home, SUB, SUB] the top one pops and the page below shows; with [home,
        // SUB] false is returned and the caller closes it.
        if (count > 1 && SubMenuFragment.TAG.equals(manager.getBackStackEntryAt(count - 2).getName())) {
            manager.popBackStackImmediate();
            return true;
        }
        return false;
    }

    /**
     * Pops every submenu page, so the menu's own content shows again, and makes the menu that was
     * current before them current again.
     */
    public void closeSubMenu() {
        getSupportFragmentManager().popBackStackImmediate(SubMenuFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        currentMenu = previousMenu;
        MenuManager.getInstance().setCurrentMenu(currentMenu);
    }

    public Fragment getContentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.contentsFrame);
    }

    /**
     * The package list shares its container with the favourites (see showFavourite), so the
     * fragment there counts only when it is the package list.
     */
    public Fragment getPackageFragment() {
        Fragment fragment = getFavoriteFragment();
        return fragment instanceof PackageListFragment ? fragment : null;
    }

    /**
     * The side panel over the screen (the more-menu frame), or null. Its pages are stacked in its
     * own child back stack.
     */
    public Fragment getSideFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.frame_more);
    }

    public boolean hasSideBackStack() {
        Fragment fragment = getSideFragment();
        // Pages stacked in the side panel's child manager; none means the panel is at its root.
        return fragment != null && fragment.getChildFragmentManager().getBackStackEntryCount() > 0;
    }

    public void popSideBackStack() {
        Fragment fragment = getSideFragment();
        if (fragment != null) {
            // The pop is queued rather than run at once.
            fragment.getChildFragmentManager().popBackStack();
        }
    }

    /**
     * Takes away what lies over the content: popup, promotion image, notification list,
     * favourites or packages, settings and the search page. A missing layer is skipped.
     */
    public void closeOverlays() {
        removePopupFragment();
        removePromotionImage();
        removeNotifyFragment();
        removeFavoriteFragment();
        removeSettingFunctionsFragment();
        if (getVodDetailFragment() instanceof app.home.ui.SearchFragment) {
            removeVodDetail();
        }
    }

    /**
     * With no current menu, Back has no menu to step from; the menus are reset and the first one
     * opens instead of leaving the app.
     */
    public boolean shouldResetMenu() {
        return currentMenu == null;
    }

    /**
     * More-menu mode: a more page opened from the video or film tab, which Back leaves for that
     * tab.
     */
    public boolean isMoreMenuRoot() {
        return moreMenuMode;
    }

    public void setMoreMenuMode(boolean moreMenuMode) {
        this.moreMenuMode = moreMenuMode;
    }

    public void exitApp() {
        // Leaving the last screen finishes the activity.
        finish();
    }

    public void setStatusBarColor(int colorRes) {
        // Takes a colour resource and resolves it for the window's status bar.
        getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
    }

    /**
     * Drops the pending search completion and releases the players still held.
     */
    public void releaseResources() {
        messageHandler.removeCallbacksAndMessages(null);
        if (AltiPlayer.getInstanceCount() != 0) {
            AltiPlayer.releaseAll();
        }
    }

    /**
     * The auto-login request has already stored its account in the session. The listener hears
     * success only when a login came back and the session is signed in.
     */
    public void processAutoLogin(Object result, GlobalActivity.ProcessAutoLoginListener listener) {
        // The loading overlay goes away before the result is judged.
        dismissLoading();
        if (result instanceof Login && SessionManager.getInstance().isLoggedIn()) {
            listener.onLoginSuccess();
        } else {
            listener.onLoginFail();
        }
    }

    /**
     * Remembers the phone number of the account signed in again.
     */
    public void applyLogin(Login login) {
        if (login != null) {
            MainApplication.setPhoneNumber(login.getPhone_number());
        }
    }

    /**
     * Encrypted content is not sent to the cast device; this tells the user.
     */
    public void showDrmNotSupported() {
        MainApplication.showMessageDialog(this, getSupportFragmentManager(), "", getString(R.string.cannotWatchContent),
                null);
    }

    /**
     * Opens the full cast control for the catch-up programme being cast, as showChromeSchedule
     * does for a live channel.
     */
    public void showCatchUpDetail(Schedule schedule) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        ChromeControlFragment fragment = new ChromeControlFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ChromeControlFragment.KEY_TYPE, CastManager.TYPE_CATCHUP);
        fragment.setArguments(bundle);
        transaction.replace(R.id.chromeFrame, fragment).commitAllowingStateLoss();
    }

    /**
     * Opens what an ad placement points at: "contentDetail" the program's detail, "menu" the
     * top-level menu with that id, "url" the web page, "image" the image as a closable promotion.
     * Anything else ("channel") goes the notification way.
     */
    public void openFromAdBundle(Bundle bundle) {
        String key = bundle.getString("key");
        String id = bundle.getString("id");
        // A content detail is opened as the "program" notification type; the bundle is changed in
        // place.
        if ("contentDetail".equals(key)) {
            bundle.putString("key", "program");
            openFromBundle(bundle);
        } else if ("menu".equals(key)) {
            // The menu must be among all loaded menus, matched by id; with no match nothing opens.
            for (Menu menu : MenuManager.getInstance().getMenuList()) {
                if (menu.getId().equals(id)) {
                    selectMenu(menu, false);
                    return;
                }
            }
        } else if ("url".equals(key)) {
            // A URL opens in whatever app views it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(id)));
        } else if ("image".equals(key)) {
            showPromotionImage(id, true);
        } else {
            openFromBundle(bundle);
        }
    }

    public void setNotifyVisible(boolean visible) {
        notifyVisible = visible;
    }

    public void setFromNotification(boolean value) {
        fromNotification = value;
    }

    public void setDeepLinkArgs(Bundle args) {
        deepLinkArgs = args;
    }

    /**
     * The notification list has its own toolbar, so the app bar is hidden while it shows.
     * Otherwise the current menu decides.
     */
    public void refreshActionBar() {
        if (notifyVisible) {
            appBarLayout.setVisibility(View.GONE);
        } else if (currentMenu != null) {
            updateAppBar(currentMenu);
        }
    }

    /**
     * The notification list is left: the app bar comes back and the unread badge is counted
     * again, as messages may have been read.
     */
    public void closeNotifyScreen() {
        setNotifyVisible(false);
        refreshActionBar();
        refreshUnreadCount();
    }

    /**
     * Opens the content of the deep link set by setDeepLinkArgs. One tapped in the notification
     * list closes the list first, which would otherwise cover it.
     */
    public void openDeepLink() {
        if (fromNotification) {
            closeNotifyScreen();
            removeNotifyFragment();
        }
        handleNotificationBundle(deepLinkArgs);
    }

    /**
     * A player coming up takes the settings panel away, which lies over it. The removal is only
     * queued, as players call this while they are attached.
     */
    public void hideSettingBar() {
        Fragment fragment = getSettingFunctionsFragment();
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Buys the product for the rental period. The listener hears of it once the purchase is made;
     * an error is shown and the listener isn't called.
     */
    public void purchasePeriod(RentalPeriods period, Product product, GlobalActivity.PurchaseSuccess listener) {
        showLoading();
        // The purchase goes out with an empty string and null for the request's remaining
        // arguments.
        PurchaseListRequest.getInstance().requestPurchase(product.getId(), period.getPeriod(), period.getUnit(), "",
                null, new WindmillCallback() {
            @Override
            public void onSuccess(Object o) {
                dismissLoading();
                listener.onPurchaseConfirmed();
            }

            @Override
            public void onError(ApiError error) {
                dismissLoading();
                MainApplication.showApiAlertDialog(NavigationActivity.this, getSupportFragmentManager(), error, null);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                dismissLoading();
                MainApplication.showNetworkErrorDialog(NavigationActivity.this, getSupportFragmentManager(), null);
            }
        });
    }

    /**
     * A package bought without choosing a period is bought for its first one. A product without
     * periods can't be bought.
     */
    public void purchaseProduct(Product product, GlobalActivity.PurchaseSuccess listener) {
        ArrayList<RentalPeriods> periods = product.getRental_periods();
        if (periods == null || periods.isEmpty()) {
            return;
        }
        purchasePeriod(periods.get(0), product, listener);
    }

    public void hideBottomBar() {
        // With AppConfig.keepBottomBar the tabs never hide; an already hidden bar keeps its flag.
        if (AppConfig.keepBottomBar) {
            return;
        }
        if (bottomTabs.getVisibility() == View.VISIBLE) {
            bottomTabs.setVisibility(View.GONE);
            bottomBarVisible = false;
        }
    }

    public void hideNavigation() {
        findViewById(R.id.bottomBar).setVisibility(View.GONE);
        findViewById(R.id.layoutMenu).setVisibility(View.GONE);
        // The content frame takes the space the tabs left.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        params.setMargins(0, 0, 0, 0);
        mainFrame.setLayoutParams(params);
        mainFrame.requestLayout();
    }

    public void hideBottomBarIfVisible() {
        // Same rule as hideBottomBar.
        if (AppConfig.keepBottomBar) {
            return;
        }
        if (bottomTabs.getVisibility() == View.VISIBLE) {
            bottomTabs.setVisibility(View.GONE);
            bottomBarVisible = false;
        }
    }

    public void removeMarginforCastControlViewLinearLayout(View view) {
        // Clears the bottom margin of a view inside a LinearLayout; a null view is ignored.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        if (view != null) {
            view.setLayoutParams(params);
        }
    }

    public void setMarginforCastControlViewLinearLayout(View view) {
        // Lifts a view inside a LinearLayout by the cast bar's 59 dp; a null view is ignored.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, (int) (AppConfig.density * 59.0F));
        if (view != null) {
            view.setLayoutParams(params);
        }
    }

    public void hideCastControlView() {
        Logger.log("TAG SESSION", "TAG SESSION Navigatin receive CAST_DISCONNECT hideCastControlView");
        castControlBar.setVisibility(View.GONE);
        // Screens listening for CAST_CONTROL_GONE learn the bar is hidden; CAST_CONTROL_VISIBLE is
        // its pair.
        localBroadcastManager.sendBroadcast(new Intent("CAST_CONTROL_GONE"));
    }

    public void hideKeyboard() {
        // With nothing focused the window token lookup fails and the error is ignored.
        View currentFocus = getCurrentFocus();
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    public void hideLoading() {
        findViewById(R.id.layoutLoading).setVisibility(View.GONE);
    }

    public void refreshLayoutOrientation() {
        int orientation = getResources().getConfiguration().orientation;
    }

    public void hideAppBar() {
        findViewById(R.id.appbar_layout).setVisibility(View.GONE);
    }

    public void showRcu() {
        // The remote pad replaces whatever is in its frame, with the tabs hidden.
        hideBottomBar();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.rcuFragment, new RcuFragment())
                .commitAllowingStateLoss();
    }

    public void openSearch() {
        showSearch();
    }

    private void updateCastIcon(boolean connected) {
        // The route icon gets one tint while connected and another otherwise. Either change also
        // hides the tabs and attaches the remote media client; on connect what the receiver plays
        // is reloaded.
        int color = connected ? 0xFFFFFF00 : 0xFFFFFFFF;
        Drawable drawable = getResources().getDrawable(R.drawable.icon_main_chromecast_f);
        DrawableCompat.setTint(drawable, color);
        mediaRouteButton.setRemoteIndicatorDrawable(drawable);
        hideBottomBarIfVisible();
        attachRemoteMediaClient();
        if (connected) {
            reloadCastFromMedia();
        }
    }

    private void showCastControlForChannel(boolean reloadOnly) {
        Logger.log("TAG", " txtCastName CAST_CHANNEL ");
        Schedule schedule = CastManager.getInstance().getChannelSchedule();
        // The live rewind listener is set even when no schedule is known yet.
        setChannelPrevListener();
        if (schedule == null) {
            return;
        }
        // The bar shows the title and play state. With reloadOnly nothing more happens; otherwise
        // the schedule is cast again, from the start offset when positive, else from 0.
        castControlBar.setVisibility(View.VISIBLE);
        localBroadcastManager.sendBroadcast(new Intent("CAST_CONTROL_VISIBLE"));
        castNameText.setText(schedule.getTitle(AppConfig.language));
        Logger.log("TAG", " txtCastName " + schedule.getTitle(AppConfig.language));
        updatePlayButton();
        bottomBarListener.onHide();
        if (!reloadOnly) {
            if (CastManager.getInstance().getChannelStartOffset() > 0L) {
                castLiveSchedule(schedule, (int) CastManager.getInstance().getChannelStartOffset(), 0L);
            } else {
                castLiveSchedule(schedule, 0, 0L);
            }
        }
    }

    private void loadSearchCompletion(String keyword) {
        // Earlier search requests are dropped so a late reply can't overwrite the newer
        // completion.
        SearchService.getInstance().cancel();
        SearchService.getInstance().getSuggestions(keyword, new WindmillCallback() {
            @Override
            public void onSuccess(Object o) {
                SearchCompletionListRes data = (SearchCompletionListRes) o;
                showSearchCompletion(data, keyword);
            }

            @Override
            public void onError(ApiError error) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
    }

    private String getRecommendTitle(String title) {
        // The localized recommendation titles, compared ignoring case, get a watched title
        // appended: the type-B title uses the last watched one, the plain one the first in the
        // watched list. Other titles pass through unchanged.
        if (title.equalsIgnoreCase(getResources().getString(R.string.RCM_becauseYouWatchTypeB))) {
            title = getResources().getString(R.string.RCM_becauseYouWatch) + " "
                    + RecommendationManager.getInstance().getLastWatchedTitle();
        } else if (title.equalsIgnoreCase(getResources().getString(R.string.RCM_becauseYouWatch))) {
            title = getResources().getString(R.string.RCM_becauseYouWatch) + " "
                    + RecommendationManager.getInstance().getWatchedTitle(0);
        }
        return title;
    }

    private void setSearchText(String text) {
        // A search box not yet bound is skipped.
        if (searchEdit != null) {
            searchEdit.setText(text);
        }
    }

    public void showMyContent(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new MyContentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(MyContentFragment.TYPE_EXTRA, index);
        fragment.setArguments(bundle);
        // Announcements open in their own frame and every other type in the profile frame; the
        // tabs are hidden either way.
        if (index == MyContentFragment.TYPE_ANNOUNCEMENT) {
            transaction.replace(R.id.annoucementFragment, fragment);
        } else {
            transaction.replace(R.id.profileFragment, fragment);
        }
        transaction.commitAllowingStateLoss();
        hideBottomBar();
    }

    public void setKeepCastControl(boolean keep) {
        this.keepCastControl = keep;
    }

    public void setLeafMenuOpen(boolean open) {
        this.leafMenuOpen = open;
    }

    public void setNavigating(boolean value) {
        navigating = value;
    }

    public void showCastControlForCatchUp(boolean reloadOnly) {
        Logger.log("ROBIN", "reloadChromeCastLastSeenFromMedia  navi ChromeCastManager.CAST_CATCHUP");
        Schedule schedule = CastManager.getInstance().getCatchUpSchedule();
        setVodPrevListener();
        if (schedule == null) {
            return;
        }
        castControlBar.setVisibility(View.VISIBLE);
        localBroadcastManager.sendBroadcast(new Intent("CAST_CONTROL_VISIBLE"));
        castNameText.setText(schedule.getTitle(AppConfig.language));
        long start = schedule.getStart();
        long end = schedule.getEnd();
        long position = CastManager.getInstance().getCatchUpPosition();
        // Programme length is end minus start, e.g. start 1000 and end 4600 give 3600, in the
        // schedule's own units.
        long duration = end - start;
        updatePlayButton();
        Logger.log("ROBIN", "reloadChromeCastLastSeenFromMedia   showCastControlViewforCatchUp  duration " + duration);
        bottomBarListener.onHide();
        if (!reloadOnly) {
            // Catch-up info needs the channels, so they are loaded first when absent; a failed
            // load casts nothing.
            if (ChannelManager.getInstance().isLoaded()) {
                castVodInfo(new CatchupVodInfo(schedule), position, duration);
            } else {
                ChannelManager.getInstance().loadChannels(new WindmillCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        castVodInfo(new CatchupVodInfo(schedule), position, duration);
                    }

                    @Override
                    public void onError(ApiError error) {
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                    }
                });
            }
        }
    }

    public void showCastControlForVod(boolean reloadOnly) {
        Logger.log("TAG SESSION", "TAG SESSION Navigatin receive CAST_DISCONNECT showCastControlViewforVod");
        Vod vod = CastManager.getInstance().getVod();
        if (vod == null) {
            return;
        }
        setVodPrevListener();
        castControlBar.setVisibility(View.VISIBLE);
        localBroadcastManager.sendBroadcast(new Intent("CAST_CONTROL_VISIBLE"));
        castNameText.setText(vod.getProgram().getTitle(AppConfig.language));
        // The display runtime is parsed to milliseconds and turned into seconds, e.g. 5,400,000 ms
        // gives 5400.
        int runtime = DateUtils2.parseHmsToMillis(vod.getProgram().getDisplay_runtime()) / 1000;
        long position = CastManager.getInstance().getVodPosition();
        updatePlayButton();
        bottomBarListener.onHide();
        Logger.log("TAG", "checkPoint Navigation " + CastManager.getInstance().getCheckPoint());
        // Without reloadOnly the VOD is sent to the receiver from the stored position.
        if (!reloadOnly) {
            castVodInfo(new ProgramVodInfo(vod), position, runtime);
        }
    }

    public void showLoadingView(boolean showProgress) {
        // The progress bar is found with an id from the push library's resources; showProgress
        // false shows the overlay without it.
        findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
        findViewById(R.id.layoutLoading).findViewById(com.pushwoosh.R.id.progressBar)
                .setVisibility(!showProgress ? View.GONE : View.VISIBLE);
    }

    @Override
    public void dismissLoading() {
        hideLoading();
    }

    private void confirmExitPlayer(Menu nextMenu) {
        MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(MessageDialog.KEY_MESSAGE, getString(R.string.exit_player_message));
        args.putString(MessageDialog.KEY_POSITIVE, getString(R.string.yes));
        args.putString(MessageDialog.KEY_NEGATIVE, getString(R.string.no));
        dialog.setArguments(args);
        dialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positive answer: the player closes and the menu the user asked for opens.
                if (v.getId() == R.id.button1) {
                    closePlayer(null);
                    selectMenu(nextMenu, false);
                }
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), MessageDialog.TAG);
    }

    @Override
    public void onLoadStarted(FragmentManager manager) {
        showLoadingView(true);
    }

    @Override
    public void showChannelPlayback(int channelIndex) {
        // Offline: the error is shown and the navigation lock released so taps work again.
        if (NetworkUtil.getConnectionType(this) == NetworkUtil.StreamRequest.DISCONNECT) {
            MainApplication.showNetworkErrorDialog(this, getSupportFragmentManager(), null);
            navigating = false;
            return;
        }
        // the search page, drawn over the player, closes first
        if (getVodDetailFragment() instanceof app.home.ui.SearchFragment) {
            removeVodDetail();
        }
        // the channel openChannel picked plays (the index isn't one: a guest's TV tab passes 1)
        ChannelPlaybackFragment fragment = new ChannelPlaybackFragment();
        fragment.setCurrentProduct(ChannelManager.getInstance().getCurrentChannel());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.overlayFrame, fragment, "channeltag")
                .commitAllowingStateLoss();
        selectBottomTabByFragment(ChannelPlaybackFragment.CLASS_NAME);
    }

    public void afterAutoLogin(boolean checkPairedDevice) {
        // The account is refreshed, and once more after the session refresh when signed in.
        refreshAccount();
        if (SessionManager.getInstance().isLoggedIn()) {
            SessionManager.getInstance().refreshSession();
            refreshAccount();
        }
        // Players still held are released and the player stack initialised again when needed.
        if (AltiPlayer.getInstanceCount() != 0) {
            AltiPlayer.releaseAll();
        }
        if (!AltiPlayer.isInitialized()) {
            AppConfig.initPlayer(this);
        }

        // A deep link (SplashActivity) opens its target as a push of its type does
        if (CastPlaybackActivity.isSpecialMode) {
            CastPlaybackActivity.isSpecialMode = false;
            CastPlaybackActivity.pushLaunch = true;
            CastPlaybackActivity.pushType = CastPlaybackActivity.lastVodPath;
            CastPlaybackActivity.pushContentId = CastPlaybackActivity.lastVodId;
        }
        // Launch playback with push
        if (CastPlaybackActivity.pushLaunch) {
            String type = CastPlaybackActivity.pushType;
            if (type != null) {
                switch (type) {
                    case "vod": {
                        ProgramRepository.getInstance().getVodById(CastPlaybackActivity.pushContentId, new WindmillCallback() {
                            @Override
                            public void onError(ApiError error) {
                                dismissLoading();
                                CastPlaybackActivity.pushLaunch = false;
                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                dismissLoading();
                                CastPlaybackActivity.pushLaunch = false;
                            }

                            @Override
                            public void onSuccess(Object result) {
                                Vod vod = (Vod) result;
                                dismissLoading();
                                // The VOD gets a fixed source path with the current category and
                                // its program id, and is treated as neither related nor a search
                                // result.
                                AnalyticsTracker.getInstance().setPath("facebook", CastPlaybackActivity.pushContentId);
                                vod.setPath(new Path("facebook", AnalyticsTracker.getInstance().getCategory(),
                                        vod.getProgram().getId()));
                                vod.setRelatedVod(false);
                                vod.setSearchVod(false);
                                watchVod(vod, CastPlaybackActivity.pushContentId);
                                CastPlaybackActivity.pushLaunch = false;
                            }
                        });
                        break;
                    }
                    case "channel": {
                        openChannel(ChannelManager.getInstance().getChannelProduct(CastPlaybackActivity.pushContentId), null, false);
                        CastPlaybackActivity.pushLaunch = false;
                        break;
                    }
                    case "package": {
                        // Packages need a connection and a signed-in session before the list
                        // opens.
                        CastPlaybackActivity.pushLaunch = false;
                        if (NetworkUtil.getConnectionType(this) == NetworkUtil.StreamRequest.DISCONNECT) {
                            MainApplication.showNetworkErrorDialog(this, getSupportFragmentManager(), null);
                            navigating = false;
                            return;
                        }
                        if (!SessionManager.getInstance().isLoggedIn()) {
                            showLoginPairingDialog(false, false);
                            navigating = false;
                            return;
                        }
                        showPackageList();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        } else {
            // Not a push launch: a notification payload in the intent opens after any player
            // closes, and nothing else is done.
            Bundle extras = getIntent().getBundleExtra("NOTIFICATION");
            if (extras != null) {
                closePlayer(new OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        openFromBundle(extras);
                    }
                });
                return;
            }
            // A login that didn't check the paired device drops the auto-login flag.
            if (!checkPairedDevice) {
                SessionManager.getInstance().clearAutoLogin();
            }
            WelcomeObj welcome = GlobalInfo.welcomeObj;
            // An active welcome object with a phone image shows it as a closable promotion.
            if (welcome != null && welcome.isActive() && GlobalInfo.welcomeObj.getPhone() != null) {
                showPromotionImage(GlobalInfo.welcomeObj.getPhone(), true);
            }
        }
    }

    private void updateAppBar(Menu menu) {
        // The app bar hides for more menus and shows for all others.
        if (menu.isMoreMenu()) {
            appBarLayout.setVisibility(View.GONE);
        } else {
            appBarLayout.setVisibility(View.VISIBLE);
        }
    }

    public void initAfterMenuLoaded(Bundle savedInstanceState) {
        // Called once menus exist: the tabs are built from them, and the route button only exists
        // with cast enabled.
        initMenuList();
        initBottomBar();
        if (AppConfig.castEnabled) {
            initMediaRoute();
        }
    }

    @Override
    public void checkAndPlaySchedule(Schedule schedule, int playbackTime) {
        if (schedule == null) {
            return;
        }
        if (NetworkUtil.getConnectionType(this) == NetworkUtil.StreamRequest.DISCONNECT) {
            MainApplication.showNetworkErrorDialog(this, getSupportFragmentManager(), null);
            return;
        }
        if (AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL1) {
            showLoginRequired(false);
            return;
        }
        ChannelProduct product = ChannelManager.getInstance().getChannelProduct(schedule.getChannel().getId());
        // The schedule is marked unpurchased before the access check, which decides whether it
        // plays.
        schedule.setPurchased(false);
        checkProgram(product, new GlobalActivity.CheckProgram() {
            @Override
            public void onChecked(OnMeContent content) {
                playScheduleAt(schedule, playbackTime);
            }

            @Override
            public void onFailed(GlobalActivity.CheckFailure state) {
            }
        });
    }

    public void playScheduleAt(Schedule schedule, int playbackTime) {
        if (NetworkUtil.getConnectionType(this) == NetworkUtil.StreamRequest.DISCONNECT) {
            MainApplication.showNetworkErrorDialog(this, getSupportFragmentManager(), null);
            return;
        }
        if (AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL1) {
            showLoginRequired(false);
            return;
        }
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        // A channel player starts in time-shift mode at the given position with the schedule
        // pending; the "channeltag" tag replaces any channel player already there.
        ChannelPlaybackFragment fragment = new ChannelPlaybackFragment();
        fragment.setTimeShift(true);
        fragment.setStartPosition(playbackTime);
        fragment.setStartWithSchedule(true);
        fragment.setPendingSchedule(schedule);
        trans.replace(R.id.overlayFrame, fragment, "channeltag").commitAllowingStateLoss();
    }

    public void selectBottomTabByFragment(String fragmentName) {
        int tabCount = bottomTabs.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            Menu tabMenu = (Menu) bottomTabs.getTabAt(i).getTag();
            // Tabs are matched by the route of their menu, so every tab routed to this fragment is
            // highlighted and the rest dimmed; the tab bar is shown afterwards.
            if (fragmentName.equals(MenuRouter.getInstance().getRoute(tabMenu))) {
                ViewGroup tabItem = (ViewGroup) bottomTabs.getTabAt(i).getCustomView();
                ((TextView) tabItem.findViewById(R.id.menuTitle))
                        .setTextColor(getResources().getColor(R.color.tabTitleSelected));
                ((ImageView) tabItem.findViewById(R.id.menuIcon)).setColorFilter(new PorterDuffColorFilter(
                        getResources().getColor(R.color.tabSelected), PorterDuff.Mode.MULTIPLY));
            } else {
                ViewGroup tabItem = (ViewGroup) bottomTabs.getTabAt(i).getCustomView();
                ((TextView) tabItem.findViewById(R.id.menuTitle))
                        .setTextColor(getResources().getColor(R.color.new_ui_deactive_color));
                ((ImageView) tabItem.findViewById(R.id.menuIcon)).setColorFilter(new PorterDuffColorFilter(
                        getResources().getColor(R.color.new_ui_deactive_color), PorterDuff.Mode.MULTIPLY));
            }
        }
        showBottomBar();
    }

    @Override
    public void showWallet() {
        // An open player closes first; the wallet then opens in the profile frame with a back step
        // allowed.
        if (getPlaybackFragment() != null) {
            closePlayer(null);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        MyContentFragment fragment = new MyContentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(MyContentFragment.TYPE_EXTRA, MyContentFragment.TYPE_WALLET);
        fragment.setArguments(bundle);
        fragment.setCanGoBack(true);
        transaction.replace(R.id.profileFragment, fragment);
        transaction.commitAllowingStateLoss();
        hideBottomBar();
    }

    @Override
    public void onLoadFinished(FragmentManager manager) {
        hideLoading();
    }

    @Override
    public void playChannelSchedule(Schedule schedule) {
        if (schedule == null) {
            return;
        }
        if (NetworkUtil.getConnectionType(this) == NetworkUtil.StreamRequest.DISCONNECT) {
            MainApplication.showNetworkErrorDialog(this, getSupportFragmentManager(), null);
            return;
        }
        if (AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL1) {
            showLoginRequired(false);
            return;
        }
        ChannelProduct channelProduct = ChannelManager.getInstance().getChannelProduct(schedule.getChannel().getId());
        // Without the purchase check the schedule is marked purchased and opens at once; otherwise
        // the access check must pass.
        if (!AppConfig.checkChannelPurchase) {
            schedule.setPurchased(true);
            openChannel(schedule, false);
            return;
        }
        schedule.setPurchased(false);
        checkProgram(channelProduct, new GlobalActivity.CheckProgram() {
            @Override
            public void onChecked(OnMeContent content) {
                openChannel(schedule, false);
            }

            @Override
            public void onFailed(GlobalActivity.CheckFailure state) {
            }
        });
    }

    // When the cast channel schedule has ended, reload the channel and refresh the cast control.
    private void checkChannelEnd(long remoteTime) {
        if (channelSwitching) {
            return;
        }
        long time = ServerClock.getInstance().currentServerMillis();
        Schedule schedule = CastManager.getInstance().getChannelSchedule();
        if (schedule == null) {
            return;
        }
        // The programme is over when its end, moved back by how far the cast runs behind live, is
        // before server time. Example: end 1,000,000 ms, offset 0, now 1,200,000 means ended.
        if (schedule.getEnd() - CastManager.getInstance().getChannelOffset() < time) {
            channelSwitching = true;
            // The new offset is now minus the receiver's position in ms minus the old programme's
            // end: 1,200,000 - 100,000 - 1,000,000 = 100,000 for a position of 100 s.
            CastManager.getInstance().setChannelOffset(time - remoteTime * 1000L
                    - CastManager.getInstance().getChannelSchedule().getEnd());
            closeCastPlayer();
            loadSchedules(schedule.getChannel().getId(), new WindmillCallback() {
                @Override
                public void onSuccess(Object o) {
                    // The flag clears only after the schedules reload; the bar is then redrawn
                    // without recasting.
                    channelSwitching = false;
                    showCastControlForChannel(true);
                }

                @Override
                public void onError(ApiError error) {
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                }
            });
        }
    }

    private void loadCastVod(String programId) {
        MenuManager.getInstance().getVodDetail(programId, null, null, new MenuManager.OnVodDetailListener() {
            @Override
            public void onVodLoaded(Vod vod) {
                // The loaded VOD becomes the cast VOD at 0 and the bar is rebuilt without sending
                // it again.
                if (vod != null) {
                    Logger.log("onStatusUpdated1",
                            "  addCastListener tittle  " + vod.getProgram().getTitle(AppConfig.language));
                    CastManager.getInstance().setCurrentVod(vod, 0L);
                    showCastControlForVod(true);
                }
            }

            @Override
            public void onError(ApiError error) {
                MainApplication.showApiAlertDialog(NavigationActivity.this, getSupportFragmentManager(), error,
                        new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                dismissLoading();
            }

            @Override
            public void onFail(int statusCode) {
                MainApplication.showNetworkErrorDialog(NavigationActivity.this, getSupportFragmentManager(),
                        new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                dismissLoading();
            }

            @Override
            public void onLoadingChanged(boolean escape) {
            }
        });
    }

    @Override
    public void playChannelById(String id, boolean isNdc) {
        if (NetworkUtil.getConnectionType(this) == NetworkUtil.StreamRequest.DISCONNECT) {
            MainApplication.showNetworkErrorDialog(this, getSupportFragmentManager(), null);
            return;
        }
        if (AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL1) {
            showLoginRequired(false);
            return;
        }
        // Starting a local channel while casting clears the cast channel schedule.
        if (CastManager.getInstance().isConnected()) {
            CastManager.getInstance().setChannelSchedule(null);
        }
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        ChannelPlaybackFragment fragment = new ChannelPlaybackFragment();
        fragment.setCurrentProduct(ChannelManager.getInstance().getChannelProduct(id));
        fragment.setNdc(isNdc);
        // The chosen channel becomes current, and the channel tab is highlighted.
        ChannelManager.getInstance().setCurrentChannel(ChannelManager.getInstance().getChannelProduct(id));
        trans.replace(R.id.overlayFrame, fragment, "channeltag").commitAllowingStateLoss();
        selectBottomTabByFragment(ChannelPlaybackFragment.CLASS_NAME);
    }

    @Override
    public void logSimpleEvent(String event) {
        if (MainApp.getAnalytics() != null) {
            MainApp.getAnalytics().logEvent(event, null);
        }
    }

    private void updateBottomTabSelection(Menu menu) {
        // Tabs match by menu id; a null menu or an unbuilt tab bar changes nothing.
        if (menu != null) {
            if (bottomTabs != null) {
                int countTabs = bottomTabs.getTabCount();
                for (int i = 0; i < countTabs; i++) {
                    Menu tabMenu = (Menu) bottomTabs.getTabAt(i).getTag();
                    if (menu.getId().equals(tabMenu.getId())) {
                        ViewGroup tabItem = (ViewGroup) bottomTabs.getTabAt(i).getCustomView();
                        ((TextView) tabItem.findViewById(R.id.menuTitle))
                                .setTextColor(getResources().getColor(R.color.tabTitleSelected));
                        ((ImageView) tabItem.findViewById(R.id.menuIcon)).setColorFilter(new PorterDuffColorFilter(
                                getResources().getColor(R.color.tabSelected), PorterDuff.Mode.MULTIPLY));
                    } else {
                        ViewGroup tabItem = (ViewGroup) bottomTabs.getTabAt(i).getCustomView();
                        ((TextView) tabItem.findViewById(R.id.menuTitle))
                                .setTextColor(getResources().getColor(R.color.tabUnSelected));
                        ((ImageView) tabItem.findViewById(R.id.menuIcon)).setColorFilter(new PorterDuffColorFilter(
                                getResources().getColor(R.color.tabUnSelected), PorterDuff.Mode.MULTIPLY));
                    }
                }
            }
        }
    }

    @Override
    public void onMenuSelected(Menu menu) {
        // The logout item asks first; other items go through MenuManager's access check with
        // MenuCallback.
        if (menu.isLogout()) {
            showLogoutDialog();
            return;
        }
        MenuManager.getInstance().checkMenuAccess(this, menu, 0, false,
                new com.belretra.viettelphone.ui.activity.MenuCallback(this, menu));
    }

    public void showPasswordDialog(InputBoxDialog.PasswordListener listener) {
        InputBoxDialog dialog = new InputBoxDialog();
        Bundle bundle = new Bundle();
        String title = getString(R.string.purchase_cancel_confirm_title);
        String message = getString(R.string.myaccount_password_pop);
        String positive = getString(R.string.enter);
        String negative = getString(R.string.cancel);
        bundle.putString(InputBoxDialog.KEY_TITLE, title);
        bundle.putString(InputBoxDialog.KEY_MESSAGE, message);
        bundle.putString(InputBoxDialog.KEY_POSITIVE, positive);
        bundle.putString(InputBoxDialog.KEY_NEGATIVE, negative);
        // The input is a password field.
        bundle.putInt(InputBoxDialog.KEY_INPUT_TYPE, InputType.TYPE_TEXT_VARIATION_PASSWORD);
        dialog.setArguments(bundle);
        dialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.button1) {
                    showLoading();
                    String password = dialog.getInputText();
                    FrontEndLoader.getInstance().verifyPassword(SessionManager.getInstance().getLoginId(), password,
                            new WindmillCallback() {
                        @Override
                        public void onError(ApiError error) {
                            dismissLoading();
                            // Only a 401 with error code F0102 counts as a wrong password: the
                            // dialog stays open with the error text. Other errors show a dialog; a
                            // network failure only removes the loading overlay.
                            if (error.getStatusCode() == 401 && error.getErrorCode().equals("F0102")) {
                                dialog.setErrorText(getString(R.string.wrongpassword));
                                listener.onPasswordResult(false);
                            } else {
                                MainApplication.showError(NavigationActivity.this, getSupportFragmentManager(), error);
                            }
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            dismissLoading();
                        }

                        @Override
                        public void onSuccess(Object o) {
                            dialog.dismiss();
                            listener.onPasswordResult(true);
                            dismissLoading();
                        }
                    });
                } else if (v.getId() == R.id.button2) {
                    dialog.dismiss();
                    listener.onPasswordResult(false);
                } else if (v.getId() == R.id.tv_login_forgot_pw) {
                    dialog.dismiss();
                    listener.onPasswordResult(false);
                    openLoginForPassword();
                }
            }
        });
        dialog.show(getSupportFragmentManager(), InputBoxDialog.TAG);
    }

    @Override
    public void goHome() {
        // Layers are closed top down, popup, player, submenu pages and profile, before home opens.
        if (getPopupFragment() != null) {
            removePopupFragment();
        }
        if (getPlaybackFragment() != null) {
            closePlayer(null);
        }
        if (getSubMenuFragment() != null) {
            closeSubMenu();
        }
        if (getProfileFragment() != null) {
            removeProfileFragment();
        }
        openMenu(MenuManager.getInstance().getHomeMenu(), 0, false);
    }

    @Override
    public void showVodDetail(Vod vod) {
        if (NetworkUtil.getConnectionType(this) == NetworkUtil.StreamRequest.DISCONNECT) {
            MainApplication.showNetworkErrorDialog(this, getSupportFragmentManager(), null);
            GlobalActivity.detailOpening = false;
            return;
        }
        // Overlays go first; an open profile screen catches the request: settings close, other
        // profile screens refresh, and no content opens.
        closeOverlays();
        ProfileBaseFragment fragment = getProfileFragment();
        if (fragment != null) {
            if (fragment instanceof SettingFragment) {
                removeProfileFragment();
            } else {
                fragment.refresh();
            }
            return;
        }
        // A VOD with a single product plays as it is; otherwise its detail is fetched and the
        // caller's path, category, related and search flags copied onto it.
        if (vod.isHasSingleProduct()) {
            watchVod(vod, null);
        } else {
            showLoading();
            MenuManager.getInstance().getVodDetail(vod.getProgram().getId(), vod.getMenu(), vod.getPath(),
                    new MenuManager.OnVodDetailListener() {
                @Override
                public void onVodLoaded(Vod detail) {
                    dismissLoading();
                    GlobalActivity.detailOpening = false;
                    // A finishing activity opens nothing.
                    if (!isFinishing()) {
                        detail.setPath(vod.getPath());
                        detail.setCategoryId(vod.getCategoryId());
                        detail.setRelatedVod(vod.isRelatedVod);
                        detail.setSearchVod(vod.isSearchVod());
                        watchVod(detail, null);
                    }
                }

                @Override
                public void onError(ApiError error) {
                    MainApplication.showApiAlertDialog(NavigationActivity.this, getSupportFragmentManager(), error,
                            new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dismissLoading();
                        }
                    });
                    dismissLoading();
                    GlobalActivity.detailOpening = false;
                }

                @Override
                public void onFail(int statusCode) {
                    MainApplication.showNetworkErrorDialog(NavigationActivity.this, getSupportFragmentManager(),
                            new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dismissLoading();
                        }
                    });
                    dismissLoading();
                    GlobalActivity.detailOpening = false;
                }

                @Override
                public void onLoadingChanged(boolean escape) {
                }
            });
        }
    }

    private boolean isEncrypted(Vod vod) {
        // Encrypted when any location of any product is; products without locations are skipped.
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

    @Override
    public void selectMenu(Menu menu, boolean fromTab) {
        if (menu == null) {
            return;
        }
        // An open profile screen is removed before any menu opens.
        if (getProfileFragment() != null) {
            removeProfileFragment();
        }
        // a guest's sign-in screen stays over no tapped tab
        removeAuthenFragment();
        // The current menu tapped again: ignored while navigating; with a player, a cast session
        // closes it, the channel menu keeps it, and with keepBottomBar it is minimized and the
        // menu reopened.
        if (currentMenu != null && menu.getId().equals(currentMenu.getId())) {
            if (navigating) {
                return;
            }
            if (getPlaybackFragment() != null) {
                if (CastManager.getInstance().isConnected()) {
                    closePlayer(null);
                    navigating = false;
                    return;
                }
                if (menu.isChannelMenu()) {
                    return;
                }
                if (AppConfig.keepBottomBar) {
                    navigating = true;
                    minimizePlayer(new OnCompleteListener() {
                        @Override
                        public void onComplete() {
                            openMenu(currentMenu, 1, fromTab);
                        }
                    });
                }
            }
            return;
        }
        // A menu with no route opens nothing.
        if (MenuRouter.getInstance().getRoute(menu) == null) {
            Logger.log(this, "null Fragment");
            return;
        }
        if (navigating) {
            return;
        }
        navigating = true;
        String fragmentName = MenuRouter.getInstance().getRoute(menu);
        // The channel tab plays a channel instead of opening a screen; an open channel player just
        // gets its tab highlighted.
        if (fragmentName.equalsIgnoreCase(ChannelPlaybackFragment.CLASS_NAME)) {
            hideBottomBar();
            Fragment fragment = getPlaybackFragment();
            if (fragment != null && fragment instanceof ChannelPlaybackFragment) {
                updateBottomTabSelection(menu);
                if (CastManager.getInstance().isConnected()) {
                    resetCastControlMargin();
                }
                navigating = false;
                return;
            }
            if (getSubMenuFragment() != null) {
                closeSubMenu();
            }
            if (SessionManager.getInstance().isLoggedIn()) {
                ArrayList<ChannelProduct> list;
                // Favourites come first only when configured and home is on page 1.
                if (AppConfig.favouriteChannelsFirst && HomeFragment2.currentPage == 1) {
                    list = ChannelManager.getInstance().getFavouriteChannels(this);
                } else {
                    list = ChannelManager.getInstance().getChannelList();
                }
                if (list == null || list.isEmpty()) {
                    // no channel yet: the tabs keep answering
                    navigating = false;
                    return;
                }
                if (currentMenu != null && currentMenu.isHomeMenu()) {
                    Fragment content = getSupportFragmentManager().findFragmentById(R.id.contentsFrame);
                    if (content != null && content instanceof HomeAutoPlayFragment) {
                        ((HomeAutoPlayFragment) content).resetPlayer();
                    }
                }
                for (ChannelProduct product : list) {
                    // The first channel whose access check returns ACCESS_PLAYABLE is opened at
                    // once. Only when none does is the first channel sent through the slower
                    // entitlement check.
                    if (checkChannelAccess(product, false, null) == ACCESS_PLAYABLE) {
                        openChannel(product, null, false);
                        updateBottomTabSelection(menu);
                        return;
                    }
                }
                checkProgram(list.get(0), new GlobalActivity.CheckProgram() {
                    @Override
                    public void onChecked(OnMeContent content) {
                        openChannel((ChannelProduct) content, null, false);
                        updateBottomTabSelection(menu);
                    }

                    @Override
                    public void onFailed(GlobalActivity.CheckFailure state) {
                        navigating = false;
                    }
                });
            } else {
                // Guests get the channel player without an access check.
                showChannelPlayback(1);
                updateBottomTabSelection(menu);
            }
            return;
        }
        // A player closes before another screen opens when the tabs stay visible; while casting it
        // closes and nothing else opens.
        if (getPlaybackFragment() != null) {
            if (AppConfig.keepBottomBar) {
                closePlayer(null);
            }
            if (CastManager.getInstance().isConnected()) {
                closePlayer(null);
                navigating = false;
                return;
            }
        }
        if (getSubMenuFragment() != null) {
            closeSubMenu();
        }
        // Purchases, account and more screens need a connection and a signed-in session, as do
        // recommendations and resume below.
        if (fragmentName.equals(PurchaseFragment2.TAG) || fragmentName.equals(AccountFragment.FRAGMENT_TAG)
                || fragmentName.equals(MoreFragment.CLASS_NAME)) {
            if (NetworkUtil.getConnectionType(this) == NetworkUtil.StreamRequest.DISCONNECT) {
                MainApplication.showNetworkErrorDialog(this, getSupportFragmentManager(), null);
                navigating = false;
                return;
            }
            if (!SessionManager.getInstance().isLoggedIn()) {
                showLoginPairingDialog(false, false);
                navigating = false;
                return;
            }
        }
        if (fragmentName.equals(RecommendFragment.TAG)) {
            if (NetworkUtil.getConnectionType(this) == NetworkUtil.StreamRequest.DISCONNECT) {
                MainApplication.showNetworkErrorDialog(this, getSupportFragmentManager(), null);
                navigating = false;
                return;
            }
            if (!SessionManager.getInstance().isLoggedIn()) {
                showLoginPairingDialog(false, false);
                navigating = false;
                return;
            }
        }
        if (fragmentName.equals(ResumeFragment.CLASS_NAME)) {
            if (NetworkUtil.getConnectionType(this) == NetworkUtil.StreamRequest.DISCONNECT) {
                MainApplication.showNetworkErrorDialog(this, getSupportFragmentManager(), null);
                navigating = false;
                return;
            }
            if (!SessionManager.getInstance().isLoggedIn()) {
                showLoginPairingDialog(false, false);
                navigating = false;
                return;
            }
        }
        // The version route opens nothing here.
        if (fragmentName.equals(VersionFragment.CLASS_NAME)) {
            navigating = false;
            return;
        }
        // Index 1 is passed for a menu picked by the user.
        openMenu(menu, 1, fromTab);
    }

    @Override
    public void watchVod(Vod vod, String targetMode) {
        if (vod == null) {
            return;
        }
        logEvent("vod", vod.getProgram().getTitle(AppConfig.language), "event_watch_vod");
        // Series need a signed-in session and open the series screen; single VODs go straight to
        // the player. The tabs hide either way.
        if (vod.isSeries()) {
            if (!SessionManager.getInstance().isLoggedIn()) {
                showLoginPairingDialog(false, false);
                return;
            }
            hideBottomBar();
            showSeries(vod, targetMode);
        } else {
            dismissLoading();
            hideBottomBar();
            showVodPlayer(vod, null, targetMode);
        }
    }

    @Override
    public void openChannelOfSchedule(Schedule schedule) {
        if (schedule == null) {
            return;
        }
        if (NetworkUtil.getConnectionType(this) == NetworkUtil.StreamRequest.DISCONNECT) {
            MainApplication.showNetworkErrorDialog(this, getSupportFragmentManager(), null);
            return;
        }
        // The channel list is loaded first when needed; if that fails the content is reported as
        // not watchable.
        if (ChannelManager.getInstance().isLoaded()) {
            hideBottomBar();
            openChannel(ChannelManager.getInstance().getChannelProduct(schedule.getChannel().getId()), null, false);
        } else {
            ChannelManager.getInstance().loadChannels(new WindmillCallback() {
                @Override
                public void onError(ApiError error) {
                    MainApplication.showMessageDialog(NavigationActivity.this, getSupportFragmentManager(), "",
                            getString(R.string.cannotWatchContent), null);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    MainApplication.showMessageDialog(NavigationActivity.this, getSupportFragmentManager(), "",
                            getString(R.string.cannotWatchContent), null);
                }

                @Override
                public void onSuccess(Object o) {
                    hideBottomBar();
                    openChannel(ChannelManager.getInstance().getChannelProduct(schedule.getChannel().getId()), null, false);
                }
            });
        }
    }

    public void playResumeVod(Vod vod, int playbackTime) {
        // Submenu pages close before the resume starts.
        if (getSubMenuFragment() != null) {
            closeSubMenu();
        }
        Path path = vod.getPath();
        MenuManager.getInstance().getVodDetail(vod.getProgram().getId(), null, vod.getPath(),
                new MenuManager.OnVodDetailListener() {
            @Override
            public void onVodLoaded(Vod detail) {
                dismissLoading();
                // The detail keeps the original path and gets the resume offset and flags; a film
                // then goes to playVod and a series to its screen.
                detail.setPath(path);
                detail.setTimeOffset(playbackTime);
                detail.setResumeVod(true);
                detail.setFromResumingFragment(vod.isFromResumingFragment());
                AnalyticsTracker.getInstance().setSource("VC_OTT");
                if (!detail.isSeries()) {
                    playVod(detail, 0);
                } else {
                    showSeries(detail, null);
                }
                GlobalActivity.detailOpening = false;
            }

            @Override
            public void onError(ApiError error) {
                MainApplication.showApiAlertDialog(NavigationActivity.this, getSupportFragmentManager(), error,
                        new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dismissLoading();
                    }
                });
                dismissLoading();
                GlobalActivity.detailOpening = false;
            }

            @Override
            public void onFail(int statusCode) {
                MainApplication.showNetworkErrorDialog(NavigationActivity.this, getSupportFragmentManager(),
                        new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dismissLoading();
                    }
                });
                dismissLoading();
                GlobalActivity.detailOpening = false;
            }

            @Override
            public void onLoadingChanged(boolean escape) {
            }
        });
    }

    /**
     * Removes the full cast player screen from the chrome frame, sliding it out to the bottom as
     * it came in. Does nothing when none is shown.
     */
    public void closeCastPlayer() {
        Fragment fragment = getChromeFragment();
        if (fragment == null) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
                .remove(fragment).commitAllowingStateLoss();
    }

    /**
     * Whether a live channel is being cast and it is the channel with this id.
     */
    public boolean isCastingChannel(String channelId) {
        Schedule schedule = CastManager.getInstance().getCastingSchedule();
        return CastManager.getInstance().getContentType() == CastManager.TYPE_CHANNEL
                && schedule != null && schedule.getChannel().getId().equals(channelId);
    }

    /**
     * Opens the full cast player for the channel schedule being cast.
     */
    public void showCastControl() {
        showLiveChrome(CastManager.getInstance().getChannelSchedule());
    }

    /**
     * Tells the user that this content cannot be watched: encrypted content is not played or cast
     * while a cast session is connected.
     */
    public void showEncryptedMessage() {
        MainApplication.showMessageDialog(this, getSupportFragmentManager(), getString(R.string.notice),
                getString(R.string.cannotWatchContent), null);
    }

    private void doCastTimeshift(MediaMetadata metadata) {
        // A time-shift session reloads its schedule and casts it again (reloadOnly false), unlike
        // doCastChannel.
        String scheduleId = metadata.getString(CastManager.KEY_CONTENT_ID);
        CastManager.getInstance().loadSchedule(scheduleId, new WindmillCallback() {
            @Override
            public void onSuccess(Object o) {
                if (o != null && o instanceof Schedule) {
                    Schedule schedule = (Schedule) o;
                    CastManager.getInstance().setChannelSchedule(schedule);
                    showCastControlForChannel(false);
                    attachRemoteMediaClient();
                }
            }

            @Override
            public void onError(ApiError error) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
    }

    @Override
    public void showLoginPairingDialog(boolean pairingOnly, boolean directLogin) {
        Logger.log(logTag, "called showLoginPairingDialog()-pairingOnly : " + pairingOnly + " ,directLogin : " + directLogin);
        // Nothing opens while finishing. Both arguments are only logged; the plain sign-in screen
        // opens.
        if (isFinishing()) {
            return;
        }
        showLogin(false);
    }

    private void loadChannels(WindmillCallback callback) {
        showLoading();
        // The loading overlay covers the load. The caller gets null on success, and the error
        // after a dialog otherwise.
        ChannelManager.getInstance().loadChannels(new WindmillCallback() {
            @Override
            public void onError(ApiError error) {
                MainApplication.showApiAlertDialog(getApplicationContext(), getSupportFragmentManager(), error,
                        new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dismissLoading();
                    }
                });
                callback.onError(error);
                dismissLoading();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                MainApplication.showNetworkErrorDialog(getApplicationContext(), getSupportFragmentManager(),
                        new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dismissLoading();
                    }
                });
                callback.onFailure(call, t);
                dismissLoading();
            }

            @Override
            public void onSuccess(Object o) {
                callback.onSuccess(null);
                dismissLoading();
            }
        });
    }

    private void seekCast(long checkPoint) {
        // The position is stored only after the receiver confirms the seek.
        seekRemote((int) checkPoint, new WindmillCallback() {
            @Override
            public void onSuccess(Object o) {
                CastManager.getInstance().setVodPosition((int) checkPoint);
            }

            @Override
            public void onError(ApiError error) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
    }

    private void showResumeDialog(int checkPoint, WindmillCallback callback) {
        ResumeDialog dialog = new ResumeDialog();
        Vod vod = CastManager.getInstance().getVod();
        String photoUrl = DetailUtil.getImageUrl(vod.getProgram().getId(), "poster",
                (int) getResources().getDimension(R.dimen.bookmark_image_width),
                (int) getResources().getDimension(R.dimen.bookmark_image_height));
        int runtime = DateUtils2.parseHmsToMillis(vod.getProgram().getDisplay_runtime()) / 1000;
        dialog.setContent(vod.getProgram().getTitle(AppConfig.language), checkPoint, runtime, photoUrl,
                new ProgramVodInfo(vod));
        // The stored checkpoint is cleared as soon as the dialog is built, so it is offered once.
        CastManager.getInstance().setCheckPoint(0);
        dialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (v.getId() == R.id.btnStartOver) {
                    callback.onSuccess(0);
                } else if (v.getId() == R.id.btnContinue) {
                    callback.onSuccess(checkPoint);
                }
            }
        });
        // Closing the dialog closes any local player.
        dialog.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getPlaybackFragment() != null) {
                    closePlayer(null);
                }
            }
        });
        // The dialog is posted to the main queue, so it shows after the current work, such as a
        // broadcast being handled, returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dialog.show(getSupportFragmentManager(), ResumeDialog.TAG);
            }
        });
    }

    private void doCastChannel(MediaMetadata metadata) {
        // A live session reloads its schedule with offset -1 and only redraws the bar; the channel
        // keeps playing on the receiver.
        String scheduleId = metadata.getString(CastManager.KEY_CONTENT_ID);
        CastManager.getInstance().loadSchedule(scheduleId, new WindmillCallback() {
            @Override
            public void onSuccess(Object o) {
                if (o != null && o instanceof Schedule) {
                    Schedule schedule = (Schedule) o;
                    CastManager.getInstance().setChannelSchedule(schedule);
                    CastManager.getInstance().setChannelOffset(-1L);
                    showCastControlForChannel(true);
                    Logger.log("TAG", " txtCastName doCastChannel ");
                    attachRemoteMediaClient();
                }
            }

            @Override
            public void onError(ApiError error) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
    }

    @Override
    public void logEvent(String key, String value, String event) {
        // Events are logged only when analytics exists, with one key and value.
        if (MainApp.getAnalytics() != null) {
            Bundle params = new Bundle();
            params.putString(key, value);
            MainApp.getAnalytics().logEvent(event, params);
        }
    }

    @Override
    public void logScreen(String key, String value) {
        if (MainApp.getAnalytics() != null) {
            Bundle params = new Bundle();
            params.putString(key, value);
            MainApp.getAnalytics().logEvent("track_event_screen", params);
        }
    }

    public void openMenu(Menu menu, int index, boolean fromTab) {
        appBarLayout.setVisibility(View.VISIBLE);
        String fragmentName = MenuRouter.getInstance().getRoute(menu);
        // Leaving the video or film section resets that section's remembered tab to 0; a menu
        // without a path id keeps both.
        if (menu.getPath_id() != null && !menu.getPath_id().contains("onme_video")) {
            MainApplication.setVideoTabSelected(0);
        }
        if (menu.getPath_id() != null && !menu.getPath_id().contains("onme_phim")) {
            MainApplication.setPhimTabSelected(0);
        }
        // An unrouted menu releases the lock and opens nothing.
        if (fragmentName == null) {
            navigating = false;
            return;
        }
        // Offline only the offline screen may open.
        if (!fragmentName.equalsIgnoreCase(OfflineFragment.TAG)
                && NetworkUtil.getConnectionType(this) == NetworkUtil.StreamRequest.DISCONNECT) {
            MainApplication.showNetworkErrorDialog(this, getSupportFragmentManager(), null);
            navigating = false;
            return;
        }
        MenuManager.getInstance().setCurrentMenu(menu);
        updateAppBar(menu);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The old menu is saved before the new one becomes current, so closeSubMenu can return to
        // it.
        savePreviousMenu();
        currentMenu = menu;
        // Sub, leaf and home menus check the connection again and open with a back stack entry;
        // the lock is not cleared on success here.
        if (fragmentName.equalsIgnoreCase(SubMenuFragment.TAG)) {
            if (NetworkUtil.getConnectionType(this) == NetworkUtil.StreamRequest.DISCONNECT) {
                MainApplication.showNetworkErrorDialog(this, getSupportFragmentManager(), null);
                navigating = false;
                return;
            }
            SubMenuFragment subMenuFragment = SubMenuFragment.newInstance(menu);
            transaction.addToBackStack(null);
            transaction.replace(R.id.contentsFrame, subMenuFragment);
            transaction.commitAllowingStateLoss();
        } else if (fragmentName.equalsIgnoreCase(LeafMenuFragment.TAG)) {
            if (NetworkUtil.getConnectionType(this) == NetworkUtil.StreamRequest.DISCONNECT) {
                MainApplication.showNetworkErrorDialog(this, getSupportFragmentManager(), null);
                navigating = false;
                return;
            }
            LeafMenuFragment leafMenuFragment = LeafMenuFragment.newInstance(menu);
            transaction.addToBackStack(null);
            transaction.replace(R.id.contentsFrame, leafMenuFragment);
            transaction.commitAllowingStateLoss();
        } else if (fragmentName.equalsIgnoreCase(MenuRouter.defaultRoute)) {
            if (NetworkUtil.getConnectionType(this) == NetworkUtil.StreamRequest.DISCONNECT) {
                MainApplication.showNetworkErrorDialog(this, getSupportFragmentManager(), null);
                navigating = false;
                return;
            }
            // The configured home screen, new or autoplay.
            VodDetailFragment homeFragment = AppConfig.newHomeEnabled ? HomeFragment2.newInstance()
                    : HomeAutoPlayFragment.newInstance();
            transaction.addToBackStack(null);
            transaction.replace(R.id.contentsFrame, homeFragment);
            transaction.commitAllowingStateLoss();
        } else if (fragmentName.equalsIgnoreCase(AccountFragment.FRAGMENT_TAG)) {
            // Account and VOD tab screens also sync the tab selection and app bar.
            AccountFragment accountFragment = (AccountFragment) Fragment.instantiate(this, fragmentName);
            accountFragment.setSettingMenu(menu.isSettingMenu());
            transaction.addToBackStack(null);
            transaction.replace(R.id.contentsFrame, accountFragment);
            transaction.commitAllowingStateLoss();
            syncBottomTabSelection();
            updateAppBar(currentMenu);
        } else if (fragmentName.equalsIgnoreCase(MenuVodTabFragment.CLASS_NAME)) {
            MenuVodTabFragment vodTabFragment = (MenuVodTabFragment) Fragment.instantiate(this, fragmentName);
            vodTabFragment.setParentMenu(currentMenu);
            transaction.addToBackStack(null);
            transaction.replace(R.id.contentsFrame, vodTabFragment);
            transaction.commitAllowingStateLoss();
            syncBottomTabSelection();
            updateAppBar(currentMenu);
        } else {
            Fragment fragment = Fragment.instantiate(this, fragmentName);
            transaction.addToBackStack(null);
            transaction.replace(R.id.contentsFrame, fragment);
            transaction.commitAllowingStateLoss();
            // the other screens (catch-up, purchases, recommendations ...) don't clear it themselves
            navigating = false;
        }
        // The tab of the new menu is highlighted at the end of every successful route.
        updateBottomTabSelection(currentMenu);
    }

    @Override
    public void closePlayer(OnCompleteListener listener) {
        super.closePlayer(listener);
        // After closing, the tab of the current menu is highlighted again. With a cast session and
        // the remote pad open, the tabs stay hidden and the cast bar drops to the bottom.
        syncBottomTabSelection();
        if (CastManager.getInstance().isConnected()
                && getSupportFragmentManager().findFragmentById(R.id.rcuFragment) != null) {
            hideBottomBar();
            resetCastControlMargin();
        }
    }

    @Override
    public void onItemSelected(Object item, boolean fromTab) {
        if (item instanceof CampaignData) {
            // Campaigns and trending items open as pages under a menu made on the spot, with a
            // time-based id and the current menu's parent org id. Offline nothing opens.
            if (NetworkUtil.getConnectionType(this) == NetworkUtil.StreamRequest.DISCONNECT) {
                MainApplication.showNetworkErrorDialog(this, getSupportFragmentManager(), null);
                return;
            }
            Menu menu = new Menu();
            menu.setId("" + System.currentTimeMillis());
            menu.setParentOrgId(currentMenu.getParentOrgId());
            MenuManager.getInstance().setCurrentMenu(menu);
            savePreviousMenu();
            currentMenu = menu;
            setLoadingState(1);
            CampaignData data = (CampaignData) item;
            FragmentManager manager = getSupportFragmentManager();
            setCategoryTitle(data.getTitle(AppConfig.language));
            FragmentTransaction transaction = manager.beginTransaction();
            String actionUrl = data.getAction_url();
            // A campaign whose action URL is "resume" opens the resume list; any other opens a
            // leaf page for it.
            if (!actionUrl.equals("resume")) {
                LeafMenuFragment leafMenuFragment = LeafMenuFragment.newInstance(data);
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
                transaction.addToBackStack(null);
                transaction.replace(R.id.contentsFrame, leafMenuFragment);
                transaction.commitAllowingStateLoss();
            } else {
                ResumeFragment resumeFragment = new ResumeFragment();
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
                transaction.addToBackStack(null);
                transaction.replace(R.id.contentsFrame, resumeFragment);
                transaction.commitAllowingStateLoss();
            }
        } else if (item instanceof Menu) {
            selectMenu((Menu) item, fromTab);
        } else if (item instanceof TrendingItem) {
            if (NetworkUtil.getConnectionType(this) == NetworkUtil.StreamRequest.DISCONNECT) {
                MainApplication.showNetworkErrorDialog(this, getSupportFragmentManager(), null);
                return;
            }
            Menu menu = new Menu();
            menu.setId("" + System.currentTimeMillis());
            menu.setParentOrgId(currentMenu.getParentOrgId());
            MenuManager.getInstance().setCurrentMenu(menu);
            // previousMenu is set directly here, so even a null current menu becomes the previous
            // one.
            previousMenu = currentMenu;
            currentMenu = menu;
            setLoadingState(1);
            TrendingItem trendingItem = (TrendingItem) item;
            // Recommendation titles get the watched title appended (see getRecommendTitle).
            setCategoryTitle(getRecommendTitle(trendingItem.getTitle()));
            FragmentManager manager = getSupportFragmentManager();
            Fragment fragment = LeafMenuFragment.newInstance(item);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
            transaction.addToBackStack(null);
            Bundle bundle = new Bundle();
            // Flags mark the leaf page as trending with its recommendation type.
            bundle.putBoolean("LeafMenu_TRENDING", true);
            bundle.putInt("LeafMenu_TRENDING_TYPE", trendingItem.getTypeRecommend());
            fragment.setArguments(bundle);
            transaction.replace(R.id.contentsFrame, fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onCampaignClick(Campaigns target) {
        if (target == null) {
            return;
        }
        if (NetworkUtil.getConnectionType(this) == NetworkUtil.StreamRequest.DISCONNECT) {
            MainApplication.showNetworkErrorDialog(this, getSupportFragmentManager(), null);
            return;
        }

        String type = target.getAction();
        // Channels go the notification way and programs open by id under a promotion banner path;
        // mail, category and other actions do nothing.
        if ("channel".equals(type)) {
            Bundle bundle = new Bundle();
            bundle.putString("key", type);
            bundle.putString("id", target.getAction_url());
            openFromBundle(bundle);
        } else if ("mail".equals(type)) {

        } else if ("program".equals(type)) {
            Path path = new Path("promo.banner", AnalyticsTracker.getInstance().getCategory(), target.getAction_url());
            showLoading();
            ProgramRepository.getInstance().getVodById(target.getAction_url(), new WindmillCallback() {
                @Override
                public void onError(ApiError error) {
                    dismissLoading();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    dismissLoading();
                }

                @Override
                public void onSuccess(Object result) {
                    Vod vod = (Vod) result;
                    dismissLoading();
                    if (!isFinishing()) {
                        vod.setPath(path);
                        watchVod(vod, null);
                    }
                }
            });
        } else if ("program_category".equals(type)) {

        } else if ("category".equals(type)) {

        }
    }

    @Override
    public void onPlacementClick(Placement placement) {
        if (placement == null) {
            return;
        }
        if (NetworkUtil.getConnectionType(this) == NetworkUtil.StreamRequest.DISCONNECT) {
            MainApplication.showNetworkErrorDialog(this, getSupportFragmentManager(), null);
            return;
        }
        placement.getClickThrough();
        String clickThroughType = placement.getClickThroughType();
        // Each known click-through type is opened through openFromAdBundle and a click is reported
        // to the placement's tracking URL; unknown types are only logged.
        if ("channel".equals(clickThroughType)) {
            Bundle bundle = new Bundle();
            bundle.putString("key", clickThroughType);
            bundle.putString("id", placement.getClickThrough());
            openFromAdBundle(bundle);
            ApiClient.getInstance().request(placement.getTrackingUrl("click"));
        } else if ("contentDetail".equals(clickThroughType)) {
            Bundle bundle = new Bundle();
            bundle.putString("key", clickThroughType);
            bundle.putString("id", placement.getClickThrough());
            openFromAdBundle(bundle);
            ApiClient.getInstance().request(placement.getTrackingUrl("click"));
        } else if ("menu".equals(clickThroughType)) {
            Bundle bundle = new Bundle();
            bundle.putString("key", clickThroughType);
            bundle.putString("id", placement.getClickThrough());
            openFromAdBundle(bundle);
            ApiClient.getInstance().request(placement.getTrackingUrl("click"));
        } else if ("menu".equals(clickThroughType)) {
            Bundle bundle = new Bundle();
            bundle.putString("key", clickThroughType);
            bundle.putString("id", placement.getClickThrough());
            openFromAdBundle(bundle);
            ApiClient.getInstance().request(placement.getTrackingUrl("click"));
        } else if ("url".equals(clickThroughType)) {
            Bundle bundle = new Bundle();
            bundle.putString("key", clickThroughType);
            bundle.putString("id", placement.getClickThrough());
            openFromAdBundle(bundle);
            ApiClient.getInstance().request(placement.getTrackingUrl("click"));
        } else if ("image".equals(clickThroughType)) {
            Bundle bundle = new Bundle();
            bundle.putString("key", clickThroughType);
            bundle.putString("id", placement.getClickThrough());
            openFromAdBundle(bundle);
            ApiClient.getInstance().request(placement.getTrackingUrl("click"));
        } else {
            Logger.log("TAG", "TAG Placement.TYPE none");
        }
    }

    @Override
    public void showPromotionImage(String image, boolean closable) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        PromotionImageFragment fragment = new PromotionImageFragment();
        // A full URL is used as it is; anything else is taken as an id for a logo image at screen
        // size.
        if (image.startsWith("http")) {
            fragment.setContentUrl(image);
        } else {
            fragment.setContentUrl(DetailUtil.getImageUrl(image, "logo", AppConfig.screenWidth, AppConfig.screenHeight));
        }
        fragment.setClosable(closable);
        transaction.replace(R.id.promotionImage, fragment).commitAllowingStateLoss();
    }

    private void showPairingDialog(boolean pairingOnly, boolean directLogin, Runnable run) {
        Logger.log(logTag, "called showLoginPairingDialog()-pairingOnly : " + pairingOnly + " ,directLogin : " + directLogin);
        // Nothing opens while finishing; the flags choose between the login and pairing screens.
        if (isFinishing()) {
            return;
        }
        showLoginPairing(pairingOnly, directLogin);
    }

    @Override
    public void showCatchUpSchedule(ChannelProduct product) {
        if (NetworkUtil.getConnectionType(this) == NetworkUtil.StreamRequest.DISCONNECT) {
            MainApplication.showNetworkErrorDialog(this, getSupportFragmentManager(), null);
            return;
        }

        // The menu made here inherits the parent org id, while MenuManager is given a blank menu.
        Menu menu = new Menu();
        menu.setParentOrgId(currentMenu.getParentOrgId());
        MenuManager.getInstance().setCurrentMenu(new Menu());

        CatchUpScheduleFragment fragment = (CatchUpScheduleFragment) Fragment.instantiate(this, CatchUpScheduleFragment.class.getName());
        fragment.showChannel(product, true, false);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
        // The entry is named with the submenu tag so Back treats this schedule as a submenu page.
        transaction.addToBackStack(SubMenuFragment.TAG);
        transaction.replace(R.id.contentsFrame, fragment);
        transaction.commitAllowingStateLoss();

        // The catch-up menu becomes current after the old one is saved.
        savePreviousMenu();
        currentMenu = menu;
    }

    private void sendDelayedMessage(int what, String keyword) {
        Message message = messageHandler.obtainMessage(what);
        message.obj = keyword;
        // Posted 500 ms ahead; removing what 0 cancels it.
        messageHandler.sendMessageDelayed(message, 500L);
    }

    private void showSearchCompletion(SearchCompletionListRes data, String query) {
        // The suggestions are shown with the query for matching, and the title area hides.
        ArrayList<SearchCompleteSuggestion> list = data.getData();
        String[] wordList = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            wordList[i] = list.get(i).getSuggestion();
        }

        searchAdapter = new SearchRecentAdapter(getLayoutInflater(), R.layout.adapter_search_keyword,
                new SearchRecentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String keyword) {
                searchKeyword(keyword, null);
            }
        });
        searchAdapter.setSuggestions(wordList, query);
        searchAutoCompleteList.setAdapter(searchAdapter);
        if (searchRecentTitleArea.getVisibility() == View.VISIBLE) {
            searchRecentTitleArea.setVisibility(View.GONE);
        }
    }

    /** The keyword last searched from the search panel; onResume puts it back in the box. */
    public String lastSearchKeyword = "";

    /**
     * Opens the search panel with an empty box and the keyboard. The recent keywords show below
     * it, and typing asks for completions.
     */
    public void showSearch() {
        searchVisible = true;
        // The watcher is removed while the box is emptied, so clearing doesn't load the history a
        // second time.
        searchEdit.removeTextChangedListener(searchTextWatcher);
        clearSearchInput();
        searchEdit.addTextChangedListener(searchTextWatcher);
        searchRecentLayout.setVisibility(View.VISIBLE);
        searchEdit.requestFocus();
        showKeyboard();
        showRecentSearch();
    }

    /**
     * Searches a keyword typed or picked in the search panel. The keyword stays in the box, the
     * panel and the keyboard go away and the result page opens.
     */
    public void searchKeyword(String keyword, View.OnClickListener clickListener) {
        lastSearchKeyword = keyword;
        // The keyword is recorded through ApiClient before the panel closes.
        ApiClient.getInstance().addSearchHistory(keyword);
        resetSearchState();
        setSearchText(keyword);
        openSearchResult(keyword, clickListener);
    }

    /**
     * The search panel is put away; typing no longer asks for completions. Fragments restored
     * before onCreate binds the search bar find no panel yet.
     */
    public void closeSearchView() {
        searchVisible = false;
        if (searchEdit != null) {
            searchEdit.removeTextChangedListener(searchTextWatcher);
            searchRecentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Search steps back: a pending completion is dropped, the keyboard goes and the panel closes.
     * Players, details and the search page call this as they open.
     */
    public void resetSearchState() {
        messageHandler.removeMessages(0);
        hideKeyboard();
        if (searchEdit != null) {
            searchEdit.clearFocus();
        }
        closeSearchView();
    }

    /** The search box is emptied, and stays empty when the screen comes back. */
    public void clearSearchInput() {
        messageHandler.removeMessages(0);
        lastSearchKeyword = "";
        setSearchText("");
    }

    /** Search is left altogether: the box is emptied and the panel closed. */
    public void clearSearch() {
        clearSearchInput();
        resetSearchState();
    }

    /** The search page closes with its keyboard, so the result page that it opened shows. */
    public void hideSearchSuggestion() {
        hideKeyboard();
        removeAutoCompleteIfShown();
    }

    /** The search page, or a search result page in the detail frame; null when neither shows. */
    public Fragment getSearchFragment() {
        Fragment fragment = getVodDetailFragment();
        if (fragment instanceof app.home.ui.SearchFragment) {
            return fragment;
        }
        return getSearchAutoCompleteFragment();
    }

    @Override
    public void onSearchKeyword(String keyword) {
        if (NetworkUtil.getConnectionType(this) == NetworkUtil.StreamRequest.DISCONNECT) {
            MainApplication.showNetworkErrorDialog(this, getSupportFragmentManager(), null);
            return;
        }
        Logger.log(this, "onFragmentSearchKeyword : ");
        // A blank keyword opens the empty search panel instead.
        if (keyword != null && !keyword.equals("")) {
            Logger.log(this, "onFragmentSearchKeyword : " + keyword);
            searchKeyword(keyword, null);
        } else {
            openSearch();
        }
    }

    public void showVodDetailFragment(Fragment target) {
        FragmentManager manager = getSupportFragmentManager();
        // Pending transactions run at once so the detail is attached when this returns.
        manager.beginTransaction().replace(R.id.vodDetailFrame, target).commitAllowingStateLoss();
        manager.executePendingTransactions();
    }

    private void doCastCatchUp(MediaMetadata metadata) {
        String scheduleId = metadata.getString(CastManager.KEY_CONTENT_ID);
        metadata.getString("com.google.android.gms.cast.metadata.SUBTITLE");
        // Start and end come as text; both must be present, else both count as 0.
        String startText = metadata.getString(CastManager.KEY_START);
        String endText = metadata.getString(CastManager.KEY_END);
        double end;
        double start;
        if (startText != null && endText != null) {
            start = Double.parseDouble(startText);
            end = Double.parseDouble(endText);
        } else {
            end = 0.0;
            start = 0.0;
        }
        // The schedule is loaded for that range and the bar rebuilt when it arrives; the bar is
        // also shown at once with the state held now.
        CastManager.getInstance().loadCatchUpSchedule(scheduleId, new WindmillCallback() {
            @Override
            public void onSuccess(Object o) {
                if (o != null && o instanceof Schedule) {
                    Schedule schedule = (Schedule) o;
                    CastManager.getInstance().setCatchUp(schedule, 0L);
                    showCastControlForCatchUp(true);
                    Logger.log("TAG", " txtCastName loadCatchUpSchedule ");
                    attachRemoteMediaClient();
                }
            }

            @Override
            public void onError(ApiError error) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        }, start, end);
        showCastControlForCatchUp(true);
        attachRemoteMediaClient();
    }

    private void initDrawer() {
    }

    private void showRemote() {
        showRcu();
    }

    private void initMenuList() {
    }

    private void setCategoryTitle(String category) {
    }

    private void setLoadingState(int state) {
        loadingState = state;
    }

    public void onBottomBarShown() {
    }

    public void onBottomBarHidden() {
    }

    public void playOnCast() {
    }

    public void setMessageCount(int msgCount) {
    }

    public void onClickAIQ(View v) {
    }

    public void onClickLoading(View v) {
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
    }

    public void onSearchClosed() {
    }

    /**
     * Registered in onCreate; SHOW_DIALOG_LOGOUT_LOGIN offers signing in again.
     */
    public class ReloginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (intent.getAction().equals("SHOW_DIALOG_LOGOUT_LOGIN")) {
                showReLoginDialog();
            }
        }
    }

    /**
     * Registered in onCreate; a NOTIFICATION broadcast starts a fresh unread count.
     */
    public class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (intent.getAction().equals("NOTIFICATION")) {
                refreshUnreadCount();
                if (notifyButton.getVisibility() == View.VISIBLE) {
                    notifyButton.invalidate();
                }
            }
        }
    }

    /**
     * Passed to MenuManager's access check for a menu; success sets the loading state to 1 and
     * failures are ignored.
     */
    private static class MenuCallback implements WindmillCallback {
        private final NavigationActivity activity;
        private final Menu menu;

        MenuCallback(NavigationActivity activity, Menu menu) {
            this.activity = activity;
            this.menu = menu;
        }

        @Override
        public void onSuccess(Object result) {
            activity.setLoadingState(1);
        }

        @Override
        public void onError(ApiError error) {
        }

        @Override
        public void onFailure(Call call, Throwable t) {
        }
    }
}

/*
 * Hosts the app's playback and navigation screens and drives Google Cast playback from the phone.
 * A VOD or channel is turned into an HLS URI by an ApiClient prepare call (loadVodUri,
 * loadLiveUri), wrapped in a MediaInfo, and loaded on the session's RemoteMediaClient by
 * loadMediaOnCast, which also attaches the status, progress and cast listeners. Those listeners
 * report back through local broadcasts, the CastManager singleton (connected flag, schedule,
 * position, pause time, timeshift) and the activity's own mediaFinished and castSession fields.
 * onCreate must run first to build the listeners and the broadcast manager; onResume registers the
 * session listeners and onPause removes them. The rest opens and removes fragments in fixed
 * container frames, and the playback entry points first check the network and the account level.
 */
package app.playback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.mediarouter.media.MediaRouter;

import app.core.common.AppConfig;
import app.constants.CacheCleaner;
import app.signup.FindPasswordStepTwoFragment;
import app.base.common.dialog.LogoutDialog;
import app.signup.MessageDialog;
import app.core.common.application.MainApplication;
import app.remote.ApiClient;
import app.support.AppSession;
import app.support.CastManager;
import app.support.DetailDataFactory;
import app.support.ServerClock;
import app.support.SessionManager;
import app.support.TrendingVodStore;
import app.datetime.ImageUrlProvider;
import app.datetime.Logger;
import app.datetime.NetworkUtil;
import app.wallet.charge.ChargedResultFragment;
import app.core.MediaInfoFactory;
import app.menu.MenuRouter;
import app.home.ui.AuthenFlowFragment;
import app.home.ui.ChromeControlFragment;
import app.home.ui.MyContentFragment;
import app.home.ui.PlaybackControlFragment;
import app.home.ui.SearchFragment;
import app.catchup.schedule.ChannelPlaybackFragment;
import account.fragment.MoreFragment;
import app.ui.browse.notify.NotifyFragment;
import app.purchase.history.PurchaseFragment;
import app.playback2.PlaybackFragment;
import app.playback2.VodDetailHostFragment;
import app.playback2.VodPlaybackFragment;
import app.wallet.WalletFragment;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.GetSeriesInfoListener;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.dialog.DevConfigDialog;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.playback.OnCompleteListener;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.CatchupVodInfo;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.ChargedResult;
import com.belretra.viettelottcommons.resource.Location;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.OnMeContent;
import com.belretra.viettelottcommons.resource.Path;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Program;
import com.belretra.viettelottcommons.resource.ProgramVodInfo;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Series;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.VodInfo;
import com.belretra.viettelottcommons.resource.Wallet;
import com.belretra.viettelottcommons.resource.WalletTopupMethod;
import com.belretra.viettelottcommons.resource.response.ChromeCastRes;
import com.belretra.viettelottcommons.resource.response.PrepareChannelRes;
import com.belretra.viettelottcommons.resource.response.PrepareVodRes;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;
import com.belretra.viettelottcommons.resource.response.SearchResultRes;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.SplashActivity;
import com.belretra.viettelphone.ui.fragment.LoginPairingFragment;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;
import com.belretra.viettelphone.ui.fragment.profile.ProfileBaseFragment;
import com.belretra.viettelphone.ui.fragment.search.SearchSuggestFragment;
import com.belretra.viettelphone.ui.fragment.vod.FragmentVodDetail;
import com.belretra.viettelphone.ui.fragment.vod.VodDetailActivityTypeB;
import com.belretra.viettelphone.util.DetailUtil;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.ResultCallback;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;

public class CastPlaybackActivity extends GlobalActivity {

    public static final String VOD_DETAIL_TAG = "voddetailtag";
    /**
     * Fragment tag under which openChannel places the ChannelPlaybackFragment in the overlay
     * frame, so it can be found again by tag.
     */
    public static final String CHANNEL_TAG = "channeltag";

    /**
     * Assigned in onCreate and read through getBroadcastManager by remoteListener,
     * progressListener and the session listener; a callback arriving before onCreate sets it would
     * have no manager to send through.
     */
    public LocalBroadcastManager broadcastManager;
    public boolean isFullscreen;

    /**
     * Request code matched in onActivityResult; only results carrying it have their "result" extra
     * copied into voiceResult.
     */
    public static final int REQUEST_CODE_VOICE_SEARCH = 100;


    /**
     * Plain flag behind setMiniscreen and isMiniscreenMode; nothing in this class changes it on
     * its own.
     */
    public boolean isMiniscreen;
    public static final String VOD_MINISCREEN_TAG = "vodMiniscreen";
    public static final String MINISCREEN_MODE_KEY = "isMiniscreenmode";
    /**
     * Used as a broadcast action string rather than a bundle key: each overlay-closing path sends
     * an Intent with this action after the player fragment is gone.
     */
    public static final String NOT_MINISCREEN_MODE_KEY = "isNotMiniscreenmode";
    public static final String DETAIL_MODE_KEY = "DETAIL_MODE";
    public static boolean isSpecialMode;
    /**
     * True while a cast session is connected. Encrypted channels, which LEVEL2 accounts cannot
     * play on the phone, are offered unlocked then.
     */
    public static boolean castSessionActive;

    // CAST
    public CastContext castContext;
    /**
     * Session that every remote call (load, play, pause, seek, stop, volume, position) goes
     * through; each of them returns early when it is null. onCreate fills it from a session
     * already running, handleCastConnected replaces it, and setCastSession lets outside code set
     * it. It stays null when cast is disabled or Play services are unavailable.
     */
    public CastSession castSession;
    public CastStateListener castStateListener;
    public SessionManagerListener<CastSession> sessionManagerListener;
    /**
     * Client the three listeners are currently attached to. It is kept so loadMediaOnCast and
     * attachRemoteMediaClient can detach from this same object before fetching the session's
     * current client, which keeps the listeners on one client at a time. The read-only helpers
     * such as getCastPosition ask the session afresh instead of using this field.
     */
    public RemoteMediaClient remoteMediaClient;

    public IntroductoryOverlay introOverlay;
    /**
     * True after an idle player state or an application status change, false once the receiver
     * reports playing again; the PLAYING branch of remoteListener reads it to detect a restart
     * after a finish.
     */
    public boolean mediaFinished;

    public static final String SEARCH_RESULT_PATH = "/search/result";
    public final String searchType = "search";
    public final String searchKeyParam = "keyword";
    /**
     * Last voice search text copied from a REQUEST_CODE_VOICE_SEARCH result; starts empty and is
     * only overwritten by later results that carry data.
     */
    public String voiceResult = "";
    public static String lastVodId;
    public static String lastVodPath;

    public float downX, downY;
    /**
     * Exposed only through getPrimaryButton and getSecondaryButton; nothing in this class assigns
     * them.
     */
    public Button primaryButton, secondaryButton;
    /**
     * Set on every onResume from getApplication(), which must be a MainApp or the cast throws
     * ClassCastException.
     */
    public MainApp mainApp;

    /**
     * Turns receiver player states into local broadcasts and keeps mediaFinished and CastManager's
     * loading flag in step. It is attached by loadMediaOnCast and attachRemoteMediaClient and
     * detached by detachRemoteListeners, so it only hears the client last attached.
     */
    public RemoteMediaClient.Listener remoteListener = new RemoteMediaClient.Listener() {

        @Override
        public void onStatusUpdated() {
            RemoteMediaClient client = remoteMediaClient;
            // Returns when no client is attached or the client has no media status to report;
            // later steps read the field again rather than the local copy.
            if (client == null || client.getMediaStatus() == null) {
                return;
            }
            Log.e("onStatusUpdated", "OK " + remoteMediaClient.getMediaStatus().getPlayerState());
            // Only the idle, playing and paused states produce broadcasts; the numeric cases 0 and
            // 4 just log, and any other state is ignored.
            switch (remoteMediaClient.getMediaStatus().getPlayerState()) {
                case 0:
                    Logger.log("MediaStatus", " MediaStatus IDLE_REASON_NONE");
                    break;
                // Any idle state counts as a finish here, whatever the idle reason:
                // ACTION_MEDIA_CHROME_FINISH goes out and mediaFinished is set, so the next
                // PLAYING update is handled as a restart. This branch does not read CastManager's
                // stoppedByUser flag.
                case MediaStatus.PLAYER_STATE_IDLE:
                    Intent intentFinish = new Intent("ACTION_MEDIA_CHROME_FINISH");
                    getBroadcastManager(CastPlaybackActivity.this).sendBroadcast(intentFinish);
                    Logger.log("MediaStatus", " MediaStatus ACTION_MEDIA_CHROME_FINISH");
                    setMediaFinished(CastPlaybackActivity.this, true);
                    break;
                // CAST_CHANGE_METADATA is sent when CastManager has no cast type yet, and again
                // when the previous media had finished and CastManager is not switching media, so
                // one update can send it twice. Example: after an idle update mediaFinished is
                // true; the next PLAYING update with isChangingMedia false sends it, then
                // mediaFinished is cleared so later PLAYING updates send only
                // ACTION_MEDIA_RESUMED.
                case MediaStatus.PLAYER_STATE_PLAYING:
                    if (CastManager.getInstance().getCastType() == CastManager.TYPE_NONE) {
                        Intent intent = new Intent("CAST_CHANGE_METADATA");
                        getBroadcastManager(CastPlaybackActivity.this).sendBroadcast(intent);
                    }

                    if (hasMediaFinished(CastPlaybackActivity.this) && !CastManager.getInstance().isChangingMedia()) {
                        Intent intent = new Intent("CAST_CHANGE_METADATA");
                        getBroadcastManager(CastPlaybackActivity.this).sendBroadcast(intent);
                    }
                    setMediaFinished(CastPlaybackActivity.this, false);
                    // Clears the loading flag that loadMediaOnCast raised when it asked the
                    // receiver to load.
                    CastManager.getInstance().setMediaLoading(false);
                    Intent intent = new Intent("GlobalActivity.ACTION_MEDIA_RESUMED");
                    getBroadcastManager(CastPlaybackActivity.this).sendBroadcast(intent);
                    break;
                // Pause only broadcasts; the pause timestamp that syncCastPosition uses is
                // recorded by pauseRemoteMedia, not here.
                case MediaStatus.PLAYER_STATE_PAUSED:
                    Intent intentPause = new Intent("GlobalActivity.ACTION_MEDIA_PAUSED");
                    getBroadcastManager(CastPlaybackActivity.this).sendBroadcast(intentPause);
                    break;
                case 4:
                    Logger.log("MediaStatus", " MediaStatus IDLE_REASON_ERROR");
                    break;
                default:
                    break;
            }
        }

        // The remaining callbacks are required by the listener type and do nothing, so metadata,
        // queue, preload, request and ad-break changes produce no broadcast.
        @Override
        public void onMetadataUpdated() {

        }

        @Override
        public void onQueueStatusUpdated() {

        }

        @Override
        public void onPreloadStatusUpdated() {

        }

        @Override
        public void onSendingRemoteMediaRequest() {

        }

        @Override
        public void onAdBreakStatusUpdated() {

        }
    };

    /**
     * Walks every known route and, for each one marked selected, asks the router to unselect with
     * the disconnected reason and sets CastManager's device name to the marker
     * CHROME_NONE_CAST_DEVICE. With one selected route this runs once. It is reached from
     * handleCastDisconnect through unselectCastRoutesFor, after the session has ended or failed.
     */
    private void unselectCastRoute() {
        MediaRouter mediaRouter = MediaRouter.getInstance(this);
        for (MediaRouter.RouteInfo route : mediaRouter.getRoutes()) {
            if (route.isSelected()) {
                mediaRouter.unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
                CastManager.getInstance().setDeviceName("CHROME_NONE_CAST_DEVICE");
            }
        }
    }

    /**
     * Listener added to the cast session next to the media listeners. Only an application status
     * change alters state, by marking the media finished; the other callbacks log and defer to the
     * base Cast.Listener.
     */
    public Cast.Listener castListener = new Cast.Listener() {
        @Override
        public void onApplicationStatusChanged() {
            setMediaFinished(CastPlaybackActivity.this, true);
            Logger.log("onStatusUpdated1", "  addCastListener onApplicationStatusChanged");
            super.onApplicationStatusChanged();
        }

        @Override
        public void onVolumeChanged() {
            Logger.log("onStatusUpdated1", "  addCastListener onVolumeChanged");
            super.onVolumeChanged();
        }

        @Override
        public void onApplicationDisconnected(int statusCode) {
            Logger.log("onStatusUpdated1", "  addCastListener onApplicationDisconnected");
            super.onApplicationDisconnected(statusCode);
        }

        @Override
        public void onActiveInputStateChanged(int activeInputState) {
            Logger.log("onStatusUpdated1", "  addCastListener onActiveInputStateChanged");
            super.onActiveInputStateChanged(activeInputState);
        }

        @Override
        public void onStandbyStateChanged(int standbyState) {
            Logger.log("onStatusUpdated1", "  addCastListener onStandbyStateChanged");
            super.onStandbyStateChanged(standbyState);
        }

        @Override
        public void onApplicationMetadataChanged(ApplicationMetadata applicationMetadata) {
            Logger.log("onStatusUpdated1", "  addCastListener onApplicationMetadataChanged");
            super.onApplicationMetadataChanged(applicationMetadata);
        }
    };

    /**
     * Registered with a 1000 ms interval, so it fires about once a second while media plays. It
     * ignores the progressMs argument and reads getCastPosition instead, broadcasting
     * ACTION_PROGRESS_REMOTE with the position in ms and storing whole seconds in CastManager.
     */
    public RemoteMediaClient.ProgressListener progressListener = new RemoteMediaClient.ProgressListener() {
        @Override
        public void onProgressUpdated(long progressMs, long totalDurationMs) {

            Intent intent = new Intent("ACTION_PROGRESS_REMOTE");
            intent.putExtra("CURRENT_POSITION", getCastPosition());
            getBroadcastManager(CastPlaybackActivity.this).sendBroadcast(intent);
            // The long is cast to int before dividing, so 65432 ms gives 65 s; the remainder is
            // dropped.
            CastManager.getInstance().setPositionSeconds((int) getCastPosition() / 1000);
        }
    };


    /**
     * Clears both the SessionManager session and AppSession; called through resetPlayback after a
     * front-end reload or a device logout answers, before the next screen is shown.
     */
    private void resetPlaybackState() {
        SessionManager.getInstance().resetSession();
        AppSession.getInstance().clear();
    }

    /**
     * Builds the state and session listeners only; onCreate calls it before CastContext exists,
     * and onResume and onPause register and unregister the same objects, so they are reused for
     * the activity's whole life. The state listener has an empty body.
     */
    private void initCastListeners() {
        castStateListener = new CastStateListener() {
            @Override
            public void onCastStateChanged(int state) {
            }
        };
        // Session events fall into three groups: started and resumed mean connected; start
        // failure, resume failure, end and suspension mean disconnected; the ending, starting and
        // resuming phases only log.
        sessionManagerListener = new SessionManagerListener<CastSession>() {
            @Override
            public void onSessionEnding(CastSession session) {
                Logger.log("TAG SESSION", "TAG SESSION onSessionEnding");
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                Logger.log("TAG SESSION", "TAG SESSION onSessionResumed");
                handleCastConnected(session);
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                Logger.log("TAG SESSION", "TAG SESSION onSessionResumeFailed");
                handleCastDisconnect();
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                Logger.log("TAG SESSION", "TAG SESSION onSessionStarted");
                handleCastConnected(session);
            }

            @Override
            public void onSessionStarting(CastSession session) {
                Logger.log("TAG SESSION", "TAG SESSION onSessionStarting");
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                Logger.log("TAG SESSION", "TAG SESSION onSessionStartFailed");
                handleCastDisconnect();
            }

            @Override
            public void onSessionEnded(CastSession session, int error) {
                Logger.log("TAG SESSION", "TAG SESSION onSessionEnded");
                handleCastDisconnect();
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
                Logger.log("TAG SESSION", "TAG SESSION onSessionResuming");
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
                Logger.log("TAG SESSION", "TAG SESSION onSessionSuspended");
                handleCastDisconnect();
            }

            // Stores the session so remote calls use it, raises the static castSessionActive flag
            // and CastManager's connected flag, then announces CAST_CONNECT. Listeners on the
            // session's media client are not attached here; that happens on the next
            // loadMediaOnCast or attachRemoteMediaClient.
            private void handleCastConnected(CastSession session) {
                castSession = session;
                castSessionActive = true;
                CastManager.getInstance().setConnected(true);
                getBroadcastManager(CastPlaybackActivity.this).sendBroadcast(new Intent("CAST_CONNECT"));
            }

            // Undoes the connected state: both flags cleared, cast type reset to TYPE_NONE so the
            // next PLAYING update sends CAST_CHANGE_METADATA, CAST_DISCONNECT broadcast, and any
            // selected media route unselected.
            private void handleCastDisconnect() {
                castSessionActive = false;
                CastManager.getInstance().setConnected(false);
                CastManager.getInstance().setCastType(CastManager.TYPE_NONE);
                getBroadcastManager(CastPlaybackActivity.this).sendBroadcast(new Intent("CAST_DISCONNECT"));
                Logger.log("TAG SESSION", "TAG SESSION onApplicationDisconnected function");
                unselectCastRoutesFor(CastPlaybackActivity.this);
            }
        };
    }

    /**
     * Picks the encrypted or plain channel prepare call and hands the resulting URI string to
     * callback. timeDistance is how far behind live the stream is, in ms, and is passed on
     * unchanged.
     */
    private void loadLiveUri(final WindmillCallback callback, ChannelProduct product,
                             long timeDistance) {

        final NetworkUtil.StreamRequest networkType = NetworkUtil.getConnectionType(this);
        Logger.log("qadev", " qadev getUriLive  mTimeDistance " + timeDistance);
        // While casting, under one second behind live counts as live: 500 ms sets timeshift false,
        // 1500 ms sets it true. Without a cast connection CastManager's timeshift flag is left as
        // it was.
        if (CastManager.getInstance().isConnected()) {
            if (timeDistance < 1000) {
                CastManager.getInstance().setTimeshift(false);
            } else {
                CastManager.getInstance().setTimeshift(true);
            }
        }

        // isChannelEncrypted returns false whenever no cast is connected, so phone playback takes
        // the plain prepareLiveUri path; only a connected cast with an encrypted channel product
        // takes the encrypted one.
        if (isChannelEncrypted(product.getChannel().getId())) {
            prepareEncryptedLive(networkType, product, timeDistance, callback);
        } else {
            prepareLiveUri(networkType, product, timeDistance, callback);
        }
    }

    private void prepareEncryptedLive(final NetworkUtil.StreamRequest streamReq,
                                      final ChannelProduct product, final long timeShift,
                                      final WindmillCallback callback) {
        // On success an HLS URI is built on the first GLB address of the response; an empty
        // address list throws IndexOutOfBoundsException inside the callback, and a service id that
        // is not a decimal number makes Integer.parseInt throw NumberFormatException. Only the
        // error and failure paths hide the loading indicator; success leaves it as it is.
        ApiClient.getInstance().prepareEncryptedChannel(streamReq, product, timeShift, new WindmillCallback() {
            @Override
            public void onSuccess(Object response) {
                // Encrypted streams use the service id shifted by 1000
                final int serviceIDWithEncryption = Integer.parseInt(product.getService_id()) + 1000;

                PrepareChannelRes res = (PrepareChannelRes) response;
                String serviceID = "" + serviceIDWithEncryption;
                String glbHost = res.getGlbAddress().get(0);
                String locator = String.format("%s.m3u8", serviceID);
                Uri uri = new Uri.Builder().scheme("http")
                        .encodedAuthority(glbHost).appendPath(locator)
                        .appendQueryParameter("AdaptiveType", "HLS")
                        .appendQueryParameter("VOD_RequestID", res.getRequestId())
                        .appendQueryParameter("TIMESHIFT", String.valueOf(timeShift / 1000))
                        .build();
                Logger.log("TAG", "PrepareLive  Encryption uri " + uri.toString());
                callback.onSuccess(uri.toString());

            }

            @Override
            public void onError(ApiError error) {
                // Errors hide the loading indicator and are passed on to the caller.
                hideLoading();
                callback.onError(error);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideLoading();
                callback.onFailure(call, t);
            }
        });
    }

    private void prepareLiveUri(final NetworkUtil.StreamRequest streamReq, final ChannelProduct product,
                                final long timeShift, final WindmillCallback callback) {
        ApiClient.getInstance().prepareChannel(streamReq, product, timeShift, new WindmillCallback() {
            @Override
            public void onSuccess(Object response) {
                PrepareChannelRes res = (PrepareChannelRes) response;
                String serviceID = product.getService_id();
                String glbHost = res.getGlbAddress().get(0);
                String locator = String.format("%s.m3u8", serviceID);
                Uri uri = new Uri.Builder().scheme("http")
                        .encodedAuthority(glbHost).appendPath(locator)
                        .appendQueryParameter("AdaptiveType", "HLS")
                        .appendQueryParameter("VOD_RequestID", res.getRequestId())
                        .appendQueryParameter("TIMESHIFT", String.valueOf(timeShift / 1000))
                        .build();
                Logger.log("TAG", "PrepareLive  uri " + uri.toString());
                callback.onSuccess(uri.toString());
            }

            @Override
            public void onError(ApiError error) {
                hideLoading();
                callback.onError(error);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideLoading();
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Has an empty body, so castVodInfo's call to it has no effect before the URI is loaded.
     */
    private void preparePlayer(Vod mediaToPlay) {
    }


    /**
     * Builds the cast MediaInfo and loads it at checkPoint ms. response must be the URI string
     * produced by loadVodUri. VodInfo types other than the two below are ignored.
     */
    private void castVodInfoInternal(VodInfo vodInfo, Object response, long checkPoint,
                                     long duration) {
        // Program VODs use the program's title and synopsis in the configured language and its
        // icon picture as both thumbnail and background. duration and checkPoint are narrowed to
        // int, so values past Integer.MAX_VALUE wrap.
        if (vodInfo instanceof ProgramVodInfo) {
            Vod mediaToPlay = vodInfo.getVod();
            String title = mediaToPlay.getProgram().getTitle(AppConfig.language);
            String synopsis = mediaToPlay.getProgram().getSynopsis(AppConfig.language);
            String thumbnailUrl = ImageUrlProvider.getInstance()
                    .getPictureUrlWithIcon(mediaToPlay.getProgram().getId(), null, null);
            String backgroundUrl = thumbnailUrl;

            MediaInfo mediaInfo = MediaInfoFactory.create(true, mediaToPlay, mediaToPlay.getProgram().getId(),
                    "CAST_VOD", title, synopsis, synopsis, (int) duration, (String) response,
                    "application/x-mpegurl", thumbnailUrl, backgroundUrl, null, -1L, -1L);
            loadMediaOnCast(mediaInfo, (int) checkPoint, true);
        } else if (vodInfo instanceof CatchupVodInfo) {
            // Catchup items are described by their channel: the product is looked up from the
            // schedule's channel id, its logo serves as thumbnail and background, and the
            // schedule's start and end go to the factory in place of the -1L that the other paths
            // pass.
            Schedule schedule = vodInfo.getSchedule();
            ChannelProduct product = ChannelManager.getInstance().getChannelProduct(schedule.getChannel().getId());
            String channelNum = ChannelManager.getInstance().getChannelProduct(product.getChannel().getId()).getChannelNumber();
            String title = schedule.getTitle(AppConfig.language);
            String thumbnailUrl = DetailUtil.getImageUrl(product.getChannel().getId(), "logo");
            String backgroundUrl = thumbnailUrl;
            // For catchup, the channel number goes where the VOD path passes the title, and the
            // schedule title fills both following text slots. The duration arrives in ms (the
            // schedule's end - start) and the factory takes seconds, as the VOD path passes them.
            MediaInfo mediaInfo = MediaInfoFactory.create(true, null, schedule.getChannel().getId(),
                    "CAST_CATCHUP", channelNum, title, title, (int) (duration / 1000), (String) response,
                    "application/x-mpegurl", thumbnailUrl, backgroundUrl, null, schedule.getStart(), schedule.getEnd());
            Logger.log("qadev", "mediaInfo CatchupVodInfo " + mediaInfo.toString());
            loadMediaOnCast(mediaInfo, (int) checkPoint, true);
        }
    }


    private void castChannelInternal(ChannelProduct channelProduct, Object response, long checkPoint,
                                     long duration, Schedule schedule, boolean watching) {
        // Live and timeshifted channels share one MediaInfo shape: logo for both images, channel
        // number where a VOD passes its title, the schedule title twice, and -1L for start and
        // end. The first factory argument is false here and true on both VOD paths.
        String backgroundUrl = DetailUtil.getImageUrl(channelProduct.getChannel().getId(), "logo");
        String channelNum = ChannelManager.getInstance().getChannelProduct(channelProduct.getChannel().getId()).getChannelNumber();
        String title = schedule.getTitle(AppConfig.language);
        // watching selects the content type string; castLiveSchedule passes true for any positive
        // offset behind live.
        String type = watching ? "CAST_TIMESHIFT" : "CAST_CHANNEL";
        MediaInfo mediaInfo = MediaInfoFactory.create(false, null, channelProduct.getChannel().getId(),
                type, channelNum, title, title, (int) duration, (String) response, "application/x-mpegurl",
                backgroundUrl, backgroundUrl, null, -1L, -1L);
        loadMediaOnCast(mediaInfo, (int) checkPoint, true);
    }

    private boolean hasEncryptedLocation(Vod vod) {
        // Scans every product and every location; a product with no location list is skipped, and
        // the first encrypted location ends the scan with true.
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
     * True only with the proxy enabled, a cast connected and at least one encrypted location;
     * loadVodUri uses it to pick the Chromecast locator. A null vod counts as not encrypted.
     */
    private boolean isEncryptedCastVod(Vod vod) {
        if (vod == null) {
            return false;
        }
        return AppConfig.useProxy && CastManager.getInstance().isConnected() && hasEncryptedLocation(vod);
    }

    /**
     * Replaces any previous load: listeners come off the old client, the session's current client
     * is fetched, listeners go back on it and the media is requested at position ms. When the
     * session has no client the field is left null and nothing is loaded. The loading flag raised
     * last is cleared by remoteListener on the next PLAYING update.
     */
    private void loadMediaOnCast(MediaInfo media, int position, boolean autoPlay) {
        if (castSession == null) {
            return;
        }

        if (remoteMediaClient != null) {
            remoteMediaClient.removeProgressListener(progressListener);
            remoteMediaClient.removeListener(remoteListener);
            castSession.removeCastListener(castListener);
        }

        remoteMediaClient = null;
        remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }

        castSession.addCastListener(castListener);
        remoteMediaClient.addListener(remoteListener);
        // The interval is in ms; 1000 makes progressListener report once a second.
        remoteMediaClient.addProgressListener(progressListener, 1000);
        remoteMediaClient.load(media, autoPlay, position);
        CastManager.getInstance().setMediaLoading(true);
    }

    /**
     * Picks the schedule that contains server now after shifting it by CastManager's offset,
     * stores it in CastManager and signals callback with null. Nothing happens, callback included,
     * when the list is null or CastManager holds no schedule yet.
     */
    public void findCurrentSchedule(ArrayList<Schedule> schedules, WindmillCallback callback) {
        if (schedules == null) {
            return;
        }

        int size = schedules.size();
        if (CastManager.getInstance().getSchedule() == null) {
            return;
        }

        long now = ServerClock.getInstance().currentServerMillis();
        for (int i = 0; i < size; i++) {
            Schedule schedule = schedules.get(i);
            // Bounds are inclusive on both sides. Example: offset 60000, a schedule from 10:00 to
            // 11:00 and now 10:00:30 give 9:59 ≤ now ≤ 10:59, so it matches. The loop does not
            // stop at a match, so two schedules sharing a boundary instant both reach callback.
            if (schedule.getStart() - CastManager.getInstance().getScheduleOffset() <=
                    now && schedule.getEnd() - CastManager.getInstance().getScheduleOffset() >= now) {
                CastManager.getInstance().setSchedule(schedule);
                callback.onSuccess(null);
            }
        }
    }

    public void loadSchedules(String channelId, final WindmillCallback callback) {
        // Builds a window from local midnight yesterday to local midnight tomorrow: the calendar
        // is set to today's 00:00, moved back a day for fromMillis, then forward two days for
        // toMillis. Called on the 15th at 14:00 it asks for the 14th 00:00 to the 16th 00:00. The
        // device clock is used here, not ServerClock.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        long fromMillis = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_YEAR, 2);
        long toMillis = calendar.getTimeInMillis();
        // Only success reaches callback, via findCurrentSchedule; errors and failures just hide
        // loading, so the caller hears nothing in those cases.
        ApiClient.getInstance().getSchedules(channelId, fromMillis, toMillis, 10000, new WindmillCallback() {
            @Override
            public void onError(ApiError error) {
                hideLoading();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideLoading();
            }

            @Override
            public void onSuccess(Object response) {
                ArrayList<Schedule> data = ((ScheduleListRes) response).getData();
                findCurrentSchedule(data, callback);
                hideLoading();
            }
        });
    }

    /**
     * Adds the time spent paused to CastManager's position before play resumes. Example: paused at
     * server time 100000 and resumed at 130000, a position of 50000 becomes 80000 ms, which is 80
     * s, so timeshift is switched on. The pause time is zeroed so a second play without a pause
     * adds nothing; a zero pause time adds zero.
     */
    private void syncCastPosition() {
        long lastOffset = CastManager.getInstance().getPauseTime();
        long currentMillis = ServerClock.getInstance().currentServerMillis();
        long distance = lastOffset > 0 ? currentMillis - lastOffset : 0;
        CastManager.getInstance().setPauseTime(0L);
        CastManager.getInstance().setPosition(CastManager.getInstance().getPosition() + distance);

        long positionSeconds = CastManager.getInstance().getPosition() / 1000;
        // Over 30 s from the start marks the stream as timeshifted; this method only ever sets the
        // flag true.
        if (positionSeconds > 30) {
            CastManager.getInstance().setTimeshift(true);
        }
        Logger.log("TAG", " distance distance " + distance);
    }

    /**
     * Copies the VOD's id and path into static fields of three detail classes at once; all six are
     * overwritten by the next call.
     */
    private void storeVodIdentity(String vodId, Path vodPath) {
        VodDetailHostFragment.vodId = vodId;
        VodDetailHostFragment.vodPath = vodPath;
        FragmentVodDetail.sourceName = vodId;
        FragmentVodDetail.defaultPath = vodPath;
        VodDetailActivityTypeB.pendingTag = vodId;
        VodDetailActivityTypeB.defaultPath = vodPath;
    }

    /**
     * Private path used by the logout dialog's third button: after the loader answers, loading is
     * hidden and playback state reset; success closes the player, while an error or failure sends
     * the user to login pairing.
     */
    private void reloadFrontEndData() {
        FrontEndLoader.getInstance().load(new WindmillCallback() {

            @Override
            public void onSuccess(Object response) {
                hideLoading();
                resetPlayback(CastPlaybackActivity.this);
                closePlayer();
            }

            @Override
            public void onError(ApiError error) {
                hideLoading();
                resetPlayback(CastPlaybackActivity.this);
                showLoginPairing(false, true);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideLoading();
                resetPlayback(CastPlaybackActivity.this);
                showLoginPairing(false, true);
            }
        });
    }

    /**
     * Reloads the front-end data and hands the outcome to callback.
     */
    public void reloadFrontEndData(WindmillCallback callback) {
        // Unlike the private overload it hides nothing, resets nothing and closes nothing; the
        // caller's callback handles the outcome.
        FrontEndLoader.getInstance().load(callback);
    }

    /**
     * Reads the client afresh from the session rather than the remoteMediaClient field, giving 0
     * when there is no session or client; otherwise the receiver's approximate position in ms,
     * which progressListener broadcasts.
     */
    public long getCastPosition() {
        if (castSession == null) {
            return 0;
        }
        RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return 0;
        }
        return remoteMediaClient.getApproximateStreamPosition();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the process-wide default handler, so an uncaught exception on any thread goes
        // to CrashHandler, which restarts at SplashActivity.
        if (AppConfig.enableCrashHandler) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, SplashActivity.class));
        }

        // Must be set before any cast listener runs, since remoteListener, progressListener and
        // the session listener send through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // The listeners are built even when Play services are missing; castContext then stays
        // null, which is what makes onResume and onPause skip registration.
        if (AppConfig.castEnabled) {
            Logger.log("TAG", "isEnableChromeCast BaseActivity onCreate  ");
            initCastListeners();
            int playServiceAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            if (playServiceAvailable == ConnectionResult.SUCCESS) {
                castContext = CastContext.getSharedInstance(this);
                // Picks up a session that was already running; listeners on its media client are
                // attached only later, by loadMediaOnCast or attachRemoteMediaClient.
                castSession = castContext.getSessionManager().getCurrentCastSession();
            }
        }
    }


    @Override
    public void onDestroy() {
        // Listeners come off the media client before the activity goes away so the client no
        // longer calls back into it.
        hideLoading();
        detachRemoteListeners();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (castContext != null) {
            Logger.log("TAG", "isEnableChromeCast BaseActivity onPause  ");
            // Unregisters the listeners added in onResume, so session events that occur while the
            // activity is paused are not delivered to it.
            castContext.getSessionManager().removeSessionManagerListener(sessionManagerListener, CastSession.class);
            castContext.removeCastStateListener(castStateListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mainApp = (MainApp) getApplication();
        mainApp.setCurrentActivity(this);
        // Resets the content language on every resume, then forces the default locale to
        // Vietnamese when it is anything else, updating this activity's resources so later
        // resource lookups use it.
        AppConfig.language = AppConfig.defaultLanguage;
        if (!Locale.getDefault().getLanguage().equals("vi")) {
            Locale locale = new Locale("vi");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config,
                    getResources().getDisplayMetrics());
        }
        if (castContext != null) {
            Logger.log("TAG", "isEnableChromeCast BaseActivity onResume");
            castContext.getSessionManager().addSessionManagerListener(sessionManagerListener, CastSession.class);
            castContext.addCastStateListener(castStateListener);
        }
        // refreshPlayerState has an empty body in this class, so this call does nothing here.
        refreshPlayerState();
    }


    /**
     * The static helpers from here on take the activity as an argument and only forward to a
     * private method or read or write a field, so code holding the activity can reach private
     * members; none of them adds checks.
     */
    public static boolean checkCastEncryption(CastPlaybackActivity activity, Vod vod) {
        return activity.isEncryptedCastVod(vod);
    }

    /**
     * Returns the value it stored, so it can be used inside an expression.
     */
    public static boolean setMediaFinished(CastPlaybackActivity activity, boolean value) {
        activity.mediaFinished = value;
        return value;
    }

    public static void reloadFrontEndDataOf(CastPlaybackActivity activity) {
        activity.reloadFrontEndData();
    }

    public static void unselectCastRoutesFor(CastPlaybackActivity activity) {
        activity.unselectCastRoute();
    }

    public static void resetPlayback(CastPlaybackActivity activity) {
        activity.resetPlaybackState();
    }

    public static Button getPrimaryButton(CastPlaybackActivity activity) {
        return activity.primaryButton;
    }

    public static Button getSecondaryButton(CastPlaybackActivity activity) {
        return activity.secondaryButton;
    }

    public static boolean hasMediaFinished(CastPlaybackActivity activity) {
        return activity.mediaFinished;
    }

    public static LocalBroadcastManager getBroadcastManager(CastPlaybackActivity activity) {
        return activity.broadcastManager;
    }

    public static void castVodFromInfo(CastPlaybackActivity activity, VodInfo vodInfo, Object response, long checkPoint,
                                       long duration) {
        activity.castVodInfoInternal(vodInfo, response, checkPoint, duration);
    }

    /**
     * Only swaps the field; the media listeners stay on whatever client they were attached to
     * until the next load or attach.
     */
    public static CastSession setCastSession(CastPlaybackActivity activity, CastSession session) {
        activity.castSession = session;
        return session;
    }

    public static void castChannelFromProduct(CastPlaybackActivity activity, ChannelProduct channelProduct, Object response, long checkPoint,
                                              long duration, Schedule schedule, boolean watching) {
        activity.castChannelInternal(channelProduct, response, checkPoint, duration, schedule, watching);
    }

    public static void showSimpleDialogOf(CastPlaybackActivity activity, FragmentManager manager) {
        activity.showSimpleDialog(manager);
    }

    /**
     * Shows FindPasswordStepTwoFragment as a dialog; reached from the logout dialog's second
     * button.
     */
    private void showSimpleDialog(FragmentManager manager) {
        new FindPasswordStepTwoFragment().show(manager, FindPasswordStepTwoFragment.CLASS_NAME);
    }

    /**
     * Runs the same route loop as unselectCastRoute but is public, so callers outside the
     * disconnect flow can drop the selected route.
     */
    public void clearCastRouteSelection() {
        MediaRouter mediaRouter = MediaRouter.getInstance(this);
        for (MediaRouter.RouteInfo route : mediaRouter.getRoutes()) {
            if (route.isSelected()) {
                mediaRouter.unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
                CastManager.getInstance().setDeviceName("CHROME_NONE_CAST_DEVICE");
            }
        }
    }

    /**
     * True only strictly inside the stored schedule's window by server time: with a schedule from
     * 10:00 to 11:00, exactly 10:00 or exactly 11:00 gives false. Unlike findCurrentSchedule it
     * applies no offset. castLiveSchedule uses it to choose how the start position is computed.
     */
    public boolean isCurrentScheduleLive() {
        Schedule currentSchedule = CastManager.getInstance().getSchedule();
        if (currentSchedule == null)
            return false;

        long now = ServerClock.getInstance().currentServerMillis();
        return currentSchedule.getStart() < now && now < currentSchedule.getEnd();
    }

    public void setFullscreen(boolean fullscreen) {
        isFullscreen = fullscreen;
    }

    public boolean isFullscreenMode() {
        return isFullscreen;
    }

    public boolean isMiniscreenMode() {
        return isMiniscreen;
    }

    public void setMiniscreen(boolean miniscreen) {
        isMiniscreen = miniscreen;
    }

    public int getMaxVolume() {
        // Maximum volume index of the music stream, as AudioManager reports it.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public boolean isTrendingMenuSelected() {
        // Looks at the fragment in the contents frame and reads its LeafMenu_TRENDING argument; no
        // fragment, no arguments or an absent key all give false.
        Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.contentsFrame);
        if (contentFragment == null) {
            return false;
        }

        Bundle bundle = contentFragment.getArguments();
        if (bundle == null) {
            return false;
        }

        return bundle.getBoolean("LeafMenu_TRENDING");
    }

    public boolean isRemotePlaying() {
        // Asks the session for its client each time; no session or no client counts as not
        // playing.
        if (castSession == null) {
            return false;
        }

        RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return false;
        }

        return remoteMediaClient.isPlaying();
    }

    public MediaMetadata getCastMediaMetadata() {
        // Each missing level, whether session, client or loaded media, gives null rather than
        // throwing.
        if (castSession == null) {
            return null;
        }

        RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return null;
        }

        if (remoteMediaClient.getMediaInfo() == null) {
            return null;
        }

        return remoteMediaClient.getMediaInfo().getMetadata();
    }

    public boolean isMediaFinished() {
        return mediaFinished;
    }

    /**
     * Same listener swap as loadMediaOnCast without loading anything, so a session that is already
     * playing can be observed; it leaves the field null when the session has no client.
     */
    public void attachRemoteMediaClient() {
        if (castSession == null) {
            return;
        }

        if (remoteMediaClient != null) {
            remoteMediaClient.removeProgressListener(progressListener);
            remoteMediaClient.removeListener(remoteListener);
            castSession.removeCastListener(castListener);
        }

        remoteMediaClient = null;
        remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }

        Logger.log("loadRemoteMedia", "loadRemoteMedia loadRemoteMedia");

        castSession.addCastListener(castListener);
        remoteMediaClient.addListener(remoteListener);
        remoteMediaClient.addProgressListener(progressListener, 1000);
    }

    /**
     * Removes the three listeners but keeps the remoteMediaClient field, so a later attach first
     * removes them again from the same client.
     */
    public void detachRemoteListeners() {

        if (remoteMediaClient != null) {
            remoteMediaClient.removeProgressListener(progressListener);
            remoteMediaClient.removeListener(remoteListener);
            castSession.removeCastListener(castListener);
        }
    }

    /**
     * The pause time is taken by server clock when the receiver answers and is recorded whatever
     * the result status; playRemoteMedia later adds the time since then to the position.
     */
    public void pauseRemoteMedia() {
        if (castSession == null) {
            return;
        }

        RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }

        remoteMediaClient.pause().setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
            @Override
            public void onResult(@NonNull RemoteMediaClient.MediaChannelResult mediaChannelResult) {

                long pausedAt = ServerClock.getInstance().currentServerMillis();
                CastManager.getInstance().setPauseTime(pausedAt);
            }
        });
    }

    /**
     * The value goes to the session volume, which the Cast SDK takes as a level from 0.0 to 1.0. A
     * disconnected session is skipped and an IOException is printed and dropped, so callers get no
     * failure signal.
     */
    public void setRemoteVolume(double value) {
        Session session = castSession;
        if (session == null) {
            return;
        }

        try {
            if (session.isConnected()) {
                castSession.setVolume(value);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * position is in ms. callback hears only a successful seek; on failure it is not called, while
     * loading is hidden either way. With no session or client the method returns without touching
     * callback or loading.
     */
    public void seekRemote(final int position, final WindmillCallback callback) {
        if (castSession == null) {
            return;
        }

        RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }

        remoteMediaClient.seek(position).setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
            @Override
            public void onResult(@NonNull RemoteMediaClient.MediaChannelResult mediaChannelResult) {
                if (mediaChannelResult.getStatus().isSuccess()) {
                    Logger.log("TAG ", " setResultCallback isSuccess ");
                    callback.onSuccess(null);
                } else {
                    Logger.log("TAG ", " setResultCallback isFail ");
                }
                hideLoading();
            }
        });
    }

    /**
     * Position is synced before play so the stored position counts the time spent paused.
     */
    public void playRemoteMedia() {
        if (castSession == null) {
            return;
        }

        RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        syncCastPosition();
        remoteMediaClient.play();
    }

    public void stopRemotePlayback() {
        if (castSession == null) {
            return;
        }

        RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }

        // The idle that follows is no finish, so nothing plays next
        CastManager.getInstance().setStoppedByUser(true);
        remoteMediaClient.stop();
    }

    //-------------------------- Navigation

    public void showVodDetailFragment(Vod vod) {
        // Replaces whatever sits in the VOD detail frame and points FragmentVodDetail's static
        // source name and path at this VOD. commitAllowingStateLoss lets it run after state is
        // saved, at the cost of the change being lost if the activity is recreated.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        FragmentVodDetail detailFragment = new FragmentVodDetail();
        detailFragment.assignVod(vod);
        FragmentVodDetail.sourceName = vod.getProgram().getId();
        FragmentVodDetail.defaultPath = vod.getPath();
        fragmentTransaction.replace(R.id.vodDetailFrame, detailFragment).commitAllowingStateLoss();
    }

    @Override
    public void openSeries(final Vod mediaVod, String sourceName) {
        // Loading is hidden only when the season list is null or the program check fails; on
        // success the VodPlaybackFragment is placed in the overlay and loading is left as it is.
        // The checked content is cast to Vod for the playing item.
        showLoading();
        loadSeriesInfo(mediaVod, sourceName, new GetSeriesInfoListener() {
            @Override
            public void onSeriesInfoReceived(final Series series, final ArrayList<Vod> vodSeason) {
                if (vodSeason == null) {
                    hideLoading();
                    return;
                }
                checkProgram(mediaVod, new GlobalActivity.CheckProgram() {
                    @Override
                    public void onChecked(OnMeContent content) {
                        if (getOverlayFragment() != null) {
                            closeOverlay(null);
                        }

                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        VodPlaybackFragment vodPlaybackFragment = new VodPlaybackFragment();

                        vodPlaybackFragment.setSelectedVod(mediaVod);
                        vodPlaybackFragment.setPlayingVod((Vod) content);
                        vodPlaybackFragment.bindSeries(series);
                        vodPlaybackFragment.setEpisodes(vodSeason);
                        // These are static, so opening another series overwrites them for every
                        // VodPlaybackFragment.
                        VodPlaybackFragment.lastPlayedId = mediaVod.getProgram().getId();
                        VodPlaybackFragment.cachedPath = mediaVod.getPath();
                        fragmentTransaction.replace(R.id.overlayFrame, vodPlaybackFragment).commitAllowingStateLoss();
                    }

                    @Override
                    public void onFailed(GlobalActivity.CheckFailure error) {
                        hideLoading();
                    }
                });
            }
        });
    }

    public void openByType(String type, Vod vod) {
        // Only the exact FragmentVodDetail class name opens the detail page, after closing any
        // overlay and recording history; any other type name goes to openSeries.
        if (type.equals(FragmentVodDetail.class.getName())) {
            if (getOverlayFragment() != null) {
                closeOverlay(null);
            }
            addHistory(new Pair<String, Object>(FragmentVodDetail.class.getName(), vod));
            showVodDetailFragment(vod);
        } else {
            openSeries(vod, null);
        }
    }

    @Override
    public void openVodDetail(Vod vod, String sourceName) {
        // Chooses by isSeries alone; sourceName is not used.
        if (vod.isSeries()) {
            openByType(VodPlaybackFragment.class.getName(), vod);
        } else {
            openByType(FragmentVodDetail.class.getName(), vod);
        }
    }

    @Override
    public Fragment getAuthenFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.authenFrame);
    }

    public void showSearchSuggestFragment() {
        SearchSuggestFragment searchSuggestFragment = new SearchSuggestFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.autoCompleteFrame, searchSuggestFragment).commitAllowingStateLoss();
    }

    @Override
    public void openVod(Vod vod) {
        // Series are ignored here; only a single VOD opens its detail page, without history or
        // overlay handling.
        if (!vod.isSeries()) {
            showVodDetailFragment(vod);
        }
    }

    public void showTaggedFragment() {
        // Puts a NotifyFragment in the contents frame on the back stack, tagged so
        // getTaggedFragment and removeTaggedFragment find it.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment contentFragment = Fragment.instantiate(this, NotifyFragment.TAG);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.contentsFrame, contentFragment, NotifyFragment.TAG);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void showContentsFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The more page is added under NotifyFragment.TAG too, so getTaggedFragment and
        // removeTaggedFragment act on it as well.
        Fragment contentFragment = Fragment.instantiate(this, MoreFragment.CLASS_NAME);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.contentsFrame, contentFragment, NotifyFragment.TAG);
        fragmentTransaction.commitAllowingStateLoss();
    }

    //-------------------------- BACK
    public void removeAnnouncementFragment() {
        // Most remove methods below share one pattern: find the fragment in its frame and remove
        // it so the removal is finished before the method returns, by commitNow on API 24 and
        // later, or by commitAllowingStateLoss followed by executePendingTransactions before that.
        // Callers can therefore check the frame right after the call.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (getSupportFragmentManager().findFragmentById(R.id.annoucementFragment) != null) {
            fragmentTransaction.remove(getSupportFragmentManager().findFragmentById(R.id.annoucementFragment));

            if (Build.VERSION.SDK_INT >= 24) {
                fragmentTransaction.commitNow();
            } else {
                fragmentTransaction.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        }
    }

    public void removeAuthenFragment() {
        // Called by onAuthenFinished; removes the panel that showAuthenFragment put in the auth
        // frame.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.authenFrame);
        if (fragment != null) {

            fragmentTransaction.remove(fragment);

            if (Build.VERSION.SDK_INT >= 24) {
                fragmentTransaction.commitNow();
            } else {
                fragmentTransaction.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        }
    }

    public void removeFavoriteFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frameFavorite);
        if (fragment != null) {
            // Slides out to the right; removals animate only where custom animations are set, as
            // in the favorite, notify, settings and wallet methods.
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
            fragmentTransaction.remove(fragment);
            if (Build.VERSION.SDK_INT >= 24) {
                fragmentTransaction.commitNow();
            } else {
                fragmentTransaction.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        }
    }

    public void removeMoreFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (getSupportFragmentManager().findFragmentById(R.id.frame_more) != null) {
            fragmentTransaction.remove(getSupportFragmentManager().findFragmentById(R.id.frame_more));

            if (Build.VERSION.SDK_INT >= 24) {
                fragmentTransaction.commitNow();
            } else {
                fragmentTransaction.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        }
    }

    public void removeTaggedFragment() {
        FragmentManager notifyFragmentManager = getSupportFragmentManager();
        FragmentTransaction notifyFragmentTransaction = notifyFragmentManager.beginTransaction();
        // Removes by tag rather than by frame, so it also takes the more page that
        // showContentsFragment added under the same tag.
        notifyFragmentTransaction.remove(getSupportFragmentManager().findFragmentByTag(NotifyFragment.TAG));
        if (Build.VERSION.SDK_INT >= 24) {
            notifyFragmentTransaction.commitNow();
        } else {
            notifyFragmentTransaction.commitAllowingStateLoss();
            notifyFragmentManager.executePendingTransactions();
        }
    }

    public void removeNotifyFragment() {
        FragmentManager notifyFragmentManager = getSupportFragmentManager();
        FragmentTransaction notifyFragmentTransaction = notifyFragmentManager.beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frameNotifyFragment);
        if (fragment != null) {
            notifyFragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
            notifyFragmentTransaction.remove(fragment);
            if (Build.VERSION.SDK_INT >= 24) {
                notifyFragmentTransaction.commitNow();
            } else {
                notifyFragmentTransaction.commitAllowingStateLoss();
                notifyFragmentManager.executePendingTransactions();
            }
        }
    }

    public void removePopupFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (getSupportFragmentManager().findFragmentById(R.id.popupFrame) != null) {
            fragmentTransaction.remove(getSupportFragmentManager().findFragmentById(R.id.popupFrame));

            if (Build.VERSION.SDK_INT >= 24) {
                fragmentTransaction.commitNow();
            } else {
                fragmentTransaction.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        }
    }

    public void removeProfileFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (getSupportFragmentManager().findFragmentById(R.id.profileFragment) != null) {
            fragmentTransaction.remove(getSupportFragmentManager().findFragmentById(R.id.profileFragment));

            if (Build.VERSION.SDK_INT >= 24) {
                fragmentTransaction.commitNow();
            } else {
                fragmentTransaction.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        }
        // Static tags are cleared even when no profile fragment was present.
        ProfileBaseFragment.clearTags();
    }

    public void removePurchaseFragment() {
        // Every purchase callback below calls this first, before deciding what to show next.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.purchaseFrame);
        if (fragment != null) {

            fragmentTransaction.remove(fragment);

            if (Build.VERSION.SDK_INT >= 24) {
                fragmentTransaction.commitNow();
            } else {
                fragmentTransaction.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        }
    }

    public void removeRcuFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(getSupportFragmentManager().findFragmentById(R.id.rcuFragment));
        if (Build.VERSION.SDK_INT >= 24) {
            fragmentTransaction.commitNow();
        } else {
            fragmentTransaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }

    }

    public void removeSearchResultFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Skips the API-level branch: it commits allowing state loss and then runs pending
        // transactions on every version.
        fragmentTransaction.remove(fragmentManager.findFragmentById(R.id.searchResultFragment)).commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    public void removeAutoCompleteFragment() {
        FragmentManager autoCompleteFragmentManager = getSupportFragmentManager();
        FragmentTransaction autoCompleteFragmentTransaction = autoCompleteFragmentManager.beginTransaction();
        autoCompleteFragmentTransaction.remove(getSupportFragmentManager().findFragmentById(R.id.autoCompleteFrame));
        if (Build.VERSION.SDK_INT >= 24) {
            autoCompleteFragmentTransaction.commitNow();
        } else {
            autoCompleteFragmentTransaction.commitAllowingStateLoss();
            autoCompleteFragmentManager.executePendingTransactions();
        }

    }

    public void removeAutoCompleteIfShown() {
        // Removes the suggestions only when something is in the auto-complete frame.
        if (getSearchAutoCompleteFragment() != null) {
            removeAutoCompleteFragment();
        }
    }

    public void removeSettingFunctionsFragment() {
        FragmentManager settingManager = getSupportFragmentManager();
        FragmentTransaction settingTransaction = settingManager.beginTransaction();
        Fragment setting = getSupportFragmentManager().findFragmentById(R.id.frame_setting_functions);
        if (setting != null) {
            settingTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
            settingTransaction.remove(setting);
            if (Build.VERSION.SDK_INT >= 24) {
                settingTransaction.commitNow();
            } else {
                settingTransaction.commitAllowingStateLoss();
                settingManager.executePendingTransactions();
            }
        }
    }

    public void removeVWalletFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (getSupportFragmentManager().findFragmentById(R.id.vwalletFrame) != null) {
            // Leaves with the left-hand slide, whereas showWalletTopup enters with the right-hand
            // one.
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);

            fragmentTransaction.remove(getSupportFragmentManager().findFragmentById(R.id.vwalletFrame));

            if (Build.VERSION.SDK_INT >= 24) {
                fragmentTransaction.commitNow();
            } else {
                fragmentTransaction.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        }
        // onWalletClosed runs even when no wallet fragment was present.
        onWalletClosed();
    }

    public void removeChromeFragment() {
        // Removal is deferred: a PlaybackControlFragment in the chrome frame only gets a complete
        // listener, and the fragment is removed, sliding down, when that listener fires. Any other
        // fragment type there is left in place.
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.chromeFrame);
        if (fragment == null) {
            return;
        }

        if (fragment instanceof PlaybackControlFragment) {
            PlaybackControlFragment chrome = (PlaybackControlFragment) fragment;
            chrome.setCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete() {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                    fragmentTransaction.remove(fragment).commitAllowingStateLoss();
                    fragmentManager.executePendingTransactions();

                    Logger.log("qadev", "progress current channel checkAndRemoveChromeFragment");

                }
            });
        }
    }

    @Override
    public void removeVodDetail() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentManager.findFragmentById(R.id.vodDetailFrame) != null) {
            fragmentTransaction.remove(fragmentManager.findFragmentById(R.id.vodDetailFrame));
            if (Build.VERSION.SDK_INT >= 24) {
                fragmentTransaction.commitNow();
            } else {
                fragmentTransaction.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        }
    }

    //-------------------------- FRAGMENT


    public Fragment getAutoCompleteFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.autoCompleteFrame);
    }

    public Fragment getSearchResultFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.searchResultFragment);
    }

    public Fragment getVodDetailFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.vodDetailFrame);
    }

    public Fragment getTaggedFragment() {
        return getSupportFragmentManager().findFragmentByTag(NotifyFragment.TAG);
    }

    public Fragment getNotifyFragment() {
        Fragment notifyFragment = getSupportFragmentManager().findFragmentById(R.id.frameNotifyFragment);
        if (notifyFragment == null) {
            return null;
        }
        return notifyFragment;
    }

    public Fragment getSearchAutoCompleteFragment() {
        // Reads the same frame as getAutoCompleteFragment.
        return getSupportFragmentManager().findFragmentById(R.id.autoCompleteFrame);
    }

    public MyContentFragment getAnnouncementFragment() {
        // A fragment of another type in this frame makes the cast throw ClassCastException; an
        // empty frame gives null.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.annoucementFragment);
        if (fragment != null) {
            return (MyContentFragment) fragment;
        }

        return null;
    }

    public Fragment getAnnouncementFrameFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.announcementFrame);
    }

    public Fragment getPurchaseFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.purchaseFrame);
    }

    public Fragment getRcuFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.rcuFragment);
    }

    public Fragment getChromeFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.chromeFrame);
    }

    public Fragment getPopupFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.popupFrame);
    }


    public Fragment getSettingFunctionsFragment() {
        Fragment setting = getSupportFragmentManager().findFragmentById(R.id.frame_setting_functions);
        if (setting == null) {
            return null;
        }
        return setting;
    }

    public MyContentFragment getProfileFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.profileFragment);
        if (fragment != null) {
            return (MyContentFragment) fragment;
        }

        return null;
    }

    public Fragment getFavoriteFragment() {
        Fragment favoriteFragment = getSupportFragmentManager().findFragmentById(R.id.frameFavorite);
        if (favoriteFragment == null) {
            return null;
        }
        return favoriteFragment;
    }

    public SearchFragment getSearchResultPage() {
        // Casts without a type check, so anything but a SearchFragment in that frame throws, while
        // an empty frame gives null.
        return (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.searchResultFragment);
    }

    public Fragment getVWalletFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.vwalletFrame);
    }

    public Fragment getPromotionFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.promotionImage);
    }

    //------------------------------- SEARCH

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a voice search result with data is copied; the result code is not checked, and the
        // base class still receives every result.
        if (requestCode == REQUEST_CODE_VOICE_SEARCH) {
            if (data != null) {
                voiceResult = data.getStringExtra("result");
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean hasHorizontalImage(final Vod vod) {
        if (vod == null) {
            return false;
        }
        Program program = vod.getProgram();
        // True only when the program image string contains "horizontal" anywhere; the test is a
        // plain substring match.
        return program != null && program.getImage() != null && program.getImage().contains("horizontal");
    }

    @Override
    public boolean requiresEncryptedCast(String productId) {
        // Opposite proxy rule to isEncryptedCastVod: here proxy mode gives false, and otherwise
        // the channel product's own encryption flag decides while a cast is connected. An unknown
        // product id gives false.
        if (AppConfig.useProxy) {
            return false;
        }

        if (!CastManager.getInstance().isConnected()) {
            return false;
        }

        ChannelProduct channelProduct = ChannelManager.getInstance().getChannelProduct(productId);
        if (channelProduct == null) {
            return false;
        }

        if (channelProduct.isEncryption()) {
            return true;
        } else {
            return false;
        }
    }

    public void lockPortraitIfLandscape() {
        // Only landscape is forced back; portrait and undefined orientations are left alone,
        // whereas removeOverlay forces portrait on anything not portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public boolean isChannelEncrypted(String productId) {
        // Same as requiresEncryptedCast but without the proxy check; loadLiveUri uses it to choose
        // the encrypted prepare call.
        if (!CastManager.getInstance().isConnected()) {
            return false;
        }

        ChannelProduct channelProduct = ChannelManager.getInstance().getChannelProduct(productId);
        if (channelProduct == null) {
            return false;
        }

        if (channelProduct.isEncryption()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setWalletTitle(String title) {
        // Sets the header only when the wallet frame holds a WalletFragment, not when it holds the
        // ChargedResultFragment that showChargedResult puts in the same frame.
        Fragment walletFragment = getVWalletFragment();
        if (walletFragment != null && walletFragment instanceof WalletFragment) {
            WalletFragment vWalletFragment = (WalletFragment) walletFragment;
            vWalletFragment.setHeaderText(title);
        }
    }

    @Override
    public void onPurchaseCompleted() {
        // The purchase panel goes first, then with control mode on the overlay player is sought to
        // 4000L; finally the current menu is reopened, or the screen goes back when there is none.
        removePurchaseFragment();
        Fragment playControlFrag = getOverlayFragment();

        if (playControlFrag != null && AppConfig.controlMode) {
            ((PlaybackControlFragment) playControlFrag).seekTo(4000L);
        }

        Menu menu = MenuManager.getInstance().getCurrentMenu();
        if (menu != null) {
            openMenu(menu, false);
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onAuthenFinished() {
        removeAuthenFragment();
    }

    @Override
    public void onPurchaseResumePlayback() {
        // Resumes the playback fragment inside the overlay after a purchase; when the overlay has
        // no playback fragment the screen goes back instead, and with no overlay nothing more
        // happens.
        removePurchaseFragment();
        Fragment playControlFrag = getOverlayFragment();

        if (playControlFrag != null) {
            PlayBackFragment playBackFragment = ((PlaybackControlFragment) playControlFrag).getPlaybackFragment();
            if (playBackFragment != null && playBackFragment instanceof PlayBackFragment) {
                playBackFragment.resumeAfterPurchase();
            } else {
                onBackPressed();
            }
        }
    }

    @Override
    public void onPurchaseDismissed() {
        // Dismissal stays on the current screen, whereas cancellation below also goes back.
        removePurchaseFragment();
        Fragment playControlFrag = getOverlayFragment();

        if (playControlFrag != null && AppConfig.controlMode) {
            ((PlaybackControlFragment) playControlFrag).seekTo(4000L);
        }
    }

    @Override
    public void onPurchaseCancelled() {
        removePurchaseFragment();
        Fragment playControlFrag = getOverlayFragment();

        if (playControlFrag != null && AppConfig.controlMode) {
            ((PlaybackControlFragment) playControlFrag).seekTo(4000L);
        }

        onBackPressed();
    }

    @Override
    public void closeWallet() {
        // Same removal as removeVWalletFragment but through removeFrame, followed by the same
        // onWalletClosed.
        removeFrame(R.id.vwalletFrame);
        onWalletClosed();
    }


    // DIALOG
    public void restartAppWithEnvironment(int server) {
        // Clears the session, channel, app-session, trending and cache stores, switches server and
        // config, then starts SplashActivity and kills the process. The splash start is requested
        // before the process is killed and exits.
        SessionManager.getInstance().resetSession();
        SessionManager.getInstance().clear();
        ChannelManager.getInstance().clear();
        AppSession.getInstance().clear();
        TrendingVodStore.getInstance().clear();
        SessionManager.getInstance().setServer(server);
        CacheCleaner.clear();
        AppConfig.applyEnvironment(server);
        AppConfig.syncSettings();

        final Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    public void showDeviceLogoutDialog() {
        // A non-cancelable dialog with three buttons: btn1 logs out and reloads, btn2 opens the
        // find-password dialog, and any other button reloads front-end data through the private
        // path. The dialog is dismissed after each choice.
        final LogoutDialog logoutDialog = new LogoutDialog();
        Bundle args = new Bundle();
        args.putString(LogoutDialog.KEY_TITLE, getString(R.string.logout));
        args.putString(LogoutDialog.KEY_MESSAGE, getString(R.string.noticeDeviceLogout));
        args.putString(LogoutDialog.KEY_BUTTON_1, getString(R.string.loginInduceYes));
        args.putString(LogoutDialog.KEY_BUTTON_2, getString(R.string.myaccount_change_password));
        args.putString(LogoutDialog.KEY_BUTTON_3, getString(R.string.loginInduceNo));
        logoutDialog.setArguments(args);
        logoutDialog.setCancelable(false);
        logoutDialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.btn1) {
                    // A logged-in user is logged out and the front end reloaded; every outcome
                    // ends at login pairing, with success also closing the player first. A user
                    // not logged in goes straight to pairing.
                    if (SessionManager.getInstance().isLoggedIn()) {
                        SessionManager.getInstance().getAccount().logout();
                        FrontEndLoader.getInstance().load(new WindmillCallback() {
                            @Override
                            public void onError(ApiError error) {
                                hideLoading();
                                resetPlayback(CastPlaybackActivity.this);
                                showLoginPairing(false, true);
                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                hideLoading();
                                resetPlayback(CastPlaybackActivity.this);
                                showLoginPairing(false, true);
                            }

                            @Override
                            public void onSuccess(Object response) {
                                hideLoading();
                                resetPlayback(CastPlaybackActivity.this);
                                closePlayer();
                                showLoginPairing(false, true);
                            }
                        });
                    } else {
                        showLoginPairing(false, true);
                    }
                } else if (view.getId() == R.id.btn2) {
                    CastPlaybackActivity activity = CastPlaybackActivity.this;
                    showSimpleDialogOf(activity, activity.getSupportFragmentManager());
                } else {
                    reloadFrontEndDataOf(CastPlaybackActivity.this);
                }
                logoutDialog.dismiss();
            }
        });
        logoutDialog.show(getSupportFragmentManager(), LogoutDialog.TAG);
    }

    // VOD & SERIES
    public void showSeriesAtPosition(final Vod mediaVod, final String sourceName, final int pos) {
        // The overlay is cleared before the series loads; a null season list leaves nothing open.
        // pos is passed to the series fragment, and DetailDataFactory chooses the playing episode.
        removeOverlay(null);
        loadSeriesInfo(mediaVod, sourceName, new GetSeriesInfoListener() {
            @Override
            public void onSeriesInfoReceived(final Series series, final ArrayList<Vod> vodSeason) {
                if (vodSeason == null) {
                    return;
                }

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                VodPlaybackFragment vodPlaybackFragment = new VodPlaybackFragment();
                vodPlaybackFragment.setSeriesVodMode(mediaVod, pos);
                vodPlaybackFragment.setPlayingVod(DetailDataFactory.getInstance().findPlayingVod(mediaVod, series, vodSeason));
                vodPlaybackFragment.bindSeries(series);
                vodPlaybackFragment.setEpisodes(vodSeason);
                VodPlaybackFragment.lastPlayedId = mediaVod.getProgram().getId();
                VodPlaybackFragment.cachedPath = mediaVod.getPath();
                fragmentTransaction.replace(R.id.overlayFrame, vodPlaybackFragment).commitAllowingStateLoss();
            }
        });
    }

    // Scheduling
    @Override
    public void playSchedule(Schedule selectedSchedule) {
        // Checks run in order: no network shows the error dialog, a LEVEL1 account is sent to
        // authentication, then a schedule with a channel is handled. While casting, the schedule
        // is stored in CastManager first. tuneChannel has an empty body in this class, so storing
        // is the only effect here.
        if (NetworkUtil.getConnectionType(this) == NetworkUtil.StreamRequest.DISCONNECT) {
            MainApplication.showNetworkErrorDialog(this, getSupportFragmentManager(), null);
            return;
        }

        if (AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL1) {

            showAuthen(false);
            return;
        }
        if (selectedSchedule != null) {

            if (selectedSchedule.getChannel() != null) {
                if (CastManager.getInstance().isConnected()) {
                    CastManager.getInstance().setSchedule(selectedSchedule);
                }

                tuneChannel(selectedSchedule.getChannel().getId(), false);
            }
        }
    }

    public void openScheduleAt(Schedule schedule, int position) {
        // Same network and account gates; then any overlay is removed and onScheduleChanged is
        // called, which has an empty body in this class.
        if (NetworkUtil.getConnectionType(this) == NetworkUtil.StreamRequest.DISCONNECT) {
            MainApplication.showNetworkErrorDialog(this, getSupportFragmentManager(), null);
            return;
        }

        if (AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL1) {
            showAuthen(false);
            return;
        }

        if (schedule == null) {
            return;
        }

        getSupportFragmentManager();
        if (getOverlayFragment() != null) {
            removeOverlay(null);
        }
        onScheduleChanged(schedule, position);
    }

    @Override
    public void openChannel(Schedule schedule, boolean resumePlayback) {
        // After the gates, any overlay is removed, a SearchFragment in the detail frame is closed,
        // and a ChannelPlaybackFragment told to start with this schedule replaces the overlay
        // under CHANNEL_TAG. When removeOverlay has to wait for a playback fragment to stop, its
        // removal completes after this replace.
        if (NetworkUtil.getConnectionType(this) == NetworkUtil.StreamRequest.DISCONNECT) {
            MainApplication.showNetworkErrorDialog(this, getSupportFragmentManager(), null);
            return;
        }

        if (AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL1) {

            showAuthen(false);
            return;
        }

        if (getOverlayFragment() != null) {
            removeOverlay(null);
        }
        // the search page, drawn over the player, closes first
        if (getVodDetailFragment() instanceof SearchFragment) {
            removeVodDetail();
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        ChannelPlaybackFragment channelPlaybackFragment = new ChannelPlaybackFragment();
        channelPlaybackFragment.setStartWithSchedule(true);
        channelPlaybackFragment.setPendingSchedule(schedule);
        channelPlaybackFragment.setResumePlayback(resumePlayback);
        fragmentTransaction.replace(R.id.overlayFrame, channelPlaybackFragment, CHANNEL_TAG).commitAllowingStateLoss();
    }

    // MISC
    public void showSeriesDetail(final Vod vod, String sourceName) {
        // Same as showSeriesAtPosition with position 0.
        removeOverlay(null);
        loadSeriesInfo(vod, sourceName, new GetSeriesInfoListener() {
            @Override
            public void onSeriesInfoReceived(Series series, final ArrayList<Vod> vodSeason) {
                if (vodSeason == null) {
                    return;
                }

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                VodPlaybackFragment vodPlaybackFragment = new VodPlaybackFragment();
                vodPlaybackFragment.setSeriesVodMode(vod, 0);
                vodPlaybackFragment.setPlayingVod(DetailDataFactory.getInstance().findPlayingVod(vod, series, vodSeason));
                vodPlaybackFragment.bindSeries(series);
                vodPlaybackFragment.setEpisodes(vodSeason);
                VodPlaybackFragment.lastPlayedId = vod.getProgram().getId();
                VodPlaybackFragment.cachedPath = vod.getPath();
                fragmentTransaction.replace(R.id.overlayFrame, vodPlaybackFragment).commitAllowingStateLoss();
            }

        });
    }

    @Override
    public void onNetworkChanged(Context context) {
        // Any connection type other than MOBILE, including wifi and none, opens authentication.
        if (NetworkUtil.getConnectionType(this) != NetworkUtil.StreamRequest.MOBILE) {
            showAuthen(false);
        }
    }

    /**
     * Both tracking hooks are empty, so this activity records no events.
     */
    @Override
    public void trackEvent(String actionLabel, String label) {

    }

    @Override
    public void trackEvent(String category, String actionLabel, String label) {

    }

    @Override
    public void tuneChannel(String channelId, boolean watching) {

    }

    @Override
    public void onCastUpdate() {

    }

    // Authentication

    @Override
    public void showAuthen(boolean pairingOnly) {
        // pairingOnly is ignored; authentication opens with false in every case.
        showAuthenFragment(false);
    }

    public void showAuthenFragment(boolean pairingOnly) {
        // Replaces the auth frame and locks portrait; onAuthenFinished later removes it via
        // removeAuthenFragment.
        AuthenFlowFragment mainFlow = AuthenFlowFragment.newInstance(pairingOnly);
        getSupportFragmentManager().beginTransaction().replace(R.id.authenFrame, mainFlow).commitAllowingStateLoss();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void showLoginPairing(boolean pairingOnly, boolean directLogin) {
        // Adds the pairing fragment without a container, under a fixed tag, removing any earlier
        // instance in the same transaction so at most one exists. Its finish callback removes it
        // again.
        final FragmentManager manager = getSupportFragmentManager();
        final LoginPairingFragment fragment = new LoginPairingFragment();
        fragment.setFinishCallback(new Runnable() {
            @Override
            public void run() {
                manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        });

        Bundle args = new Bundle();
        args.putBoolean("PARAM_PAIRING_ONLY", pairingOnly);
        args.putBoolean("PARAM_DIRECT_LOGIN", directLogin);
        fragment.setArguments(args);

        Fragment old = manager.findFragmentByTag(LoginPairingFragment.FULL_NAME);
        FragmentTransaction tx = manager.beginTransaction();
        if (old != null) tx.remove(old);

        tx.add(fragment, LoginPairingFragment.FULL_NAME);

        tx.commitAllowingStateLoss();
    }

    @Override
    public void removeVodDetailDelayed() {
        // Waits 500 ms before removing the detail page; the Handler binds to the calling thread's
        // looper, so this must be called on a thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                if (fragmentManager.findFragmentById(R.id.vodDetailFrame) != null) {
                    fragmentTransaction.remove(fragmentManager.findFragmentById(R.id.vodDetailFrame));
                    if (Build.VERSION.SDK_INT >= 24) {
                        fragmentTransaction.commitNow();
                    } else {
                        fragmentTransaction.commitAllowingStateLoss();
                        fragmentManager.executePendingTransactions();
                    }
                }
            }
        }, 500);
    }

    public void openSearchResultSafely(final Object object, final View.OnClickListener clickListener) {
        // With an overlay present the search opens from removeOverlay's completion, so it waits
        // until the player is gone; without one it opens at once.
        if (getOverlayFragment() != null) {
            removeOverlay(new OnCompleteListener() {
                @Override
                public void onComplete() {
                    openSearchResult(object, clickListener);
                }
            });
        } else {
            openSearchResult(object, clickListener);
        }
    }

    @Override
    public void openSearchResult(Object object, View.OnClickListener clickListener) {
        // A string is the query itself and a SearchResultRes gives its q parameter; other objects
        // leave the query null but are still recorded in history and shown. A null object does
        // nothing.
        String query = null;
        if (object == null) {
            return;
        } else if (object instanceof String) {
            query = (String) object;
        } else if (object instanceof SearchResultRes) {
            query = ((SearchResultRes) object).getParams().getQ();
        }
        addHistory(new Pair<String, Object>(SearchFragment.class.getName(), query));
        showSearchFragment(object, clickListener);
    }

    @Override
    public void showSearchFragment(Object object, View.OnClickListener clickListener) {
        // The search page goes into the VOD detail frame, which is why openChannel checks that
        // frame for a SearchFragment.
        SearchFragment searchPage = new SearchFragment();
        searchPage.setContent(object);
        if (clickListener != null) {
            searchPage.setDeleteClickListener(clickListener);
        }
        getSupportFragmentManager().beginTransaction().replace(
                R.id.vodDetailFrame, searchPage).commitAllowingStateLoss();
    }


    public void showVodContent(Vod item) {
        openContent(item, null, null);
    }

    @Override
    public void closePlayer() {

        // This acts only on a PlaybackControlFragment; one with no playback fragment (a guest's
        // channel list) goes at once, as closeOverlay takes it. Any other overlay stays.
        lockPortraitIfLandscape();
        Fragment playbackFrag = getSupportFragmentManager().findFragmentById(R.id.overlayFrame);
        if (playbackFrag == null)
            return;

        final Fragment fragment = playbackFrag;

        if (fragment instanceof PlaybackControlFragment) {
            final PlaybackControlFragment control = (PlaybackControlFragment) fragment;
            PlayBackFragment playBackFragment = control.getPlaybackFragment();
            if (playBackFragment != null) {
                // Playback is stopped first and removal waits for the control's completion
                // callback, so the fragment disappears only once the player has stopped.
                playBackFragment.stopPlayback();
                control.setCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.remove(fragment);
                        if (Build.VERSION.SDK_INT >= 24) {
                            fragmentTransaction.commitNow();
                        } else {
                            fragmentTransaction.commitAllowingStateLoss();
                            fragmentManager.executePendingTransactions();
                        }

                        onMiniscreenChanged(false);

                        // STATUS
                        Intent statusIntent = new Intent(NOT_MINISCREEN_MODE_KEY);
                        // The instance is fetched but the active flag is set through the static
                        // method; the NOT_MINISCREEN_MODE_KEY broadcast then announces the closed
                        // player.
                        MenuRouter.getInstance();
                        MenuRouter.setActive(false);

                        LocalBroadcastManager.getInstance(CastPlaybackActivity.this).sendBroadcast(statusIntent);
                    }
                });
            } else {
                closeOverlay(null);
            }
        }
    }

    @Override
    public void closeOverlay(final OnCompleteListener listener) {
        // Portrait is forced only from landscape here, while removeOverlay forces it from any
        // orientation that is not portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        final FragmentManager manager = getSupportFragmentManager();
        final Fragment fragment = manager.findFragmentById(R.id.overlayFrame);
        // An empty overlay frame completes at once, so a non-null listener runs immediately in
        // that case.
        if (fragment == null) {
            if (listener != null)
                listener.onComplete();
            return;
        }

        // Only a PlaybackControlFragment is handled: with a playback fragment, removal waits for
        // playback to stop; without one, it happens at once. Any other overlay type is left in
        // place and listener is not called.
        if (fragment instanceof PlaybackControlFragment) {
            final PlaybackControlFragment control = (PlaybackControlFragment) fragment;
            PlayBackFragment playBackFragment = control.getPlaybackFragment();
            if (playBackFragment != null) {

                playBackFragment.stopPlayback();

                control.setCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        FragmentTransaction fragmentTransaction = manager.beginTransaction();
                        fragmentTransaction.remove(fragment);
                        if (Build.VERSION.SDK_INT >= 24) {
                            fragmentTransaction.commitNow();
                        } else {
                            fragmentTransaction.commitAllowingStateLoss();
                            manager.executePendingTransactions();
                        }

                        onMiniscreenChanged(false);

                        // STATUS
                        Intent statusIntent = new Intent(NOT_MINISCREEN_MODE_KEY);
                        MenuRouter.getInstance();
                        MenuRouter.setActive(false);

                        LocalBroadcastManager.getInstance(CastPlaybackActivity.this).sendBroadcast(statusIntent);

                        // listener runs after the removal, the miniscreen reset and the broadcast,
                        // so callers such as openSearchResultSafely act on a cleared screen.
                        if (listener != null)
                            listener.onComplete();
                    }
                });
            } else {
                // No playback fragment to stop, so removal, miniscreen reset, broadcast and
                // listener all happen before the method returns.
                FragmentTransaction fragmentTransaction = manager.beginTransaction();
                fragmentTransaction.remove(fragment);
                if (Build.VERSION.SDK_INT >= 24) {
                    fragmentTransaction.commitNow();
                } else {
                    fragmentTransaction.commitAllowingStateLoss();
                    manager.executePendingTransactions();
                }

                onMiniscreenChanged(false);

                // STATUS
                Intent statusIntent = new Intent(NOT_MINISCREEN_MODE_KEY);
                MenuRouter.getInstance();
                MenuRouter.setActive(false);

                LocalBroadcastManager.getInstance(this).sendBroadcast(statusIntent);

                if (listener != null)
                    listener.onComplete();
            }
        }
    }

    @Override
    public void removeOverlay(final OnCompleteListener listener) {
        // Same flow as closeOverlay, differing in forcing portrait from any orientation that is
        // not portrait.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        final FragmentManager manager = getSupportFragmentManager();
        final Fragment fragment = manager.findFragmentById(R.id.overlayFrame);
        if (fragment == null) {
            if (listener != null)
                listener.onComplete();
            return;
        }

        // As in closeOverlay, only a PlaybackControlFragment is removed; playVod and the other
        // entry points call this and then replace the overlay, and when a playback fragment must
        // stop first its removal completes after that replace.
        if (fragment instanceof PlaybackControlFragment) {
            final PlaybackControlFragment control = (PlaybackControlFragment) fragment;
            PlayBackFragment playBackFragment = control.getPlaybackFragment();
            if (playBackFragment != null) {
                playBackFragment.stopPlayback();
                control.setCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        FragmentTransaction fragmentTransaction = manager.beginTransaction();
                        fragmentTransaction.remove(fragment);
                        if (Build.VERSION.SDK_INT >= 24) {
                            fragmentTransaction.commitNow();
                        } else {
                            fragmentTransaction.commitAllowingStateLoss();
                            manager.executePendingTransactions();
                        }

                        onMiniscreenChanged(false);

                        // STATUS
                        Intent statusIntent = new Intent(NOT_MINISCREEN_MODE_KEY);
                        MenuRouter.getInstance();
                        MenuRouter.setActive(false);

                        LocalBroadcastManager.getInstance(CastPlaybackActivity.this).sendBroadcast(statusIntent);

                        if (listener != null)
                            listener.onComplete();
                    }
                });
            } else {
                FragmentTransaction fragmentTransaction = manager.beginTransaction();
                fragmentTransaction.remove(fragment);
                if (Build.VERSION.SDK_INT >= 24) {
                    fragmentTransaction.commitNow();
                } else {
                    fragmentTransaction.commitAllowingStateLoss();
                    manager.executePendingTransactions();
                }

                onMiniscreenChanged(false);

                // STATUS
                Intent statusIntent = new Intent(NOT_MINISCREEN_MODE_KEY);
                MenuRouter.getInstance();
                MenuRouter.setActive(false);

                LocalBroadcastManager.getInstance(this).sendBroadcast(statusIntent);

                if (listener != null)
                    listener.onComplete();
            }
        }
    }

    public void showWalletTopup(Wallet wallet, WalletTopupMethod topupMethod) {
        // Enters from the right into the wallet frame; removeVWalletFragment later slides it out
        // to the left.
        WalletFragment fragment = new WalletFragment();
        fragment.setWalletData(wallet, topupMethod);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
        fragmentTransaction.replace(R.id.vwalletFrame, fragment).commitAllowingStateLoss();
    }

    @Override
    public Fragment getOverlayFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.overlayFrame);
    }

    /**
     * Shows the live chrome control for the schedule through showChromeSchedule.
     */
    public void showLiveChrome(Schedule schedule) {
        schedule.getStart();
        schedule.getEnd();
        ServerClock.getInstance().currentServerMillis();
        showChromeSchedule(schedule);
    }

    /**
     * Three empty hooks: schedule selection, channel change and schedule change do nothing in this
     * class; openScheduleAt reaches the last one.
     */
    public void onScheduleSelected(Schedule schedule) {

    }

    public void onChannelChanged(int index) {

    }

    public void onScheduleChanged(Schedule schedule, int position) {

    }

    public void showReservationPopup(final Reservation reservation) {
        // Tune-now loads schedules, finds the reservation channel's current schedule and plays its
        // product; a missing schedule or product plays nothing. Any other button only dismisses.
        // Loading is shown before the load and hidden on each outcome.
        final MessageDialog messageDialog = new MessageDialog();

        Bundle args = new Bundle();
        args.putString(MessageDialog.KEY_TITLE, reservation.getTitle(AppConfig.language));
        args.putString(MessageDialog.KEY_MESSAGE, getString(R.string.channle_popup_desc1) + "\n" + getString(R.string.channle_popup_desc2));
        args.putString(MessageDialog.KEY_BUTTON_1, getString(R.string.channle_popup_button_tune_now));
        args.putString(MessageDialog.KEY_BUTTON_2, getString(R.string.channle_popup_button_tune_later));

        messageDialog.setArguments(args);

        messageDialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.button1) {

                    showLoading();
                    // While casting, the chrome control is asked to close first; it goes once it
                    // reports completion.
                    if (CastManager.getInstance().isConnected()) {
                        removeChromeFragment();
                    }
                    ChannelManager.getInstance().loadSchedules(new WindmillCallback() {

                        @Override
                        public void onSuccess(Object response) {
                            hideLoading();
                            Schedule schedule = ChannelManager.getInstance().getCurrentSchedule(reservation.getChannelId());

                            if (schedule != null) {
                                ChannelProduct product = ChannelManager.getInstance().getChannelProduct(schedule.getChannel().getId());
                                if (product != null) {
                                    playChannel(product, null, false);
                                }
                            }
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
                messageDialog.dismiss();
            }
        });

        messageDialog.show(getSupportFragmentManager(), MessageDialog.TAG);
    }

    @Override
    public void showMessage(String msg) {

    }

    public void showDevConfigDialog() {
        DevConfigDialog configDialog = new DevConfigDialog();
        configDialog.setChangeListener(new DevConfigDialog.OnChangeDevConfigListener() {
            @Override
            public void onServerSelected(int server) {
                // Only a server different from the current one restarts the app; picking the same
                // server does nothing.
                if (SessionManager.getInstance().getServer() != server) {
                    restartAppWithEnvironment(server);
                }
            }

        });

        configDialog.show(getSupportFragmentManager(), DevConfigDialog.TAG);
    }

    @Override
    public void removeFrame(int containerId) {
        // Generic removal used by closeWallet, sliding out to the left and finishing before
        // returning like the other remove methods.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentById(containerId);
        if (fragment != null) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
            fragmentTransaction.remove(fragment);
            if (Build.VERSION.SDK_INT >= 24) {
                fragmentTransaction.commitNow();
            } else {
                fragmentTransaction.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        }
    }

    // CASTING
    public void refreshPlayerState() {
    }

    /**
     * Empty in this class, like refreshPlayerState above.
     */
    public void onPlayerReady() {
    }

    public void showChromeSchedulePlay(Schedule schedule) {
        ChannelManager.getInstance().getChannelProduct(schedule.getChannel().getId());
        // Chrome control for a timeshifted schedule: CastManager gets the schedule with a 0L
        // second argument and the fragment is told TYPE_TIMESHIFT, sliding up from the bottom.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        ChromeControlFragment chromeFragment = new ChromeControlFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", CastManager.TYPE_TIMESHIFT);
        CastManager.getInstance().setTimeshiftSchedule(schedule, 0L);
        chromeFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.chromeFrame, chromeFragment).commitAllowingStateLoss();
    }

    public void showTimeshiftChrome(Vod vod, long watchedMillis, boolean showBingle) {
        // The chrome control gets TYPE_VOD and the IS_BINGLE_SHOW flag from showBingle.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        ChromeControlFragment chromeFragment = new ChromeControlFragment();

        fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);

        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", CastManager.TYPE_VOD);
        bundle.putBoolean("IS_BINGLE_SHOW", showBingle);
        chromeFragment.setArguments(bundle);

        fragmentTransaction.replace(R.id.chromeFrame, chromeFragment).commitAllowingStateLoss();

    }

    public void showChromeSchedule(Schedule schedule) {
        ChannelManager.getInstance().getChannelProduct(schedule.getChannel().getId());
        // Live variant: the schedule becomes CastManager's current schedule, which
        // isCurrentScheduleLive and findCurrentSchedule read, and the control is told TYPE_LIVE.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        ChromeControlFragment chromeFragment = new ChromeControlFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", CastManager.TYPE_LIVE);
        CastManager.getInstance().setSchedule(schedule);
        chromeFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.chromeFrame, chromeFragment).commitAllowingStateLoss();
    }

    public void marginViewWhenDisplayCastControl(View view) {
        // Leaves a bottom margin for the cast control bar: 59 times AppConfig.density, truncated
        // to int, so a density of 2.0 gives 118 px and 1.5 gives 88. The view's parent must use
        // FrameLayout params or the cast throws ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.setMargins(0, 0, 0, (int) (AppConfig.density * 59.0F));
        view.setLayoutParams(params);
    }

    public void reMoveMarginViewGoneCastControl(View view) {
        // Zeros all four margins, including any the view had besides the bottom one.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        view.setLayoutParams(params);
    }

    public void castVodInfo(final VodInfo vodInfo, final long checkPoint, final long duration) {
        // Both this and prepareVodInfo fetch the URI and cast it at checkPoint; they differ only
        // in the preparePlayer call, which does nothing. Their own error callbacks are empty
        // because loadVodUri already shows a dialog and hides loading.
        preparePlayer(vodInfo.getVod());
        loadVodUri(new WindmillCallback() {
            @Override
            public void onSuccess(Object response) {
                castVodFromInfo(CastPlaybackActivity.this, vodInfo, response, checkPoint, duration);
            }

            @Override
            public void onError(ApiError error) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        }, vodInfo);
    }

    public void prepareVodInfo(final VodInfo vodInfo, final long checkPoint, final long duration) {
        loadVodUri(new WindmillCallback() {
            @Override
            public void onSuccess(Object response) {
                castVodFromInfo(CastPlaybackActivity.this, vodInfo, response, checkPoint, duration);
            }

            @Override
            public void onError(ApiError error) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        }, vodInfo);
    }

    public void loadVodUri(final WindmillCallback callback, final VodInfo vodInfo) {
        // Chooses the ids and type sent to prepareVod: a program VOD sends its program and product
        // ids with type 0, a catchup item its id and the channel's service id with type 1, and
        // anything else null ids with type 0.
        String[] ids;
        int vodType;
        if (vodInfo instanceof ProgramVodInfo) {
            ids = new String[2];
            ProgramVodInfo programVodInfo = (ProgramVodInfo) vodInfo;
            ids[0] = programVodInfo.getProgram().getId();
            ids[1] = programVodInfo.getProduct().getId();
            vodType = 0;
        } else if (vodInfo instanceof CatchupVodInfo) {
            ChannelManager channelManager = ChannelManager.getInstance();
            CatchupVodInfo catchupVodInfo = (CatchupVodInfo) vodInfo;
            ChannelProduct product = channelManager.getChannelProduct(catchupVodInfo.getmSchedule().getChannel().getId());
            ids = new String[]{catchupVodInfo.getId(), product.getService_id()};
            vodType = 1;
        } else {
            ids = null;
            vodType = 0;
        }
        NetworkUtil.StreamRequest networkType = NetworkUtil.getConnectionType(this);
        showLoading();
        // Loading is shown before the request and hidden on every outcome; an error shows an API
        // alert and a failure a network dialog, and in neither case is callback called.
        ApiClient.getInstance().prepareVod(networkType, false, vodType, new WindmillCallback() {
            @Override
            public void onError(ApiError error) {
                FragmentActivity activity = CastPlaybackActivity.this;
                MainApplication.showApiAlertDialog(activity, activity.getSupportFragmentManager(), error, null);
                hideLoading();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideLoading();
                FragmentActivity activity = CastPlaybackActivity.this;
                MainApplication.showNetworkErrorDialog(activity, activity.getSupportFragmentManager(),
                        null);
            }

            @Override
            public void onSuccess(Object response) {
                Log.d("loadVideo - onSuccess", "OK");
                hideLoading();
                Uri uri;
                // The test stream flag swaps in a fixed locator on the ChromeCastRes address
                // instead of the item's own.
                if (AppConfig.castTestStream) {
                    ChromeCastRes res = (ChromeCastRes) response;
                    uri = new Uri.Builder().scheme("http").encodedAuthority(res.getGlbAddress().get(0))
                            .appendPath("83353_4.m3u8").appendQueryParameter("AdaptiveType", "HLS")
                            .appendQueryParameter("VOD_RequestID", res.getRequestId())
                            .appendQueryParameter("caller", AppConfig.caller).build();
                } else {
                    PrepareVodRes res = (PrepareVodRes) response;
                    // The Chromecast locator is used only when the proxy is on, a cast is
                    // connected and a location is encrypted; otherwise the normal locator.
                    String locator = checkCastEncryption(CastPlaybackActivity.this, vodInfo.getVod())
                            ? vodInfo.getLocatorChromeCast() : vodInfo.getLocator();
                    // A non-zero resume offset raises SHOW_CHECK_POINT unless CastManager has
                    // check points turned off; the offset is stored as the start position either
                    // way, 0 included.
                    int timeOffset = res.getCheckpoint().getTime_offset();
                    if (timeOffset != 0 && !CastManager.getInstance().isCheckPointDisabled()) {
                        getBroadcastManager(CastPlaybackActivity.this).sendBroadcast(new Intent("SHOW_CHECK_POINT"));
                    }
                    CastManager.getInstance().setStartPosition(timeOffset);
                    uri = new Uri.Builder().scheme("http")
                            .encodedAuthority(res.getGsdm().getGlb_addresses().get(0)).appendPath(locator)
                            .appendQueryParameter("AdaptiveType", "HLS")
                            .appendQueryParameter("VOD_RequestID", res.getGsdm().getVod_request_id())
                            .appendQueryParameter("caller", AppConfig.caller).build();
                    Logger.log("qadev", "mediaInfo mCheckPoint " + timeOffset);
                }
                Logger.log("qadev", "mediaInfo uri.toString() " + uri.toString());
                callback.onSuccess(uri.toString());
            }
        }, true, ids);
    }

    /**
     * Casts the schedule's channel. timeOffset is how far behind live the stream is, in ms.
     * checkPoint is in seconds and is only used when the held schedule is not live.
     */
    public void castLiveSchedule(final Schedule schedule, final int timeOffset, final long checkPoint) {
        // The channel product is looked up before the request, and a one-hour schedule gives a
        // duration of 3600.
        final ChannelProduct channelProduct = ChannelManager.getInstance().getChannelProduct(schedule.getChannel().getId());
        final long start = schedule.getStart();
        final long end = schedule.getEnd();
        final long now = ServerClock.getInstance().currentServerMillis();
        // Schedule length in seconds, passed as the media duration.
        final long duration = (end - start) / 1000;

        loadLiveUri(new WindmillCallback() {

            @Override
            public void onSuccess(Object response) {

                // isCurrentScheduleLive reads CastManager's stored schedule, not the schedule
                // argument, so the branch depends on what was stored last.
                if (!isCurrentScheduleLive()) {
                    long startSeconds = checkPoint;
                    Logger.log("qadev", "progress current channel getUriLive aa" + startSeconds);
                    // Converts seconds to ms; a checkPoint of 95 gives 95000.
                    CastManager.getInstance().setStartPosition(startSeconds * 1000);
                } else {
                    // Position into the programme is now minus the lag minus its start. Example:
                    // start 10:00:00, now 10:20:00 and a timeOffset of 300000 ms give 900000 ms,
                    // fifteen minutes in.
                    CastManager.getInstance().setStartPosition(now - timeOffset - start);
                    Logger.log("qadev", "progress current channel getUriLive bb" + (now - timeOffset - start));
                }

                // Any positive offset is cast as CAST_TIMESHIFT, and zero as CAST_CHANNEL, loaded at
                // the start position set above.
                boolean isTimeshift = timeOffset > 0;
                castChannelFromProduct(CastPlaybackActivity.this, channelProduct, response, CastManager.getInstance().getStartPosition(), duration, schedule, isTimeshift);
                // timeOffset / 1000 is integer division, so 2500 ms gives 2 s.
                long timeshiftSeconds = timeOffset / 1000;
                CastManager.getInstance().setTimeshiftSeconds(timeshiftSeconds);
            }


            @Override
            public void onFailure(Call call, Throwable t) {
                // Errors show a network or API dialog; nothing is cast and CastManager's start
                // position is left unchanged.
                MainApplication.showNetworkErrorDialog(getApplicationContext(), getSupportFragmentManager(),
                        null);
            }

            @Override
            public void onError(ApiError error) {
                MainApplication.showApiAlertDialog(getApplicationContext(), getSupportFragmentManager(), error, null);
            }

        }, channelProduct, timeOffset);

    }

    // VOD

    @Override
    public void playVod(Vod vod, int playMode) {
        // Gates, in order: no network shows a dialog, a LEVEL1 account goes to authentication.
        // Then any overlay is removed, even when the VOD will play on the receiver.
        if (NetworkUtil.getConnectionType(this) == NetworkUtil.StreamRequest.DISCONNECT) {
            MainApplication.showNetworkErrorDialog(this, getSupportFragmentManager(), null);
            return;
        }

        if (AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL1) {
            showAuthen(false);
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (getOverlayFragment() != null) {
            removeOverlay(null);
        }

        // While casting, the VOD and play mode go to CastManager and CAST_VOD is broadcast; no
        // local player opens.
        if (CastManager.getInstance().isConnected()) {
            CastManager.getInstance().setVod(vod, playMode);
            Intent intent = new Intent("CAST_VOD");
            broadcastManager.sendBroadcast(intent);
            return;
        }
        // A series opens its episode view at position 1 rather than a plain player.
        if (vod.isSeries()) {
            showSeriesAtPosition(vod, null, 1);
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        PlaybackFragment playbackFragment = new PlaybackFragment();
        playbackFragment.setVod(vod);
        playbackFragment.setPlayerMode(playMode);
        // The argument bundle stays empty; the VOD and mode are passed through setters, and the id
        // and path through storeVodIdentity.
        Bundle bundle = new Bundle();
        String sourceId = vod.getProgram().getId();
        Path defaultPath = vod.getPath();
        storeVodIdentity(sourceId, defaultPath);

        playbackFragment.setArguments(bundle);

        fragmentTransaction.replace(R.id.overlayFrame, playbackFragment).commitAllowingStateLoss();
    }


    @Override
    public void openVodLandscape(Vod vod, boolean noVerticalPlayer, boolean isPlaylist) {
        if (NetworkUtil.getConnectionType(this) == NetworkUtil.StreamRequest.DISCONNECT) {
            MainApplication.showNetworkErrorDialog(this, getSupportFragmentManager(), null);
            return;
        }

        if (AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL1) {
            showAuthen(false);
            return;
        }

        // removeOverlay is called unconditionally here; while casting the method then returns
        // without opening anything or sending CAST_VOD, unlike playVod.
        removeOverlay(null);

        if (CastManager.getInstance().isConnected()) {
            return;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        PlaybackFragment playbackFragment = new PlaybackFragment();
        playbackFragment.setVod(vod);
        playbackFragment.setNoVerticalPlayer(noVerticalPlayer);
        Bundle bundle = new Bundle();
        // Arguments tell the player to open in landscape and repeat the vertical-player and
        // playlist choices.
        bundle.putBoolean("LANDSCAPE_MODE", true);
        bundle.putBoolean("NO_VERTICAL_PLAYER", noVerticalPlayer);
        bundle.putBoolean("IS_PLAYLIST", isPlaylist);
        String sourceId = vod.getProgram().getId();
        Path defaultPath = vod.getPath();
        storeVodIdentity(sourceId, defaultPath);
        playbackFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.overlayFrame, playbackFragment).commitAllowingStateLoss();
    }

    public void openVodPlayer(Vod vod) {
        if (NetworkUtil.getConnectionType(this) == NetworkUtil.StreamRequest.DISCONNECT) {
            MainApplication.showNetworkErrorDialog(this, getSupportFragmentManager(), null);
            return;
        }

        if (AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL1) {
            showAuthen(false);
            return;
        }

        // Unlike playVod, an existing overlay stops the call instead of being replaced.
        if (getOverlayFragment() != null) {
            return;
        }

        if (CastManager.getInstance().isConnected()) {
            // CastManager gets the VOD with a 0L second argument before CAST_VOD is broadcast.
            CastManager.getInstance().setVod(vod, 0L);
            Intent intent = new Intent("CAST_VOD");
            broadcastManager.sendBroadcast(intent);
            return;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        PlaybackFragment fragment = new PlaybackFragment();
        fragment.setVod(vod);
        Bundle bundle = new Bundle();
        String sourceId = vod.getProgram().getId();
        Path defaultPath = vod.getPath();
        storeVodIdentity(sourceId, defaultPath);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.overlayFrame, fragment).commitAllowingStateLoss();
    }

    /**
     * Clears the way before other content opens from a list: a player in the overlay is closed
     * first, as the playback entry points above do.
     */
    public void preparePlayback() {
        if (getOverlayFragment() != null) {
            removeOverlay(null);
        }
    }

    /**
     * The given product when it has been bought (an EST purchase), else null.
     */
    public Product findPurchasedProduct(Product product) {
        if (product != null && product.isPurchased()) {
            return product;
        }
        return null;
    }

    /**
     * The first product of the list that is free or bought and may play over the request's
     * network: single products only with withSingle, wifi packages only with wifiAllowed, and an
     * operator ("system") package only where Vod.isNetworkSystemPackagePlayable allows it. A
     * null list gives null.
     */
    public Product findAvailableProduct(ArrayList<Product> products, boolean withSingle,
                                        NetworkUtil.StreamRequest request, boolean wifiAllowed) {
        if (products == null) {
            return null;
        }
        for (Product product : products) {
            // Exclusions are applied before the type test: a single product without withSingle, or
            // a wifi product without wifiAllowed, is skipped even if free.
            if ((product.isSingleProduct() && !withSingle) || (product.isWifiProduct() && !wifiAllowed)) {
                continue;
            }
            // A system package is returned only when playable on this network; when it is not, it
            // is passed over even if free or bought, and the search goes on.
            if ("system".equalsIgnoreCase(product.getType())) {
                if (Vod.isNetworkSystemPackagePlayable(product, request)) {
                    return product;
                }
            } else if (product.isFree() || product.isPurchased()) {
                return product;
            }
        }
        return null;
    }

    @Override
    public void showPurchase(ArrayList<Product> products, String action) {
        // Opens the purchase panel from the right and locks portrait; the purchase callbacks above
        // remove it with removePurchaseFragment.
        PurchaseFragment purchaseFragment = PurchaseFragment.newInstance(products, action);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
        fragmentTransaction.replace(R.id.purchaseFrame, purchaseFragment).commitAllowingStateLoss();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void replaceFragment(Fragment fragment, int resId, int pos) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // pos 0 slides in from the right, 1 from the left, and any other value uses no animation;
        // the change goes on the back stack in every case.
        if (pos == 0) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
        } else if (pos == 1) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
        }

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(resId, fragment, null);

        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void showChargedResult(ChargedResult chargedResult) {
        // The result replaces whatever is in the wallet frame, so removeVWalletFragment and
        // closeWallet close it too.
        ChargedResultFragment chargedResultFragment = ChargedResultFragment.newInstance();
        chargedResultFragment.setResult(chargedResult);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
        fragmentTransaction.replace(R.id.vwalletFrame, chargedResultFragment, null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Logs uncaught exceptions and restarts the app, unless the previous crash was less than 20 seconds ago.
     */
    public class CrashHandler implements Thread.UncaughtExceptionHandler {
        /**
         * Context used to start the restart activity, and the activity class to start.
         */
        public final Context context;
        public final Class<?> errorActivity;

        public CrashHandler(Context context, Class<?> errorActivity) {
            this.context = context;
            this.errorActivity = errorActivity;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable exception) {
            // An exception whose message is exactly "Player" is ignored: nothing is logged,
            // nothing restarts, the process is not killed, and the handler simply returns.
            if ("Player".equals(exception.getMessage())) {
                return;
            }
            StringWriter stackTrace = new StringWriter();
            exception.printStackTrace(new PrintWriter(stackTrace));
            Log.e("CrashLog", stackTrace.toString());

            // The full stack trace goes to Logcat and to sendLog before the restart decision.
            sendLog("Exception", stackTrace.toString());

            SharedPreferences sharedPreferences = getSharedPreferences("ViettelTV", Context.MODE_PRIVATE);
            // A missing entry reads as 0, so the first recorded crash gives an offset of the full
            // current time and restarts.
            long lastTimeCrash = sharedPreferences.getLong("LAST_TIME_CRASH", 0L);
            long timeOffset = System.currentTimeMillis() - lastTimeCrash;
            Log.e("qauser", "CrashLog qauser currentTimeMillis " + System.currentTimeMillis());
            Log.e("qauser", "CrashLog qauser lasttimeCrash " + lastTimeCrash);
            Log.e("qauser", "CrashLog qauser timeOffset " + timeOffset);

            // commit rather than apply writes synchronously, so the timestamp is stored before the
            // process is killed below.
            sharedPreferences.edit().putLong("LAST_TIME_CRASH", System.currentTimeMillis()).commit();

            // More than 20000 ms since the last crash restarts at errorActivity with the trace in
            // two extras. Example: a crash 15 s after the previous one gives 15000 and only
            // finishes the activity, so repeated crashes stop rather than restart.
            if (timeOffset > 20000L) {
                Log.e("Base caught ", "Restart");

                Intent intent = new Intent(context, errorActivity);
                String trace = stackTrace.toString();
                intent.putExtra("uncaughtException", "Exception is: " + stackTrace.toString());
                intent.putExtra("stacktrace", trace);
                context.startActivity(intent);
            } else {
                Log.e("Base caught ", "Bay");
                // finish belongs to the enclosing activity, as the handler is an inner class.
                finish();
            }

            // Both branches end by killing the process and exiting, so nothing after the handler
            // runs.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

}

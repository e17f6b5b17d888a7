/*
 * Drives an ad player whose playback lives in a hidden WebView runtime. load() builds the context,
 * runtime, requester, heartbeat and OMID controller on the main thread, then bgLoad on the
 * single-thread pool fetches config and ads and reports them to observers. Playback controls and
 * runtime messages are queued onto that pool, so they run one at a time in submission order, while
 * view and activity work is posted to the main looper. Runtime ad events become ObserverTask
 * objects run against every observer, and errors, heartbeat failures and group end lead to
 * _shutdown, which tears everything down.
 */
package ad.heartbeat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import ad.sdk.AdContext;
import ad.api.AdRequester;
import ad.api.Message2;
import ad.api.OmidController;
import ad.api.WebViewRuntime;
import ad.beacon.BeaconPool;
import ad.beacon.BeaconTask;
import app.util.Logger;
import app.util.MoatVideoTracker;

import com.spotxchange.internal.runtime.SPXRuntime;
import com.spotxchange.internal.view.InAppBrowserActivity;
import com.spotxchange.internal.view.SpotXActivity;
import com.spotxchange.v4.SpotX;
import com.spotxchange.v4.SpotXAdPlayer;
import com.spotxchange.v4.SpotXAdRequest;
import com.spotxchange.v4.SpotXRequest;
import com.spotxchange.v4.datamodel.SPXConfig;
import com.spotxchange.v4.datamodel.SpotXAd;
import com.spotxchange.v4.datamodel.SpotXAdGroup;
import com.spotxchange.v4.exceptions.SPXException;
import com.spotxchange.v4.exceptions.SPXHeartbeatException;
import com.spotxchange.v4.exceptions.SPXMissingParamException;
import com.spotxchange.v4.exceptions.SPXNoAdsException;
import com.spotxchange.v4.exceptions.SPXPlaybackException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base implementation of the SpotXAdPlayer class.
 * The bulk of the functionality is implemented here.
 */

abstract public class BaseAdPlayer extends SpotXAdPlayer implements SPXRuntime.Observer {
    static public final String TAG = BaseAdPlayer.class.getSimpleName();

    /**
     * Once this is non-null, loadConfigAndMoatForRequest returns early and fetches nothing more.
     */
    public SPXConfig _config;
    public OmidController _omid;
    /**
     * Created in load(). bgLoad starts it only when ads were found; it is paused and resumed with
     * playback and cleared on completion, skip, user close and shutdown.
     */
    public Heartbeat _heartbeat;

    /**
     * The single worker thread runs queued tasks in submission order. After _shutdown calls
     * shutdown(), DiscardPolicy silently drops any further submission instead of throwing.
     */
    public final ScheduledExecutorService pool = new ScheduledThreadPoolExecutor(1, new ThreadPoolExecutor.DiscardPolicy());
    /**
     * Guards onViewReady so that bgStart is queued only on the first call.
     */
    public boolean viewReady = false;
    public boolean started = false;
    /**
     * bgLoad sets this to null on any load failure or empty result, so observers are never handed
     * an empty group. The group tasks read it at the moment they run.
     */
    public SpotXAdGroup adGroup;

    /**
     * openUrl sets this to ignore further clickthroughs until bgResume clears it. It is volatile
     * because it is read and written both from openUrl's caller and from the pool thread.
     */
    public volatile boolean _clickthruActive = false;

    //
    // Extension interface
    abstract public View getPlayerView();

    private void _fireBeacon(final Message2 message) {
        // Wraps the message, together with this player's runtime, in a BeaconTask and submits it
        // to the shared BeaconPool instance.
        BeaconPool.getInstance().submit(new BeaconTask(message, runtime));
    }

    private void _listenForEvents() {
        // Each of the three receivers only queues work on pool. Event handling, beacons and loop
        // checks therefore run on the pool thread, in the order the messages arrive.
        runtime.addReceiver("AdEventMessage", new SPXRuntime.MessageReceiver() {
            @Override
            public void a(final Message2 message) {
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        evaluateEvent(message);
                    }
                });
            }
        });
        runtime.addReceiver("BeaconMessage", new SPXRuntime.MessageReceiver() {
            @Override
            public void a(final Message2 message) {
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        _fireBeacon(message);
                    }
                });
            }
        });
        runtime.addReceiver("LoopRequestMessage", new SPXRuntime.MessageReceiver() {
            @Override
            public void a(final Message2 message) {
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        _loopRequest(message);
                    }
                });
            }
        });
    }

    private void _loopRequest(Message2 message) {
        // Answers a loop query from the runtime. Every observer votes through LoopCheckTask, and
        // execForEachObserver runs synchronously, so the flag is final before the reply is sent.
        // With two loop observers answering false and then true, shouldLoop is sent as true; with
        // none, it is false.
        String adId = message.getString("adId");
        SpotXAd ad = findAdInGroup(adId);
        double playTime = message.getDouble("playTime");
        long loopCount = message.getLong("loopCount");
        // A one-element array lets the tasks write their result back into this method's local
        // variable.
        boolean[] shouldLoopFlag = new boolean[]{false};

        execForEachObserver(new LoopCheckTask(this, shouldLoopFlag, ad, playTime, loopCount));
        HashMap<String,Object> responseData = new HashMap<String, Object>();
        responseData.put("shouldLoop", shouldLoopFlag[0]);
        // The reply is built from the request message plus the shouldLoop entry.
        Message2 msg = new Message2("LoopResponseMessage", message, responseData);
        runtime.sendMessage(msg);
    }

    private boolean _openPlayStore(String appPackage, Context context) {
        Uri uri = Uri.parse("market://" + appPackage);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> matches = pm.queryIntentActivities(goToMarket, 0);
        boolean found = false;
        for (ResolveInfo info : matches) {
            if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo ai = info.activityInfo;
                ComponentName cn = new ComponentName(ai.applicationInfo.packageName, ai.name);
                // NEW_TASK lets startActivity work from a non-activity context; the other two
                // flags reset the store's task and clear what sits above the target.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                goToMarket.setComponent(cn);
                context.startActivity(goToMarket);
                found = true;

                // Stopping at the first store match means only one activity is launched.
                break;
            }
        }
        return found;
    }

    private void _shutdown() {
        // The heartbeat is cleared synchronously, before anything is posted. pool.shutdown() comes
        // last in the delayed step, so tasks already queued still run, but anything submitted
        // afterwards is discarded by the DiscardPolicy.
        _heartbeat.clear();

        //  The rest of the cleanup runs on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (_omid != null) {
                    _omid.endActiveSession();
                }
                //  Release the remaining objects one second later.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        _omid = null;
                        if (context != null) {
                            context.d().a();
                        }
                        if (runtime != null) {
                            runtime.destroy();
                            runtime = null;
                        }
                        if (dumper != null) {
                            dumper.release();
                            dumper = null;
                        }
                        pool.shutdown();
                    }
                }, 1000L);
            }
        });
    }

    private void bgLoad() {
        // Runs on the pool thread after load(). It waits on the runtime page, registers receivers,
        // initializes OMID, then takes a request from the observers, stamps it with the placement
        // type and player size, fetches config and ads, and reports the outcome.
        runtime.awaitPageLoaded();

        // Receivers are registered before requestAds, so they are already in place when ads are
        // requested.
        _listenForEvents();

        _omid.initialize();

        SpotXRequest adRequest = getAdRequestFromObserver();

        // This stays null only on success. Otherwise it holds SPXMissingParamException when no
        // observer supplied a request, SPXNoAdsException for a null or empty group, or the
        // SPXException thrown while fetching.
        Exception asyncError = null;

        if (adRequest == null) {
            adGroup = null;
            asyncError = new SPXMissingParamException();
        } else {
            adRequest.placementType = getPlacementType();
            try {
                PlayerSize size = getPlayerDimensions();
                adRequest.playerWidth = size.width;
                adRequest.playerHeight = size.height;
                // Config and the optional Moat tracker are fetched from the same request before
                // the ads.
                loadConfigAndMoatForRequest(adRequest);
                adGroup = dumper.requestAds(adRequest);
                if (adGroup == null || adGroup.ads.size() < 1) {
                    adGroup = null;
                    asyncError = new SPXNoAdsException();
                }
            } catch (SPXException e) {
                adGroup = null;
                asyncError = e;
            }
        }

        // The heartbeat starts only for a usable group; after any failure it is never started.
        if (adGroup != null) {
            _heartbeat.start();
        }

        SpotXAdPlayer targetPlayer = this;
        final Exception localAsyncError = asyncError;
        // The onLoadedAds callbacks are queued behind bgLoad, so they run on the pool thread after
        // it returns. Each observer gets the group and the error; on this path exactly one of the
        // two is null.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                for (SpotXAdPlayer.Observer o : mObservers) {
                    o.onLoadedAds(targetPlayer, adGroup, localAsyncError);
                }
            }
        });
    }

    abstract public PlayerSize getPlayerDimensions();
    abstract public String getPlacementType();

    private SpotXRequest getAdRequestFromObserver() {
        // Observers are asked in order and the first non-null request wins; later observers are
        // not asked. The result is null when every observer declines or there are none.
        SpotXRequest adRequest = null;
        for (SpotXAdPlayer.Observer o : mObservers) {
            adRequest = o.requestForPlayer(this);
            if (adRequest != null) {
                break;
            }
        }
        return adRequest;
    }

    private void loadConfigAndMoatForRequest(SpotXRequest adRequest) throws SPXException {
        // Moat tracking is set up only when config came back, the feature flag is on, a partner
        // code exists and the request is a SpotXAdRequest. Otherwise moatTracker stays null and
        // evaluateEvent skips Moat dispatch.
        if (_config != null) {
            return;
        }

        moatTracker =  null;
        _config = dumper.requestConfig(adRequest);
        if ( _config != null && _config.featureMOATEnabled() && _config.getMoatPartnerCode() != null && adRequest instanceof SpotXAdRequest) {
            moatTracker = new MoatVideoTracker(context, _config);
            moatTracker.setAdRequest((SpotXAdRequest) adRequest);
            moatTracker.setAnalyticsId(_config.getMoatPartnerCode());
        }
    }

    public void bgClose() {
        dumper.close();
    }

    public void bgPause(boolean transition) {
        // Playback and the heartbeat are paused together; bgResume resumes both.
        dumper.pause(transition);
        _heartbeat.pause();
    }

    public void bgPlay() {
        dumper.play();
    }

    public void bgResume(boolean transition) {
        // Resuming also re-arms openUrl by clearing the flag that openUrl set before it paused
        // playback.
        _clickthruActive = false;
        dumper.resume(transition);
        _heartbeat.resume();
    }

    public void bgSkip(boolean all) {
        dumper.skip(all);
    }

    public void bgStart() {
        // A globally configured OMID vendor whitelist is applied just before playback starts.
        if (SpotX.omidVendorWhitelist != null && _omid != null) {
            _omid.setVendorWhitelist(SpotX.omidVendorWhitelist);
        }
        dumper.startPlayback();
    }

    public void bgStop() {
        dumper.stopPlayback();
    }

    @Override
    public void close() {
        // Like every playback control below, this only queues its bg* counterpart on pool.
        // Controls therefore run in call order on the pool thread and are dropped once the pool
        // has been shut down.
        pool.execute(new Runnable() {
            @Override
            public void run() { bgClose(); }
        });
    }

    public void createActivity() {
        // This reads context, which load() assigns, so it must be called after setup has run.
        int pid = SpotXActivity.a(this);
        Context ownerActivity = context.g();
        Intent intent = new Intent(ownerActivity, SpotXActivity.class);
        intent.putExtra("adPlayer", pid);
        ownerActivity.startActivity(intent);
    }

    public void evaluateEvent(Message2 msg) {
        // Maps one runtime AdEventMessage onto an observer task. Because the ad is looked up by
        // id, an unknown id yields null: completion, skip, user close and time-update events are
        // then dropped, while start, play and pause tasks are built but send nothing. Events with
        // no matching case leave task null and notify nobody.
        final String adId = msg.getString("adId");
        final String eventStr = msg.getString("eventStr");
        final JSONObject event = msg.getJson("event");
        final SpotXAdPlayer.AdEvent adEvent = SpotXAdPlayer.AdEvent.fromString(eventStr);

        final SpotXAd ad = findAdInGroup(adId);
        final View view = getPlayerView();

        // The view is captured on the pool thread, and Moat dispatch is posted to the main thread.
        if (moatTracker != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    moatTracker.dispatchAdEvent(adEvent, event, ad, view);
                }
            });
        }

        double data;
        try {
            ObserverTask task = null;
            switch (adEvent) {
                case ADSTARTED:
                    task = new AdStartTask(this, ad);
                    break;
                case ADCLICKTHRU:
                    task = new AdClickTask(this, ad);
                    break;
                case ADINTERACTION:
                    task = new CustomClickTask(this, ad);
                    break;
                case ADPLAYING:
                    task = new AdPlayTask(this, ad);
                    break;
                case ADPAUSED:
                    task = new AdPauseTask(this, ad);
                    break;
                case ADVIDEOCOMPLETE:
                    if (ad != null) {
                        // Completion, skip and user close all clear the heartbeat before observers
                        // are notified.
                        _heartbeat.clear();
                        task = new AdCompleteTask(this, ad);
                    }
                    break;
                case ADERROR:
                    // onPlaybackError both notifies observers and shuts down, so no task is set
                    // here. A missing "data" string throws JSONException and skips both.
                    onPlaybackError(ad, event.getString("data"));
                    break;
                case ADGROUPSTART:
                    task = new GroupStartTask(this);
                    break;
                case ADGROUPEND:
                    // _shutdown clears only the heartbeat synchronously and posts the rest, so
                    // GroupCompleteTask still runs below while the runtime is alive and adGroup is
                    // still set.
                    _shutdown();
                    task = new GroupCompleteTask(this);
                    break;
                case ADSKIPPED:
                    if (ad != null) {
                        _heartbeat.clear();
                        task = new AdSkipTask(this, ad);
                    }
                    break;
                case ADUSERCLOSE:
                    if (ad != null) {
                        _heartbeat.clear();
                        task = new UserCloseTask(this, ad);
                    }
                    break;
                case ADTIMECHANGE:
                    if (ad != null) {
                        data = event.getDouble("data");
                        task = new TimeUpdateTask(this, ad, data);
                    }
                    break;
                case ADSKIPPABLESTATECHANGE:
                    // Unlike the cases above, this case sends its task even when ad is null.
                    boolean skippable = event.getBoolean("data");
                    task = new SkippableStateTask(this, ad, skippable);
                    break;
            }
            if (task != null) {
                execForEachObserver(task);
            }
        } catch (JSONException e) {
            //  Events with malformed data are ignored.
        }
    }

    /**
     * Base class for every observer callback. execForEachObserver sets observer before each run(),
     * so run() relies on it being assigned first. As an inner class, each subclass must be
     * constructed with owner.super() to supply the enclosing player.
     */
    public abstract class ObserverTask implements Runnable {
        public SpotXAdPlayer.Observer observer;
    }

    /**
     * Runs the task synchronously on the calling thread, once per non-null observer. The single
     * task instance is reused by overwriting its observer field, so a task that holds state, such
     * as LoopCheckTask's flag array, accumulates that state across all observers.
     */
    public void execForEachObserver(final ObserverTask task) {
        //  Work on a copy of the observer list, so callbacks may change the original.

        ArrayList<SpotXAdPlayer.Observer> observers;
        synchronized(mObservers) {
            observers = new ArrayList<SpotXAdPlayer.Observer>(mObservers);
        }

        for (SpotXAdPlayer.Observer o : observers) {
            if (o != null) {
                task.observer = o;
                task.run();
            }
        }
    }

    /**
     * A linear scan returns the first ad whose id equals adId. The result is null when there is no
     * group, no ad list or no match.
     */
    public SpotXAd findAdInGroup(String adId) {
        if (adGroup != null && adGroup.ads != null) {
            for (SpotXAd a : adGroup.ads) {
                if (a.id.equals(adId)) {
                    return a;
                }
            }
        }

        return null;
    }

    /**
     * Subclasses return this from getPlayerDimensions, and bgLoad copies it into the ad request.
     */
    public class PlayerSize {
        public final int width;
        public final int height;
        public PlayerSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    @Override
    public void load(@NonNull final Activity activityContext) {
        // Set up runs on the main thread
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each player is single-use: once runtime exists, a second call is logged and
                // ignored.
                if (runtime != null || started) {
                    Logger.warn(TAG, "Ignoring secondary call to load(). Player objects must not be re-used.");
                    return;
                }

                context = new AdContext(activityContext);
                context.d().c();
                runtime = new WebViewRuntime(context);
                dumper = new AdRequester(context, runtime);
                _heartbeat = new Heartbeat(BaseAdPlayer.this, runtime);
                _omid = new OmidController(runtime, activityContext);

                // The runtime's WebView is attached at 1x1 size inside a new RelativeLayout at
                // index 0 of the activity's content frame, so it sits beneath the app's own views.
                // Without a ViewGroup content frame it is not attached at all.
                View contentFrame = activityContext.findViewById(android.R.id.content);
                if (contentFrame != null && contentFrame instanceof ViewGroup) {
                    WebView wv = runtime.getWebView();
                    RelativeLayout root = new RelativeLayout(activityContext);
                    root.addView(wv);
                    wv.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
                    ((ViewGroup) contentFrame).addView(root, 0);
                }

                runtime.registerObserver(BaseAdPlayer.this);

                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        bgLoad();
                    }
                });
            }
        });
    }

    @Override
    public void onViewReady() {
        // Only the first call queues bgStart; later calls return at once.
        if (viewReady) {
            return;
        }

        viewReady = true;
        pool.execute(new Runnable() {
            @Override
            public void run() {
                bgStart();
            }
        });
    }

    @Override
    public void pause() {
        pool.execute(new Runnable() {
            @Override
            public void run() { bgPause(false); }
        });
    }

    @Override
    public void pause(final boolean transition) {
        pool.execute(new Runnable() {
            @Override
            public void run() { bgPause(transition); }
        });
    }

    @Override
    public void play() {
        pool.execute(new Runnable() {
            @Override
            public void run() { bgPlay(); }
        });
    }

    @Override
    public void resume() {
        pool.execute(new Runnable() {
            @Override
            public void run() { bgResume(false); }
        });
    }

    @Override
    public void resume(final boolean transition) {
        pool.execute(new Runnable() {
            @Override
            public void run() { bgResume(transition); }
        });
    }

    @Override
    public void setSeparationClipBumper(final String url) {
        pool.execute(new Runnable() {
            @Override
            public void run() { dumper.sendClip("BUMPER", url); }
        });
    }

    @Override
    public void setSeparationClipCloser(final String url) {
        pool.execute(new Runnable() {
            @Override
            public void run() { dumper.sendClip("CLOSER", url); }
        });
    }

    @Override
    public void setSeparationClipOpener(final String url) {
        pool.execute(new Runnable() {
            @Override
            public void run() { dumper.sendClip("OPENER", url); }
        });
    }

    @Override
    public void setVisibility(final boolean visible) {
        pool.execute(new Runnable() {
            @Override
            public void run() { dumper.sendVisibility(visible); }
        });
    }

    @Override
    public void skip() {
        pool.execute(new Runnable() {
            @Override
            public void run() { bgSkip(false); }
        });
    }

    @Override
    public void skipAll() {
        pool.execute(new Runnable() {
            @Override
            public void run() { bgSkip(true); }
        });
    }

    @Override
    public void stop() {
        pool.execute(new Runnable() {
            @Override
            public void run() { bgStop(); }
        });
    }

    //
    // Runtime error handlers
    public void onHeartbeatError(String reason) {
        // Observers are told about the failure, with a null ad, before _shutdown starts the
        // teardown.
        Logger.error(TAG, "Heartbeat: Arrhythmia");
        SPXHeartbeatException error = new SPXHeartbeatException(reason);
        execForEachObserver(new HeartbeatErrorTask(this, error));
        _shutdown();
    }

    public void onPlaybackError(String reason) {
        // An error with no known ad follows the same path as the two-argument form.
        onPlaybackError(null, reason);
    }

    public void onPlaybackError(SpotXAd ad, String reason) {
        // Every observer is notified before the player shuts down. The ADERROR event reaches this
        // method with the ad it names, which may be null.
        Logger.error(TAG, "Heartbeat: Playback Error");
        SPXPlaybackException error = new SPXPlaybackException(reason);
        execForEachObserver(new PlaybackErrorTask(this, ad, error));
        _shutdown();
    }

    @Override
    public void openUrl(final String url) {
        // Only one clickthrough is handled until bgResume clears the flag. Playback is paused
        // through the pool, and the URL then opens on the main thread, in the store when it names
        // a store app and otherwise in InAppBrowserActivity.
        if (_clickthruActive) {
            return;
        }

        _clickthruActive = true;

        //  Pause playback while the clickthrough is open.
        pause(false);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A clickthruContext set on the player takes precedence over the one obtained from
                // context.
                Context clickContext = (clickthruContext != null) ? clickthruContext : context.g();

                String appPackage = null;
                int pos = url.indexOf("://play.google.com/store/apps/");
                if (pos >= 0) {
                    appPackage = url.substring(pos + 30);
                } else if (url.startsWith("market://")) {
                    appPackage = url.substring(9);
                }

                // When the URL is not a store link or no store activity resolves it, control falls
                // through to the in-app browser.
                if (appPackage != null && _openPlayStore(appPackage, clickContext)) {
                    return;
                }

                Intent intent = new Intent(clickContext, InAppBrowserActivity.class);
                intent.putExtra("in_app_browser_url", url);
                clickContext.startActivity(intent);
            }
        });
    }
}

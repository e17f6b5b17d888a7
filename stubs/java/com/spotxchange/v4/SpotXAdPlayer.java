package com.spotxchange.v4;

import android.app.Activity;
import android.content.Context;

import ad.api.AdRequester;
import ad.api.WebViewRuntime;
import app.util.MoatVideoTracker;

import com.spotxchange.internal.SPXContext;
import com.spotxchange.v4.datamodel.SpotXAd;
import com.spotxchange.v4.datamodel.SpotXAdGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad SDK's player contract (com.spotxchange.v4.SpotXAdPlayer); the ad network's SDK
 * is not rebuilt. It holds what the SDK's player (ad.heartbeat.BaseAdPlayer) works with, its
 * controls, the observer interfaces it reports to and the events it knows.
 */
public abstract class SpotXAdPlayer {

    /**
     * The ad events, named as the SDK's page reports them in upper case ("AdStarted" is ADSTARTED).
     */
    public enum AdEvent {
        ADSTARTED, ADPLAYING, ADPAUSED, ADTIMECHANGE, ADVIDEOFIRSTQUARTILE, ADVIDEOMIDPOINT,
        ADVIDEOTHIRDQUARTILE, ADVIDEOCOMPLETE, ADSKIPPED, ADSKIPPABLESTATECHANGE, ADUSERCLOSE,
        ADCLICKTHRU, ADINTERACTION, ADVOLUMECHANGE, ADSTOPPED, ADERROR, ADGROUPSTART, ADGROUPEND;

        /**
         * The event of that name in any letter case, or null.
         */
        public static AdEvent fromString(String name) {
            for (AdEvent e : values()) {
                if (e.name().equalsIgnoreCase(name)) {
                    return e;
                }
            }
            return null;
        }
    }

    public interface Observer {
        SpotXRequest requestForPlayer(SpotXAdPlayer player);

        void onLoadedAds(SpotXAdPlayer player, SpotXAdGroup group, Exception exception);

        void onGroupStart(SpotXAdGroup group);

        void onStart(SpotXAd ad);

        void onPlay(SpotXAd ad);

        void onPause(SpotXAd ad);

        void onTimeUpdate(SpotXAd ad, double seconds);

        void onClick(SpotXAd ad);

        void onComplete(SpotXAd ad);

        void onSkip(SpotXAd ad);

        void onUserClose(SpotXAd ad);

        void onError(SpotXAd ad, Exception exception);

        void onGroupComplete(SpotXAdGroup group);
    }

    public interface CustomClickObserver {
        void onCustomClick(SpotXAd ad);
    }

    public interface LoopObserver {
        boolean adShouldLoop(SpotXAd ad, double playTime, long loopCount);
    }

    public interface SkippabilityObserver {
        void onSkippableStateChange(SpotXAd ad, boolean skippable);
    }

    public SPXContext context;
    public WebViewRuntime runtime;
    public AdRequester dumper;
    public MoatVideoTracker moatTracker;
    /**
     * Where click-throughs open; the owner activity when null.
     */
    public Context clickthruContext;
    public final List<Observer> mObservers = new ArrayList<>();

    public void registerObserver(Observer observer) {
        synchronized (mObservers) {
            mObservers.add(observer);
        }
    }

    public abstract void load(Activity activity);

    public abstract void onViewReady();

    public abstract void play();

    public abstract void pause();

    public abstract void pause(boolean transition);

    public abstract void resume();

    public abstract void resume(boolean transition);

    public abstract void skip();

    public abstract void skipAll();

    public abstract void stop();

    public abstract void close();

    public abstract void setVisibility(boolean visible);

    public abstract void setSeparationClipBumper(String url);

    public abstract void setSeparationClipCloser(String url);

    public abstract void setSeparationClipOpener(String url);

    /**
     * The controls that the SDK's own views (ad.view.AdVisibilityView) drive.
     */
    public static Friend friend(Object caller) {
        return new Friend();
    }

    public static class Friend {
        public void setVisibility(SpotXAdPlayer player, boolean visible) {
            player.setVisibility(visible);
        }

        public void onViewReady(SpotXAdPlayer player) {
            player.onViewReady();
        }

        public void pause(SpotXAdPlayer player, boolean transition) {
            player.pause(transition);
        }

        public void resume(SpotXAdPlayer player, boolean transition) {
            player.resume(transition);
        }
    }
}

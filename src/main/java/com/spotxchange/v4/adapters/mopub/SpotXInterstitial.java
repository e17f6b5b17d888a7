/*
 * Connects the SpotX interstitial player to MoPub's custom event interstitial interface.
 * loadInterstitial stores the MoPub listener, merges the extras and checks that "apikey" and
 * "channel_id" are present. It then builds a SpotXAdRequest, creates a player, registers this
 * object as its observer and starts loading. The player gets the request through requestForPlayer,
 * which hands it over once. Player callbacks are turned into listener calls: loaded, shown,
 * clicked, dismissed or failed with an error code.
 */
package com.spotxchange.v4.adapters.mopub;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.util.ActivityUtils;
import app.util.Assertions;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.spotxchange.v4.SpotXAdPlayer;
import com.spotxchange.v4.SpotXAdRequest;
import com.spotxchange.v4.SpotXInterstitialAdPlayer;
import com.spotxchange.v4.datamodel.SpotXAd;
import com.spotxchange.v4.datamodel.SpotXAdGroup;
import com.spotxchange.v4.exceptions.SPXNoAdsException;

import java.util.Map;

public class SpotXInterstitial extends CustomEventInterstitial
  implements SpotXAdPlayer.Observer
{

  public static final String TAG = SpotXInterstitial.class.getSimpleName();

  public SpotXAdRequest _request;
  public SpotXInterstitialAdPlayer _player;
  public CustomEventInterstitialListener _customEventInterstitialListener;

  static
  {
    Assertions.checkClassExists("com.mopub.mobileads.CustomEventInterstitial", "Unable to locate MoPub SDK");
  }

  @Override
  public void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> serverExtras, Map<String, String> localExtras)
  {
    // The listener is stored before any check, so the configuration failures below can still be
    // reported through fail().
    _customEventInterstitialListener = customEventInterstitialListener;

    Map<String, String> allExtras = Common.mergeSettings(serverExtras, localExtras);

    // If the merged "apikey" is missing or empty, the load fails with ADAPTER_CONFIGURATION_ERROR,
    // and no request or player is created.
    if (TextUtils.isEmpty(allExtras.get("apikey")))
    {
      fail(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
      return;
    }

    _request = new SpotXAdRequest(allExtras.get("apikey"));

    if (TextUtils.isEmpty(allExtras.get("channel_id")))
    {
      fail(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
      return;
    }

    _request.channel = allExtras.get("channel_id");

    // The remaining merged extras are copied onto the request before the player is created, so the
    // request is complete before the player asks for it.
    Common.insertParams(_request, allExtras);

    _player = new SpotXInterstitialAdPlayer();
    // The observer is registered before load() so that requestForPlayer and the load result reach
    // this object.
    _player.registerObserver(this);
    _player.load(ActivityUtils.getActivity(context));
  }

  @Override
  public void showInterstitial()
  {
    // Before a load has created a player, or after onInvalidate, this does nothing.
    if (null != _player)
    {
      _player.start();
    }
  }

  @Override
  public void onInvalidate()
  {
    _player = null;
  }

  @Override
  public SpotXAdRequest requestForPlayer(@NonNull SpotXAdPlayer player)
  {
    // The pending request is handed over once and then cleared, so a second call returns null
    // until loadInterstitial builds a new request.
    SpotXAdRequest request = _request;
    _request = null;
    return request;
  }

  /**
   * This player event and the other empty callbacks have no MoPub counterpart and are ignored.
   */
  @Override
  public void onStart(SpotXAd ad)
  {

  }

  @Override
  public void onPause(SpotXAd ad)
  {

  }

  @Override
  public void onPlay(SpotXAd ad)
  {

  }

  @Override
  public void onTimeUpdate(SpotXAd ad, double seconds)
  {

  }

  @Override
  public void onComplete(SpotXAd ad)
  {

  }

  @Override
  public void onSkip(SpotXAd ad)
  {

  }

  @Override
  public void onUserClose(SpotXAd ad)
  {

  }

  @Override
  public void onClick(SpotXAd ad)
  {
    if (null != _customEventInterstitialListener)
    {
      _customEventInterstitialListener.onInterstitialClicked();
    }
  }

  @Override
  public void onGroupComplete(SpotXAdGroup group)
  {
    // The end of the ad group is reported to MoPub as the interstitial being dismissed.
    if (null != _customEventInterstitialListener)
    {
      _customEventInterstitialListener.onInterstitialDismissed();
    }
  }

  @Override
  public void onError(SpotXAd ad, Exception exception)
  {
    fail(MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
  }

  @Override
  public void onLoadedAds(SpotXAdPlayer player, SpotXAdGroup group, Exception exception)
  {
    // A load exception of type SPXNoAdsException is reported as NETWORK_NO_FILL, and any other
    // exception as UNSPECIFIED. Only a null exception signals that the interstitial loaded.
    if (null != exception)
    {
      if (exception instanceof SPXNoAdsException)
      {
        fail(MoPubErrorCode.NETWORK_NO_FILL);
        return;
      }
      fail(MoPubErrorCode.UNSPECIFIED);
      return;
    }

    if (null != _customEventInterstitialListener)
    {
      _customEventInterstitialListener.onInterstitialLoaded();
    }
  }

  @Override
  public void onGroupStart(SpotXAdGroup group)
  {
    // The start of the ad group is reported as the interstitial being shown.
    if (null != _customEventInterstitialListener)
    {
      _customEventInterstitialListener.onInterstitialShown();
    }
  }

  private void fail(MoPubErrorCode errorCode)
  {
    // Every report to MoPub goes through a null check, so an event that arrives while no listener
    // is stored is dropped.
    if (null != _customEventInterstitialListener)
    {
      _customEventInterstitialListener.onInterstitialFailed(errorCode);
    }
  }

}

/*
 * Forwards a channel purchase to ApiClient's setChannelUnsubscribe call, passing the purchase mode
 * and the channel id. It relays success, API error and transport failure to the caller's callback
 * unchanged.
 */
package app.playback.controller;

import app.remote.ApiClient;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;

import retrofit2.Call;

public class ChannelPurchaseHelper {
  public static void purchaseChannel(boolean isSinglePurchase, ChannelProduct channelProduct, final WindmillCallback callback) {
    // channelProduct and its channel must be non-null, because the id is read before the request
    // starts.
    ApiClient.getInstance().setChannelUnsubscribe(isSinglePurchase, channelProduct.getChannel().getId(), new WindmillCallback() {
      @Override
      public void onSuccess(Object successEntity) {
        callback.onSuccess(successEntity);
      }

      @Override
      public void onError(ApiError body) {
        callback.onError(body);
      }

      @Override
      public void onFailure(Call call, Throwable t) {
        callback.onFailure(call, t);
      }
    });
  }
}

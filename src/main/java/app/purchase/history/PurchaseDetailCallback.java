/*
 * Handles the reply to a program-by-product lookup started from the purchase detail dialog. On
 * success it opens the first returned Vod through the listener's fragment activity, or just hides
 * progress when nothing came back. API errors and network failures both hide progress and show an
 * error dialog, using the listener's fragment manager.
 */
package app.purchase.history;


import app.core.common.application.MainApplication;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.response.ProgramProductRes;

import retrofit2.Call;

public class PurchaseDetailCallback implements WindmillCallback {

        public final PurchaseItemClickListener listener;

        public PurchaseDetailCallback(PurchaseItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(Object response) {
            // The cast assumes the repository always passes a ProgramProductRes here.
            ProgramProductRes res = (ProgramProductRes) response;

            // Only the first program is used; a null or empty list opens nothing.
            if (res.getData() != null && ! res.getData().isEmpty()) {
                listener.fragment.activity.onVodSelected(res.getData().get(0));
            } else {
                listener.fragment.activity.hideProgress();
            }
        }

        @Override
        public void onError(ApiError error) {
            listener.fragment.activity.hideProgress();

            MainApplication.showError(listener.fragment.activity, listener.fragmentManager, error);
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            listener.fragment.activity.hideProgress();

            MainApplication.showNetworkErrorDialog(listener.fragment.activity, listener.fragmentManager, null);
        }
    }

/*
 * Ends the registration flow with onCancel. Errors and failures hide progress and cancel, while
 * success either requests more removals or cancels once the registered count is within
 * packageCount, then refreshes the front end.
 */
package com.belretra.viettelottcommons.activity;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.MyDeviceAccount;

import retrofit2.Call;

public class DeviceAccountCancelCallback implements WindmillCallback {

	public final RegisterDeviceClickListener registerDeviceClickListener;

	/**
	 * Constructs Device account callback
	 * @param registerDeviceClickListener the registered click listener
	 */
	public DeviceAccountCancelCallback(RegisterDeviceClickListener registerDeviceClickListener) {
		this.registerDeviceClickListener = registerDeviceClickListener;
	}

	@Override
	public void onError(ApiError error) {
		registerDeviceClickListener.activity.hideProgress();
		// The listener may be null, so onCancel is only sent when one was supplied.
		if (registerDeviceClickListener.listener != null) {
			registerDeviceClickListener.listener.onCancel();
		}
	}

	@Override
	public void onFailure(Call call, Throwable t) {
		registerDeviceClickListener.activity.hideProgress();
		if (registerDeviceClickListener.listener != null) {
			registerDeviceClickListener.listener.onCancel();
		}
	}

	@Override
	public void onSuccess(Object result) {
		registerDeviceClickListener.activity.hideProgress();
		if (result != null) {
			MyDeviceAccount account = (MyDeviceAccount)result;
			// Example: 4 registered with packageCount 2 requests removal and reuses this callback,
			// while 2 registered falls to onCancel. A null result skips both and only refreshes
			// the front end.
			if (account.getRegistered_device().getRegistered() > registerDeviceClickListener.packageCount) {
				registerDeviceClickListener.activity.removeRegisteredDevices(account,
						registerDeviceClickListener.packageCount, this,
						registerDeviceClickListener.listener);
			} else if (registerDeviceClickListener.listener != null) {
				registerDeviceClickListener.listener.onCancel();
			}
		}
		registerDeviceClickListener.activity.updateFrontEnd(FrontEndLoader.getInstance().getLogin());
	}

}

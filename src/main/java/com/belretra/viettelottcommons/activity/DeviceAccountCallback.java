/*
 * Handles the device account reply after a single selected device is removed. Progress is hidden
 * on every outcome, and a successful reply may start further removals before the front end is
 * refreshed with the current login.
 */
package com.belretra.viettelottcommons.activity;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.MyDeviceAccount;

import retrofit2.Call;

public class DeviceAccountCallback implements WindmillCallback {

	public final RegisterDeviceClickListener registerDeviceClickListener;

	/**
	 * Constructs Device account callback
	 * @param registerDeviceClickListener the registered click listener
	 */
	public DeviceAccountCallback(RegisterDeviceClickListener registerDeviceClickListener) {
		this.registerDeviceClickListener = registerDeviceClickListener;
	}

	@Override
	public void onError(ApiError error) {
		registerDeviceClickListener.activity.hideProgress();
	}

	@Override
	public void onFailure(Call call, Throwable t) {
		registerDeviceClickListener.activity.hideProgress();
	}

	@Override
	public void onSuccess(Object result) {
		registerDeviceClickListener.activity.hideProgress();
		if (result != null) {
			MyDeviceAccount account = (MyDeviceAccount)result;
			// Example: 3 registered devices with packageCount 2 asks the activity to remove more
			// and hands this same callback back, so the next reply is checked again; 2 registered
			// stops the removal.
			if (account.getRegistered_device().getRegistered() > registerDeviceClickListener.packageCount) {
				registerDeviceClickListener.activity.removeRegisteredDevices(account,
						registerDeviceClickListener.packageCount, this,
						registerDeviceClickListener.listener);
			}
		}
		registerDeviceClickListener.activity.updateFrontEnd(FrontEndLoader.getInstance().getLogin());
	}

}

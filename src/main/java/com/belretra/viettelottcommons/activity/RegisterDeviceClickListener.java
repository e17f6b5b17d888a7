package com.belretra.viettelottcommons.activity;

import android.view.View;

import com.belretra.viettelphone.onme.R;
import app.base.commons.signup.RegisterDeviceDialog;

import com.belretra.viettelottcommons.dialog.ActionListener;
import com.belretra.viettelottcommons.resource.MyDeviceAccount;
import com.belretra.viettelottcommons.resource.RegistedDevice;

/**
 * Handles both buttons of the register device dialog.
 */
public class RegisterDeviceClickListener implements View.OnClickListener {
	
	public final GlobalActivity activity;

	/** the register devicd dialog */
	public final RegisterDeviceDialog dialog;

	public final ActionListener listener;
	
	public final MyDeviceAccount account;

	public final int position;

	public final int packageCount;

	/**
	 * Constructs register device click listener for {@link RegisterDeviceDialog}
	 * @param activity the caller activity
	 * @param account the device account
	 * @param position the position of the selected device
	 * @param packageCount compared with the number of registered devices
	 * @param dialog the register device dialog
	 * @param listener the actions for confirm or cancel
	 */
	public RegisterDeviceClickListener(GlobalActivity activity,
			MyDeviceAccount account, int position, int packageCount,
			RegisterDeviceDialog dialog, ActionListener listener) {
		this.activity = activity;
		this.account = account;
		this.position = position;
		this.packageCount = packageCount;
		this.dialog = dialog;
		this.listener = listener;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnConfirm) {
			RegistedDevice registeredDevice = account.getRegistered_device();
			boolean deviceSelected = activity.hasSelectedDevice(registeredDevice, position);
			// Nothing is removed when packageCount is 0 or the device at position is not selected.
			// The dialog still closes.
			if (packageCount != 0 && deviceSelected) {
				// With a count of 1 only the selected device is removed. A larger count removes
				// registered devices down to packageCount, cancelling on failure.
				if (packageCount == 1) {
					activity.removeSelectedDevice(dialog, registeredDevice, packageCount,
							new DeviceAccountCallback(this), listener);
				} else {
					activity.removeRegisteredDevices(account, packageCount,
							new DeviceAccountCancelCallback(this), listener);
				}
			}
		} else {
			// Any button other than confirm cancels the registration, then calls the listener's
			// onCancel.
			activity.cancelDeviceRegistration(new CancelOnCompleteListener(this));
		}
		dialog.dismiss();
	}
	

}

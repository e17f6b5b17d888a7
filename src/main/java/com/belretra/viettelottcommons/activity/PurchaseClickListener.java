package com.belretra.viettelottcommons.activity;

import android.view.View;

import com.belretra.viettelphone.onme.R;
import app.signup.UpdatePackageDialog;

import com.belretra.viettelottcommons.dialog.ActionListener;
import com.belretra.viettelottcommons.resource.MyDeviceAccount;

import java.util.ArrayList;

/**
 * Handles both buttons of the update package dialog.
 */
public class PurchaseClickListener implements View.OnClickListener {

	/** the caller activity for dialog */
	public final GlobalActivity activity;

	/** the list passed on to the purchase */
	public final ArrayList list;

	/** the actions for confirm or cancel */
	public final ActionListener listener;

	/** the device account */
	public final MyDeviceAccount account;

	public final int index;

	/** the update package dialog */
	public final UpdatePackageDialog dialog;

	/**
	 * Constructs purchase click listener
	 * @param activity the caller activity for dialog
	 * @param list the list passed on to the purchase
	 * @param listener the actions for confirm or cancel
	 * @param account the device account
	 * @param index passed on together with the account
	 * @param dialog the update package dialog
	 */
	public PurchaseClickListener(GlobalActivity activity, ArrayList list,
			ActionListener listener, MyDeviceAccount account, int index,
			UpdatePackageDialog dialog) {
		this.activity = activity;
		this.list = list;
		this.listener = listener;
		this.account = account;
		this.index = index;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		// Only the confirm button buys the packages. Every other button skips the purchase and
		// goes straight to the device check.
		if (v.getId() == R.id.btnConfirm) {
			// The device check runs later, from PurchaseConfirmListener, once the purchase is
			// confirmed.
			activity.purchasePackages(true, list, new PurchaseConfirmListener(this));
		} else {
			activity.checkRegisteredDevices(account, index, listener);
		}
		// Runs after either branch, so any button closes the dialog.
		dialog.dismiss();
	}
}

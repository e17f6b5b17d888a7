/*
 * Continues a purchase started from the purchase click listener. A confirmed purchase reruns the
 * registered-device check with the same account, index and listener, and a refresh reloads the
 * front end with a callback that confirms on failure.
 */
package com.belretra.viettelottcommons.activity;

import com.belretra.viettelottcommons.loader.FrontEndLoader;

public class PurchaseConfirmListener implements GlobalActivity.PurchaseSuccess {

	public final PurchaseClickListener purchaseClickListener;

	/**
	 * Constructs purchase confirm listener
	 * @param purchaseClickListener the click listener that started the purchase
	 */
	public PurchaseConfirmListener(PurchaseClickListener purchaseClickListener) {
		this.purchaseClickListener = purchaseClickListener;
	}
	
	@Override
	public void onPurchaseConfirmed() {
		purchaseClickListener.activity.checkRegisteredDevices(purchaseClickListener.account,
					purchaseClickListener.index, purchaseClickListener.listener);
	}

	@Override
	public void onPurchaseRefresh() {
		FrontEndLoader.getInstance().load(new CancelOnErrorCallback(this));
	}
	
}

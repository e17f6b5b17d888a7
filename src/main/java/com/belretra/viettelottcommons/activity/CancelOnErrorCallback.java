/*
 * Ends a front-end reload started by a purchase refresh: when the load errors, fails, or succeeds
 * with a null result, it calls onConfirm on the listener held by the original purchase click
 * listener.
 */
package com.belretra.viettelottcommons.activity;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;

import retrofit2.Call;

public class CancelOnErrorCallback implements WindmillCallback {

	public final PurchaseConfirmListener purchaseConfirmListener;

	public CancelOnErrorCallback(PurchaseConfirmListener purchaseConfirmListener) {
		this.purchaseConfirmListener = purchaseConfirmListener;
	}

	@Override
	public void onError(ApiError error) {
		purchaseConfirmListener.purchaseClickListener.listener.onConfirm();
	}

	@Override
	public void onFailure(Call call, Throwable t) {
		purchaseConfirmListener.purchaseClickListener.listener.onConfirm();
	}

	/**
	 * A non-null result triggers nothing here.
	 */
	@Override
	public void onSuccess(Object result) {
		if (result == null) {
			purchaseConfirmListener.purchaseClickListener.listener.onConfirm();
		}
	}

}

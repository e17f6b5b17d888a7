package com.belretra.viettelottcommons.activity;

import com.belretra.viettelottcommons.playback.OnCompleteListener;

/**
 * Ends a cancelled registration by calling the dialog listener's onCancel. With a null listener,
 * completion does nothing.
 */
public class CancelOnCompleteListener implements OnCompleteListener {

	public final RegisterDeviceClickListener registerDeviceClickListener;

	/**
	 * Constructs a listener that cancels the flow on completion
	 * @param registerDeviceClickListener the caller register device listener
	 */
	public CancelOnCompleteListener(RegisterDeviceClickListener registerDeviceClickListener) {
		this.registerDeviceClickListener = registerDeviceClickListener;
	}

	@Override
	public void onComplete() {
		if (registerDeviceClickListener.listener != null) {
			registerDeviceClickListener.listener.onCancel();
		}
	}

}

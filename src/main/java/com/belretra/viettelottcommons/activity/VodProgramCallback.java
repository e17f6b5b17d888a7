/*
 * Second step of a program check: receives the program's Vod fetched after the first check. On
 * every outcome it hides progress and clears the activity's isCheckingProgram flag before going
 * on.
 */
package com.belretra.viettelottcommons.activity;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Vod;

import retrofit2.Call;

public class VodProgramCallback implements WindmillCallback {

	public final ProgramCheckCallback programCheckCallback;

	/**
	 * Constructs Vod program callback
	 * @param programCheckCallback the caller program check callback
	 */
	public VodProgramCallback(ProgramCheckCallback programCheckCallback) {
		this.programCheckCallback = programCheckCallback;
	}

	@Override
	public void onError(ApiError error) {
		programCheckCallback.activity.hideProgress();
		programCheckCallback.activity.isCheckingProgram = false;
		// Errors and failures skip the Vod check and report straight to the program with the
		// original check callback.
		programCheckCallback.program.onChecked(programCheckCallback.checkCallback);
	}

	@Override
	public void onFailure(Call call, Throwable t) {
		programCheckCallback.activity.hideProgress();
		programCheckCallback.activity.isCheckingProgram = false;
		programCheckCallback.program.onChecked(programCheckCallback.checkCallback);
	}

	@Override
	public void onSuccess(Object result) {
		programCheckCallback.activity.hideProgress();
		programCheckCallback.activity.isCheckingProgram = false;
		// The result is cast to Vod, so a successful reply must carry one.
		programCheckCallback.activity.checkVodProgram((Vod)result, programCheckCallback.program,
				programCheckCallback.checkCallback);
	}

}

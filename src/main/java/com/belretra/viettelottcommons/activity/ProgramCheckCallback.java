package com.belretra.viettelottcommons.activity;

import app.remote.ProgramRepository;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Vod;

import retrofit2.Call;

/**
 * First step of a program check. On success it fetches the VOD by its program id and hands on to
 * VodProgramCallback.
 */
public class ProgramCheckCallback implements WindmillCallback {

	public final GlobalActivity activity;

	public final Vod vod;

	public final GlobalActivity.CheckProgram program;

	public final GlobalActivity.CheckCallback checkCallback;

	/**
	 * Constructs program check callback
	 * @param activity the caller activity
	 * @param vod the playable content to check
	 * @param program notified when the check is finished
	 * @param checkCallback passed back to {@code program}
	 */
	public ProgramCheckCallback(GlobalActivity activity, Vod vod, GlobalActivity.CheckProgram program,
			GlobalActivity.CheckCallback checkCallback) {
		this.activity = activity;
		this.vod = vod;
		this.program = program;
		this.checkCallback = checkCallback;
	}

	@Override
	public void onError(ApiError error) {
		// Error and failure end the check here: progress is hidden, the checking flag is cleared
		// and program is notified.
		activity.hideProgress();
		activity.isCheckingProgram = false;
		program.onChecked(checkCallback);
	}

	@Override
	public void onFailure(Call call, Throwable t) {
		activity.hideProgress();
		activity.isCheckingProgram = false;
		program.onChecked(checkCallback);
	}

	@Override
	public void onSuccess(Object result) {
		// Progress and isCheckingProgram stay set until VodProgramCallback finishes.
		// vod.getProgram() must not be null.
		ProgramRepository.getInstance().getVodById(vod.getProgram().getId(), new VodProgramCallback(this));
	}

}

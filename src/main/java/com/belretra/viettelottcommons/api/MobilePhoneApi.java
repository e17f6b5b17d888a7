package com.belretra.viettelottcommons.api;

/**
 * Both calls are void and report only through the callback.
 */
public interface MobilePhoneApi {
	

	/**
	 * Sends the verification code to the phone.
	 * @param url the URL of the OTP resource
	 * @param phoneNumber the mobile number to send verification code
	 * @param callback the callback containing result
	 * @see WindmillCallback
	 */
	public void sendVerificationCode(String url, String phoneNumber, WindmillCallback callback);

	/**
	 * Registers the mobile number
	 * @param phoneNumber the mobile number to register
	 * @param callback the callback containing result
	 * @see WindmillCallback
	 */
	public void registerMobilePhone(String url, String phoneNumber, String otp,
			int amount, int offerId, int methodId, String email, WindmillCallback callback);

}

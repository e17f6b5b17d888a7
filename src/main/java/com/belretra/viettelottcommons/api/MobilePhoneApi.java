package com.belretra.viettelottcommons.api;

/**
 * Both calls are void and report only through the callback.
 */
public interface MobilePhoneApi {
	

	/**
	 * Sends the verification code to the phone.
	 * @param phoneNumber the mobile number to send verification code
	 * @param type the type of the message
	 * @param callback the callback containing result
	 * @see WindmillCallback
	 */
	public void sendVerificationCode(String phoneNumber, String type, WindmillCallback callback);

	/**
	 * Registers the mobile number
	 * @param phoneNumber the mobile number to register
	 * @param callback the callback containing result
	 * @see WindmillCallback
	 */
	public void registerMobilePhone(String phoneNumber, String name, String email,
			int year, int month, int day, String gender, WindmillCallback callback);

}

package com.belretra.viettelottcommons.resource;

import com.belretra.viettelottcommons.resource.response.InquireWalletRes;

/**
 * The user's wallet: the top-up balance and the bonus, as the inquiry answers them.
 */
public class Wallet extends InquireWalletRes {
}

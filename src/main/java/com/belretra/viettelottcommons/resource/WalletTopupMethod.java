package com.belretra.viettelottcommons.resource;

import com.belretra.viettelottcommons.resource.wallet.WalletMethod;

/**
 * A top-up method ("phone" or "scard") with its promotion.
 */
public class WalletTopupMethod extends WalletMethod {
}

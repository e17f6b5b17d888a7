/*
 * Callback for a wallet product tap that passes the product, a rental period and the selected
 * period.
 */
package com.belretra.viettelphone.listener;

import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.RentalPeriods;

public interface OnClickWalletProduct {
    void onProductClicked(Product item, RentalPeriods period, RentalPeriods selectedPeriod);
}

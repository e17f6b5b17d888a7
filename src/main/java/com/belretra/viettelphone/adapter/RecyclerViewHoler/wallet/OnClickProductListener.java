/*
 * Callback interface with one method that receives a product together with one of its rental
 * periods.
 */
package com.belretra.viettelphone.adapter.RecyclerViewHoler.wallet;

import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.RentalPeriods;

public interface OnClickProductListener {
    void onProductClick(Product product, RentalPeriods rentalPeriod);
}

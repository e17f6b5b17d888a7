/*
 * Binds one rental period tile for a product: its final price in VND, a duration or screen-count
 * label, and a purchased or unpurchased style. For a purchased period, the product's purchase from
 * the list decides whether the tile shows the next renewal date or a resubscribe prompt. Each bind
 * sets text, colours and backgrounds in both branches, so a recycled tile does not carry over
 * visible state from the previous period.
 */
package app.wallet.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.datetime.AmountFormatter;
import app.datetime.DateFormats;

import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Purchase;
import com.belretra.viettelottcommons.resource.RentalPeriods;
import com.belretra.viettelottcommons.resource.response.PurchaseListRes;
import com.belretra.viettelphone.onme.R;

public class RentalPeriodHolder extends RecyclerView.ViewHolder {

    public LayoutInflater inflater = null;
    public TextView price;
    public TextView unit;
    public TextView duration;
    public TextView renewalTime;
    public RelativeLayout containLayout;
    public RelativeLayout bottomBackground;

    public RentalPeriodHolder(View root, LayoutInflater inflater) {
        super(root);
        this.inflater = inflater;
        price = root.findViewById(R.id.txtPrice);
        unit = root.findViewById(R.id.txtUnit);
        duration = root.findViewById(R.id.txtDuration);
        renewalTime = root.findViewById(R.id.txtRenewalTime);
        renewalTime.setSelected(true);
        renewalTime.setLineSpacing(1.0f, 1.2f);
        containLayout = root.findViewById(R.id.layoutContain);
        bottomBackground = root.findViewById(R.id.bottomBg);
    }

    public void bind(RentalPeriods rentalPeriods, Product product, PurchaseListRes purchaseListRes, Context context) {
        price.setText(AmountFormatter.formatAmount(product.getFpackageFinalPrice(rentalPeriods, "VND")));
        String durationText = "" +rentalPeriods.getDurationString(context);
        String unitText = "VND";
        // With SHOW_MAX_SCREEN on and a positive screen count, the screen count replaces the
        // duration and the duration unit joins the currency label. For example, max_screen 3 and a
        // unit string of month show "3 màn hình" and "VND/month". Otherwise the duration string
        // and plain "VND" are shown.
        if(AppConfig.SHOW_MAX_SCREEN && rentalPeriods.getMax_screen() > 0) {
            durationText = rentalPeriods.getMax_screen() + " màn hình";
            unitText = unitText + "/" + rentalPeriods.getDurationUnitString(context);
        }
        duration.setText(durationText);
        unit.setText(unitText);
        if (rentalPeriods.isPurchased()) {
            containLayout.setBackgroundResource(R.drawable.drawable_border_wallet_press);
            bottomBackground.setBackgroundResource(R.drawable.drawable_border_bottom_wallet_press);
            price.setTextColor(context.getResources().getColor(R.color.white));
            duration.setTextColor(context.getResources().getColor(R.color.white));
            Purchase purchase = purchaseListRes.getPurchase(product.getId());
            // A missing purchase is treated like a canceled one and shows the red resubscribe
            // prompt.
            if (purchase != null && !purchase.isCanceled()) {
                renewalTime.setTextColor(context.getResources().getColor(R.color.viettelBlue));
                renewalTime.setVisibility(View.VISIBLE);
                // The renewal label and the next renewal date sit on two lines, with the date
                // upper-cased.
                renewalTime.setText(context.getResources().getString(R.string.renew) + "\n" +
                        AmountFormatter.formatDate(purchase.getNextRenewalDate(), DateFormats.RENEWAL_DATE_FORMAT).toUpperCase());
            } else {
                renewalTime.setTextColor(context.getResources().getColor(R.color.wallet_red));
                renewalTime.setVisibility(View.VISIBLE);
                renewalTime.setText(context.getString(R.string.subscribeSubcription));
            }

        } else {
            containLayout.setBackgroundResource(R.drawable.drawable_border_wallet_normal);
            bottomBackground.setBackgroundResource(R.drawable.drawable_border_bottom_wallet_normal);
            price.setTextColor(context.getResources().getColor(R.color.white50));
            duration.setTextColor(context.getResources().getColor(R.color.white50));
            // INVISIBLE rather than GONE keeps the space the renewal label takes up.
            renewalTime.setVisibility(View.INVISIBLE);
        }
    }

}

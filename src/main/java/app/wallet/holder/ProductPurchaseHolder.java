/*
 * Binds one wallet product row and switches the whole row between a purchased and an unpurchased
 * style. bind looks up the product's purchase in the purchase list by product id. A match shows
 * price, duration and pressed backgrounds, plus, for cancelable purchases, a cancel or resubscribe
 * prompt. No match shows the subscribe label and hides price, duration and renewal text. The
 * holder is reused across rows, so each bind overwrites the views it styles.
 */
package app.wallet.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.datetime.CodeValidator;
import app.datetime.AmountFormatter;
import app.datetime.DateUtils2;
import app.datetime.DateFormats;

import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Purchase;
import com.belretra.viettelottcommons.resource.response.PurchaseListRes;
import com.belretra.viettelphone.onme.R;

public class ProductPurchaseHolder extends RecyclerView.ViewHolder {


    public LayoutInflater inflater = null;
    public TextView price;
    public TextView duration;
    public Context context;
    public TextView subscribe;
    public TextView renewalTime;
    public TextView packageTitle;
    public TextView packageDescription;
    public RelativeLayout priceAndDuration;
    public RelativeLayout root;
    public RelativeLayout rightLayout;

    public ProductPurchaseHolder(Context context, View root, LayoutInflater inflater) {
        super(root);
        this.context = context;
        this.inflater = inflater;
        this.root = (RelativeLayout) root;
        price = root.findViewById(R.id.txtPrice);
        duration = root.findViewById(R.id.txtDuration);
        subscribe = root.findViewById(R.id.txtSubscribe);
        renewalTime = root.findViewById(R.id.txtRenewalTime);
        packageTitle = root.findViewById(R.id.txtPackageTitle);
        packageDescription = root.findViewById(R.id.txtPackageDescription);
        priceAndDuration = root.findViewById(R.id.layoutPriceAndDuration);
        rightLayout = root.findViewById(R.id.layoutRight);
        // Adds 1.0 pixel and multiplies line height by 1.2 to loosen the multi-line description
        // and renewal text.
        packageDescription.setLineSpacing(1.0f, 1.2f);
        renewalTime.setLineSpacing(1.0f, 1.2f);
    }

    public void bind(Product product, PurchaseListRes purchaseListRes, Context context) {
        packageTitle.setText(product.getName());
        // For cancelable purchases this description is overwritten below with a prompt.
        packageDescription.setText(product.getDescription());
        product.getPeriodPuchased(purchaseListRes);
        Purchase purchase = purchaseListRes.getPurchase(product.getId());
        if (purchase != null) {

            // The formatted payment value gets a fixed currency suffix, e.g. if formatAmount
            // returns 50,000 the price reads "50,000 VNĐ".
            price.setText(AmountFormatter.formatAmount(purchase.getPaymentValue()) + " VNĐ");
            root.setBackgroundResource(R.drawable.drawable_border_wallet_press);
            rightLayout.setBackgroundResource(R.drawable.drawable_border_right_wallet_press);
            packageTitle.setTextColor(context.getResources().getColor(R.color.white));
            duration.setVisibility(View.VISIBLE);
            // The rental period goes through secondsToDays before CodeValidator formats the day
            // count for display.
            int days = DateUtils2.secondsToDays(purchase.getRentalPeriod());
            duration.setText(CodeValidator.formatDuration(context, days));
            if (purchase.isCanCelable()) {
                // A canceled subscription invites resubscribing in red and hides the renewal date;
                // an active one offers cancelling in blue and shows the next renewal date in
                // uppercase.
                if (purchase.isCanceled()) {
                    packageDescription.setTextColor(context.getResources().getColor(R.color.wallet_red));
                    packageDescription.setText(context.getString(R.string.subscribeSubcription));
                    renewalTime.setVisibility(View.GONE);
                } else {
                    packageDescription.setTextColor(context.getResources().getColor(R.color.wallet_blue));
                    packageDescription.setText(context.getString(R.string.cancelSubcription));
                    renewalTime.setVisibility(View.VISIBLE);
                    renewalTime.setText(context.getResources().getString(R.string.renew) + "\n" +
                            AmountFormatter.formatDate(purchase.getNextRenewalDate(), DateFormats.RENEWAL_DATE_FORMAT).toUpperCase());
                    renewalTime.setSelected(true);
                }
            } else
                packageDescription.setTextColor(context.getResources().getColor(R.color.white50));
            // These two lines run for every purchased product, because the unbraced else above
            // covers only the colour line.
            subscribe.setVisibility(View.GONE);
            priceAndDuration.setVisibility(View.VISIBLE);
        } else {
            // Resets every view the purchased branch can change, so a recycled holder does not
            // keep a previous row's purchased look.
            duration.setVisibility(View.GONE);
            root.setBackgroundResource(R.drawable.drawable_border_wallet_normal);
            rightLayout.setBackgroundResource(R.drawable.drawable_border_right_wallet_normal);
            packageTitle.setTextColor(context.getResources().getColor(R.color.white50));
            packageDescription.setTextColor(context.getResources().getColor(R.color.white50));
            subscribe.setVisibility(View.VISIBLE);
            priceAndDuration.setVisibility(View.GONE);
            renewalTime.setVisibility(View.GONE);
        }
    }

}

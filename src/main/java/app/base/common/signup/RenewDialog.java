/*
 * Fills the shared subscription layout with a radio group of the product's rental periods. bind
 * adds one button per period and keeps selectedPeriod in step with the checked one, so the caller
 * reads the choice through getSelectedPeriod when handling btnConfirm.
 */
package app.base.common.signup;

import android.app.Dialog;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.RentalPeriods;
import com.belretra.viettelphone.onme.R;

import java.util.ArrayList;

/**
 * Lets the user pick one of a package's rental periods, each with its price, starting from the
 * given one; getSelectedPeriod gives the pick once confirmed (btnConfirm).
 */
public class RenewDialog extends SubscriptionDialog {

    public static final String TAG = RenewDialog.class.getSimpleName();

    /**
     * Holds the preselection from setData until the user checks another option.
     */
    public RentalPeriods selectedPeriod;
    public Product product;

    public void setData(RentalPeriods selectedPeriod, Product product) {
        this.selectedPeriod = selectedPeriod;
        this.product = product;
    }

    public RentalPeriods getSelectedPeriod() {
        return selectedPeriod;
    }

    @Override
    protected int[] getButtons() {
        return new int[]{R.id.btnConfirm, R.id.btnCancel};
    }

    @Override
    protected void bind(Dialog dialog) {
        setText(dialog, R.id.title, getString(R.string.subscription_period_title));
        setText(dialog, R.id.message, product == null ? "" : product.getName());
        RadioGroup group = dialog.findViewById(R.id.period_group);
        // The base class hides period_group for every dialog, so this dialog makes it visible
        // again.
        group.setVisibility(android.view.View.VISIBLE);
        final ArrayList<RentalPeriods> periods = product == null || product.getRental_periods() == null
                ? new ArrayList<RentalPeriods>() : product.getRental_periods();
        for (int i = 0; i < periods.size(); i++) {
            RentalPeriods period = periods.get(i);
            RadioButton option = new RadioButton(getActivity());
            // Ids start at 1 because the listener maps back with checkedId - 1. For example, the
            // third period gets id 3 and reads periods.get(2).
            option.setId(i + 1);
            option.setText(period.getDurationString(getActivity()) + " - " + period.getPriceString(product) + " VND");
            group.addView(option);
            // The comparison is by identity, so the preselected period must be the same object
            // found in the product's list. This check runs before the listener is attached, so it
            // does not change selectedPeriod.
            if (period == selectedPeriod) group.check(option.getId());
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedPeriod = periods.get(checkedId - 1);
            }
        });
    }
}

/*
 * Handles button clicks in the purchase detail dialog. For the more-detail button it opens the
 * purchase's Vod at once when one is known. Otherwise it shows progress and asks ProgramRepository
 * for the program by product id, and PurchaseDetailCallback finishes the job through this
 * listener's public fields.
 */
package app.purchase.history;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.signup.PurchaseDetailDialog;
import app.remote.ProgramRepository;

import com.belretra.viettelottcommons.resource.Purchase;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.onme.R;

public class PurchaseItemClickListener implements View.OnClickListener {

        /**
         * PurchaseDetailCallback reads fragment and fragmentManager after the dialog has gone.
         */
        public final PurchaseListFragment fragment;
        public final Vod vod;
        public final Purchase purchase;
        public final FragmentManager fragmentManager;
        public final PurchaseDetailDialog dialog;

        public PurchaseItemClickListener(PurchaseListFragment fragment, Vod vod, Purchase purchase, FragmentManager fragmentManager, PurchaseDetailDialog dialog) {
            this.fragment = fragment;
            this.vod = vod;
            this.purchase = purchase;
            this.fragmentManager = fragmentManager;
            this.dialog = dialog;
        }



        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnMoreDetail:

                    if (vod != null) {
                        fragment.activity.onVodSelected(vod);
                    } else {
                        fragment.activity.showProgress();
                        // Passing this listener lets the callback reach the activity and fragment
                        // manager when the reply arrives.
                        ProgramRepository.getInstance().getProgramByProduct(purchase.getProductId(),new PurchaseDetailCallback(this));

                    }
                    break;
            }
            // Runs for every button id, not only btnMoreDetail.
            dialog.dismiss();
        }



    }

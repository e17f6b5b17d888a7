/*
 * Hosts announcement and wallet screens in the frame_mywallet container, starting on the
 * announcement container fragment. showFragment() swaps the visible fragment, reusing any instance
 * already tagged with its class name, and tracks currentFragment and previousFragment for hiding.
 * Back from the payment history fragment returns to the wallet fragment; back from anything else
 * closes the activity.
 */
package com.belretra.viettelphone.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.playback.CastPlaybackActivity;
import announce.ui.AnnouncementContainerFragment;
import app.purchase.history.PurchaseFragment2;

import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.fragment.wallet.MyWalletFragment;

import java.util.ArrayList;

public class AnnoucementActivity extends CastPlaybackActivity {
    public static String TAG_WALLET = "WALLET";
    public static String TAG_PAYMENT_HISTORY = "PAYMENT_HISTORY";
    public FragmentManager fragmentManager;
    public AnnouncementContainerFragment announcementFragment;
    public PurchaseFragment2 paymentHistoryFragment;
    public TextView titleView;
    public ArrayList<String> backStackTags;
    public Fragment previousFragment;
    public Fragment currentFragment;


    public AnnoucementActivity(){
        super();
        backStackTags = new ArrayList<>();
    }

    /**
     * direction selects the animation: -1 and 1 both use the slide-in-right/slide-out-right pair,
     * and any other value, such as the 0 used at startup, uses none.
     */
    private void showFragment(String className, String title, int direction){
        // The title updates even when the requested fragment is already current.
        titleView.setText(title);

        if(currentFragment != null && currentFragment.getClass().getName().equals(className)){
            return;
        }

        previousFragment = currentFragment;

        FragmentTransaction ft = fragmentManager.beginTransaction();
        if(direction == -1){
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
        }else if(direction == 1){
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
        }

        Fragment transactionFrag = fragmentManager.findFragmentByTag(className);
        if(transactionFrag == null){
            // New fragments are added on top rather than replacing, so earlier ones stay attached
            // and are only hidden below.
            transactionFrag = Fragment.instantiate(this, className);
            ft.add(R.id.frame_mywallet, transactionFrag, className);
            ft.addToBackStack(null);
        }else{
            if(!transactionFrag.isAdded()){
                ft.addToBackStack(null);
            }
            ft.show(transactionFrag);
        }

        currentFragment = transactionFrag;

        // On the first call there is nothing to hide, and previousFragment is set to the new
        // fragment itself.
        if(previousFragment != null){
            ft.hide(previousFragment);
        }else{
            previousFragment = currentFragment;
        }

        // Allowing state loss lets the transaction commit even after the activity's state has been
        // saved, at the cost of losing it if the activity is recreated.
        ft.commitAllowingStateLoss();
    }

    /**
     * Drops the top tag and puts the fragment under the new top tag back into the container; with
     * one or no tags left the activity finishes instead.
     */
    private void popBackStackTag() {
        if(backStackTags != null && backStackTags.size() > 1){
            backStackTags.remove(backStackTags.size() - 1);
            String lastTag = backStackTags.get(backStackTags.size() - 1);
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            Fragment lastFragment = supportFragmentManager.findFragmentByTag(lastTag);

            FragmentTransaction ft = supportFragmentManager.beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
            ft.addToBackStack(null);
            ft.replace(R.id.frame_mywallet, lastFragment, lastTag);
            ft.commitAllowingStateLoss();
        }else{
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The framework back handling runs first, then the fragment check decides between showing
        // the wallet and finishing.
        super.onBackPressed();
        if(currentFragment != null && currentFragment instanceof PurchaseFragment2){
            showFragment(MyWalletFragment.class.getName(), getString(R.string.walletTitle), -1);
        }else{
            finish();
        }
    }

    public void onClickBack(View v) {
        onBackPressed();
    }

    public void onClickPaymentHistory(View v) {
        showFragment(PurchaseFragment2.class.getName(), getString(R.string.paymentHistoryTitle), 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_wallet_activity);

        titleView = findViewById(R.id.txtTitle);
        fragmentManager = getSupportFragmentManager();

        showFragment(AnnouncementContainerFragment.class.getName(), getString(R.string.announcementTitle), 0);
    }
}

/*
 * Hosts the wallet screen and the payment history in the frame_mywallet container, starting on the
 * wallet fragment. showFragment() reuses fragments found by class-name tag and tracks the current
 * and previous fragments, while onClickPaymentHistory() and popBackStackTag() keep a parallel list
 * of string tags. Back from payment history returns to the wallet; back from any other fragment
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
import app.purchase.history.PurchaseFragment2;

import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.fragment.wallet.MyWalletFragment;

import java.util.ArrayList;

public class MyWalletActivity extends CastPlaybackActivity {
    public static String TAG_WALLET = "WALLET";
    public static String TAG_PAYMENT_HISTORY = "PAYMENT_HISTORY";
    public FragmentManager fragmentManager;
    public MyWalletFragment walletFragment;
    public PurchaseFragment2 paymentHistoryFragment;
    public TextView titleView;
    /**
     * Filled only through pushBackStackTag(); the constructor creates it empty.
     */
    public ArrayList<String> backStackTags;
    public Fragment previousFragment;
    public Fragment currentFragment;


    public MyWalletActivity(){
        super();
        backStackTags = new ArrayList<>();
    }

    /**
     * direction picks the slide: -1 slides from the left, 1 from the right, and the 0 used at
     * startup gets no custom animation.
     */
    private void showFragment(String className, String title, int direction){
        titleView.setText(title);

        // Requesting the fragment that is already current only updates the title.
        if(currentFragment != null && currentFragment.getClass().getName().equals(className)){
            return;
        }

        previousFragment = currentFragment;

        FragmentTransaction ft = fragmentManager.beginTransaction();
        if(direction == -1){
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
        }else if(direction == 1){
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
        }

        Fragment transactionFrag = fragmentManager.findFragmentByTag(className);
        if(transactionFrag == null){
            transactionFrag = Fragment.instantiate(this, className);
            // A new fragment replaces the container's contents and is tagged with its class name,
            // so later calls find and reuse it.
            ft.replace(R.id.frame_mywallet, transactionFrag, className);
            ft.addToBackStack(null);
        }else{
            // A fragment found by tag but not yet added gets its own back-stack entry before being
            // shown.
            if(!transactionFrag.isAdded()){
                ft.addToBackStack(null);
            }
            ft.show(transactionFrag);
        }

        currentFragment = transactionFrag;

        if(previousFragment != null){
            ft.hide(previousFragment);
        }else{
            // With nothing to hide on the first call, previousFragment points at the new fragment
            // too.
            previousFragment = currentFragment;
        }

        ft.commitAllowingStateLoss();
    }

    /**
     * Tags are kept in push order, and popBackStackTag() treats the last one as the fragment on
     * screen.
     */
    public void pushBackStackTag(String tag){
        backStackTags.add(tag);
    }

    private void popBackStackTag() {
        // Needs at least two tags: the top one is removed and the one below becomes the fragment
        // to restore. Example: [WALLET, PAYMENT_HISTORY] restores the fragment tagged WALLET; a
        // single tag finishes the activity.
        if(backStackTags != null && backStackTags.size() > 1){
            backStackTags.remove(backStackTags.size() - 1);
            String lastTag = backStackTags.get(backStackTags.size() - 1);
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            Fragment lastFragment = supportFragmentManager.findFragmentByTag(lastTag);

            FragmentTransaction ft = supportFragmentManager.beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
            ft.addToBackStack(null);
            // The restore is itself pushed as a new back-stack entry, with the left-slide
            // animation.
            ft.replace(R.id.frame_mywallet, lastFragment, lastTag);
            ft.commitAllowingStateLoss();
        }else{
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling; only a current PurchaseFragment2 leads back to the
        // wallet.
        if(currentFragment != null && currentFragment instanceof PurchaseFragment2){
            showFragment(MyWalletFragment.class.getName(), getString(R.string.walletTitle), -1);
        }else{
            finish();
        }
    }

    public void onClickBack(View v) {
        onBackPressed();
    }

    /**
     * The tag is pushed with its back-stack entry, so popBackStackTag() can pop both together.
     */
    public void onClickPaymentHistory(View v) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
        ft.addToBackStack(null);
        ft.replace(R.id.frame_mywallet, paymentHistoryFragment, TAG_PAYMENT_HISTORY);
        pushBackStackTag(TAG_PAYMENT_HISTORY);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_wallet_activity);

        titleView = findViewById(R.id.txtTitle);
        fragmentManager = getSupportFragmentManager();

        showFragment(MyWalletFragment.class.getName(), getString(R.string.walletTitle), 0);
    }
}

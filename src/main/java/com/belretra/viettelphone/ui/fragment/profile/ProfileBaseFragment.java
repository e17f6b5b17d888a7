/*
 * Hosts the profile area and switches screens into its content frame, keeping a shared list of
 * screen tags that decides whether the current screen is the first one. pushFragment, showSettings
 * and showPlayListTab replace the frame_mycontent container and push a tag, while
 * replaceContentFragment and replaceSettingFragment replace a container without pushing one.
 * isRoot and isFromMenu read that list together with startTab, which a menu entry sets before
 * opening the profile and resetState clears. The tag list, startTab, backListener and the
 * getInstance object are static, so all instances and callers share them.
 */
package com.belretra.viettelphone.ui.fragment.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.home.ui.MyContentFragment;
import app.home.ui.VodDetailFragment;
import account.fragment.SettingFragment;
import app.purchase.history.PurchaseFragment2;

import com.belretra.viettelphone.adapter.Recycler.ProgramLandListAdapterPhase2;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import java.util.ArrayList;

public class ProfileBaseFragment extends VodDetailFragment {


    public static int delayMillis = 2000;
    public static int animationDuration = 500;
    public static final int TAB_DAY_AGO = 0;
    public static final int TAB_YESTERDAY = 1;
    public static final int TAB_TOMORROW = 2;
    public static final int TAB_DAY_AFTER = 3;

    /**
     * Indexed by the TAB_ constants: dayLabelIds[TAB_TOMORROW] is str_tomorrow.
     */
    public static final int[] dayLabelIds = {R.string.str_day_ago, R.string.str_yesterday,
            R.string.str_tomorrow, R.string.str_day_after};

    public static onClickBackListener backListener;
    /**
     * Tags of the screens pushed since the last clearTags, oldest first; nothing in this class
     * removes single entries.
     */
    public static ArrayList<String> fragmentTags = new ArrayList<>();
    public static ProfileBaseFragment instance;

    public NavigationActivity navigationActivity;
    public ProgramLandListAdapterPhase2 adapter;
    public boolean canGoBack;
    public String currentTag;
    public static final String TAB_NUMBER_KEY = "TAB_NUMBER";


    public static void pushTag(String tag) {
        fragmentTags.add(tag);
    }

    public interface onClickBackListener {
        void onBack();
    }

    public static void clearTags() {
        fragmentTags.clear();
    }


    public static ProfileBaseFragment getInstance() {
        // Creates one shared instance on the first call and returns that same object on later
        // calls.
        if (instance == null)
            instance = new ProfileBaseFragment();
        return instance;
    }

    public static boolean isRoot() {
        // True for zero or one pushed tag: after showDefaultPage alone the list holds one tag and
        // this is true; after a further showSettings it holds two and this is false.
        return fragmentTags.size() <= 1;
    }

    /**
     * The profile tab that the next profile screen opens on, set by a menu entry before the screen
     * is created; 0 when it was opened from the bottom tabs.
     */
    public static int startTab = 0;

    public static void setStartTab(int tab) {
        startTab = tab;
    }

    /**
     * A bottom tab opens the profile afresh: no screens on the way back and no start tab.
     */
    public static void resetState() {
        clearTags();
        startTab = 0;
    }

    /**
     * True while the first screen that a menu entry opened is on top, so back closes the profile
     * and returns to that menu.
     */
    public static boolean isFromMenu() {
        // For example, setStartTab(2) followed by one pushFragment gives true, and a second push
        // makes it false.
        return startTab != 0 && isRoot();
    }

    /**
     * Builds this screen again, which loads its content anew.
     */
    public void refresh() {
        // Detaching and attaching in one transaction destroys and recreates the view;
        // commitAllowingStateLoss lets this run even after the activity has saved its state,
        // though the change is then lost if that state is restored.
        getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
    }

    public void setBackListener(onClickBackListener listener) {
        // backListener is static, so this replaces the listener for every instance.
        this.backListener = listener;
    }

    public void replaceSettingFragment(Fragment fragment, String tag) {
        FragmentManager fManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fTransaction = fManager.beginTransaction();
        int animIn, animOut;
        animIn = R.anim.slide_in_left;
        animOut = R.anim.slide_out_left;
        fTransaction.setCustomAnimations(animIn, animOut);
        // Not added to the back stack and no tag is pushed, so back cannot undo this swap and
        // isRoot does not change.
        fTransaction.replace(R.id.frame_setting_functions, fragment, tag);
        fTransaction.commitAllowingStateLoss();
    }

    public void replaceContentFragment(Fragment fragment, String tag) {
        FragmentManager fManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fTransaction = fManager.beginTransaction();
        int animIn, animOut;
        animIn = R.anim.slide_in_right;
        animOut = R.anim.slide_out_right;
        // The slide runs only when a tag has already been pushed; this method itself pushes none.
        if (fragmentTags.size() >= 1) {
            fTransaction.setCustomAnimations(animIn, animOut);
        }
        fTransaction.addToBackStack(null);
        fTransaction.replace(R.id.frame_mycontent, fragment, tag);
        fTransaction.commitAllowingStateLoss();
    }

    public void showSettings(boolean isTopUp) {
        PurchaseFragment2 fragment = new PurchaseFragment2();
        fragment.setShowHeader(true);
        fragment.setStartOnTopup(isTopUp);
        FragmentManager fManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fTransaction = fManager.beginTransaction();
        int animIn, animOut;
        animIn = R.anim.slide_in_right;
        animOut = R.anim.slide_out_right;
        fTransaction.setCustomAnimations(animIn, animOut);
        fTransaction.addToBackStack(null);
        // Pushing this tag on top of any earlier one makes isRoot false.
        String tag = MyContentFragment.TAG_PAYMENT_HISTORY;
        fTransaction.replace(R.id.frame_mycontent, fragment, tag);
        pushTag(tag);
        fTransaction.commitAllowingStateLoss();
    }

    public void setCanGoBack(boolean canGoBack) {
        this.canGoBack = canGoBack;
    }

    public void showPlayListTab(int tab) {
        Fragment fragment = new PlayListFragment();
        Bundle bundle = new Bundle();
        // The chosen tab travels in the fragment's arguments under TAB_NUMBER_KEY.
        bundle.putInt(TAB_NUMBER_KEY, tab);
        fragment.setArguments(bundle);
        FragmentManager fManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fTransaction = fManager.beginTransaction();
        int animIn, animOut;
        animIn = R.anim.slide_in_right;
        animOut = R.anim.slide_out_right;
        fTransaction.setCustomAnimations(animIn, animOut);
        String TAG = MyContentFragment.TAG_PLAYLIST;
        // Unlike pushFragment, this is not added to the back stack, so back does not return to the
        // previous screen through the fragment manager; the tag is still pushed.
        fTransaction.replace(R.id.frame_mycontent, fragment, TAG);
        pushTag(TAG);
        fTransaction.commitAllowingStateLoss();
    }

    public boolean isCanGoBack() {
        return this.canGoBack;
    }

    public void showDefaultPage() {
        pushFragment(new SettingFragment(), MyContentFragment.TAG_SETTING);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a NavigationActivity; any other activity makes this cast throw
        // ClassCastException.
        navigationActivity = (NavigationActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_content_fragment, container,
                false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void pushFragment(Fragment fragment, String tag) {
        FragmentManager fManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fTransaction = fManager.beginTransaction();
        int animIn, animOut;
        animIn = R.anim.slide_in_left;
        animOut = R.anim.slide_out_left;
        // Checked before pushTag below, so the first screen pushed onto an empty tag list appears
        // without a slide.
        if (fragmentTags.size() >= 1) {
            fTransaction.setCustomAnimations(animIn, animOut);
        }
        fTransaction.addToBackStack(null);
        fTransaction.replace(R.id.frame_mycontent, fragment, tag);
        pushTag(tag);
        fTransaction.commitAllowingStateLoss();
    }
}

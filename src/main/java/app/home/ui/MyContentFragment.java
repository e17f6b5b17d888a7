/*
 * Hosts a nested profile screen that picks its first child screen from the TYPE argument and walks
 * back through a tag list kept by ProfileBaseFragment. onCreateView inflates the container and
 * routes back presses to navigateBack. It then passes a new child fragment and its tag to
 * replaceSettingFragment. navigateBack drops the newest tag and shows the fragment stored under
 * the previous one in frame_mycontent. When too few tags remain, it resets the menus, opens the
 * first menu and removes the profile screen.
 */
package app.home.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.profile.ProfileBaseFragment;
import com.belretra.viettelphone.ui.fragment.wallet.MyWalletFragment;

import account.fragment.SettingFragment;
import announce.ui.AnnouncementListFragment;

import java.util.ArrayList;

public class MyContentFragment extends ProfileBaseFragment {

    /**
     * Tags are matched as plain strings by the fragment manager, so callers should pass these
     * constants rather than retyped text.
     */
    public static String TAG_SETTING = "TAG_SETTING";
    public static String TAG_MY_CONTENT = "MY_CONTENT";
    public static String TAG_WALLET = "WALLET";
    public static String TAG_ANNOUNCEMENT = "ANNOUNCEMENT";
    public static String TAG_ANNOUNCEMENT_DETAIL = "TAG_ANNOUNCEMENT_DETAIL";
    public static String TAG_SETTING_VER = "TAG_SETTING_VER";
    public static String TAG_SETTING_ABOUT = "TAG_SETTING_ABOUT";
    public static String TAG_SETTING_POLICY = "TAG_SETTING_POLICY";
    public static String TAG_SETTING_CHARGE_ACCOUNT = "TAG_SETTING_CHARE_ACCOUNT";
    public static String TAG_SETTING_PASS = "TAG_SETTING_PASS";

    public static String TAG_SALE_CODE = "TAG_SALE_CODE";
    public static String TAG_EMPLOYEE_CODE = "TAG_EMPLOYEE_CODE";

    public static String TAG_RESERVE = "TAG_RESERVE";
    public static String TAG_PLAYLIST = "TAG_PLAYLIST";
    public static String TAG_TV_CONNECTION = "TAG_TV_CONNECTION";
    public static String TAG_PAYMENT_HISTORY = "TAG_PAYMENT_HISTORY";

    public static String TYPE_EXTRA = "TYPE";

    public static String ARG_TAG = "TAG";

    /**
     * These are the values read from TYPE_EXTRA in onCreateView. Missing arguments leave the frame
     * empty, and so does an absent key, which getInt returns as 0 and which falls into the default
     * branch.
     */
    public static final int TYPE_CONTENT = 0x1;
    public static final int TYPE_SETTING = 0x2;
    public static final int TYPE_WALLET = 0x3;
    public static final int TYPE_ANNOUNCEMENT = 0X4;

    public void onClickBack(View view) {
        navigateBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.my_content_activity, container, false);
        // Any listener, even an empty one, makes the root clickable, so touches stop here instead
        // of reaching views underneath.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Back requests that reach the shared base-class instance end in navigateBack, the same
        // path onClickBack takes.
        getInstance().setBackListener(new ProfileBaseFragment.onClickBackListener() {
            @Override
            public void onBack() {
                navigateBack();
            }
        });

        Bundle arguments = getArguments();

        if (arguments != null) {
            int type = arguments.getInt(TYPE_EXTRA);

            switch (type) {
                case TYPE_CONTENT:

                    // Fully qualified because the child is a different class with the same simple
                    // name as this one.
                    replaceSettingFragment(new app.tv.phone.home.profile.account.MyContentFragment(), TAG_MY_CONTENT);

                    break;

                case TYPE_ANNOUNCEMENT:

                    replaceSettingFragment(new AnnouncementListFragment(), TAG_ANNOUNCEMENT);
                    break;

                case TYPE_SETTING:
                    SettingFragment settingFragment = new SettingFragment();
                    // The child gets the ARG_TAG string as its pending tag, which is null when the
                    // argument was not supplied.
                    settingFragment.setPendingTag(arguments.getString(ARG_TAG));
                    replaceSettingFragment(settingFragment, TAG_SETTING);
                    break;

                case TYPE_WALLET:
                    MyWalletFragment walletFragment = new MyWalletFragment();
                    walletFragment.setCanGoBack(canGoBack);
                    replaceSettingFragment(walletFragment, TAG_WALLET);
                    break;

                default:
                    break;
            }
        }

        return rootView;
    }

    public void navigateBack() {
        // Two or more tags are needed: the newest is the current screen and the one below it is
        // the destination. For example, [TAG_SETTING, TAG_SETTING_VER] becomes [TAG_SETTING] and
        // the SettingFragment is shown again.
        if (fragmentTags != null && fragmentTags.size() > 1) {
            fragmentTags.remove(fragmentTags.size() - 1);
            String lastFragmentTag = fragmentTags.get(fragmentTags.size() - 1);
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag(lastFragmentTag);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
            // Every step back still adds an unnamed back-stack entry, and commitAllowingStateLoss
            // lets the commit go through even after the activity saved its state.
            transaction.addToBackStack(null);
            transaction.replace(R.id.frame_mycontent, fragment, lastFragmentTag);
            transaction.commitAllowingStateLoss();
        } else {
            // With one tag or fewer, the profile area is left: tags are cleared and the first
            // entry of the reset menu list is opened, which requires that list to be non-empty.
            fragmentTags.clear();
            MenuManager menuManager = MenuManager.getInstance();
            menuManager.resetMenus();
            Menu menuDefault = menuManager.getMenuList().get(0);
            ((NavigationActivity) getActivity()).openMenu(menuDefault, 0, false);

            ((NavigationActivity) getActivity()).removeProfileFragment();
        }

    }

    public void openSetting() {
        // Unlike onCreateView, this pushes the settings screen through pushFragment rather than
        // replaceSettingFragment.
        pushFragment(new SettingFragment(), TAG_SETTING);
    }


}

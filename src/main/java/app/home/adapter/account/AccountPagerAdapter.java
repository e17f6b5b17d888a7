package app.home.adapter.account;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import account.fragment.AccountDetailFragment;
import account.fragment.FavouriteFragment;
import account.fragment.PackageListFragment;
import account.fragment.SettingFragment;

/**
 * The pages of the account screen, in tab order: the account with its purchases, the packages,
 * the favourites and the settings (the page the settings menu opens on).
 */
public class AccountPagerAdapter extends FragmentStatePagerAdapter {
    public static final String[] TITLES = {"Account", "Packages", "Favourites", "Settings"};

    public AccountPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new AccountDetailFragment();
            case 1:
                return new PackageListFragment();
            case 2:
                return new FavouriteFragment();
            default:
                return new SettingFragment();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}

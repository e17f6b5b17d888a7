package app.tv.phone.home.profile;

import app.home.ui.MyContentFragment;

/**
 * Tags of the profile screens, the same ones the profile host (MyContentFragment) uses.
 */
public class ProfileNavigator {
    public static final String TAG_RESERVE = MyContentFragment.TAG_RESERVE;
}

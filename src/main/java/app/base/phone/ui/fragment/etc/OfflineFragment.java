package app.base.phone.ui.fragment.etc;

import androidx.fragment.app.Fragment;

/**
 * The page a menu may route to while there is no network; NavigationActivity.openMenu lets it
 * open offline and stops every other page with the network error.
 */
public class OfflineFragment extends Fragment {

    public static final String TAG = OfflineFragment.class.getName();
}

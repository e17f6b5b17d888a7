package app.home.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelphone.listener.OnFragmentInteractionListener;

/**
 * Base of the home, menu and search list fragments. contentListener receives the item picked: the
 * parent fragment when it listens (a search tab inside the search page), else the host activity.
 */
public class BaseFragment extends Fragment {
    public OnFragmentInteractionListener contentListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof OnFragmentInteractionListener) {
            contentListener = (OnFragmentInteractionListener) getParentFragment();
        } else if (context instanceof OnFragmentInteractionListener) {
            contentListener = (OnFragmentInteractionListener) context;
        }
    }

    /**
     * Hides the host's loading indicator, if one shows.
     */
    public void hideLoading() {
        if (getActivity() instanceof GlobalActivity) {
            ((GlobalActivity) getActivity()).hideLoading();
        }
    }
}

/*
 * VOD detail fragment with no visible content: onCreateView returns a bare View, while behavior
 * inherited from VodDetailFragment stays in place.
 */
package app.home.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class EmptyVodFragment extends VodDetailFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // invisible view
        return new View(getActivity());
    }
}

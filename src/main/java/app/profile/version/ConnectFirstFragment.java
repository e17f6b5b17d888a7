/*
 * Shows a static screen: onCreateView inflates the fragment_connect_1 layout without attaching it
 * to the container and adds no behaviour.
 */
package app.profile.version;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belretra.viettelphone.onme.R;

public class ConnectFirstFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_connect_1, container, false);
    }
}

package app.model;

import androidx.fragment.app.Fragment;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;

/**
 * Home tab that holds the live TV pages (LiveTvFragment) as its child. A channel picked there is
 * played once its entitlement check passes. RecordingManager keeps one RecordingData per key.
 */
public class HomeTabFragment extends Fragment {

    public void selectChannel(ChannelProduct product, Schedule schedule) {
        ((GlobalActivity) getActivity()).playChannel(product, schedule, false);
    }

    /**
     * One entry of the recording map; the map's key identifies the recording.
     */
    public static class RecordingData {
    }
}

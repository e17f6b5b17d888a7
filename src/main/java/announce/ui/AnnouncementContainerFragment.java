/*
 * Shows the announcements screen as a host for the announcement list. onCreateView inflates the
 * layout and makes the back image trigger the activity's back handling. onActivityCreated then
 * puts a new AnnouncementListFragment into the content frame through the child fragment manager.
 * That frame exists only after inflation, so the list can only be loaded after onCreateView.
 */
package announce.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.fragment.profile.ProfileBaseFragment;

public class AnnouncementContainerFragment extends ProfileBaseFragment {
    public static final String SIMPLE_NAME = AnnouncementContainerFragment.class.getSimpleName();
    public static final String CLASS_NAME = AnnouncementContainerFragment.class.getName();

    public ImageView backButton;
    public View rootView;

    private void loadListFragment() {
        FragmentManager fm = this.getChildFragmentManager();
        Bundle bundle = new Bundle();
        // The list fragment is created by class name with an empty argument bundle.
        Fragment listFragment = Fragment.instantiate(getActivity(), AnnouncementListFragment.CLASS_NAME, bundle);
        // replace swaps out any child already in content_frame, so a repeated load still leaves a
        // single list. commitAllowingStateLoss lets the commit run even after state is saved,
        // though such a change can be lost on restore.
        fm.beginTransaction()
                .replace(R.id.content_frame, listFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By now onCreateView has run, so content_frame is in the view hierarchy.
        loadListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_announcements, container, false);
        backButton = rootView.findViewById(R.id.imvBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        return rootView;
    }

}

/*
 * Hosts the DirectionPadFragment, NumberPadFragment, KeypadFragment and TouchPadFragment pages in
 * a pager with an icon tab strip, and remembers which page is showing. PAGE_CLASS_NAMES fixes the
 * page order. RemotePagerAdapter creates each page by class name from that array, and the tab
 * provider picks an icon by the same position, so the array and the icon switch must stay in step.
 * mCurrentPage changes on every page selection, is written to the saved state, and is read back in
 * onCreate so the same page reopens after recreation.
 */
package app.remote.ui.pad;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelphone.adapter.channel.CustomViewPager;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.customview.tabviewpager.SmartTabLayout;
import com.belretra.viettelphone.ui.fragment.rcu.KeypadFragment;
import com.google.android.material.tabs.TabLayout;

public class RemoteControllerFragment extends Fragment {

    public static final String SIMPLE_NAME = RemoteControllerFragment.class.getSimpleName();
    public static final String CLASS_NAME = RemoteControllerFragment.class.getName();

    /**
     * The order here is the page order. Index 2 must stay the KeypadFragment page, because
     * onPageSelected calls hideKeyboard on every other index, and the tab icons switch on these
     * same indices.
     */
    public static final String[] PAGE_CLASS_NAMES =
            {
                    DirectionPadFragment.CLASS_NAME,
                    NumberPadFragment.CLASS_NAME,
                    KeypadFragment.CLASS_NAME,
                    TouchPadFragment.CLASS_NAME,
            };

    /**
     * Zero by default, so a fresh fragment opens on the first page. onCreate restores it from the
     * saved state.
     */
    public int mCurrentPage;
    public TabLayout tabLayout;
    public RemotePagerAdapter pagerAdapter;

    public static RemoteControllerFragment newInstance(Context context) {
        return new RemoteControllerFragment();
    }

    /**
     * Returns the same array instance the adapter reads both its count and its items from, so
     * those two always agree.
     */
    public static String[] getPageClassNames() {
        return PAGE_CLASS_NAMES;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved state is null on first creation, which leaves mCurrentPage at 0.
        if (savedInstanceState != null) {
            mCurrentPage = savedInstanceState.getInt("mCurrentPage");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_remote_controller, container, false);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }); // Do not so anything
        CustomViewPager pager = v.findViewById(R.id.pager);
        pager.setPagingEnabled(false);
        // getChildFragmentManager makes the pages children of this fragment, so they are saved and
        // restored along with it rather than by the activity.
        pager.setAdapter(pagerAdapter = new RemotePagerAdapter(v.getContext(), getChildFragmentManager()));

        SmartTabLayout viewPagerTab = v.findViewById(R.id.viewpagertab);
        viewPagerTab.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                View v = inflater.inflate(R.layout.item_tab, container, false);
                ImageView icon = v.findViewById(R.id.icon_tab);
                // Positions 0 to 3 follow PAGE_CLASS_NAMES. A page added without a case here makes
                // tab creation throw IllegalStateException for that position.
                switch (position) {
                    case 0:
                        icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_rcu_remote_f));
                        break;
                    case 1:
                        icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_rcu_number_f));
                        break;
                    case 2:
                        icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_rcu_keyboard_f));
                        break;
                    case 3:
                        icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_touchpad_f));
                        break;
                    default:
                        throw new IllegalStateException("Invalid position: " + position);
                }
                return v;
            }
        });

        viewPagerTab.setViewPager(pager);
        // The tab strip is bound before the restored page is selected, and the listener is set
        // only afterward, so restoring a saved page does not go through onPageSelected.
        pager.setCurrentItem(mCurrentPage);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                mCurrentPage = i;
                // Page 2 is the KeypadFragment entry. Selecting any other page calls hideKeyboard,
                // which needs the host to be a GlobalActivity or the cast throws
                // ClassCastException.
                if (i == 2) {

                } else {
                    ((GlobalActivity) getActivity()).hideKeyboard();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreate reads back.
        outState.putInt("mCurrentPage", mCurrentPage);
    }

    /**
     * FragmentPagerAdapter keeps pages it has created in the FragmentManager, so getItem runs only
     * when no page yet exists at that position.
     */
    public static class RemotePagerAdapter extends FragmentPagerAdapter {

        public final Context context;

        public RemotePagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount() {
            return RemoteControllerFragment.getPageClassNames().length;
        }

        @Override
        public Fragment getItem(int position) {
            // Fragment.instantiate builds the page by reflection from its class name, so each
            // listed class needs a public no-argument constructor. A position past the array's end
            // throws ArrayIndexOutOfBoundsException.
            return Fragment.instantiate(context, RemoteControllerFragment.getPageClassNames()[position]);
        }
    }
}

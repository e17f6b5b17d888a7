/*
 * Hosts the account pages in a ViewPager with a tab strip, built only after FrontEndLoader
 * finishes loading. onActivityCreated starts the load with the activity's loading indicator shown.
 * Error, failure and success each hide the indicator and call initViews. The tab flags set through
 * the setters are read only when initViews runs, so they have to be set before the load returns.
 * initViews clears the activity's navigating state on both of its paths.
 */
package account.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.home.adapter.account.AccountPagerAdapter;
import app.home.ui.VodDetailFragment;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.customview.tabviewpager.SmartTabLayout;

import retrofit2.Call;

/**
 * Account pager. Its views are built only once the loader callback returns, whatever the outcome,
 * and only while the fragment is still added.
 */
public class AccountFragment extends VodDetailFragment {
    public static final String FRAGMENT_TAG = AccountFragment.class.getName();

    public ViewPager viewPager;
    /**
     * Cast from the host in onAttach; the fragment needs a NavigationActivity for the loading
     * indicator and the navigating flag.
     */
    public NavigationActivity activity;

    public SmartTabLayout tabLayout;
    public AccountPagerAdapter pagerAdapter;
    public View rootView;
    /**
     * Set through setSelectSecondTab before the load finishes; when true, initViews selects page
     * index 2.
     */
    public boolean selectSecondTab;
    public boolean selectThirdTab;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadAccountData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (NavigationActivity) activity;
    }

    private void initViews(View rootView) {
        // A page left before the callback returns builds no pager; its navigation ends all the same.
        if (!isAdded()) {
            activity.setNavigating(false);
            return;
        }
        viewPager = rootView.findViewById(R.id.viewpagerAccount);
        tabLayout = rootView.findViewById(R.id.viewpagertab);
        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        pagerAdapter = new AccountPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);

        // The second-tab flag wins when both flags are set; with neither set, the pager stays on
        // its first page.
        if (selectSecondTab) {
            viewPager.setCurrentItem(2);
        } else if (selectThirdTab) {
            viewPager.setCurrentItem(3);
        }
        // On this path cleared only after the pager is attached and its page chosen.
        activity.setNavigating(false);
    }

    public void setSelectThirdTab(boolean selectThirdTab) {
        this.selectThirdTab = selectThirdTab;
    }

    public void setSelectSecondTab(boolean selectSecondTab) {
        this.selectSecondTab = selectSecondTab;
    }

    /**
     * The settings menu opens the pager on its settings page, the third selectable tab.
     */
    public void setSettingMenu(boolean settingMenu) {
        setSelectThirdTab(settingMenu);
    }

    public void loadAccountData() {
        // The loader's result is never read; the call only has to finish before the pager is
        // built, so error, failure and success all go on the same way.
        activity.showLoading();
        FrontEndLoader.getInstance().load(new WindmillCallback() {
            @Override
            public void onError(ApiError error) {
                activity.hideLoading();
                initViews(rootView);
            }

            @Override
            public void onFailure(final Call call, final Throwable t) {
                activity.hideLoading();
                initViews(rootView);
            }

            @Override
            public void onSuccess(Object object) {
                activity.hideLoading();
                initViews(rootView);
            }
        });
    }

}

/*
 * Shows purchase history in three tabs (VOD purchases, monthly purchases and top-ups), each backed
 * by a child fragment placed in content_frame. onCreateView inflates the layout, labels the three
 * tab views, wires clicks to tabClickListener and opens the top-up or monthly tab according to
 * startOnTopup. selectTab restyles the tabs and then starts a request: loadTabData asks
 * PurchaseApi for the purchase list and hands it to showPurchases, while loadTopupHistory asks
 * ChargeApiClient for the current month's top-ups. The shared loading flag makes tab switches and
 * new loads return early while a request is in flight. setShowHeader and setStartOnTopup only take
 * effect if called before the view is created.
 */
package app.purchase.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.remote.ChargeApiClient;
import app.remote.PurchaseApi;
import app.remote.PurchaseListRequest;
import app.core.common.application.MainApplication;
import app.datetime.Logger;
import app.home.ui.VodDetailFragment;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Purchase;
import com.belretra.viettelottcommons.resource.TopupHistory;
import com.belretra.viettelottcommons.resource.response.PurchaseListRes;
import com.belretra.viettelphone.onme.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import retrofit2.Call;

/**
 * Tab ids double as the ids of the tab views, so a clicked view's id can be compared with
 * selectedTab directly.
 */
public class PurchaseFragment2 extends VodDetailFragment implements RadioGroup.OnCheckedChangeListener {
    // Fragment class name shown for each tab id
    public static final HashMap<Integer, String> tabFragments = new HashMap<>();

    static {
        // showPurchases compares these names, so the VOD entry picks PurchaseListFragment and
        // every other name picks MonthlyPurchaseFragment.
        tabFragments.put(R.id.tab_VOD, PurchaseListFragment.className);
        tabFragments.put(R.id.tab_monthly, MonthlyPurchaseFragment.CLASS_NAME);
        tabFragments.put(R.id.tab_topup, TopupHistoryFragment.CLASS_NAME);
    }

    public static final String TAG = PurchaseFragment2.class.getSimpleName();
    public static final String className = PurchaseFragment2.class.getName();

    // True while a tab's data request is in flight
    public boolean loading;
    public Purchase[] purchases;
    public PurchaseListRequest historyCall;
    public PurchaseListRequest listCall;

    /**
     * Holds one of the R.id.tab_* ids and is read by the click guards, reloadPurchases and
     * loadTabData.
     */
    public int selectedTab;
    public boolean startOnTopup;
    public boolean showHeader;
    public RelativeLayout monthlyTab;
    public RelativeLayout vodTab;
    public RelativeLayout topupTab;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Logger.logDebug(TAG, "" + checkedId);

        // Re-selecting the current tab and switching during a load are both ignored. Unlike a tab
        // click, this path restyles no tab views. The top-up branch stores selectedTab itself
        // because loadTopupHistory does not, while loadTabData stores it on its own.
        if (checkedId == selectedTab) return;

        if (loading) return;

        if (checkedId == R.id.tab_topup) {
            selectedTab = checkedId;
            loadTopupHistory();
        } else {
            loadTabData(checkedId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_purchase, container, false);

        monthlyTab = view.findViewById(R.id.tab_monthly);
        vodTab = view.findViewById(R.id.tab_VOD);
        topupTab = view.findViewById(R.id.tab_topup);

        // Read here rather than in the setter, so the header flag must be set before the view
        // exists.
        if (!showHeader) {
            view.findViewById(R.id.header).setVisibility(View.GONE);
        }

        bindTabs(view);

        // Defaults to the monthly tab, so the VOD tab is only reached by a user click.
        if (startOnTopup) {
            selectTab(R.id.tab_topup);
        } else {
            selectTab(R.id.tab_monthly);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Relies on the three tab fields already being looked up in onCreateView; the view argument is
     * not read.
     */
    public void bindTabs(View view) {
        ((TextView)vodTab.findViewById(R.id.tabTitle)).setText(getString(R.string.vod_purchase));
        ((TextView)monthlyTab.findViewById(R.id.tabTitle)).setText(getString(R.string.monthly_purchase));
        ((TextView)topupTab.findViewById(R.id.tabTitle)).setText(getString(R.string.topup_tab));

        vodTab.setOnClickListener(tabClickListener);
        monthlyTab.setOnClickListener(tabClickListener);
        topupTab.setOnClickListener(tabClickListener);
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public void setStartOnTopup(boolean startOnTopup) {
        this.startOnTopup = startOnTopup;
    }

    /**
     * Highlighted tab gets white text and a visible underline; the other two get white50 and an
     * invisible underline that still keeps its space. An id outside the three cases changes no
     * styling but still loads through loadTabData.
     */
    public void selectTab(int selectedTabId) {
        this.selectedTab = selectedTabId;

        switch (selectedTabId) {
            case R.id.tab_VOD :
                ((TextView)vodTab.findViewById(R.id.tabTitle)).setTextColor(getContext().getResources().getColor(R.color.white));
                vodTab.findViewById(R.id.underTab).setVisibility(View.VISIBLE);

                ((TextView)monthlyTab.findViewById(R.id.tabTitle)).setTextColor(getContext().getResources().getColor(R.color.white50));
                monthlyTab.findViewById(R.id.underTab).setVisibility(View.INVISIBLE);

                ((TextView)topupTab.findViewById(R.id.tabTitle)).setTextColor(getContext().getResources().getColor(R.color.white50));
                topupTab.findViewById(R.id.underTab).setVisibility(View.INVISIBLE);

                break;
            case R.id.tab_monthly :
                ((TextView)vodTab.findViewById(R.id.tabTitle)).setTextColor(getContext().getResources().getColor(R.color.white50));
                vodTab.findViewById(R.id.underTab).setVisibility(View.INVISIBLE);

                ((TextView)topupTab.findViewById(R.id.tabTitle)).setTextColor(getContext().getResources().getColor(R.color.white50));
                topupTab.findViewById(R.id.underTab).setVisibility(View.INVISIBLE);

                ((TextView)monthlyTab.findViewById(R.id.tabTitle)).setTextColor(getContext().getResources().getColor(R.color.white));
                monthlyTab.findViewById(R.id.underTab).setVisibility(View.VISIBLE);

                break;
            case R.id.tab_topup :
                ((TextView)vodTab.findViewById(R.id.tabTitle)).setTextColor(getContext().getResources().getColor(R.color.white50));
                vodTab.findViewById(R.id.underTab).setVisibility(View.INVISIBLE);

                ((TextView)monthlyTab.findViewById(R.id.tabTitle)).setTextColor(getContext().getResources().getColor(R.color.white50));
                monthlyTab.findViewById(R.id.underTab).setVisibility(View.INVISIBLE);

                ((TextView)topupTab.findViewById(R.id.tabTitle)).setTextColor(getContext().getResources().getColor(R.color.white));
                topupTab.findViewById(R.id.underTab).setVisibility(View.VISIBLE);

                break;
        }

        if (selectedTabId != R.id.tab_topup) {
            loadTabData(selectedTabId);
        } else {
            loadTopupHistory();
        }
    }

    /**
     * These outcome hooks each only hide the loading indicator, keeping a separate place per
     * request and result.
     */
    void refreshOnTabFailure() {
        hideLoading();
    }

    void refreshOnTabError() {
        hideLoading();
    }

    void refreshAfterSuccess() {
        hideLoading();
    }

    void refreshAfterFailure() {
        hideLoading();
    }

    void refreshAfterError() {
        hideLoading();
    }

    void refreshAfterLoad() {
        hideLoading();
    }

    void refreshOnTopupSuccess() {
        hideLoading();
    }

    void refreshOnTopupFailure() {
        hideLoading();
    }

    void refreshOnTopupError() {
        hideLoading();
    }

    /**
     * Does nothing unless the fragment is resumed, and does not set or check loading. The second
     * argument is true only on the VOD tab.
     */
    public void reloadPurchases() {
        if (!this.isResumed()) return;

        showLoading();
        PurchaseApi.getInstance().getPurchaseList(0, selectedTab == R.id.tab_VOD, new WindmillCallback<PurchaseListRes>() {
            @Override
            public void onSuccess(PurchaseListRes response) {
                response.getSummary();
                // The class name is looked up from the tab selected when the response arrives, not
                // when the request was sent.
                showPurchases(tabFragments.get(getSelectedTab()), response);
                refreshAfterLoad();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                refreshAfterFailure();
                MainApplication.showNetworkErrorDialog(getContext(), getChildFragmentManager(), null);
            }

            @Override
            public void onError(ApiError error) {
                refreshAfterError();
                MainApplication.showError(getContext(), getChildFragmentManager(), error);
            }
        });
    }

    /**
     * Stores the tab, shows the spinner and sets loading before the request. Every callback clears
     * loading, so a failed or failing request does not block later tab switches.
     */
    public void loadTabData(final int selectedTabId) {
        if (loading) return;
        Logger.logDebug(TAG, "called loadChecked()");
        selectedTab = selectedTabId;
        showLoading();
        loading = true;
        PurchaseApi.getInstance().getPurchaseList(0, selectedTabId == R.id.tab_VOD, new WindmillCallback<PurchaseListRes>() {
            @Override
            public void onSuccess(PurchaseListRes response) {
                response.getSummary();
                // Uses the captured selectedTabId, so the response fills the tab that asked for it
                // even if selectedTab has changed since.
                showPurchases(tabFragments.get(selectedTabId), response);
                refreshAfterSuccess();
                loading = false;
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                refreshOnTabFailure();
                MainApplication.showNetworkErrorDialog(getContext(), getChildFragmentManager(), null);
                loading = false;
            }

            @Override
            public void onError(ApiError error) {
                refreshOnTabError();
                MainApplication.showError(getContext(), getChildFragmentManager(), error);
                loading = false;
            }
        });
    }

    /**
     * Fetches top-ups between the start and end of the month that contains the current time. In a
     * 30-day month the range runs from day 1 at 00:00:00.000 to day 30 at 00:00:00.000, because
     * getEndOfMonth also clears the time.
     */
    public void loadTopupHistory() {
        if (loading) return;

        showLoading();
        loading = true;
        Calendar calendar = Calendar.getInstance();
        long startDate = getStartOfMonth(calendar).getTime();
        long endDate = getEndOfMonth(calendar).getTime();
        ChargeApiClient.getInstance().getTopupHistory(startDate, endDate, 0, 24, new WindmillCallback<TopupHistory>() {
            @Override
            public void onSuccess(TopupHistory history) {
                // loading is cleared before the activity and null checks, so an early return still
                // lets later loads run.
                refreshOnTopupSuccess();
                loading = false;
                if (getActivity() == null || !isAdded()) return;
                // A null history leaves the current child fragment in place.
                if (history == null) return;
                FragmentManager fragmentManager = getChildFragmentManager();
                TopupHistoryFragment topupHistoryFragment = (TopupHistoryFragment) Fragment.instantiate(getActivity(), TopupHistoryFragment.CLASS_NAME);
                // The same Calendar used for the range is passed along, so the child sees the
                // month that was queried.
                topupHistoryFragment.updateQuery(history, calendar);
                // commitAllowingStateLoss lets the swap happen even if the response arrives after
                // the state was saved, at the cost of the change not surviving a restore.
                fragmentManager.beginTransaction().replace(R.id.content_frame, topupHistoryFragment).commitAllowingStateLoss();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                refreshOnTopupFailure();
                loading = false;
            }

            @Override
            public void onError(ApiError error) {
                refreshOnTopupError();
                loading = false;
            }
        });
    }

    /**
     * Replaces whatever is in content_frame with a new fragment instance carrying the response, so
     * switching tabs always rebuilds the child.
     */
    private void showPurchases(String className, PurchaseListRes listResponse) {
        Logger.logDebug(TAG, "called showFragment()");
        Logger.logDebug(TAG, "" + className);
        FragmentManager fragmentManager = getChildFragmentManager();
        if (className.equals(PurchaseListFragment.className)) {
            PurchaseListFragment purchaseListFragment = (PurchaseListFragment) Fragment.instantiate(getActivity(), className);
            purchaseListFragment.setPurchaseList(listResponse);
            fragmentManager.beginTransaction().replace(R.id.content_frame, purchaseListFragment).commitAllowingStateLoss();
        } else {
            MonthlyPurchaseFragment monthlyPurchaseFragment = (MonthlyPurchaseFragment) Fragment.instantiate(getActivity(), className);
            monthlyPurchaseFragment.setListResponse(listResponse);
            fragmentManager.beginTransaction().replace(R.id.content_frame, monthlyPurchaseFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Zeroes hour, minute, second and millisecond, giving midnight at the start of the calendar's
     * current day.
     */
    public static void clearTime(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Builds a fresh Calendar from now and copies in the given year and month. Day is set to
     * getActualMinimum, which is 1 in the Gregorian calendar. Fields are resolved together on
     * getTime, so the current day of now does not spill into another month.
     */
    public Date getStartOfMonth(Calendar calendar) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        cal.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        cal.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        clearTime(cal);
        return cal.getTime();
    }

    /**
     * Same as getStartOfMonth but with getActualMaximum of the given calendar, so it lands on day
     * 28, 29, 30 or 31 depending on the month and leap year.
     */
    public Date getEndOfMonth(Calendar calendar) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        cal.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        cal.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        clearTime(cal);
        return cal.getTime();
    }

    /**
     * Guards against re-selecting the shown tab and against clicks during a load. selectTab then
     * restyles and loads.
     */
    public View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == getSelectedTab()) return;
            if (loading) return;
            selectTab(id);
        }
    };

    int getSelectedTab() {
        return selectedTab;
    }
}

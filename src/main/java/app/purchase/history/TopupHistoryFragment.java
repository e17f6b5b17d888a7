/*
 * Shows a user's wallet top-up history for one calendar month as a list, with the wallet balance
 * and bonus above it. A spinner offering this month and the two before it sets the shared calendar
 * field, which updateTimeRange turns into startTime and endTime. reload then asks ChargeApiClient
 * for the first block of 24 rows, and bindHistory appends the filtered rows to historyItems. An
 * endless-scroll listener calls loadMore once the list's final row is visible. updateQuery must
 * run before onCreateView, because onCreateView binds topupHistory directly and bindHistory
 * dereferences it.
 */
package app.purchase.history;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import app.ui.adapter.ObjectArrayAdapter;
import app.remote.ChargeApiClient;
import app.datetime.AmountFormatter;
import app.datetime.AppLog;
import app.datetime.DateFormats;
import app.home.ui.VodDetailFragment;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.TopupHistory;
import com.belretra.viettelphone.listener.ScrollCallback;
import com.belretra.viettelphone.onme.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import retrofit2.Call;

/**
 * The fragment is its own ScrollCallback, so the loadMore call made by EndlessScrollListener comes
 * back here.
 */
public class TopupHistoryFragment extends VodDetailFragment implements ScrollCallback {

    // view
    public TextView walletBalanceView;
    public TextView walletBonusView;

    public Spinner monthSpinner;
    public TextView timeRangeView;

    public ListView listView;
    public TextView emptyView;

    public HistoryAdapter adapter;

    public static final String TYPE_KEY = TopupHistoryFragment.class.getName() + ".TYPE";
    public static final String CLASS_NAME = TopupHistoryFragment.class.getName();
    public static final String TAG = TopupHistoryFragment.class.getSimpleName();
    /**
     * Rows gathered across pages. reload clears it, bindHistory creates it lazily, and it is
     * copied into a fresh array for the adapter on every bind.
     */
    public ArrayList<TopupHistory.HistoryData> historyItems;

    /**
     * The first response, handed in by updateQuery and bound once in onCreateView. Later fetches
     * don't replace it.
     */
    public TopupHistory topupHistory;

    /**
     * Row offset sent as the page argument. reload sets it to 0, and loadMore stores the advanced
     * offset only once a response arrives.
     */
    public int page = 0;

    /**
     * Epoch milliseconds from Date.getTime for the selected month's bounds, sent with every
     * request.
     */
    public long startTime;
    public long endTime;

    /**
     * Keys 0–11 match Calendar.MONTH. Values are a fixed prefix plus the 1-based month number, so
     * key 0 ends in "1".
     */
    public HashMap<Integer, String> monthNames;
    // filter calendar
    public Calendar calendar;

    /**
     * Setting the spinner's adapter fires onItemSelected once. This flag turns that first callback
     * into a reset to index 0 instead of a reload.
     */
    public boolean skipSelection = true;

    /**
     * The scroll listener sets it before calling loadMore, and bindHistory clears it. While it is
     * true, further idle scroll events start no new request.
     */
    public boolean readMore = false;  //handle load more  flag
    /**
     * The scroll listener needs page to be no larger than this, and this to exceed the current row
     * count, before it loads more.
     */
    public int totalSize = 0;

    @Override
    public void loadMore() {
        showLoading();
        final int nextPage = page + 24;
        page = 0;
        ChargeApiClient.getInstance().getTopupHistory(startTime, endTime, nextPage,
                24, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        hideLoading();
                        // hideLoading runs first either way. bindHistory touches views and
                        // getString, so a reply arriving after detach stops here.
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        page = nextPage;
                        bindHistory((TopupHistory) data);
                    }

                    @Override
                    public void onError(ApiError error) {
                        hideLoading();
                    }

                    @Override
                    public void onFailure(Call call, Throwable throwable) {
                        hideLoading();
                    }
                }
        );
    }

    /**
     * Starts over for the current range. Rows and adapter are emptied before the request for
     * offset 0, so bindHistory's append yields only the new month's rows.
     */
    public void reload() {
        showLoading();
        // The calendar can still be unset if reload runs before updateQuery or updateTimeRange.
        if (calendar == null) calendar = Calendar.getInstance();
        page = 0;
        if (historyItems != null) historyItems.clear();
        adapter.setItems(null);
        ChargeApiClient.getInstance().getTopupHistory(startTime, endTime, page, 24,
                new WindmillCallback() {
                    @Override
                    public void onSuccess(Object data) {

                        hideLoading();
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        bindHistory((TopupHistory) data);
                    }

                    @Override
                    public void onError(ApiError error) {
                        hideLoading();
                    }

                    @Override
                    public void onFailure(Call call, Throwable throwable) {
                        hideLoading();
                    }
                }
        );
    }

    public void setupMonthSpinner() {
        monthSpinner.setBackgroundColor(0x00FFFFFF);
        // Each entry is taken at now and shifted with Calendar.add, which also rolls the year,
        // e.g. January minus 1 gives December of the year before.
        Calendar now = Calendar.getInstance();
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        Calendar twoLastMonth = Calendar.getInstance();
        twoLastMonth.add(Calendar.MONTH, -2);

        ArrayList<Calendar> calendars = new ArrayList<>();
        calendars.add(now);
        calendars.add(lastMonth);
        calendars.add(twoLastMonth);
        final MonthSpinnerAdapter monthAdapter = new MonthSpinnerAdapter(0, getActivity(), calendars);
        monthSpinner.setAdapter(monthAdapter);
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if (!skipSelection) {
                    monthAdapter.setSelectedIndex(i);
                    Calendar selected = monthAdapter.getItem(i);
                    // Only MONTH is compared. The three entries are consecutive months, so they
                    // never share one, and picking the month already shown does nothing.
                    if (selected.get(Calendar.MONTH) != calendar.get(Calendar.MONTH)) {
                        // Order matters: the new calendar feeds updateTimeRange, whose startTime
                        // and endTime reload then sends.
                        calendar = selected;
                        updateTimeRange();
                        reload();
                    }
                } else {
                    skipSelection = false;
                    monthSpinner.setSelection(0);
                    monthAdapter.setSelectedIndex(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Sets startTime to midnight on the month's first day and endTime to midnight on its last day,
     * then shows both dates joined by " - ".
     */
    public void updateTimeRange() {
        if (calendar == null) calendar = Calendar.getInstance();
        startTime = getMonthStart(calendar).getTime();
        endTime = getMonthEnd(calendar).getTime();
        String startTimeStr = AmountFormatter.format(startTime,
                DateFormats.DATE_FORMAT);
        String endTimeStr = AmountFormatter.format(endTime, DateFormats.DATE_FORMAT);
        timeRangeView.setText(startTimeStr + " - " + endTimeStr);
    }

    public void setEmptyText(String string) {
        emptyView.setText(string);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Built here so onCreateView can attach it. monthNames must also exist before
        // MonthSpinnerAdapter renders any row.
        adapter = new HistoryAdapter(activity.getLayoutInflater());
        monthNames = new HashMap<>();
        for (int i = 0; i < 12; i++) {
            monthNames.put(i, "Tháng " + (i + 1));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_topup_history, container, false);

        walletBalanceView = root.findViewById(R.id.txtVWalletBalance);
        walletBonusView = root.findViewById(R.id.txtVWalletBonus);

        emptyView = root.findViewById(R.id.emptyTextview);

        timeRangeView = root.findViewById(R.id.txtTimeRange);
        monthSpinner = root.findViewById(R.id.spinner);
        listView = root.findViewById(R.id.listView);
        listView.setSelector(R.drawable.bg_default_selector);
        listView.setDivider(new ColorDrawable(0xFF313131));
        listView.setDividerHeight(1);
        // Passing this routes the listener's loadMore call back to this fragment.
        listView.setOnScrollListener(new EndlessScrollListener(this));
        setEmptyText("");

        listView.setAdapter(adapter);

        setListShown(true);
        // The range is computed before the spinner is set up, so the spinner's first callback
        // finds calendar already set.
        updateTimeRange();
        setupMonthSpinner();
        bindHistory(topupHistory);

        return root;
    }

    public void setListShown(boolean show) {
        if (show) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Caches one row's child views in the row's tag, so recycled rows skip findViewById. getView
     * fills every field once per inflated row.
     */
    public static class ViewHolder {
        // id
        public ImageView bar;
        public ImageView sourceImage;
        public TextView titleView;
        public TextView purchasedDateView;
        public TextView priceView;
        public TextView priceTypeView;
        public TextView monthlyView;
        public RelativeLayout saLayout = null;
        public LinearLayout cancelLayout = null;
        public LinearLayout notCancelLayout = null;
        public LinearLayout sourceLayout = null;
    }

    public class HistoryAdapter extends ObjectArrayAdapter<TopupHistory.HistoryData> {

        public HistoryAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        /**
         * Inflates item_purchase only when no recycled view is given and otherwise reuses the
         * holder from its tag.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = getInflater().inflate(R.layout.item_purchase, parent, false);
                holder = new ViewHolder();
                holder.sourceImage = view.findViewById(R.id.imgSource);
                holder.bar = view.findViewById(R.id.bar);
                holder.titleView = view.findViewById(com.facebook.R.id.title);
                holder.purchasedDateView = view.findViewById(R.id.purchased_date);
                holder.priceView = view.findViewById(R.id.price);
                holder.priceTypeView = view.findViewById(R.id.price_type);
                holder.monthlyView = view.findViewById(R.id.monthly);
                holder.saLayout = view.findViewById(R.id.saLayout);
                holder.cancelLayout = view.findViewById(R.id.cancelLayout);
                holder.notCancelLayout = view.findViewById(R.id.notCancelLayout);
                holder.sourceLayout = view.findViewById(R.id.layoutSource);


                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            TopupHistory.HistoryData item = (TopupHistory.HistoryData) getItem(position);


            TopupHistory.HistoryData.Source source = item.getSource();
            holder.sourceImage.setVisibility(View.VISIBLE);
            holder.sourceLayout.setVisibility(View.VISIBLE);
            // A request_from of "tv" picks the TV icon, and any other value picks the app icon.
            if (item.getRequest_from().equals("tv")) {
                holder.sourceImage.setImageResource(R.drawable.icon_topup_tv);
            } else {
                holder.sourceImage.setImageResource(R.drawable.icon_topup_app);
            }

            // Hidden on every bind, because a recycled row keeps whatever visibility it had
            // before.
            holder.cancelLayout.setVisibility(View.GONE);

            // The title is the source display name in brackets, then the formatted top-up amount
            // and the currency suffix. bindHistory only admits rows whose source and display name
            // are present.
            holder.titleView.setText("[" + source.getDisplay_name() + "] " +
                    AmountFormatter.format(item.getWallet().getTopup()) + " VNĐ");
            holder.purchasedDateView.setText(item.getDateDisplay());
            holder.priceTypeView.setText(item.getHourDisplay());

            return view;
        }
    }

    /**
     * Refreshes the wallet labels from each response, appends the usable rows, then hands the
     * whole accumulated list to the adapter. If nothing is accumulated, it sets the empty-list
     * message instead.
     */
    private void bindHistory(TopupHistory data) {
        setListShown(true);
        ArrayList<TopupHistory.HistoryData> historyDataArrayList = data.getData();

        walletBalanceView.setText(AmountFormatter.format(data.getWallet().getTopup()));
        walletBonusView.setText(AmountFormatter.format(data.getWallet().getBonus()));

        if (historyItems == null) {
            historyItems = new ArrayList<TopupHistory.HistoryData>();
        }

        // Rows without a source or with a null or empty display name are dropped, since getView
        // reads both to build the title.
        for (TopupHistory.HistoryData item : historyDataArrayList) {
            if (item.getSource() != null &&
                    item.getSource().getDisplay_name() != null &&
                    !item.getSource().getDisplay_name().isEmpty()) {
                historyItems.add(item);
            }
        }

        if (historyItems != null && !historyItems.isEmpty()) {
            adapter.setItems(historyItems.toArray(new TopupHistory.HistoryData[historyItems.size()]));
        } else {
            setEmptyText(getString(R.string.empty_message_purchase_list));
        }

        // Clearing the flag lets the next idle scroll at the bottom request another page.
        readMore = false;
    }

    /**
     * The closed spinner always shows the month at selectedIndex. Dropdown rows mark selectedIndex
     * with a check icon and hide the divider on the last row.
     */
    public class MonthSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

        public final Context context;
        public ArrayList<Calendar> calendars;
        public int selectedIndex = 0;

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public void setSelectedIndex(int selected) {
            this.selectedIndex = selected;
            notifyDataSetChanged();
        }

        public MonthSpinnerAdapter(int selected, Context context, ArrayList<Calendar> items) {
            super();
            calendars = items;
            this.context = context;
            selectedIndex = selected;
        }

        @Override
        public int getCount() {
            return calendars.size();
        }

        @Override
        public Calendar getItem(int i) {
            return calendars.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getDropDownView(int position, View view, ViewGroup parent) {
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.item_spinner, parent, false);
            }
            TextView textView = view.findViewById(com.facebook.R.id.text);

            ImageView imv_select = view.findViewById(R.id.imv_select);
            View viewLine = view.findViewById(R.id.line);
            // The last dropdown row gets no divider line beneath it.
            if (position == calendars.size() - 1)
                viewLine.setVisibility(View.INVISIBLE);
            else viewLine.setVisibility(View.VISIBLE);
            Calendar calendar = calendars.get(position);
            textView.setText(monthNames.get(calendar.get(Calendar.MONTH)));
            imv_select.setVisibility(position == selectedIndex ? View.VISIBLE
                    : View.GONE);
            return view;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.item_spinner_top, parent,
                        false);
            }
            TextView textView = view.findViewById(R.id.text_top);
            // Uses selectedIndex rather than position, so the closed text follows
            // setSelectedIndex, which also calls notifyDataSetChanged to redraw.
            Calendar calendar = calendars.get(selectedIndex);
            textView.setText(monthNames.get(calendar.get(Calendar.MONTH)));
            return view;
        }
    }


    /**
     * Copies year and month into a fresh Calendar, then sets the day to the month's actual
     * minimum, read from the source calendar. The result is 00:00:00.000 on day 1.
     */
    public Date getMonthStart(Calendar today) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.YEAR, today.get(Calendar.YEAR));
        day.set(Calendar.MONTH, today.get(Calendar.MONTH));
        day.set(Calendar.DAY_OF_MONTH,
                today.getActualMinimum(Calendar.DAY_OF_MONTH));
        setStartOfDay(day);
        return day.getTime();
    }

    /**
     * Same as getMonthStart but with the actual maximum day, e.g. February 2024 gives the 29th and
     * April gives the 30th, also at 00:00:00.000.
     */
    public Date getMonthEnd(Calendar today) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.YEAR, today.get(Calendar.YEAR));
        day.set(Calendar.MONTH, today.get(Calendar.MONTH));
        day.set(Calendar.DAY_OF_MONTH,
                today.getActualMaximum(Calendar.DAY_OF_MONTH));
        setStartOfDay(day);
        return day.getTime();
    }

    public static void setStartOfDay(Calendar day) {
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Sets the time to 23:59:59.999, the last millisecond of the day.
     */
    public static void setEndOfDay(Calendar day) {
        day.set(Calendar.HOUR_OF_DAY, 23);
        day.set(Calendar.MINUTE, 59);
        day.set(Calendar.SECOND, 59);
        day.set(Calendar.MILLISECOND, 999);
    }

    /**
     * Stores the first page and month supplied by the caller and computes the range. timeRangeView
     * is filled later, when onCreateView calls updateTimeRange.
     */
    public void updateQuery(TopupHistory topup, Calendar topupCalendar) {
        this.topupHistory = topup;
        this.calendar = topupCalendar;
        startTime = getMonthStart(topupCalendar).getTime();
        endTime = getMonthEnd(topupCalendar).getTime();
    }

    /**
     * Watches the list for the idle state at its bottom and asks the callback for more rows.
     */
    public class EndlessScrollListener implements AbsListView.OnScrollListener {

        public int lastIdx = 0;
        public ScrollCallback callback = null;

        public EndlessScrollListener(ScrollCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    AppLog.log(EndlessScrollListener.this, "onScrollStateChanged view.getLastVisiblePosition() : " + view.getLastVisiblePosition());
                    AppLog.log(EndlessScrollListener.this, "onScrollStateChanged lastIdx : " + lastIdx);
                    AppLog.log(EndlessScrollListener.this, "onScrollStateChanged readMore : " + readMore);
                    AppLog.log(EndlessScrollListener.this, "onScrollStateChanged totalSize : " + totalSize);
                    // All four must hold: the last visible row is the final row, no load is
                    // pending, page is within totalSize, and totalSize exceeds the rows shown.
                    // E.g. with 24 rows, last visible position 23 gives 23 + 1 == 24.
                    if (view.getLastVisiblePosition() + 1 == lastIdx
                            && !readMore
                            && page <= totalSize
                            && totalSize > lastIdx) {
                        readMore = true;
                        callback.loadMore();
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int total) {
            // total is the adapter's item count, cached here for the idle check in
            // onScrollStateChanged.
            lastIdx = total;
        }
    }


}
